/*
 * Collects the fields of a new class into one ParameterEntity and hands it to
 * PreviewClassActivity; when that activity returns OK, this one also finishes with RESULT_OK. Each
 * form row opens an editor activity, a date dialog or an area popup, and the result is written
 * both to the row's TextView and to an entity key, so a key being present means that field is
 * filled. The head photo goes through its own chain: camera or gallery, then crop, then the
 * cropped bitmap is written to userhead.jpg on external storage, an upload token is fetched in an
 * AsyncTask, and the file is uploaded with the Qiniu UploadManager. The area popup drives two
 * WheelViews from province and city lists held in AreaSelectBaseActivity.
 */
package com.talrorel.teacher.vender.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.index.ChooseClassActivity;
import com.talrorel.teacher.vender.common.CircularImage;
import com.talrorel.teacher.vender.common.ClassUtils;
import com.talrorel.teacher.vender.common.EncryptUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.entity.ParameterEntity;
import com.talrorel.teacher.vender.model.UserInfoResult;
import com.talrorel.teacher.vender.widget.OnWheelChangedListener;
import com.talrorel.teacher.vender.widget.WheelView;
import com.talrorel.teacher.vender.widget.adapters.ArrayWheelAdapter;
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

@SuppressLint("NewApi")
public class ClassCreateActivity extends AreaSelectBaseActivity implements View.OnClickListener, OnWheelChangedListener{
	private CircularImage headImageView;
	
	private Button classInfoRegisterBtn;
	/**
	 * Preview URL from the latest token response; uploadImage copies it into a final local before
	 * starting the upload.
	 */
	private String headURL="" ;
	/**
	 * Holds the most recent token request; each call to getQiniuToken replaces it with a new
	 * AsyncTask.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	
	private TextView classNameTextView,classGradeTextView,classSubjectTextView,classAddressTextView,classStartTimeTextView,classEndTimeTextView,
			classFeescaleTextView,classNumsTextView,classRangeTextView;
	
	
	private PopupWindow areaSelectWindow;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	
	private String areaID="";
	/**
	 * Raw "resultsID" string from the grade chooser, stored under studentclass.
	 */
	private String gradeID="";
	
	/**
	 * Request codes for the form editors start at 1000 so they stay apart from the literal codes
	 * 1, 2 and 3 used by the photo chain.
	 */
	private final int REQUEST_NAME_ID = 1000;
	private final int REQUEST_GRADE_ID = 1001;
	private final int REQUEST_SUBJECT_ID = 1002;
	private final int REQUEST_FEE_ID = 1003;
	private final int REQUEST_NUM_ID = 1004;
	private final int REQUEST_RANGE_ID = 1005;
	private final int REQUEST_ID = 1006;
	/**
	 * Area id last chosen. It is seeded from the "currentid" extra, updated by the popup's confirm
	 * button, and used to position the wheels when the popup is reopened.
	 */
	private String current="";
	/**
	 * Start and end dates accepted from the dialogs, with months 0-based. They stay 0 until a pick
	 * passes validation, and the register button checks them again.
	 */
	private int currentyearStart,currentmonthStart,currentdayStart,currentyearEnd,currentmonthEnd,currentdayEnd;
	
	
	/**
	 * The TCAgent onResume/onPause calls are paired with the activity lifecycle.
	 */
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
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_class_create);
	}

	@Override
	public void initViews() {
		super.initViews();
		
		setTitleText(getResources().getString(R.string.createclass));
		findViewById(R.id.activity_back).setOnClickListener(this);
		
		headImageView=(CircularImage) findViewById(R.id.class_head_image);
		classNameTextView=(TextView) findViewById(R.id.class_name_text);
		classGradeTextView=(TextView) findViewById(R.id.class_grade_text);
		classSubjectTextView=(TextView) findViewById(R.id.class_subject_text);
		classAddressTextView=(TextView) findViewById(R.id.class_address_text);
		classStartTimeTextView=(TextView) findViewById(R.id.class_starttime_text);
		classEndTimeTextView=(TextView) findViewById(R.id.class_endtime_text);
		classFeescaleTextView=(TextView) findViewById(R.id.class_feescale_text);
		classNumsTextView=(TextView) findViewById(R.id.class_nums_text);
		classRangeTextView=(TextView) findViewById(R.id.class_range_text);
		classInfoRegisterBtn=(Button) findViewById(R.id.class_register_btn);
		
		headImageView.setOnClickListener(this);
		classNameTextView.setOnClickListener(this);
		classAddressTextView.setOnClickListener(this);
		classGradeTextView.setOnClickListener(this);
		classSubjectTextView.setOnClickListener(this);
		classStartTimeTextView.setOnClickListener(this);
		classEndTimeTextView.setOnClickListener(this);
		classFeescaleTextView.setOnClickListener(this);
		classNumsTextView.setOnClickListener(this);
		classRangeTextView.setOnClickListener(this);
		classInfoRegisterBtn.setOnClickListener(this);
		
		chooseType=1;
		
		chooseProvince();
		UserInfoResult infoResult=UserInfoUtils.getUserInfo(this);
		// teacherid goes in up front from the stored user info, which is why the register checks
		// never look for it.
		entity.put("teacherid", infoResult.getId());
		// Today's date is read once here. yearStart/monthStart/dayStart serve both as the earliest
		// allowed start date and as the start dialog's initial date, and the End copies set where
		// the end dialog opens.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA); 
		Date mydate = new Date(); //获取当前日期Date对象
		mycalendar.setTime(mydate);//为Calendar对象加入当前日期
		yearStart=mycalendar.get(Calendar.YEAR); //获取年份
		monthStart=mycalendar.get(Calendar.MONTH);//获取月份
		dayStart=mycalendar.get(Calendar.DATE);//获取日
		yearEnd=mycalendar.get(Calendar.YEAR); //获取年份
		monthEnd=mycalendar.get(Calendar.MONTH);//获取月份
		dayEnd=mycalendar.get(Calendar.DATE);//获取日
		// If the "currentid" extra is missing, current is null; the address popup then falls back
		// to currentLocationId.
		current=getIntent().getStringExtra("currentid");
		entity.put("currentareaid", current);
		String currentName=getIntent().getStringExtra("currentname");
		classAddressTextView.setText(currentName);
	}

	/**
	 * Accumulates the form values. containsKey works as the "filled" test for each field, and the
	 * whole object is passed as an Intent extra to the preview.
	 */
	private ParameterEntity entity=new ParameterEntity();
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.class_head_image:
				takePicture();
				break;
			case R.id.class_name_text:
				intent=new Intent(this,InfoEditActiviy.class);
				intent.putExtra("hint", "点击输入班级名称");
				intent.putExtra("title", "编辑班级名称");
				intent.putExtra("edittype", 3);
				startActivityForResult(intent,REQUEST_NAME_ID);
				break;
			case R.id.class_grade_text:
				intent=new Intent(this,ChooseClassActivity.class);
				startActivityForResult(intent,REQUEST_GRADE_ID);
				break;
			case R.id.class_subject_text:
				intent=new Intent(this,InfoChooseActivity.class);
				ArrayList<String> list=new ArrayList<String>();
				// The subject choices are the teacher's own subjects, split on commas. For example
				// "A,B" gives two entries, and an empty string gives a single empty entry because
				// String.split returns [""].
				String[] listA=UserInfoUtils.getUserInfo(this).getTeacherSubject().split(",");
				for(int i=0;i<listA.length;i++){
					list.add(listA[i]);
				}
				intent.putStringArrayListExtra("list", list);
				intent.putExtra("title", "选择学科");
				startActivityForResult(intent,REQUEST_SUBJECT_ID);
				break;
			case R.id.class_address_text:
				// Dismisses any earlier popup so that only one area popup is on screen.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				
				View view = getLayoutInflater().inflate(R.layout.pop_area_select, null);
				Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);

				// Builds the label from the province name plus a space and the city name when one
				// is set. It stores mCurrentAreaID, which updateAreas sets to the city id when
				// cities exist and to the province id otherwise. It also updates current so that
				// reopening the popup lands on this choice.
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String area = "";
						if(mCurrentProviceName!=null){
							area+=mCurrentProviceName;
						}
						if(mCurrentCityName!=null){
							area+=(" "+mCurrentCityName);
						}
						classAddressTextView.setText(area);
						entity.put("currentareaid", mCurrentAreaID);
						current=mCurrentAreaID;
						popupWindow.dismiss();
					}
				});
				mViewProvince = (WheelView) view.findViewById(R.id.id_province);
				mViewCity = (WheelView) view.findViewById(R.id.id_city);
				mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
				// The district wheel is hidden; it still gets the listener, but onChanged does
				// nothing for it.
				mViewDistrict.setVisibility(View.GONE);
				// 添加change事件
				mViewProvince.addChangingListener(this);
				// 添加change事件
				mViewCity.addChangingListener(this);
				// 添加change事件
				mViewDistrict.addChangingListener(this);

				// Positions on the previously chosen area id, or on currentLocationId when none
				// has been chosen yet. This runs before setUpData, which applies
				// currentProvinceIndex and currentCityIndex to the wheels.
				if(current!=null&&current.length()>0){
					setCurrentPosition(current);
				}else{
					setCurrentPosition(currentLocationId);
				}
				// 设置可见条目数量
				setUpData();
				// The window is focusable. A background drawable is set because on older Android
				// versions one is needed for a tap outside the window to dismiss it.
				popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation((View) this.findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.class_starttime_text:
				type=0;
				// On some Android versions onDateSet fires more than once for a single pick. The
				// flag is reset per dialog and makes only the first call count, so a pick is never
				// validated or applied twice.
				startTimeShow=false;
				DatePickerDialog startDateDialog = new DatePickerDialog(
						this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Log.e("","sytart");
								if(!startTimeShow){
									startTimeShow=true;
									Log.e("","end");
									// The start date must not be earlier than today, as captured
									// in initViews. Months are 0-based here, as from Calendar
									// and DatePicker. For example, with yearStart=Y and
									// monthStart=4, picking (Y, 3, anything) is rejected.
									if(year<yearStart){
										showToast("开始时间不能小于当前时间");
									}else if(year==yearStart&&monthOfYear<monthStart){
										showToast("开始时间不能小于当前时间");
									}else if(year==yearStart&&monthOfYear==monthStart&&dayOfMonth<dayStart){
										showToast("开始时间不能小于当前时间");
									}else{
										currentyearStart=year;
										currentmonthStart=monthOfYear;
										currentdayStart=dayOfMonth;
										updateDate();
									}
								}
							}
						}, yearStart,monthStart, dayStart);
				startDateDialog.show();
				break;
			case R.id.class_endtime_text:
				// The end date can only be picked after a start date has been accepted, because
				// starttime exists only after updateDate has run.
				if(!entity.containsKey("starttime")){
					showToast("请先选择开始时间");
				}else{
					type=1;
					endTimeShow=false;
					DatePickerDialog  endDateDialog = new DatePickerDialog(
							this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int myyear,
										int monthOfYear, int dayOfMonth) {
									if(!endTimeShow){
										endTimeShow=true;
										// The end date must fall strictly after the start date and
										// strictly less than one calendar year later. For example,
										// with a start of (Y,5,10): (Y,5,10) is rejected for being
										// under a day, (Y+1,5,10) is rejected as a full year, and
										// (Y+1,5,9) is accepted.
										if(myyear<currentyearStart){
											showToast("结束时间不能小于开始时间");
										}else if(myyear==currentyearStart&&monthOfYear<currentmonthStart){
											showToast("结束时间不能小于开始时间");
										}else if(myyear==currentyearStart&&monthOfYear==currentmonthStart&&dayOfMonth<currentdayStart){
											showToast("结束时间不能小于开始时间");
										}else if(myyear==currentyearStart&&monthOfYear==currentmonthStart&&dayOfMonth==currentdayStart){
											showToast("班级时间最少一天");
										}else if(myyear>currentyearStart+1){
											showToast("班级时间不能超过一年");
										}else if(myyear==currentyearStart+1&&monthOfYear>currentmonthStart){
											showToast("班级时间不能超过一年");
										}else if(myyear==currentyearStart+1&&monthOfYear==currentmonthStart&&dayOfMonth>=currentdayStart){
											showToast("班级时间不能超过一年");
										}else{
											currentyearEnd=myyear;
											currentmonthEnd=monthOfYear;
											currentdayEnd=dayOfMonth;
											updateEndDate();
										}
									}
								}
							}, yearEnd, monthEnd, dayEnd);
					endDateDialog.show();
				}
				break;
			case R.id.class_feescale_text:
				intent=new Intent(this,PayRateActivity.class);
				startActivityForResult(intent, REQUEST_FEE_ID);
				break;
			case R.id.class_range_text:
				intent=new Intent(this,InfoEditActiviy.class);
				intent.putExtra("ori", classRangeTextView.getText());
				intent.putExtra("type", "multi");
				intent.putExtra("title", "填写适合人群");
				intent.putExtra("edittype", 2);
				startActivityForResult(intent,REQUEST_RANGE_ID);
				break;
			case R.id.class_register_btn:
				// The order of these checks decides which message the user sees first. logophoto
				// appears only after the photo upload succeeds, not as soon as a photo is
				// taken.
				if(!entity.containsKey("logophoto")){
					showToast("请拍摄头像");
				}else if(!entity.containsKey("title")){
					showToast("请填写班级名称");
				}else if(!entity.containsKey("studentclass")){
					showToast("请选择年级");
				}else if(!entity.containsKey("teachersubject")){
					showToast("请选择学科");
				}else if(!entity.containsKey("currentareaid")){
					showToast("请选择城市");
				}else if(!entity.containsKey("starttime")){
					showToast("请选择开始时间");
				}else if(!entity.containsKey("endtime")){
					showToast("请选择结束时间");
				}else if(currentyearStart>currentyearEnd){
					showToast("结束时间不能小于开始时间");
				}else if(currentyearStart==currentyearEnd&&currentmonthStart>currentmonthEnd){
					showToast("结束时间不能小于开始时间");
				}else if(currentyearStart==currentyearEnd&&currentmonthStart==currentmonthEnd&&currentdayStart>currentdayEnd){
					showToast("结束时间不能小于开始时间");
				}else if(currentyearEnd>currentyearStart+1){
					showToast("班级时间不能超过一年");
				}else if(currentyearEnd==currentyearStart+1&&currentmonthEnd>currentmonthStart){
					showToast("班级时间不能超过一年");
				}else if(currentyearEnd==currentyearStart+1&&currentmonthEnd==currentmonthStart&&currentdayEnd>=currentdayStart){
					showToast("班级时间不能超过一年");
				}else if(!entity.containsKey("costgold")){
					showToast("请选择收费标准");
				}else if(!entity.containsKey("studentsmax")){
					showToast("请选择人数上线");
				}else if(!entity.containsKey("description")){
					showToast("请选择适合人群");
				}else{
					// The preview gets the whole entity. Its RESULT_OK comes back as REQUEST_ID
					// and closes this screen as well.
					intent = new Intent(this,PreviewClassActivity.class);
					intent.putExtra("entity", entity);
					startActivityForResult(intent,REQUEST_ID);
				}
				break;
			case R.id.activity_back:
				finish();
				break;
		}
	}
	private int yearStart,monthStart,dayStart,yearEnd,monthEnd,dayEnd;
	private boolean startTimeShow=false;
	private boolean endTimeShow=false;
	/**
	 * Accepting a new start date clears the end date from both the label and the entity, so the
	 * end must be picked again against the new start. Months are shown 1-based without padding, so
	 * (Y,0,5) is stored as "Y-1-5".
	 */
	private void updateDate() {
		classStartTimeTextView.setText((currentyearStart ) + "年"+(currentmonthStart+1)+"月"+currentdayStart+"日");
		entity.put("starttime",currentyearStart + "-" + (currentmonthStart+1)+"-"+currentdayStart);
		classEndTimeTextView.setText("");
		entity.remove("endtime");
	}
	/**
	 * Same unpadded format as the start date, for example (Y,11,31) becomes "Y-12-31".
	 */
	private void updateEndDate() {
		classEndTimeTextView.setText((currentyearEnd ) + "年"+(currentmonthEnd+1)+"月"+currentdayEnd+"日");
		entity.put("endtime",currentyearEnd + "-" + (currentmonthEnd+1)+"-"+currentdayEnd);
	}
	private int mYear;
	private int mMonth;
	private int mDay;
	private int type=0;
	private void updateDateDisplay() {
		StringBuilder buffer=new StringBuilder().append(mYear).append("-").
				append((mMonth + 1)<10?("0"+(mMonth+1)):(mMonth+1)).append("-")
				.append((mDay<10?("0"+mDay):mDay));
		if(type==0){
			classStartTimeTextView.setText(buffer);
			entity.put("starttime",buffer);
		}else{
			classEndTimeTextView.setText(buffer);
			entity.put("endtime",buffer);
		}
	}
	/**
	 * Item 0 starts the camera, which writes the full image to userhead.jpg on external storage
	 * (request 1). Item 1 opens the gallery picker (request 2). Both feed into the crop step.
	 */
	private void takePicture(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.pictureupload));
		String[] strings=new String[2];
		strings[0]=getResources().getString(R.string.takePhoto);
		strings[1]=getResources().getString(R.string.album);
		builder.setItems(strings, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                switch (which) {  
                    case 0:  
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment  
                                .getExternalStorageDirectory(), "/userhead.jpg")));  
                        startActivityForResult(intent, 1);  
                        break;  
                    case 1:  
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);  
                        intent1.setDataAndType(  
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                                "image/*");  
                        startActivityForResult(intent1, 2);  
                        break;  
                    default:  
                }  
            }  
        });  
		builder.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// The camera returns no image data because EXTRA_OUTPUT was given, so the
					// saved file is read back from the same path.
					File temp = new File(Environment.getExternalStorageDirectory() 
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
				case REQUEST_NAME_ID:
					classNameTextView.setText(data.getStringExtra("results"));
					entity.put("title", classNameTextView.getText()+"");
					break;
				case REQUEST_GRADE_ID:
					// resultsID is parsed as an int only to look up the grade label, and a
					// non-numeric value throws NumberFormatException. The entity keeps the
					// original string.
					classGradeTextView.setText(ClassUtils.getGrade(Integer.parseInt(data.getStringExtra("resultsID"))));
					gradeID=data.getStringExtra("resultsID");
					entity.put("studentclass", gradeID);
					break;
				case REQUEST_SUBJECT_ID:
					classSubjectTextView.setText(data.getStringExtra("results"));
					entity.put("teachersubject", classSubjectTextView.getText()+"");
					break;
				case REQUEST_FEE_ID:
					// Type 1 presets the student maximum to 200, and any other type presets it to
					// 20. Both branches end with the fee label showing the returned "results", and
					// both values go into the entity.
					if(data.getIntExtra("type",0)==1){
						classNumsTextView.setText("200");
						classFeescaleTextView.setText(data.getStringExtra("results"));
					}else{
						classNumsTextView.setText("20");
						classFeescaleTextView.setText("0");
					}
					classFeescaleTextView.setText(data.getStringExtra("results"));
					entity.put("costgold", classFeescaleTextView.getText()+"");
					entity.put("studentsmax", classNumsTextView.getText()+"");
					break;
				case REQUEST_NUM_ID:
					classNumsTextView.setText(data.getStringExtra("results"));
					entity.put("studentsmax", classNumsTextView.getText()+"");
					break;
				case REQUEST_RANGE_ID:
					classRangeTextView.setText(data.getStringExtra("results"));
					entity.put("description", classRangeTextView.getText()+"");
					break;
				case REQUEST_ID:
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}
	/**
	 * Requests a square crop scaled to 200x200. With return-data set, the bitmap comes back in the
	 * result extras under "data" with request code 3.
	 */
	public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX,outputY 是剪裁图片的宽高  
        intent.putExtra("outputX", 200);  
        intent.putExtra("outputY", 200);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 3);  
    }  
	/**
	 * Shows the cropped bitmap and rewrites userhead.jpg with it as a quality-100 JPEG, replacing
	 * any full camera image. It then starts the token request, so the file that is uploaded is the
	 * cropped image. A missing bitmap or an unopenable file stops the chain before any upload.
	 */
	private void setPicToView(Intent picdata) {  
        Bundle extras = picdata.getExtras();  
        if (extras != null) {  
            Bitmap photo = extras.getParcelable("data");  
            if (photo == null) {
            	return;
            }
            new BitmapDrawable(photo);  
            headImageView.setImageBitmap(photo);  
            headImageView.setScaleType(ImageView.ScaleType.FIT_XY);  
            File imageFile = new File(Environment.getExternalStorageDirectory(), "/userhead.jpg");
            if(imageFile.exists()){
            	imageFile.delete();
            }
            try {
				imageFile.createNewFile();
			} catch (Exception e1) {
			}
    	
			FileOutputStream fOutputStream = null;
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
			getQiniuToken();
        }
               
    } 
	/**
	 * The background thread sends the file's MD5, size and type to the token endpoint. A
	 * JsonTransformException is turned into an error map so that failures take the same
	 * errorCode/errorStr path in onPostExecute.
	 */
	private void getQiniuToken(){
		task=new AsyncTask<String, String, Map<String, Object>>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				File temp = new File(Environment.getExternalStorageDirectory() 
						+ "/userhead.jpg");
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("md5", EncryptUtils.getFileMD5(temp));
				map.put("filesize", temp.length());
				map.put("filetype", "jpg");
				Map mapResult;
				try {
					mapResult = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL
							+ "qiniu/getUploadTokenForQiniu", 0, map, null);
				} catch (JsonTransformException e) {
					mapResult = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return mapResult;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// errorCode is compared as text, so both an Integer 0 and the string "0" count as
				// success.
				if("0".equals(""+result.get("errorCode"))){
					Map<String,Object> map=(Map<String, Object>) result.get("results");
					Log.e("",""+map);
					// logophoto is set to the preview URL by the upload's completion handler once
					// the upload succeeds.
					headURL=(String) map.get("urlPreview");
					// SaveKey becomes the storage key for the upload.
					uploadImage(""+map.get("uploadToken"),""+map.get("SaveKey"));
				}else{
					showToast(""+result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}
	/**
	 * Uploads userhead.jpg with the given token and key. Files larger than the 512 KiB threshold
	 * are sent in 256 KiB chunks, so a 1 MiB file goes up as four chunks.
	 */
	private void uploadImage(String token,String logoID){
		Configuration config = new Configuration.Builder()
        .chunkSize(256 * 1024)  //分片上传时，每片的大小
        .putThreshhold(512 * 1024)  // 启用分片上传阀值
        .connectTimeout(10) // 链接超时
        .responseTimeout(60) // 服务器响应超时
        .recorder(null)  // recorder分片上传时，已上传片记录器
        .recorder(null, null)  // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
        .build();
		UploadManager uploadManager =new UploadManager(config);;
		String key =logoID ;
		// The preview URL is captured now, so the completion handler uses the value from this
		// upload even if headURL changes before it fires.
		final String url =headURL;
		uploadManager.put(Environment.getExternalStorageDirectory() + "/userhead.jpg", key, token, new UpCompletionHandler() { 
            // logophoto is set only once the upload has succeeded.
            @Override 
            public void complete(String key, ResponseInfo info, JSONObject response) { 
                // A failed upload leaves logophoto absent, so the register button keeps asking for
                // a photo until a later upload succeeds.
                if (info != null && info.isOK()) {
                    entity.put("logophoto", url);
                }
            } 
        }, null);
	}
	
	@Override
	public void onChanged(WheelView wheel) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {

		}
		
	}
	/**
	 * 设置省WheelView的数据并定位到当前地区
	 */
	private void setUpData() {
		// Fills the province wheel, shows seven rows on both wheels, then moves to the current
		// area through upCurrentArea.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		
		upCurrentArea();
	}
	/**
	 * 根据当前的省市，更新选中的地区名称和ID
	 */
	private void updateAreas() {
        int pProvinceCurrent = mViewProvince.getCurrentItem();
        int pCityCurrent =mViewCity.getCurrentItem();
        mCurrentProviceName = chooseProvinceList.get(pProvinceCurrent).get("areaName").toString();
		mCurrentAreaID=chooseProvinceList.get(pProvinceCurrent).get("id").toString();
		if(chooseCityList!=null&&chooseCityList.size()>0){
	        mCurrentCityName = chooseCityList.get(pCityCurrent).get("areaName").toString();
			mCurrentAreaID=chooseCityList.get(pCityCurrent).get("id").toString();
		}else{
			mCurrentCityName=null;
		}
	}
	/**
	 * Restores the saved province and city positions when the popup opens. For the province ids
	 * listed below, the city list is cleared and the city wheel shows one blank row, which makes
	 * updateAreas fall back to the province id. Any exception is swallowed, leaving the wheels as
	 * they were.
	 */
	private void upCurrentArea(){
		mViewProvince.setCurrentItem(currentProvinceIndex);
   		int pCurrent = mViewProvince.getCurrentItem();
   		try{
	   		String privinceId=chooseProvinceList.get(pCurrent).get("id").toString();
	   		if(privinceId.equals("110000")||privinceId.equals("310000")||privinceId.equals("120000")||privinceId.equals("500000")
	   				||privinceId.equals("710000")||privinceId.equals("810000")||privinceId.equals("820000")){
	   			if(chooseCityList!=null){
	   				chooseCityList.clear();
	   				mCityDatas = new String[1];
		   			mCityDatas[0] = "";
	   			}
		   		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
	   		}else{
		   		if(chooseCityList!=null){
		   			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
		   			mViewCity.setCurrentItem(currentCityIndex);
		   		}else{
		   			mViewCity.setViewAdapter(null);
		   		}
	   		}
	   		updateAreas();
   		}catch(Exception e){
   			
   		}
	}
	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		try{
	   		String privinceId=chooseProvinceList.get(pCurrent).get("id").toString();
	   		if(privinceId.equals("110000")||privinceId.equals("310000")||privinceId.equals("120000")||privinceId.equals("500000")
	   				||privinceId.equals("710000")||privinceId.equals("810000")||privinceId.equals("820000")){
	   			if(chooseCityList!=null){
	   				chooseCityList.clear();
	   				mCityDatas = new String[chooseCityList.size()];
	   			}
	   			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
	   		}else{
		   		chooseCity(privinceId);
		   		if(chooseCityList!=null&&chooseCityList.size()>0){
		   			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
		   			mViewCity.setCurrentItem(0);
		   		}else{
		   			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[0]));
		   		}
	   		}
	   		updateAreas();
   		}catch(Exception e){
   		}
	}
}
