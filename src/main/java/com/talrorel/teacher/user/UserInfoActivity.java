/*
 * Lets a teacher view and edit a profile. The screen first fetches the profile from
 * user/GetMyDetail and fills its rows. Each row then opens an editor activity, a date dialog, a
 * photo flow or an area wheel popup, and each result is written both to its row and to the shared
 * ParameterEntity. When the save button's required-field check passes, the entity's values plus
 * the logged-in user id are posted to teacher/UpdateAndUser, and the returned user is stored
 * through UserInfoUtils before the screen closes. The avatar path runs: take or pick a photo, crop
 * it, write it to userhead.jpg, request an upload token, upload if needed, then record the preview
 * URL. The three area wheels feed each other through fields the class inherits.
 */
package com.talrorel.teacher.user;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CircularImage;
import com.talrorel.teacher.common.ClassUtils;
import com.talrorel.teacher.common.EncryptUtils;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.TextUtils;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.entity.ParameterEntity;
import com.talrorel.teacher.index.AreaSelectBaseActivity;
import com.talrorel.teacher.index.ChooseSchoolActivity;
import com.talrorel.teacher.index.InfoChooseActivity;
import com.talrorel.teacher.index.InfoEditActiviy;
import com.talrorel.teacher.model.UserInfoResult;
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
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

/**
 * One object serves as the click listener for every row, the wheel listener for all three area
 * wheels and the sex radio listener; each callback dispatches on view id or wheel identity.
 */
public class UserInfoActivity extends AreaSelectBaseActivity implements View.OnClickListener,OnWheelChangedListener,RadioGroup.OnCheckedChangeListener{
	
	private CircularImage userHeadImage;
	
	private TextView userStudentNumsTextView;
	private TextView userPointTextView;
	private TextView userNickNameTextView;
	private TextView userTeacherNoTextView;
	private TextView userSignTextView;
	private TextView userBirthdayTextView;
	private TextView userAddressTextView;
	private TextView userSchoolTextView;
	private TextView userGradeTextView;
	private TextView userSubjecTextView;
	
	// 地区选择框
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	
	private RadioGroup userSexGroup;
	
	/**
	 * Comes from the "authstatus" extra and defaults to 0. Only the values 1 and 3 stop the
	 * confirm button from opening the confirmation screen.
	 */
	private int authStatus = 0;
	
	/*用户头像链接*/
	private String userHeadURL = "";
	/**
	 * Collects only values the user changed in this session, plus sex (set again during loading)
	 * and avatar. update() merges it with userid to form the whole request body.
	 */
	private ParameterEntity entity = new ParameterEntity();
	
	private String titleString;
	
	/**
	 * Kept at 1000 and above so these codes never clash with the literal codes 1, 2 and 3 that the
	 * photo flow uses in the same onActivityResult switch.
	 */
	private final int REQUEST_NICKNAME_ID = 1000;
	private final int REQUEST_TEACHERNO_ID = 1001;
	private final int REQUEST_SIGN_ID = 1002;
	private final int REQUEST_BIRTHDAY_ID = 1003;
	private final int REQUEST_ADDRESS_ID = 1004;
	private final int REQUEST_SCHOOL_ID = 1005;
	private final int REQUEST_GRADE_ID = 1006;
	private final int REQUEST_SUBJECT_ID = 1007;
	private final int REQUEST_COMFIRM_ID = 1008;
	
	private boolean isInit = false;
	
	// 当前选中的地区id
	private String current = "";

	/**
	 * The base implementation runs first, then this screen's layout replaces whatever content was
	 * set.
	 */
	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_user_info);
	}
	
	/**
	 * The order matters here: views are looked up before loadUserData starts its task, and that
	 * task's onPostExecute writes to them. chooseProvince runs synchronously after the task has
	 * only been started, so it always finishes before onPostExecute, which is posted to the main
	 * thread.
	 */
	@Override
	public void initializeView() {
		super.initializeView();
		
		titleString = getIntent().getStringExtra("title");

		findViewById(R.id.activity_back).setOnClickListener(this);
		if(titleString != null){
			setTitleText(titleString);
		}
		
		authStatus = getIntent().getIntExtra("authstatus", 0);
		
		// The right-hand title text becomes a "confirm" button that leads into the verification
		// flow handled in onClick.
		TextView rightTextView = (TextView) findViewById(R.id.activity_right_text);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(getResources().getString(R.string.confirm));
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
		userSexGroup = (RadioGroup) findViewById(R.id.user_sex_group);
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
		switch(v.getId()){
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_right_text:
			
			// Status 1 and status 3 each only show a toast. Any other value, including the default
			// 0, opens UserConfirmActivity, and a RESULT_OK from it finishes this screen as well.
			if(authStatus == 1){
				showToast("尊敬的用户，您已认证成功！");
			}else if(authStatus == 3){
				showToast("尊敬的用户，您的审批意见提交成功，请您耐心等待!");
			}else{
				Intent intent = new Intent(UserInfoActivity.this,UserConfirmActivity.class);
				startActivityForResult(intent, REQUEST_COMFIRM_ID);
			}
			break;
		case R.id.user_head_layout:
			takePicture();
			break;
			
		case R.id.user_nickname_layout:
			
			// InfoEditActiviy gets its title, hint, edit type and the current text as "ori", and
			// hands the typed value back in the "results" extra.
			Intent nicknameIntent  = new Intent(UserInfoActivity.this,InfoEditActiviy.class);
			nicknameIntent.putExtra("title", "填写昵称");
			nicknameIntent.putExtra("hint", "请填写用户昵称");
			nicknameIntent.putExtra("edittype", 4);
			nicknameIntent.putExtra("ori", userNickNameTextView.getText()+"");
			startActivityForResult(nicknameIntent, REQUEST_NICKNAME_ID);
			
			break;
		case R.id.user_teacherno_layout:
			
			// No "ori" is passed, so the editor starts empty. Once the server reports a teacher
			// number, reset() removes this row's listener and the row can no longer be tapped.
			Intent teachernoIntent = new Intent(UserInfoActivity.this,InfoEditActiviy.class);
			teachernoIntent.putExtra("title", "填写教师号");
			teachernoIntent.putExtra("hint", "只能设置一次，设置后不可更改");
			teachernoIntent.putExtra("edittype", 0);
			startActivityForResult(teachernoIntent, REQUEST_TEACHERNO_ID);
			
			break;
		case R.id.user_sign_layout:
			
			Intent editIntent = new Intent(UserInfoActivity.this, InfoEditActiviy.class);
			editIntent.putExtra("ori", userSignTextView.getText() + "");
			editIntent.putExtra("type", "multi");
			editIntent.putExtra("title", "填写个性签名");
			editIntent.putExtra("hint", "请填写个性签名");
			editIntent.putExtra("edittype", 1);
			startActivityForResult(editIntent, REQUEST_SIGN_ID);
			
			break;
		case R.id.user_birthday_layout:
			
			// The picker opens on today's date, not on the stored birthday, because onCreateDialog
			// resets mYear, mMonth and mDay each time.
			Dialog dialog = onCreateDialog();
			dialog.show();
			
			break;
		case R.id.user_address_layout:
			
			// An older popup is dismissed first so that tapping the row again does not stack
			// windows.
			if (popupWindow != null) {// 关闭弹出窗口
				popupWindow.dismiss();
			}
			LayoutInflater inflater = getLayoutInflater();
			View vPopWin = inflater.inflate(R.layout.pop_area_select, null);
			// 设置确定按钮点击事件
			Button btnConfirm = (Button) vPopWin.findViewById(R.id.btn_confirm);
			// Joins whichever names are set, separated by spaces. For example, province "A", city
			// "B" and a null district give "A B". mCurrentAreaID is the deepest level that
			// updateAreas found, so the entity gets the city or district id when one exists.
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String address = "";
					if (mCurrentProviceName != null) {
						address += mCurrentProviceName;
					}
					if (mCurrentCityName != null) {
						address += " ";
						address += mCurrentCityName;
					}
					if (mCurrentDistrictName != null) {
						address += " ";
						address += mCurrentDistrictName;
					}
					userAddressTextView.setText(address);
					
					// This key is the one the school row checks before it lets the user pick a
					// school.
					entity.put("currentareaid", mCurrentAreaID);
					
					current = mCurrentAreaID;
					
					popupWindow.dismiss();
				}
			});
			// 初始化地区选择窗口
			mViewProvince = (WheelView) vPopWin.findViewById(R.id.id_province);
			// These wheel fields are reassigned from each new popup view, and onChanged compares
			// against them to tell the wheels apart.
			mViewCity = (WheelView) vPopWin.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) vPopWin.findViewById(R.id.id_district);
			// 添加change事件
			mViewProvince.addChangingListener(this);
			// 添加change事件
			mViewCity.addChangingListener(this);
			// 添加change事件
			mViewDistrict.addChangingListener(this);
			// 初始化当前位置
			if (current != null && current.length() > 0) {
				// This runs before setUpData, which reads currentProvinceIndex, currentCityIndex
				// and currentDistrictIndex when it positions the wheels.
				setCurrentPosition(current);
			}
			// 设置可见条目数量
			setUpData();
			// The popup is focusable and full width at the bottom of the screen. A background
			// drawable is set so that touches outside it and the back key can dismiss it.
			popupWindow = new PopupWindow(vPopWin, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(findViewById(R.id.user_layout), Gravity.BOTTOM,
					0, 0);
			break;

		case R.id.user_school_layout:
			// Requires "currentareaid" in the entity, which only the area popup's confirm button
			// puts there. An area loaded from the server is not enough. The search centre is
			// current first, then currentLocationId; if both are empty, no "aroundid" is sent.
			if(entity.containsKey("currentareaid")){
				Intent chooseSchoolIntent = new Intent(UserInfoActivity.this,ChooseSchoolActivity.class);
				if(current != null && current.length() > 0){
					chooseSchoolIntent.putExtra("aroundid", current);
				}else if(currentLocationId != null && currentLocationId.length() > 0){
					chooseSchoolIntent.putExtra("aroundid", currentLocationId);
				}
				startActivityForResult(chooseSchoolIntent, REQUEST_SCHOOL_ID);
			}else{
				showToast("您需要先选择地区");
			}
			
			break;
		case R.id.user_grade_layout:
			// The chooser returns the picked label in "results". onActivityResult turns it into a
			// grade id through ClassUtils before storing it.
			Intent generIntent = new Intent(UserInfoActivity.this,InfoChooseActivity.class);
			ArrayList<String> generList = new ArrayList<String>();
			generList.add("小学");
			generList.add("初中");
			generList.add("高中");
			generList.add("大学");
			generIntent.putStringArrayListExtra("list", generList);
			generIntent.putExtra("title", "选择年级");
			startActivityForResult(generIntent, REQUEST_GRADE_ID);
			
			break;
		case R.id.user_subject_layout:
			
			// Unlike the grade chooser, this one is given "choosetype" 1. Its returned "results"
			// string is stored and shown unchanged.
			Intent subIntent = new Intent(UserInfoActivity.this,InfoChooseActivity.class);
			ArrayList<String> subList = new ArrayList<String>();
			subList.add("数学");
			subList.add("语文");
			subList.add("外语");
			subList.add("化学");
			subList.add("物理");
			subList.add("历史");
			subList.add("地理");
			subList.add("政治");
			subList.add("生物");
			subIntent.putExtra("title", "选择学科");
			subIntent.putExtra("choosetype", 1);
			subIntent.putStringArrayListExtra("list", subList);
			startActivityForResult(subIntent, REQUEST_SUBJECT_ID);
			
			break;
		case R.id.user_save_btn:
			
			// Gathers the names of the missing required fields, separated by commas. For example,
			// an empty nickname and grade give "昵称,年级" in the toast. Area and school also count as
			// missing when they read "未知". Teacher number, signature, birthday and sex are not
			// checked.
			String no = "";
			if(TextUtils.valueToString(userNickNameTextView.getText()).equals("")){
				no += "昵称";
			}
			// The "未知" text can come from the server's area name, so it is rejected in the same
			// way as an empty value.
			if(TextUtils.valueToString(userAddressTextView.getText()).equals("")
					 || TextUtils.valueToString(userAddressTextView.getText()).equals("未知")
					){
				if(no.length() > 0){
					no += ",";
				}
				no += "地区";
			}
			if(TextUtils.valueToString(userGradeTextView.getText()).equals("")){
				if(no.length() > 0){
					no += ",";
				}
				no += "年级";
			}
			if(TextUtils.valueToString(userSchoolTextView.getText()).equals("")
					 || TextUtils.valueToString(userSchoolTextView.getText()).equals("未知")){
				if(no.length() > 0){
					no += ",";
				}
				no += "学校";
			}
			if(TextUtils.valueToString(userSubjecTextView.getText()).equals("")){
				if(no.length() > 0){
					no += ",";
				}
				no += "科目";
			}
			if(no.length()  > 0){
				showToast("您的"+no+"未填写,请填写之后再提交");
			}else{
				update();
			}
			
			break;
		}
	}

	/**
	 * Stores 1 for man and 2 for woman. loadUserData's calls to check() also fire this listener,
	 * so a loaded sex lands in the entity even if the user never touches it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.radio_man:
			entity.put("sex", 1);
			break;
		case R.id.radio_woman:
			entity.put("sex", 2);
			break;
		}
	}
	
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Today's date is used only as the starting selection. The listener copies the chosen values
	 * into mYear, mMonth and mDay, and updateDateDisplay formats them.
	 */
	private Dialog onCreateDialog() {

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		Dialog dateDialog = new DatePickerDialog(UserInfoActivity.this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay();
			}

		}, mYear, mMonth, mDay);
		dateDialog.setTitle(getResources().getString(R.string.choosetime));
		return dateDialog;

	}
	
	/**
	 * mMonth is zero-based as it comes from DatePicker, hence the +1. Month and day are padded to
	 * two digits. For example, year 1985, month index 2 and day 7 give "1985-03-07".
	 */
	private void updateDateDisplay() {
		StringBuilder buffer = new StringBuilder()
				.append(mYear)
				.append("-")
				.append(mMonth + 1 < 10 ? "0" + (mMonth + 1)
						: (mMonth + 1)).append("-")
				.append(mDay < 10 ? "0" + mDay : mDay);
		userBirthdayTextView.setText(buffer);
		
		// The StringBuilder itself goes into the entity, not a String copy.
		entity.put("birthday", buffer);
	}

	/**
	 * Offers two choices. Item 0 (camera) uses request code 1 and item 1 (gallery) uses request
	 * code 2. Both results come back to onActivityResult, which sends the image into
	 * startPhotoZoom.
	 */
	private void takePicture(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
		builder.setTitle(getResources().getString(R.string.pictureupload));
		builder.setItems(new String[] {getResources().getString(R.string.takePhoto),getResources().getString(R.string.album) }, new DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					// The camera writes its full-size image to userhead.jpg instead of returning
					// it, so case 1 in onActivityResult reads that file rather than the intent.
					Intent floatIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					floatIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"/userhead.jpg")));
					startActivityForResult(floatIntent, 1);
					break;
				case 1:
					Intent getImage = new Intent(Intent.ACTION_PICK, null);
					getImage
							.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
					startActivityForResult(getImage, 2);
					break;
				default:
				}
			}
		});
		builder.show();
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks a system crop activity for a square 200 by 200 result. "return-data" makes it
		// return the bitmap in the "data" extra, which setPicToView reads under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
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

	/**
	 * Overwrites userhead.jpg with the cropped bitmap as JPEG at quality 100. Both getQiniuToken
	 * and uploadImage read that fixed path, so this write must finish before they run. A missing
	 * extras bundle or "data" bitmap ends the method silently.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			
			new BitmapDrawable(photo);
			
			// 创建SD卡Image的路径file对象，用于存储截取后的图片
			File file = new File(Environment.getExternalStorageDirectory(),"/userhead.jpg");
			
			// 判断文件是否存在，存在则删除
			if (file.exists()) {
				// The old file is removed first so the new JPEG does not inherit a stale camera
				// image.
				file.delete();
			}
			
			// A failure to create the file is ignored here. Opening the stream below either
			// creates the file or fails.
			try {
				// 在SD卡创建文件
				file.createNewFile();
			} catch (Exception e) {
			}

			// 创建FileOutputStream对象
			FileOutputStream outStream = null;
			try {
				// 打开输出流 将图片数据填入文件中
				outStream = new FileOutputStream(file);
				// 利用Bitmap对象的compress方法将图片保存到输出流中
				photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			} catch (FileNotFoundException e) {
				// If the stream cannot be opened, the preview and the upload are both skipped.
				e.printStackTrace();
				return;
			}

			try {
				// 写入SD数据卡
				outStream.flush();
				// Errors while flushing or closing are ignored, and the preview and upload still
				// go ahead.
				outStream.close();
			} catch (Exception e) {
			}
			
			// The preview appears before any upload. The avatar is only recorded later, by the
			// token or upload callback.
			userHeadImage.setImageBitmap(photo);
			userHeadImage.setScaleType(ImageView.ScaleType.FIT_XY);
			
			getQiniuToken();

		}
	}
	
	/**
	 * Runs in the background and describes the saved JPEG by MD5, byte length and type "jpg". The
	 * server then either issues an upload token and key or reports that the same file already
	 * exists. A JsonTransformException becomes an error map, so onPostExecute can always read
	 * errorCode.
	 */
	private void getQiniuToken() {

		task = new AsyncTask<String, String, Map<String, Object>>(){
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				
				File temp = new File(Environment.getExternalStorageDirectory() + "/userhead.jpg");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("md5",EncryptUtils.getFileMD5(temp));
				map.put("filesize",temp.length());
				map.put("filetype", "jpg");
				try{
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "qiniu/getUploadTokenForQiniu", 0 , map , null);
				}catch(JsonTransformException e){
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result){
				super.onPostExecute(result);
				// Prefixing with "" turns errorCode into text, so the check passes whether the
				// server sends 0 as a number or as a string.
				if("0".equals(""+result.get("errorCode"))){
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					// Upload is skipped when the server already holds a file with this md5. The
					// preview URL is stored as the avatar once the file is on the server.
					userHeadURL = (String) map.get("urlPreview");
					if(!Boolean.parseBoolean("" + map.get("isFileExistInQiniu"))){
						uploadImage(""+ map.get("uploadToken"), "" + map.get("SaveKey"));
					}else{
						entity.put("avatar", userHeadURL);
					}
				}else{
					showToast(""+result.get("errorStr"));
				}
			}
			
		};
		
		task.execute(new String[]{""});
		
	}
	
	/**
	 * The server-issued key and token decide where the file is stored. Only a successful
	 * completion records the preview URL as the avatar. A failed upload leaves the entity
	 * unchanged and shows nothing.
	 */
	private void uploadImage(String token,String key){
		
		Configuration config = new Configuration.Builder()
				.chunkSize(256 * 1024) // 分片上传时，每片的大小
				.putThreshhold(512 * 1024) // 启用分片上传阀值
				.connectTimeout(10) // 链接超时，单位秒
				.responseTimeout(60) // 服务器响应超时，单位秒
				.recorder(null)
				.recorder(null, null)
				.build();

		// A new manager with this configuration is built for each upload.
		UploadManager uploadManager = new UploadManager(config);
		uploadManager.put(Environment.getExternalStorageDirectory() + "/userhead.jpg", key, token, new UpCompletionHandler() {     
	    	@Override
	    	public void complete(String key, ResponseInfo info,
	    			JSONObject response) {
	    		// info.isOK() is the library's success flag for the transfer. Other outcomes are
	    		// ignored.
	    		if(info.isOK()){
	    			entity.put("avatar", userHeadURL);
	    		}
	    	}
	    },null);
	}
	
	/**
	 * Handles only RESULT_OK, so a cancelled camera, gallery, crop or editor leaves everything as
	 * it was. The photo steps chain through the codes 1 or 2, then 3, and the editor codes store
	 * "results" in both the row and the entity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK){
			
			switch(requestCode){
			// The camera returns no image data here, and the photo is read back from the file
			// given as EXTRA_OUTPUT.
			case 1:
				File temp = new File(Environment.getExternalStorageDirectory() + "/userhead.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			// The gallery returns a content Uri for the picked image.
			case 2:
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			// Crop results are used only when an intent came back, because setPicToView reads its
			// extras.
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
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
			// The school chooser returns two values: an id in "resultsID", which is stored, and a
			// display name in "results", which is shown.
			case REQUEST_SCHOOL_ID:
				entity.put("schoolid", data.getStringExtra("resultsID"));
				userSchoolTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_GRADE_ID:
				// The row shows ClassUtils.getSchoolType of the stored id rather than the raw
				// label, the same mapping loadUserData uses for the server value.
				entity.put("teacherclass", ClassUtils.getGradeId(data.getStringExtra("results")));
				userGradeTextView.setText(ClassUtils.getSchoolType(ClassUtils.getGradeId(data.getStringExtra("results"))));
				break;
			case REQUEST_SUBJECT_ID:
				entity.put("teachersubjects", data.getStringExtra("results"));
				userSubjecTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_COMFIRM_ID:
				finish();
				break;
			}
		}
	}
	
	/**
	 * Shows the progress dialog, sends an empty-parameter request to user/GetMyDetail, and fills
	 * every row from the response. Teacher-specific fields sit in the nested "genreLocalModel"
	 * map. The dialog is dismissed on both outcomes.
	 */
	private void loadUserData() {

		task = new AsyncTask<String, String, Map<String, Object>>(){
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				try{
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/GetMyDetail", 0, map, null);
				}catch(JsonTransformException e){
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result){
				super.onPostExecute(result);
				if("0".equals(""+result.get("errorCode"))){
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					// Adding "" to each server value turns a missing one into the text "null"
					// before TextUtils.valueToString processes it.
					ImageLoader.getInstance().displayImage(""+map.get("avatarLocal"), userHeadImage);
					
					Map<String, Object> genreLocalModel = (Map<String, Object>) map.get("genreLocalModel");
					userStudentNumsTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("studentCount")));
					userPointTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("rateAvg")));
					userNickNameTextView.setText(TextUtils.valueToString(""+map.get("nickname")));
					
					// When no teacher number comes back, the row shows the one-time-setting hint
					// instead of a value.
					if(TextUtils.valueToString(""+genreLocalModel.get("teacherNO")).length() > 0){
						userTeacherNoTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("teacherNO")));
					}else{
						userTeacherNoTextView.setText("只能设置一次，设置后不可更改");
					}
					// Decides whether the teacher number row stays tappable, based on the raw
					// server value.
					reset(genreLocalModel);
					
					userSignTextView.setText(TextUtils.valueToString(""+map.get("feeling")));
					// Sex codes match onCheckedChanged: "2" checks woman and "1" checks man. Any
					// other value leaves the group unchecked.
					if("2".equals(""+map.get("sex"))){
						userSexGroup.check(R.id.radio_woman);
					}else if("1".equals(""+map.get("sex"))){
						userSexGroup.check(R.id.radio_man);
					}
					userBirthdayTextView.setText(TextUtils.valueToString(""+map.get("birthday")));
					userAddressTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("currentAreaIDLocalName")));
					
					// Kept so that the area popup opens on the saved area and the school search
					// can be centred on it.
					current = TextUtils.valueToString(""+genreLocalModel.get("currentAreaID"));
					
					userSchoolTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("schoolIDLocalName")));
					// A teacherClass that is not an integer, such as a missing value read as
					// "null", leaves the grade row blank.
					try{
						userGradeTextView.setText(ClassUtils.getSchoolType(Integer.parseInt(""+genreLocalModel.get("teacherClass"))));
					}catch(Exception e){
						
					}
					userSubjecTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("teacherSubjects")));
					
					// With no saved area, the wheels are preset from currentLocationId instead.
					if(genreLocalModel.get("currentAreaID") != null){
						setCurrentPosition(genreLocalModel.get("currentAreaID").toString());
					}else{
						setCurrentPosition(currentLocationId);
					}
					dg.dismiss();
				}else{
					showToast(""+result.get("errorStr"));
					dg.dismiss();
				}
			}
			
		};
		
		task.execute(new String[]{""});
	}
	
	/**
	 * The row is locked when teacherNO is non-null and is not the text "null", and unlocked
	 * otherwise. This enforces the "set only once" rule on screen.
	 */
	private void reset(Map<String, Object> genreLocalModel){
		
		if(genreLocalModel.get("teacherNO") != null && !genreLocalModel.get("teacherNO").equals("null")){
			findViewById(R.id.user_teacherno_layout).setOnClickListener(null);
		}else{
			findViewById(R.id.user_teacherno_layout).setOnClickListener(this);
		}
	}
	
	/**
	 * Posts the collected entity plus the logged-in user's id to teacher/UpdateAndUser. On success
	 * it copies the returned user, including the nested "genreLocalModel" teacher fields, into a
	 * UserInfoResult, stores it through UserInfoUtils and closes the screen. On failure it shows
	 * the server's error text.
	 */
	private void update() {
		
		task = new AsyncTask<String, String, Map<String, Object>>(){
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.putAll(entity.getData());
				
				// userid is added after the entity's values, so it replaces any "userid" the
				// entity might hold.
				map.put("userid",UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
				
				try{
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "teacher/UpdateAndUser", 0 , map , null);
				}catch(JsonTransformException e){
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result){
				super.onPostExecute(result);
				// The dialog is dismissed before the result is checked, so it closes on errors
				// too.
				dg.dismiss();
				if("0".equals(""+result.get("errorCode"))){
					Map<String, Object> userMap = (Map<String, Object>) result.get("results");
					
					UserInfoResult userInfoResult = new UserInfoResult();
					// id must already be an Integer in the map, while genre and level go through
					// their text form and are accepted as either numbers or strings.
					userInfoResult.setId((Integer)userMap.get("id"));
					userInfoResult.setTelephoneLocal((String)userMap.get("telephoneLocal"));
					userInfoResult.setUsername((String) userMap.get("username"));
					userInfoResult.setUsernameLocal((String) userMap.get("usernameLocal"));
					userInfoResult.setNickname((String) userMap.get("nickname"));
					userInfoResult.setNicknameLocal((String) userMap.get("nicknameLocal"));
					userInfoResult.setMoney((String) userMap.get("money"));
					Log.e("",""+userMap);
					userInfoResult.setGenre(Integer.parseInt(userMap.get("genre")+""));
					userInfoResult.setGenreLocal((String) userMap.get("genreLocal"));
					userInfoResult.setLevel(Integer.parseInt(userMap.get("level")+""));
					userInfoResult.setNote((String) userMap.get("note"));
					userInfoResult.setLastLoginTime((String) userMap.get("lastLoginTime"));
					userInfoResult.setCreateTime((String) userMap.get("createTime"));
					userInfoResult.setModifyTime((String) userMap.get("modifyTime"));
					userInfoResult.setAvatar((String) userMap.get("avatar"));
					userInfoResult.setAvatarLocal((String) userMap.get("avatarLocal"));
					
					Map<String, Object> genreLocalModel = (Map<String, Object>) userMap.get("genreLocalModel");
					// Adding "" to these values stores the text "null" in the local profile when a
					// field is missing.
					userInfoResult.setTeacherNO(""+genreLocalModel.get("teacherNO"));
					userInfoResult.setCurrentAreaIDLocalName(""+genreLocalModel.get("currentAreaIDLocalName"));
					userInfoResult.setSchoolIDLocalName(""+genreLocalModel.get("schoolIDLocalName"));
					userInfoResult.setTeacherClass(""+genreLocalModel.get("teacherClass"));
					userInfoResult.setTeacherSubject(""+genreLocalModel.get("teacherSubjects"));
					
					UserInfoUtils.saveUserInfo(UserInfoActivity.this, userInfoResult);
					
					showToast("更新成功");
					
					finish();
					
				}else{
					showToast(""+result.get("errorStr"));
				}
			}
			
		};
		
		task.execute(new String[]{""});
	}
	
	/**
	 * Changing the province rebuilds the city and district wheels. Changing the city rebuilds the
	 * district wheel. Changing the district only recomputes the selected names and id.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateDistricts();
		} else if (wheel == mViewDistrict) {
			updateAreas();
		}
	}
	
	/**
	 * 设置地址
	 * 
	 */
	private void setUpData() {
		// The province adapter is built from mProvinceDatas, and all three wheels show seven rows.
		// updateCities first fills the lower wheels from the first city. upCurrentArea runs last,
		// so its stored positions win over those defaults.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
		upCurrentArea();
	}

	/**
	 * 区发生变化
	 */
	private void updateAreas() {
		// Wheel positions are used as indexes into the matching lists. mCurrentAreaID is
		// overwritten level by level and ends as the deepest id available. For example, with city
		// data but no district data, it is the city's id and the district name is null.
		int pProvinceCurrent = mViewProvince.getCurrentItem();
		int pCityCurrent = mViewCity.getCurrentItem();
		int pDistrictCurrent = mViewDistrict.getCurrentItem();
		mCurrentProviceName = chooseProvinceList.get(pProvinceCurrent).get(
				"areaName").toString();
		mCurrentAreaID = chooseProvinceList.get(pProvinceCurrent).get("id")
				.toString();
		if (chooseCityList != null) {
			mCurrentCityName = chooseCityList.get(pCityCurrent).get("areaName")
					.toString();
			mCurrentAreaID = chooseCityList.get(pCityCurrent).get("id")
					.toString();
		} else {
			mCurrentCityName = null;
		}
		if (chooseDistrictList != null) {
			mCurrentDistrictName = chooseDistrictList.get(pDistrictCurrent).get(
					"areaName").toString();
			mCurrentAreaID = chooseDistrictList.get(pDistrictCurrent).get("id")
					.toString();
		} else {
			mCurrentDistrictName = null;
		}
	}

	/**
	 * 省 市 区初始化数据
	 */
	private void upCurrentArea() {

		// Moves the wheels to the stored province, city and district indexes. Each lower list is
		// loaded for the item selected above it before its wheel is positioned. Any exception,
		// such as an index outside a list, is swallowed and leaves the wheels partly set.
		mViewProvince.setCurrentItem(currentProvinceIndex);
		int pCurrent = mViewProvince.getCurrentItem();
		try {
			// The code reads chooseCityList and mCityDatas right after this call, so it relies on
			// chooseCity having refilled them for the given province id. The same applies to
			// chooseDistrict below.
			chooseCity(chooseProvinceList.get(pCurrent).get("id").toString());
			if (chooseCityList != null) {
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(
						UserInfoActivity.this, mCityDatas));
				mViewCity.setCurrentItem(currentCityIndex);
			} else {
				mViewCity.setViewAdapter(null);
			}
			int pCityCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {
				chooseDistrict(chooseCityList.get(pCityCurrent).get("id").toString());
				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
							UserInfoActivity.this, mDistrictDatas));
					mViewDistrict.setCurrentItem(currentDistrictIndex);
				} else {
					mViewDistrict.setViewAdapter(null);
				}
			} else {
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);
			}
			updateAreas();
		} catch (Exception e) {

		}

	}

	/**
	 * 市级发生变化
	 */
	private void updateCities() {
		// Reloads the city list for the current province and resets the city wheel to its first
		// item. It then rebuilds the district wheel the same way. With no city data, both lower
		// wheels lose their adapters. Exceptions are swallowed.
		int pCurrent = mViewProvince.getCurrentItem();
		try {
			chooseCity(chooseProvinceList.get(pCurrent).get("id").toString());
			if (chooseCityList != null) {
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(
						UserInfoActivity.this, mCityDatas));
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
	 * 区级别发生变化
	 */
	private void updateDistricts() {
		// Reloads the districts for the current city and resets the district wheel to its first
		// item. When there is no city list, the district list is also cleared, so updateAreas does
		// not read districts from a previous city. Exceptions are swallowed.
		try {
			int pCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {
				chooseDistrict(chooseCityList.get(pCurrent).get("id").toString());
				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
							UserInfoActivity.this, mDistrictDatas));
					mViewDistrict.setCurrentItem(0);
				} else {
					mViewDistrict.setViewAdapter(null);
				}
			} else {
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);
			}
			updateAreas();
		} catch (Exception e) {

		}

	}
	
}
