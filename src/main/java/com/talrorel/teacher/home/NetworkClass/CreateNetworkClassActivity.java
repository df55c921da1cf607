package com.talrorel.teacher.home.NetworkClass;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.QiniuTokenApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.basewidget.SlideDatePicker.DatePickerDialog;
import com.talrorel.teacher.common.basewidget.SlideDatePicker.DateTimeListener;
import com.talrorel.teacher.common.bean.ResultData;
import com.talrorel.teacher.common.pickimage.SelectPictureActivity;
import com.talrorel.teacher.home.me.ProfileActivity;
import com.talrorel.teacher.vender.entity.ClassEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateNetworkClassActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Formats the start and end dates as eight-digit year-month-day strings for the request
	 * parameters; the on-screen labels use a separate dashed pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Request code for CreateNetClassActivity; any non-cancelled result for it closes this screen
	 * as well.
	 */
	private final int createRequestCode = 1006;
	private String coursePicUrl;
	private String courseName;
	private String className;
	private int areaCode;
	private Date startDate;
	private Date endDate;
	int price;
	/**
	 * -1 fails the capacity >= 0 check in checkAndSubmit, so submission is blocked until a charge
	 * option is chosen or the teacher status response sets the free defaults.
	 */
	int capacity = -1;
	private String targetCrowd;
	private String courseIntro;
	private String classIntro;
	private UploadManager uploadManager;
	private DisplayImageOptions imageOptions;
	/**
	 * Filled by fetchUploadToken; null or empty makes uploadAvatar offer a token refetch instead
	 * of uploading.
	 */
	private String uploadToken;
	/**
	 * Local path of the picked cover picture; it is required by checkAndSubmit and read again to
	 * get the file extension for coursePicUrl.
	 */
	private String avatarPath;
	private Button createButton;
	private ConfirmDialogFragment profileDialog;
	private ImageView addSubjectButton;
	EditText subjectInput;
	GradeItem selectedGrade;
	/**
	 * Fixed grade list shown in the left column of the subject popup; each entry's code is the
	 * value sent as "grade".
	 */
	ArrayList<GradeItem> gradeItems;
	/**
	 * Subjects for the selected grade. The whole list reference is replaced when the server
	 * answers, so GradeAdapter reads this field on every call rather than keeping its own copy.
	 */
	ArrayList<String> subjectList;
	GradeAdapter gradeAdapter;
	RelativeLayout addSubjectLayout;
	public PopupWindow subjectPopup;
	String subject;
	/**
	 * Reused across submissions, so each launch overwrites the same keys instead of starting from
	 * an empty entity.
	 */
	private ClassEntity netClassParams = new ClassEntity();

	/**
	 * Runs upload and token callbacks on the main thread. 0 continues the submit flow after an
	 * upload, 1 reports a failed upload and re-enables the button, and 2 resumes an upload once a
	 * token arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: //上传成功
					checkAndSubmit();
					break;
				case 1: //上传失败
					dismissProgressDialog();
					showMessage(R.string.upload_failed);
					createButton.setClickable(true);
					break;
				// Sent by fetchUploadToken; isUploading is false for the fetch in onCreate, so
				// only a retry from the token-failure dialog starts an upload.
				case 2:
					boolean isUploading = msg.getData().getBoolean("isUploading");
					if (isUploading) {
						uploadAvatar();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_class);
		setTitle(R.string.add_class);
		initTitleBar();
		findViewById(R.id.ll_avatar).setOnClickListener(this);
		findViewById(R.id.ll_course_name).setOnClickListener(this);
		findViewById(R.id.ll_course_intro).setOnClickListener(this);
		findViewById(R.id.ll_class_name).setOnClickListener(this);
		findViewById(R.id.ll_class_intro).setOnClickListener(this);
		findViewById(R.id.ll_subject).setOnClickListener(this);
		findViewById(R.id.ll_city).setOnClickListener(this);
		findViewById(R.id.ll_start_time).setOnClickListener(this);
		findViewById(R.id.ll_end_time).setOnClickListener(this);
		findViewById(R.id.ll_for_crowd).setOnClickListener(this);

		// The button is disabled while a submission is in progress and re-enabled on every failure
		// path and after the next screen is launched.
		createButton = (Button) findViewById(R.id.btn_create);
		createButton.setOnClickListener(this);
		createButton.setClickable(true);

		// The profile dialog is built only when the teacher has no area name yet; onResume shows
		// it. Its left button closes this screen and its right button opens the profile editor.
		if (StringUtils.isBlank(UserSessionManager.getInstance().getTeacher().getGgrphyNm())) {
			String msgText = getResources().getString(R.string.dialog_tip_fill_profile);
			Bundle args = new Bundle();
			args.putString("message", msgText);
			profileDialog = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(this,
					ConfirmDialogFragment.class.getName(), args);
			profileDialog.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
				@Override
				public void onEmptyAreaClicked(DialogFragment dialog) {

				}

				@Override
				public void onLeftClicked(DialogFragment dialog) {
					dialog.dismiss();
					CreateNetworkClassActivity.this.finish();
				}

				@Override
				public void onRightClicked(DialogFragment dialog) {
					dialog.dismiss();
					Intent intent = new Intent(CreateNetworkClassActivity.this, ProfileActivity.class);
					intent.putExtra("title", UserSessionManager.getInstance().getTeacher().getUserBasic().getNicknm());
					startActivity(intent);
				}
			});
		}

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_picture_loading) // 设置图片下载期间显示的图片
						.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed) // 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.mipmap.ic_picture_loadfailed) // 设置图片加载或解码过程中发生错误显示的图片
						.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
						.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
						.displayer(new RoundedBitmapDisplayer(getResources()
						.getDimensionPixelSize(R.dimen.round_corner))) /* 设置图片圆角的弧度 */
						.build(); // 构建完成

		Configuration config = new Configuration.Builder().chunkSize(256 * 1024)  //分片上传时，每片的大小
										 .putThreshhold(512 * 1024)  // 启用分片上传阀值
										 .connectTimeout(10) // 链接超时
										 .responseTimeout(60) // 服务器响应超时
										 .recorder(null)  // recorder分片上传时，已上传片记录器
										 .recorder(null, null)  // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
										 .build();
		// Uploads go through the chunk size and threshold above: files larger than 512 KB are sent
		// in 256 KB pieces.
		uploadManager = new UploadManager(config);


		gradeItems = new ArrayList<GradeItem>();
		subjectList = new ArrayList<String>();
		// Code 0 is not in gradeItems and fails the selectedGrade.code != 0 check, so a grade must
		// be picked before submitting.
		selectedGrade = new GradeItem(0, "");
		// Codes step 1, 11, 21, 31, then 51 and 52; the entry built with R.string.other (code 52)
		// is the one that reveals the free-text subject input.
		gradeItems.add(new GradeItem(1, getString(R.string.primary)));
		gradeItems.add(new GradeItem(11, getString(R.string.junior)));
		gradeItems.add(new GradeItem(21, getString(R.string.senior)));
		gradeItems.add(new GradeItem(31, getString(R.string.college)));
		gradeItems.add(new GradeItem(51, getString(R.string.adult)));
		gradeItems.add(new GradeItem(52, getString(R.string.other)));

		// Fetches the token early, without uploading, so it is usually ready by the time the user
		// taps create.
		fetchUploadToken(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning from the profile editor with an area filled in
		// replaces the dialog with the teacher's area.
		if (StringUtils.isBlank(UserSessionManager.getInstance().getTeacher().getGgrphyNm())) {
			if (!profileDialog.isShowing()) {
				profileDialog.show(this);
			}
		} else {
			// The area code is parsed from the teacher's stored string; a non-numeric value would
			// throw NumberFormatException here.
			areaCode = Integer.valueOf(UserSessionManager.getInstance().getTeacher().getGgrphyCd());
			((TextView) findViewById(R.id.tv_city)).setText(UserSessionManager.getInstance().getTeacher().getGgrphyNm());
		}

		// Refreshes the bind status on each resume and stores bindInst and bindAgent in the
		// session before the price rows are enabled.
		new ClassApi2().getTeacherStatus(new JsonCallback() {
			@Override
			public void onResponse(Object response, int id) {
				JSONObject jsonObject = (JSONObject) response;
				if (jsonObject != null && jsonObject.optInt("resultCode") == 0) {
					JSONObject result = jsonObject.optJSONObject("result");
					if (result != null) {
						JSONObject bindStatus = result.optJSONObject("bindStatus");
						if (bindStatus != null) {
							int bindInst = bindStatus.optInt("bindInst");
							UserSessionManager.getInstance().setBindInst(bindInst);

							int bindAgent = bindStatus.optInt("bindAgent");
							UserSessionManager.getInstance().setBindAgent(bindAgent);
						}
					}
				}

				// A bindInst of 1 preselects the free plan (price 0, capacity 60), which satisfies
				// the capacity check without opening the charge screen.
				if (UserSessionManager.getInstance().getBindInst() == 1) {
					price = 0;
					capacity = 60;
					if (price == 0) {
						((TextView) findViewById(R.id.tv_price)).setText(R.string.free);
					} else {
						((TextView) findViewById(R.id.tv_price)).setText(price + "");
					}
					((TextView) findViewById(R.id.tv_capacity)).setText(capacity + "");
				}
				// The price and capacity rows get their click listener only after the status
				// response arrives, so they do nothing until then.
				findViewById(R.id.ll_amt).setOnClickListener(CreateNetworkClassActivity.this);
				findViewById(R.id.ll_capacity).setOnClickListener(CreateNetworkClassActivity.this);
			}
		});
	}

	/**
	 * Dispatches taps on each form row to the popup, picker or child screen that fills that field,
	 * and starts submission from the create button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_subject:
				// A new popup is built on every tap, so the old one is dismissed first to avoid
				// stacking windows.
				if (subjectPopup != null) {
					subjectPopup.dismiss();
				}
				View popupView = getLayoutInflater().inflate(R.layout.pop_subject, null);
				addSubjectLayout = (RelativeLayout) popupView.findViewById(R.id.rl_add_sub);
				subjectInput = (EditText) popupView.findViewById(R.id.et_sub);
				// The keyboard's Done action and the add icon below both accept a typed subject;
				// blank input shows a prompt and leaves the popup open.
				subjectInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE){
							CharSequence input = v.getText();
							if(StringUtils.isBlank(input)){
								showMessage(R.string.please_input_subject);
							}else{
								subject = input.toString();
								((TextView) findViewById(R.id.tv_subject)).setText(selectedGrade.name+"-"+subject);
								subjectPopup.dismiss();
							}
						}
						// Returning false lets the keyboard handle the Done action as usual after
						// the subject is stored.
						return false;
					}
				});
				addSubjectButton = (ImageView) popupView.findViewById(R.id.iv_add_sub);
				addSubjectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CharSequence input = subjectInput.getText();
						if(StringUtils.isBlank(input)){
							showMessage(R.string.please_input_subject);
						}else{
							subject = input.toString();
							((TextView) findViewById(R.id.tv_subject)).setText(selectedGrade.name+"-"+subject);
							subjectPopup.dismiss();
						}
					}
				});
				ListView lvCategory = (ListView) popupView.findViewById(R.id.lv_subject);
				// The left list chooses the grade; choosing one loads that grade's subjects into
				// the grid adapter created next.
				lvCategory.setAdapter(new GradeLevelAdapter());
				GridView gvSubject = (GridView) popupView.findViewById(R.id.gv_subject_sub);
				gradeAdapter = new GradeAdapter();
				gvSubject.setAdapter(gradeAdapter);
				// The popup is focusable so the EditText inside it can receive keyboard input.
				subjectPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				// 设置点击弹窗外隐藏自身
				subjectPopup.setTouchable(true);
				// A background drawable is set so touches outside the popup dismiss it.
				subjectPopup.setBackgroundDrawable(new BitmapDrawable());
				subjectPopup.showAtLocation((View) findViewById(R.id.ll_create_class), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_avatar:
				Intent intent = new Intent();
				intent.setClass(this, SelectPictureActivity.class);
				// Limits the picture picker to a single image; the result returns under request
				// code 400.
				intent.putExtra("intent_max_num", 1);
				intent.putExtra("title", getString(R.string.select_avatar));
				startActivityForResult(intent, 400);
				break;
			case R.id.ll_course_name:
				startInputActivity(1000);
				break;
			case R.id.ll_course_intro:
				startInputActivity(1001);
				break;
			case R.id.ll_class_name:
				startInputActivity(1002);
				break;
			case R.id.ll_class_intro:
				startInputActivity(1003);
				break;
			case R.id.ll_start_time:
				showDatePicker(0);
				break;
			case R.id.ll_end_time:
				showDatePicker(1);
				break;
			case R.id.ll_amt:
			case R.id.ll_capacity:
				intent = new Intent();
				intent.setClass(this, ChooseChargeActivity.class);
				startActivityForResult(intent, 300);
				break;
			case R.id.ll_for_crowd:
				startInputActivity(1004);
				break;
			case R.id.btn_create:
				// Disabled before validation so repeated taps cannot start parallel uploads or
				// submissions.
				createButton.setClickable(false);
				checkAndSubmit();
				break;
		}
	}

	/**
	 * which 0 picks the start date (today or later, no upper bound); which 1 picks the end date
	 * and is allowed only after a start date exists.
	 */
	private void showDatePicker(int which){
		Calendar c = Calendar.getInstance();
		Date minDate = null, maxDate = null;
		if(which == 1 && startDate == null){
			showMessage(R.string.please_choose_start_time_first);
		}else{
			if(which == 1){
				// The end date must be at least one day after the start: 24*60*60*1000 =
				// 86,400,000 ms, which still fits in an int.
				c.setTimeInMillis(startDate.getTime() + 24 * 60 * 60 * 1000);
				minDate = c.getTime();
				// The L suffix makes the product a long: 365 days is 31,536,000,000 ms, which
				// would overflow int (max 2,147,483,647) and give a wrong bound.
				c.setTimeInMillis(startDate.getTime() + 365 * 24 * 60 * 60 * 1000L);
				maxDate = c.getTime();
			}else{
				// The start date cannot be earlier than the current moment.
				minDate = new Date();
			}
			DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getSupportFragmentManager());
			builder.setListener(new DateSetListener(which)).setInitialDate(new Date()).setMinDate(minDate).setMaxDate(maxDate).setDateOnly()
					.build().show();
		}
	}

	/**
	 * Opens the shared text-input screen with a title chosen by request code; onActivityResult
	 * uses the same code to store the returned "result" string in the matching field.
	 */
	private void startInputActivity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, InputStringActivity.class);
		intent.putExtra("type", 1);
		switch (requestCode) {
			case 1000:
				intent.putExtra("title", getString(R.string.course_name));
				break;
			case 1001:
				intent.putExtra("title", getString(R.string.course_intro));
				break;
			case 1002:
				intent.putExtra("title", getString(R.string.class_name));
				break;
			case 1003:
				intent.putExtra("title", getString(R.string.class_disc));
				break;
			case 1004:
				intent.putExtra("title", getString(R.string.for_crowd));
				break;
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Entry point of submission, also re-entered from the handler after a successful upload. Every
	 * field in the condition must be set, including the cover picture and a capacity of 0 or more;
	 * otherwise the button is re-enabled.
	 */
	private void checkAndSubmit(){
		if((!StringUtils.isBlank(className))&&(!StringUtils.isBlank(subject))
					&&(selectedGrade.code != 0)&&(startDate != null)
					&&(! StringUtils.isBlank(avatarPath))&&(endDate != null)
					&&(! StringUtils.isBlank(targetCrowd)) && (capacity >= 0)){
			// On the second pass after an upload, uploadAvatar sees the http URL in coursePicUrl
			// and goes straight to launchCreateNetClass.
			if (!StringUtils.isBlank(avatarPath)) {
				uploadAvatar();
			} else {
				launchCreateNetClass();
			}
		} else {
			showMessage(R.string.please_fix_class_information);
			createButton.setClickable(true);
		}
	}

	/**
	 * Copies the collected values into netClassParams and opens the confirmation screen; that
	 * screen's result finishes this activity through createRequestCode.
	 */
	private void launchCreateNetClass() {
		netClassParams.put("coursePictr", coursePicUrl);
		netClassParams.put("classNm", className);
		netClassParams.put("grade", selectedGrade.code);
		netClassParams.put("sbjct", subject);
		netClassParams.put("area", areaCode);
		// Both dates are non-null here because checkAndSubmit requires them before any path
		// reaches this method.
		netClassParams.put("startDt", dateFormat.format(startDate));
		netClassParams.put("endDt", dateFormat.format(endDate));
		netClassParams.put("netClassAmt", price);
		netClassParams.put("stdntNmbrLmttn", capacity);
		netClassParams.put("suitblStdnt", targetCrowd);
		Intent intent = new Intent(this, CreateNetClassActivity.class);
		intent.putExtra("entity", netClassParams);
		startActivityForResult(intent, createRequestCode);
		createButton.setClickable(true);
	}

	/**
	 * Fetches a Qiniu upload token and hands it to the handler as message 2; the uploading flag
	 * records whether an upload should start as soon as the token arrives.
	 */
	private void fetchUploadToken(final boolean uploading) {
		QiniuTokenApi.getQiniuToken("channel", new Callback() {
			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				// The raw response body is the token string itself and is passed unchanged to
				// onResponse.
				return response.body().string();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				showNetworkError();
			}

			@Override
			public void onResponse(Object response, int id) {
				String jsonStr = (String) response;
				String result = null;
				try {
					result = new String(jsonStr.getBytes(), "UTF-8");
					uploadToken = result;
					// The token is stored first, then message 2 is posted, so uploadAvatar runs on
					// the main thread with the new token.
					Message message = handler.obtainMessage();
					message.what = 2;    //执行好耗时操作之后，告诉Handler可以更新UI了
					Bundle bundle = new Bundle();
					bundle.putBoolean("isUploading", uploading);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (UnsupportedEncodingException e) {
					showMessage("获取令牌失败！");
				}
			}
		});
	}

	/**
	 * Uploads the cover picture when a token exists, the file is present and coursePicUrl does not
	 * already hold an uploaded URL; the completion handler then continues the flow through the
	 * handler.
	 */
	private void uploadAvatar() {
		// Without a token the user is asked to retry; the right button refetches with uploading
		// true, so the upload resumes automatically once the token arrives.
		if (uploadToken == null || uploadToken.length() == 0) {
			String msgText = getResources().getString(R.string.warning_get_qiniu_token_failed);
			Bundle args = new Bundle();
			args.putString("message", msgText);
			ConfirmDialogFragment upLoadDialog = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(this,
					ConfirmDialogFragment.class.getName(), args);
			upLoadDialog.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
				@Override
				public void onEmptyAreaClicked(DialogFragment dialog) {
					dialog.dismiss();
				}

				@Override
				public void onLeftClicked(DialogFragment dialog) {
					dialog.dismiss();
				}

				@Override
				public void onRightClicked(DialogFragment dialog) {
					dialog.dismiss();
					fetchUploadToken(true);
				}
			});
			upLoadDialog.show(this);
			// The button is re-enabled because the dialog ends this attempt, whichever button the
			// user presses.
			createButton.setClickable(true);

		} else {
			File avatarFile = null;
			if (!StringUtils.isBlank(avatarPath)) {
				avatarFile = new File(avatarPath);
				if (! avatarFile.exists()) {
					showMessage(R.string.avatar_file_not_exist);
					createButton.setClickable(true);
					return;
				}
			}

			// An http URL means this picture was already uploaded; picking a new picture resets
			// coursePicUrl to null, which forces a fresh upload.
			if (!StringUtils.isBlank(coursePicUrl) && coursePicUrl.startsWith("http://")) {
				launchCreateNetClass();
				createButton.setClickable(true);
				return;
			}

			// A null key lets Qiniu assign the object key, which comes back in the response and is
			// used to build coursePicUrl.
			uploadManager.put(avatarFile, null, uploadToken, new UploadCompletionHandler(), null);
		}
	}

	/**
	 * Stores values returned by child screens, selected by request code, and refreshes the
	 * matching labels.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen leaves the current field values untouched.
		if (resultCode == RESULT_CANCELED) return;
		switch (requestCode) {
			case 1000:
				courseName = data.getStringExtra("result");
				((TextView) findViewById(R.id.tv_course_name)).setText(courseName);
				break;
			case 1001:
				courseIntro = data.getStringExtra("result");
				((TextView) findViewById(R.id.tv_course_intro)).setText(courseIntro);
				break;
			case 1002:
				className = data.getStringExtra("result");
				((TextView) findViewById(R.id.tv_class_name)).setText(className);
				break;
			case 1003:
				classIntro = data.getStringExtra("result");
				((TextView) findViewById(R.id.tv_class_intro)).setText(classIntro);
				break;
			case 1004:
				targetCrowd = data.getStringExtra("result");
				((TextView) findViewById(R.id.tv_for_crowd)).setText(targetCrowd);
				break;
			case 300:
				// Charge type 0 is the free plan with 60 places; any other type is paid, with the
				// returned price (default 5) and 200 places.
				if (data.getIntExtra("type", 0) == 0) {
					price = 0;
					capacity = 60;
				} else {
					price = data.getIntExtra("price", 5);
					capacity = 200;
				}

				if (price == 0) {
					((TextView) findViewById(R.id.tv_price)).setText(R.string.free);
				} else {
					((TextView) findViewById(R.id.tv_price)).setText(price + "");
				}
				((TextView) findViewById(R.id.tv_capacity)).setText(capacity + "");
				break;
			case 400:
				if (data != null) {
					String path = data.getStringExtra("intent_picture_path");
					finishOpenPicList(path);
				}
				break;
			// Any non-cancelled return from the creation screen closes this form; the createFinish
			// value is only logged.
			case createRequestCode:
				int createFinish = data.getIntExtra("createFinish", -1);
				Log.e("Channel Agent", "---->"+createFinish);
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the picked picture in the avatar slot and records its path only when the file exists;
	 * a missing file leaves the previous choice as it was.
	 */
	private void finishOpenPicList(String path) {
		File file = new File(path);
		if (file.exists()) {
			ImageLoader.getInstance().displayImage(
					"file:///" + file.getAbsolutePath(),
					(ImageView) findViewById(R.id.civ_course_avatar),
					imageOptions);
			((ImageView) findViewById(R.id.civ_course_avatar)).setImageURI(Uri.fromFile(file));
			findViewById(R.id.civ_course_avatar).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_avatar).setVisibility(View.GONE);
			avatarPath = file.getPath();
			// Clears any URL from an earlier upload, so the next submission uploads this new
			// picture.
			coursePicUrl = null;
		}
	}

	/**
	 * Receives the picked date and stores it as the start date or end date, according to the which
	 * value passed to showDatePicker.
	 */
	final class DateSetListener extends DateTimeListener{
		private int type;
		public DateSetListener(int which){
			this.type = which;
		}
		@Override
		public void onDateTimeSet(Date date) {
			switch(type){
				case 0:
					startDate = date;
					((TextView) findViewById(R.id.tv_start_date)).setText(new SimpleDateFormat("yyyy-MM-dd").format(startDate));
					break;
				case 1:
					endDate = date;
					((TextView) findViewById(R.id.tv_end_date)).setText(new SimpleDateFormat("yyyy-MM-dd").format(endDate));
					break;
			}
		}
	}

	/**
	 * Called by the Qiniu upload manager when an upload ends; it only builds the URL and posts
	 * message 0 or 1, leaving the UI work to the handler.
	 */
	final class UploadCompletionHandler implements UpCompletionHandler {

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (info.isOK()) {
				Gson gson = new Gson();
				Type resultType = new TypeToken<ResultData>() {
				}.getType();
				ResultData resultData = gson.fromJson(response.toString(), resultType);

				StringBuilder builder = new StringBuilder();
				// The returned key is used both as the path and as the download file name. For
				// example, key k and an avatarPath ending in .jpg give the CDN base plus
				// "k?attname=k.jpg".
				builder.append("http://cdn.example/").append(resultData.getKey()).append("?attname=").append(resultData.getKey());
				coursePicUrl = builder.toString() + "." + CommonUtils.getFileExtension(avatarPath);

				Message message = handler.obtainMessage();
				message.what = 0;    //执行好耗时操作之后，告诉Handler可以更新UI了
				handler.sendMessage(message);

			} else {
				Message message = handler.obtainMessage();
				message.what = 1;    //执行好耗时操作之后，告诉Handler可以更新UI了
				handler.sendMessage(message);
			}

		}
	}

	/**
	 * Pairs a grade's display name with the numeric code sent to the server and used to load
	 * subjects.
	 */
	final class GradeItem {
		String name;
		int code;
		public GradeItem(int code, String name) {
			this.code = code;
			this.name = name;
		}
	}

	/**
	 * Fills the grade column of the subject popup, highlights the entry matching selectedGrade
	 * and, on a tap, loads that grade's subjects into the grid.
	 */
	final class GradeLevelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gradeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return gradeItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GradeViewHolder holder = null;
			if (convertView != null) {
				holder = (GradeViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.widget_grade_item, null);
				holder = new GradeViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_grade);
				convertView.setTag(holder);
			}
			holder.textView.setText(gradeItems.get(position).name);
			// Grades are matched by code, so the highlight follows selectedGrade even when rows
			// are recycled.
			if (selectedGrade.code == gradeItems.get(position).code) {
				holder.textView.setSelected(true);
			} else {
				holder.textView.setSelected(false);
			}

			holder.textView.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onClick(View v) {
					selectedGrade = gradeItems.get(position);
					// Code 52 reveals the free-text subject row, because that grade's subject may
					// not be in the fetched list.
					if (selectedGrade.code == 52) {
						addSubjectLayout.setVisibility(View.VISIBLE);
					} else {
						addSubjectLayout.setVisibility(View.GONE);
					}
					// Redraws the grade list so the highlight moves to the newly tapped grade.
					notifyDataSetInvalidated();
					AccountManager.getInstance();
					AccountManager.listSubjectsByGrade(selectedGrade.code, new JsonCallback() {
						@Override
						public void onResponse(Object response, int id) {
							JSONObject jsonObject = (JSONObject) response;
							// The old grade's subjects are cleared at once, so they do not stay
							// visible if the request fails or returns no result.
							subjectList.clear();
							gradeAdapter.notifyDataSetChanged();
							if (jsonObject.optInt("resultCode") == 0) {
								JSONObject result = jsonObject.optJSONObject("result");
								if (result != null) {
									Gson gson = new Gson();
									JSONArray subjects = result.optJSONArray("sbjcts");
									// Replaces the list reference with the parsed subjects; the
									// grid then reads the new list when it is notified.
									subjectList = gson.fromJson(subjects.toString(), new TypeToken<List<String>>() {}.getType());
									gradeAdapter.notifyDataSetChanged();
								}
							}
						}
					});
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's TextView in the view's tag so recycled rows skip findViewById; both
	 * adapters use it.
	 */
	final class GradeViewHolder {
		public TextView textView;
	}

	/**
	 * Fills the subject grid from subjectList; tapping a subject completes the choice and closes
	 * the popup.
	 */
	final class GradeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return subjectList.size();
		}

		@Override
		public Object getItem(int position) {
			return subjectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GradeViewHolder holder = null;
			if (convertView != null) {
				holder = (GradeViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.widget_grade_item, null);
				holder = new GradeViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_grade);
				convertView.setTag(holder);
			}
			holder.textView.setText(subjectList.get(position));

			holder.textView.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onClick(View v) {
					// The label combines the grade and the subject, such as a grade name, a hyphen
					// and the subject; checkAndSubmit reads only the subject field.
					subject = subjectList.get(position);
					((TextView) findViewById(R.id.tv_subject)).setText(selectedGrade.name+"-"+subject);
					subjectPopup.dismiss();
				}
			});
			return convertView;
		}
	}

}
