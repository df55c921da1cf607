/*
 * Shows and edits a teacher's profile. On start it loads the profile from the server into the
 * views. Each field is then changed through a child activity, dialog, date picker or area wheel
 * popup, and changes are gathered in `entity` and sent in one update request on save. The avatar
 * takes one path: camera (request 1) or gallery (2), then crop (3), then the bitmap is written to
 * userhead.jpg on external storage, an upload token is requested by the file's MD5 and size, the
 * file is uploaded if needed, and the preview URL is stored as "avatar". Network work runs in
 * AsyncTasks held in the shared `task` field, with `dg` shown while loading and saving.
 */
package com.talrorel.teacher.vender.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.common.CircularImage;
import com.talrorel.teacher.vender.common.ClassUtils;
import com.talrorel.teacher.vender.common.EncryptUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.TextUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.entity.ParameterEntity;
import com.talrorel.teacher.vender.index.AreaSelectBaseActivity;
import com.talrorel.teacher.home.me.ChooseSchoolActivity;
import com.talrorel.teacher.vender.index.InfoChooseActivity;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.model.UserInfoResult;
import com.talrorel.teacher.vender.widget.OnWheelChangedListener;
import com.talrorel.teacher.vender.widget.WheelView;
import com.talrorel.teacher.vender.widget.adapters.ArrayWheelAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click, wheel-change and radio listener, so each handler branches on the view id
 * or on which wheel fired.
 */
public class UserInfoActivity extends AreaSelectBaseActivity implements
		View.OnClickListener, OnWheelChangedListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Display-only views; save validation reads their text, not `entity`, so values loaded from
	 * the server count as filled.
	 */
	private TextView userStudentNumsTextView, userPointTextView,
			userNickNameTextView, userTeacherNoTextView, userSignTextView,
			userBirthdayTextView, userAddressTextView, userSchoolTextView,
			userGradeTextView, userSubjecTextView;

	private CircularImage userHeadImage;
	/**
	 * Read from the launching intent with 0 as default; it decides what the top-right certificate
	 * action does.
	 */
	private int authStatus = 0;
	private RadioGroup userSexGroup;
	/**
	 * Preview URL from the token response; it is copied into `entity` as "avatar" only once the
	 * file is known to be on the server.
	 */
	private String userHeadURL = "";
	/**
	 * Holds only fields changed in this session (currentareaid, sex, birthday, avatar, nickname,
	 * teacherno, feeling, schoolid, teacherclass, teachersubjects); update() sends all of them
	 * plus userid.
	 */
	private ParameterEntity entity = new ParameterEntity();
	/**
	 * Start at 1000 so they never collide with the request codes 1, 2 and 3 used for camera,
	 * gallery and crop in onActivityResult.
	 */
	private final int REQUEST_NICKNAME_ID = 1000, REQUEST_TEACHERNO_ID = 1001,
			REQUEST_SIGN_ID = 1002, REQUEST_BIRTHDAY_ID = 1003,
			REQUEST_ADDRESS_ID = 1004, REQUEST_SCHOOL_ID = 1005,
			REQUEST_GRADE_ID = 1006, REQUEST_SUBJECT_ID = 1007,
			REQUEST_COMFIRM_ID = 1008;
	private WheelView mViewProvince, mViewCity, mViewDistrict;
	private String titleString;
	/**
	 * isShow makes the date-set handler act once per opening of the date dialog; the birthday row
	 * click resets it to false.
	 */
	private boolean isInit = false, isShow = false;

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_user_info);
	}

	@Override
	public void initViews() {
		super.initViews();
		// The title extra is optional; the layout's own title stays when it is absent.
		titleString = getIntent().getStringExtra("title");
		findViewById(R.id.activity_back).setOnClickListener(this);
		if (titleString != null) {
			setTitleText(titleString);
		}
		authStatus = getIntent().getIntExtra("authstatus", 0);
		TextView rightTextView = ((TextView) findViewById(R.id.activity_right_text));
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(getResources().getString(R.string.certificate));
		rightTextView.setOnClickListener(this);
		userHeadImage = (CircularImage) findViewById(R.id.user_head_imageview);
		userStudentNumsTextView = (TextView) findViewById(R.id.user_students_num_text);
		userPointTextView = (TextView) findViewById(R.id.user_point_text);
		userNickNameTextView = (TextView) findViewById(R.id.user_nickname_text);
		userTeacherNoTextView = (TextView) findViewById(R.id.user_teacherno_text);
		userSignTextView = (TextView) findViewById(R.id.user_sign_text);
		userBirthdayTextView = (TextView) findViewById(R.id.user_birthday_text);
		userAddressTextView = (TextView) findViewById(R.id.user_address_text);
		userSchoolTextView = (TextView) findViewById(R.id.user_school_text);
		userGradeTextView = (TextView) findViewById(R.id.user_grade_text);
		userSubjecTextView = (TextView) findViewById(R.id.user_subject_text);
		userSexGroup = ((RadioGroup) findViewById(R.id.user_sex_group));
		userSexGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.user_head_layout).setOnClickListener(this);
		findViewById(R.id.user_nickname_layout).setOnClickListener(this);
		findViewById(R.id.user_teacherno_layout).setOnClickListener(this);
		findViewById(R.id.user_sign_layout).setOnClickListener(this);
		findViewById(R.id.user_birthday_layout).setOnClickListener(this);
		findViewById(R.id.user_address_layout).setOnClickListener(this);
		findViewById(R.id.user_school_layout).setOnClickListener(this);
		findViewById(R.id.user_grade_layout).setOnClickListener(this);
		findViewById(R.id.user_subject_layout).setOnClickListener(this);
		findViewById(R.id.user_save_btn).setOnClickListener(this);

		// Today's date is the upper bound for a birthday; Calendar.MONTH is zero-based like
		// DatePicker's monthOfYear, so the two compare directly.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		yearStart = mycalendar.get(Calendar.YEAR);
		monthStart = mycalendar.get(Calendar.MONTH);
		dayStart = mycalendar.get(Calendar.DAY_OF_MONTH);
		// Only starts the load task; the views, `current` and the wheel position are filled later
		// in its onPostExecute.
		loadUserData();
		chooseProvince();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The chosen subject comes back as the "results" string and is stored verbatim under
		// teachersubjects.
		case R.id.user_subject_layout:
			Intent intent = new Intent(this, InfoChooseActivity.class);
			ArrayList<String> list = new ArrayList<String>();
			list.add("数学");
			list.add("语文");
			list.add("外语");
			list.add("化学");
			list.add("物理");
			list.add("历史");
			list.add("地理");
			list.add("政治");
			list.add("生物");
			intent.putExtra("title", "选择学科");
			intent.putExtra("choosetype", 1);
			intent.putStringArrayListExtra("list", list);
			startActivityForResult(intent, REQUEST_SUBJECT_ID);
			break;
		case R.id.user_birthday_layout:
			isShow = false;
			// A new dialog is built each time, opened at today's date rather than the saved
			// birthday.
			onCreateDialog().show();
			break;
		case R.id.user_address_layout:
			// Closes any earlier popup before the field is pointed at the new one.
			if (popupWindow != null)
				popupWindow.dismiss();
			View contentView = getLayoutInflater().inflate(
					R.layout.pop_area_select, null);
			Button confirmBtn = ((Button) contentView
					.findViewById(R.id.btn_confirm));
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Joins the non-null names with single spaces; e.g. a province and city with
					// no district gives "Province City". mCurrentAreaID is the id of the deepest
					// selected level, since updateAreas overwrites it level by level.
					String area = "";
					if (mCurrentProviceName != null)
						area = area + mCurrentProviceName;
					if (mCurrentCityName != null) {
						area = area + " ";
						area = area + mCurrentCityName;
					}
					if (mCurrentDistrictName != null) {
						area = area + " ";
						area = area + mCurrentDistrictName;
					}
					userAddressTextView.setText(area);
					entity.put("currentareaid", mCurrentAreaID);
					// Remembered so reopening the popup restores the wheels and the school picker
					// searches around this area.
					current = mCurrentAreaID;
					popupWindow.dismiss();
				}
			});
			mViewProvince = (WheelView) contentView.findViewById(R.id.id_province);
			mViewCity = (WheelView) contentView.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) contentView.findViewById(R.id.id_district);
			mViewProvince.addChangingListener(this);
			mViewCity.addChangingListener(this);
			mViewDistrict.addChangingListener(this);
			// Runs before setUpData, whose upCurrentArea selects the wheels from
			// currentProvinceIndex, currentCityIndex and currentDistrictIndex.
			if (current != null && current.length() > 0) {
				setCurrentPosition(current);
			}
			setUpData();
			// Focusable popup; a background drawable is set so a touch outside it can close it.
			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation((View) findViewById(R.id.user_layout),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.user_school_layout:
			// Requires an area picked in this session, because only the popup confirm puts
			// currentareaid into `entity`; an area loaded from the server does not satisfy this
			// check.
			if (!entity.containsKey("currentareaid")) {
				showToast("您需要先选择地区");
				break;
			}
			intent = new Intent(this, ChooseSchoolActivity.class);
			// Prefers the picked or loaded area and falls back to the base activity's
			// currentLocationId; with neither, no aroundid is sent.
			if (current != null && current.length() > 0) {
				intent.putExtra("aroundid", current);
			} else if (currentLocationId != null && currentLocationId.length() > 0) {
				intent.putExtra("aroundid", currentLocationId);
			}
			startActivityForResult(intent, REQUEST_SCHOOL_ID);
			break;
		case R.id.user_grade_layout:
			// The returned grade label is turned into an id by ClassUtils.getGradeId in
			// onActivityResult.
			intent = new Intent(this, InfoChooseActivity.class);
			list = new ArrayList<String>();
			list.add("小学");
			list.add("初中");
			list.add("高中");
			list.add("大学");
			intent.putStringArrayListExtra("list", list);
			intent.putExtra("title", "选择年级");
			startActivityForResult(intent, REQUEST_GRADE_ID);
			break;
		case R.id.user_head_layout:
			takePicture();
			break;
		case R.id.user_nickname_layout:
			intent = new Intent(this, InfoEditActiviy.class);
			intent.putExtra("title", "填写昵称");
			intent.putExtra("hint", "请填写用户昵称");
			// "ori" pre-fills the editor with the current text; the teacher-number editor gets
			// none because the number can be set once.
			intent.putExtra("edittype", 4);
			intent.putExtra("ori", userNickNameTextView.getText() + "");
			startActivityForResult(intent, REQUEST_NICKNAME_ID);
			break;
		case R.id.user_teacherno_layout:
			intent = new Intent(this, InfoEditActiviy.class);
			intent.putExtra("title", "填写教师号");
			intent.putExtra("hint", "只能设置一次，设置后不可更改");
			intent.putExtra("edittype", 0);
			startActivityForResult(intent, REQUEST_TEACHERNO_ID);
			break;
		case R.id.user_sign_layout:
			intent = new Intent(this, InfoEditActiviy.class);
			intent.putExtra("ori", userSignTextView.getText() + "");
			intent.putExtra("type", "multi");
			intent.putExtra("title", "填写个性签名");
			intent.putExtra("hint", "请填写个性签名");
			intent.putExtra("edittype", 1);
			startActivityForResult(intent, REQUEST_SIGN_ID);
			break;
		case R.id.user_save_btn:
			// Builds a comma-separated list of missing field labels; area and school also count as
			// missing when they show the placeholder "未知". E.g. empty nickname and grade give the
			// toast listing "昵称,年级", and update() runs only when the list is empty.
			String alert = "";
			if (TextUtils.valueToString(userNickNameTextView.getText()).equals(
					"")) {
				alert = alert + "昵称";
			}
			if (TextUtils.valueToString(userAddressTextView.getText()).equals(
					"")
					|| TextUtils.valueToString(
							userAddressTextView.getText()).equals("未知")) {
				if (alert.length() > 0) {
					alert += ",";
				}
				alert = alert + "地区";
			}
			if (TextUtils.valueToString(userGradeTextView.getText()).equals("")) {
				if (alert.length() > 0) {
					alert += ",";
				}
				alert = alert + "年级";
			}
			if (TextUtils.valueToString(userSchoolTextView.getText()).equals("")
					|| TextUtils.valueToString(
							userSchoolTextView.getText()).equals("未知")) {
				if (alert.length() > 0) {
					alert += ",";
				}
				alert = alert + "学校";
			}
			if (TextUtils.valueToString(userSubjecTextView.getText()).equals("")) {
				if (alert.length() > 0) {
					alert += ",";
				}
				alert = alert + "科目";
			}
			if (alert.length() > 0) {
				showToast("您的" + alert + "未填写,请填写之后再提交");
			} else {
				update();
			}
			break;
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_right_text:
			// 1：认证成功，3：认证中
			if (authStatus == 1) {
				showToast("尊敬的用户，您已认证成功！");
			} else if (authStatus == 3) {
				showToast("尊敬的用户，您的审批意见提交成功，请您耐心等待!");
			} else {
				// Any other status opens the certification screen; its RESULT_OK closes this
				// activity (REQUEST_COMFIRM_ID case).
				Intent intent2 = new Intent(this, UserConfirmActivity.class);
				startActivityForResult(intent2, REQUEST_COMFIRM_ID);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 1 and 2 match the sex codes read in loadUserData; its userSexGroup.check call also fires
		// this listener, so a loaded sex is put into `entity` too.
		switch (checkedId) {
		case R.id.radio_man:
			entity.put("sex", 1);
			break;
		case R.id.radio_woman:
			entity.put("sex", 2);
			break;
		}
	}

	/**
	 * Date chosen in the picker; reset to today every time the dialog is built.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int yearStart, monthStart, dayStart;

	private Dialog onCreateDialog() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		Dialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Compares year, then month, then day against the date taken in
						// initViews; today's date itself is accepted.
						if (!isShow) {
							// Set before the check, so later calls in the same opening are ignored
							// even when the date was rejected.
							isShow = true;
							if (year > yearStart) {
								showToast("您的生日不能大于当前时间");
							} else if (year == yearStart
									&& monthOfYear > monthStart) {
								showToast("您的生日不能大于当前时间");
							} else if (year == yearStart
									&& monthOfYear == monthStart
									&& dayOfMonth > dayStart) {
								showToast("您的生日不能大于当前时间");
							} else {
								mYear = year;
								mMonth = monthOfYear;
								mDay = dayOfMonth;
								updateDateDisplay();
							}
						}
					}
				}, mYear, mMonth, mDay);
		dialog.setTitle(getResources().getString(R.string.choosetime));
		return dialog;
	}

	private void updateDateDisplay() {
		// Formats yyyy-MM-dd with zero padding, adding 1 to the zero-based month; e.g. year 1990,
		// mMonth 2, mDay 5 gives "1990-03-05". The StringBuffer itself, not a String, goes into
		// `entity`.
		StringBuffer buffer = new StringBuffer().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : mMonth + 1)
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		userBirthdayTextView.setText(buffer);
		entity.put("birthday", buffer);
	}

	private void takePicture() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.pictureupload));
		String[] items = new String[] {
				getResources().getString(R.string.takePhoto),
				getResources().getString(R.string.album) };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The camera writes to userhead.jpg; request 1 then crops that same file.
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(),
							"/userhead.jpg")));
					startActivityForResult(i, 1);
					break;

				case 1:
					// Gallery pick; request 2 gets the chosen image's Uri in the result data.
					final Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 2);
					break;
				}
			}
		});
		builder.show();
	}

	public void startPhotoZoom(Uri uri) {

		// Asks for a square 200x200 crop returned inline as the "data" bitmap (return-data),
		// handled as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		// Rewrites the cropped bitmap to userhead.jpg as JPEG quality 100, because both the token
		// request and the upload read that path. With no extras or no bitmap it does nothing.
		Bundle extras = picdata.getExtras();

		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			new BitmapDrawable(photo);
			File imageFile = new File(
					Environment.getExternalStorageDirectory(), "/userhead.jpg");
			// Deletes any older file so the new image starts in an empty file.
			if (imageFile.exists()) {
				imageFile.delete();
			}
			try {
				imageFile.createNewFile();
			} catch (Exception e) {
			}
			FileOutputStream fOutputStream = null;
			// If the file cannot be opened, it returns before updating the preview or requesting a
			// token.
			try {
				fOutputStream = new FileOutputStream(imageFile);

				photo.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			try {
				fOutputStream.flush();
				fOutputStream.close();
			} catch (Exception e) {
			}
			// The preview is shown before the upload; a failed upload does not revert it.
			userHeadImage.setImageBitmap(photo);
			userHeadImage.setScaleType(ImageView.ScaleType.FIT_XY);
			getQiniuToken();
		}
	}

	// 获取七牛的token
	private void getQiniuToken() {
		// Sends the file's MD5, size and type so the server can report whether it already holds
		// the same file.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> urlMap = null;
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/userhead.jpg");
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("md5", EncryptUtils.getFileMD5(temp));
				paramsMap.put("filesize", temp.length());
				paramsMap.put("filetype", "jpg");
				try {
					urlMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "qiniu/getUploadTokenForQiniu",
							0, paramsMap, null);
				} catch (JsonTransformException e) {
					urlMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return urlMap;
			}

			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Comparing the string form accepts errorCode as either a number or a string.
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String, Object> uploadMap = (Map<String, Object>) result
							.get("results");
					// Upload only when the server does not already hold this file. The preview URL
					// goes into entity once the file is on the server.
					userHeadURL = (String) uploadMap.get("urlPreview");
					// parseBoolean on the string form treats a missing flag ("null") as false, so
					// the file is uploaded.
					if (!Boolean.parseBoolean(uploadMap
							.get("isFileExistInQiniu")
							+ ""))
						uploadImage(uploadMap.get("uploadToken") + "",
								uploadMap.get("SaveKey") + "");
					else
						entity.put("avatar", userHeadURL);
				} else {
					showToast(result.get("errorStr") + "");
				}
			}
		};
		task.execute("");
	}

	private void uploadImage(String token, String key) {
		// Files over the put threshold are sent in chunks of chunkSize.
		Configuration config = new Configuration.Builder()
				.chunkSize(256 * 1024) // 分片上传时，每片的大小
				.putThreshhold(512 * 1024) // 启用分片上传阀值
				.connectTimeout(10) // 链接超时
				.responseTimeout(60) // 服务器响应超时
				.recorder(null) // 断点记录
				.recorder(null, null).build();
		// A new manager per upload; the file is read from the same path setPicToView wrote.
		UploadManager uploadManager = new UploadManager(config);
		uploadManager.put(Environment.getExternalStorageDirectory()
				+ "/userhead.jpg", key, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				// Only a successful upload records the avatar; on failure nothing is stored or
				// shown, so a later save leaves the avatar unchanged.
				if (info.isOK()) {
					entity.put("avatar", userHeadURL);
				}
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			File temp = null;
			switch (requestCode) {
			// With EXTRA_OUTPUT the photo is in the file, so the crop reads the file rather than
			// the result data.
			case 1:
				temp = new File(Environment.getExternalStorageDirectory()
						+ "/userhead.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 2:
				startPhotoZoom(data.getData());
				break;
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
			// Each editor returns its text under "results"; it goes both into `entity` and onto
			// the matching view.
			case REQUEST_NICKNAME_ID:
				entity.put("nickname", data.getStringExtra("results"));
				userNickNameTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_TEACHERNO_ID:
				entity.put("teacherno", data.getStringExtra("results"));
				userTeacherNoTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_SIGN_ID:
				entity.put("feeling", data.getStringExtra("results"));
				userSignTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_ADDRESS_ID:
				entity.put("nickname", data.getStringExtra("results"));
				userAddressTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_SCHOOL_ID:
				// The school id is stored as a string, "0" when the extra is missing.
				entity.put("schoolid", "" + data.getIntExtra("schoolId", 0));
				userSchoolTextView.setText(data.getStringExtra("schoolName"));
				break;
			case REQUEST_GRADE_ID:
				// The label is stored as its grade id, and the view shows the label rebuilt from
				// that id by getSchoolType.
				entity.put("teacherclass",
						ClassUtils.getGradeId(data.getStringExtra("results")));
				userGradeTextView
						.setText(ClassUtils.getSchoolType(ClassUtils
								.getGradeId(data.getStringExtra("results"))));
				break;
			case REQUEST_SUBJECT_ID:
				entity.put("teachersubjects", data.getStringExtra("results"));
				userSubjecTextView.setText(data.getStringExtra("results"));
				break;
			// Finishing here means a completed certification closes the profile screen too.
			case REQUEST_COMFIRM_ID:
				finish();
				break;
			}
		}
	}

	// 获取用户信息
	private void loadUserData() {
		// Fills the views from "results" and its nested genreLocalModel; the progress dialog is
		// shown first and dismissed on both branches.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> urlMap = null;
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				try {
					urlMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "user/GetMyDetail",
							0, paramsMap, null);
				} catch (JsonTransformException e) {
					urlMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return urlMap;
			}

			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String, Object> map = (Map<String, Object>) result
							.get("results");
					// Concatenating with "" turns a missing avatar into the text "null" rather
					// than passing null.
					ImageLoader.getInstance().displayImage(
							"" + map.get("avatarLocal"), userHeadImage);
					Map<String, Object> genreLocalModel = (Map<String, Object>) map
							.get("genreLocalModel");
					userStudentNumsTextView.setText(TextUtils
							.valueToString(genreLocalModel.get("studentCount")
									+ ""));
					userPointTextView.setText(TextUtils
							.valueToString(genreLocalModel.get("rateAvg") + ""));
					userNickNameTextView.setText(TextUtils.valueToString(map
							.get("nickname") + ""));
					// With no teacher number the row shows the set-once hint instead.
					if (TextUtils
							.valueToString(genreLocalModel.get("teacherNO")
									+ "").length() > 0) {
						userTeacherNoTextView.setText(TextUtils
								.valueToString(genreLocalModel.get("teacherNO")
										+ ""));
					} else {
						userTeacherNoTextView.setText("只能设置一次，设置后不可更改");
					}
					// Decides if the teacher-number row stays clickable, based on the raw
					// teacherNO value.
					reset(genreLocalModel);
					userSignTextView.setText(TextUtils.valueToString(map
							.get("feeling") + ""));
					if ("2".equals(map.get("sex") + "")) {
						userSexGroup.check(R.id.radio_woman);
					} else if ("1".equals(map.get("sex") + "")) {
						userSexGroup.check(R.id.radio_man);
					}
					userBirthdayTextView.setText(TextUtils.valueToString(map
							.get("birthday") + ""));
					userAddressTextView.setText(TextUtils
							.valueToString(genreLocalModel
									.get("currentAreaIDLocalName") + ""));
					// The raw area id seeds `current`, which the popup and school picker use
					// later.
					current = TextUtils.valueToString(genreLocalModel.get("currentAreaID"));
					userSchoolTextView.setText(TextUtils
							.valueToString(genreLocalModel
									.get("schoolIDLocalName") + ""));
					// A missing or non-numeric teacherClass throws; it is swallowed and the grade
					// text stays blank.
					try {
						userGradeTextView
								.setText(ClassUtils.getSchoolType(Integer
										.parseInt(genreLocalModel
												.get("teacherClass") + "")));
					} catch (Exception e) {

					}
					userSubjecTextView.setText(TextUtils
							.valueToString(genreLocalModel
									.get("teacherSubjects") + ""));
					// Positions the wheels on the profile's area, or on the base activity's
					// currentLocationId when the profile has none.
					if (genreLocalModel.get("currentAreaID") != null) {
						setCurrentPosition(genreLocalModel.get("currentAreaID")
								.toString());
					} else {
						setCurrentPosition(currentLocationId);
					}
					dg.dismiss();
				} else {
					showToast(result.get("errorStr") + "");
					dg.dismiss();
				}
			}
		};
		task.execute("");
	}

	// 设置教师证件信息可以更改与否
	private void reset(Map<String, Object> genreLocalModel) {
		// A null teacherNO or the string "null" keeps the row clickable; any other value removes
		// the listener so the number can be set only once.
		if (genreLocalModel.get("teacherNO") == null
				|| genreLocalModel.get("teacherNO").equals("null")) {
			findViewById(R.id.user_teacherno_layout).setOnClickListener(this);
		} else {
			findViewById(R.id.user_teacherno_layout).setOnClickListener(null);
		}
	}

	// 把数据更新
	private void update() {
		// On success it rebuilds a UserInfoResult from the response, saves it locally and closes;
		// on failure it shows the error and stays open.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> urlMap = null;
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// Only fields changed this session are sent, plus the logged-in user's id.
				paramsMap.putAll(entity.getData());
				paramsMap.put(
						"userid",
						UserInfoUtils.getLoginInfo(getApplicationContext())
								.getUserid());
				try {
					urlMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "teacher/UpdateAndUser",
							0, paramsMap, null);
				} catch (JsonTransformException e) {
					urlMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return urlMap;
			}

			protected void onPostExecute(final Map<String, Object> result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is read, so it closes on both
				// branches.
				dg.dismiss();
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String, Object> userMap = (Map<String, Object>) result
							.get("results");
					UserInfoResult userInfoResult = new UserInfoResult();
					// id must arrive as an Integer for the cast; genre and level are parsed from
					// their string form, so numbers or numeric strings both work.
					userInfoResult.setId(((Integer) userMap.get("id")));
					userInfoResult
							.setTelephoneLocal((String) userMap
									.get("telephoneLocal"));
					userInfoResult.setUsername((String) userMap
							.get("username"));
					userInfoResult.setUsernameLocal((String) userMap
							.get("usernameLocal"));
					userInfoResult.setNickname((String) userMap.get("nickname"));
					userInfoResult.setNicknameLocal((String) userMap
							.get("nicknameLocal"));
					userInfoResult.setMoney((String) userMap.get("money"));
					Log.e("", userMap + "");
					userInfoResult.setGenre(Integer.parseInt(userMap
							.get("genre") + ""));
					userInfoResult.setGenreLocal((String) userMap
							.get("genreLocal"));
					userInfoResult.setLevel(Integer.parseInt(userMap.get("level")
							+ ""));
					userInfoResult.setNote((String) userMap.get("note"));
					userInfoResult.setLastLoginTime((String) userMap
							.get("lastLoginTime"));
					userInfoResult.setCreateTime((String) userMap
							.get("createTime"));
					userInfoResult.setModifyTime((String) userMap
							.get("modifyTime"));
					userInfoResult.setAvatar((String) userMap.get("avatar"));
					userInfoResult.setAvatarLocal((String) userMap
							.get("avatarLocal"));
					Map<String, Object> genreLocalModel = (Map<String, Object>) userMap
							.get("genreLocalModel");
					// These nested values are stringified, so a missing one is saved as "null".
					userInfoResult.setTeacherNO(genreLocalModel.get("teacherNO")
							+ "");
					userInfoResult.setCurrentAreaIDLocalName(genreLocalModel
							.get("currentAreaIDLocalName") + "");
					userInfoResult.setSchoolIDLocalName(genreLocalModel
							.get("schoolIDLocalName") + "");
					userInfoResult.setTeacherClass(genreLocalModel
							.get("teacherClass") + "");
					userInfoResult.setTeacherSubject(genreLocalModel
							.get("teacherSubjects") + "");
					UserInfoUtils.saveUserInfo(UserInfoActivity.this,
							userInfoResult);
					showToast("更新成功");
					finish();
				} else {
					showToast(result.get("errorStr") + "");
				}
			}

		};
		task.execute("");
	}

	/**
	 * Area id of the picked or loaded area; empty until one is known.
	 */
	private String current = "";

	/**
	 * Cascades downward: a province change rebuilds cities and then districts, a city change
	 * rebuilds districts, and a district change only recomputes the names and id.
	 */
	@Override
	public void onChanged(WheelView wheel) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateDistricts();
		} else if (wheel == mViewDistrict) {
			updateAreas();
		}
	}

	/**
	 * 初始化数据
	 */
	private void setUpData() {
		// Shows 7 rows per wheel. updateCities resets city and district to the first item, then
		// upCurrentArea moves all three wheels to the saved indices.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
		upCurrentArea();
	}

	// 根据当前选中的省市区，更新名称和代号
	private void updateAreas() {
		// Reads each wheel's index into its list; the area id ends as the deepest available
		// level's id. E.g. a city with no district list yields the city id, and the district name
		// becomes null.
		int pProvinceCurrent = mViewProvince.getCurrentItem();
		int pCityCurrent = mViewCity.getCurrentItem();
		int pDistrictCurrent = mViewDistrict.getCurrentItem();

		// 省名
		mCurrentProviceName = chooseProvinceList.get(pProvinceCurrent)
				.get("areaName").toString();

		// 省代号
		mCurrentAreaID = chooseProvinceList.get(pProvinceCurrent).get("id")
				.toString();

		if (chooseCityList != null) {
			// 市名
			mCurrentCityName = chooseCityList.get(pCityCurrent).get("areaName")
					.toString();

			// 市代号
			mCurrentAreaID = chooseCityList.get(pCityCurrent).get("id")
					.toString();
		} else {

			mCurrentCityName = null;
		}
		if (chooseDistrictList != null) {
			// 区名
			mCurrentDistrictName = chooseDistrictList.get(pDistrictCurrent)
					.get("areaName").toString();

			// 区代号
			mCurrentAreaID = chooseDistrictList.get(pDistrictCurrent).get("id")
					.toString();
		} else {

			mCurrentDistrictName = null;
		}
	}

	/**
	 * 选中当前的省市区
	 * */
	private void upCurrentArea() {
		// Selects the saved province, then rebuilds and selects city and district from their saved
		// indices. Any exception stops it silently, leaving the wheels as set so far.
		mViewProvince.setCurrentItem(currentProvinceIndex);
		int pCurrent = mViewProvince.getCurrentItem();

		try {

			chooseCity(chooseProvinceList.get(pCurrent).get("id").toString());
			if (chooseCityList != null) {

				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this,
						mCityDatas));
				mViewCity.setCurrentItem(currentCityIndex);
			} else {
				mViewCity.setViewAdapter(null);
			}
			int pCityCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {

				chooseDistrict(chooseCityList.get(pCityCurrent).get("id")
						.toString());

				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
							this, mDistrictDatas));
					mViewDistrict.setCurrentItem(currentDistrictIndex);
				} else {

					mViewDistrict.setViewAdapter(null);
				}
			} else {
				// No cities means no districts, so the stale district list is cleared before
				// updateAreas reads it.
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);
			}
			updateAreas();
		} catch (Exception e) {

		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {

		// A province change always starts the city wheel at its first item before rebuilding
		// districts.
		int pCurrent = mViewProvince.getCurrentItem();

		try {
			chooseCity(chooseProvinceList.get(pCurrent).get("id").toString());
			if (chooseCityList != null) {
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this,
						mCityDatas));
				mViewCity.setCurrentItem(0);
				updateDistricts();
			} else {
				mViewCity.setViewAdapter(null);
				updateDistricts();
			}
			updateAreas();
		} catch (Exception e) {

		}

	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateDistricts() {
		try {
			// Loads the districts of the selected city and starts the district wheel at its first
			// item.
			int pCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {
				chooseDistrict(chooseCityList.get(pCurrent).get("id")
						.toString());
				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
							this, mDistrictDatas));
					mViewDistrict.setCurrentItem(0);
				} else {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
							this, mDistrictDatas));
				}
			} else {
				// Without a city list the district list is cleared so updateAreas does not read
				// districts of an earlier city.
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);

			}
			updateAreas();
		} catch (Exception e) {

		}
	}
}
