/*
 * Collects a newly registered teacher's profile and submits it in one request. Each form row opens
 * a dialog, a popup or a child activity. Results come back through onActivityResult, the date and
 * gender listeners, or the area popup's confirm button, and each one sets its label and stores a
 * value in the shared entity map under a server field name. The avatar goes from camera or album
 * to cropping, then to a local JPEG, then to a token request and an upload, and only the returned
 * preview URL is kept in entity. The submit button checks five required labels, then update posts
 * entity plus the user id and saves the returned profile.
 */
package com.talrorel.teacher.account;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.talrorel.teacher.vender.customview.MyProgressDialog;
import com.talrorel.teacher.vender.entity.ParameterEntity;
import com.talrorel.teacher.vender.index.AreaSelectBaseActivity;
import com.talrorel.teacher.home.me.ChooseSchoolActivity;
import com.talrorel.teacher.vender.index.InfoChooseActivity;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.model.UserInfoResult;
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
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

/**
 * 注册完成界面填写注册信息的界面
 */
public class RegisterInfoActivity extends AreaSelectBaseActivity implements OnClickListener, OnWheelChangedListener,
		OnCheckedChangeListener {
	private CircularImage headImage;
	private TextView nickNameTextView;
	private TextView teacherNoTextView;
	private TextView signTextView;
	private RadioGroup genderGroup;
	private TextView birthdayTextView;
	private TextView addressTextView;
	private TextView gradeTextView;
	private TextView schoolTextView;
    private TextView subjectTextView;
	/**
	 * Area id confirmed in the area popup. When non-empty it wins over currentLocationId, both for
	 * positioning the wheels and as the school chooser's aroundid extra. It stays empty until the
	 * first confirm.
	 */
	private String current = "";

	/**
	 * Parameters gathered from every field, keyed by server field names. update copies all of them
	 * into the request, so a field never filled is simply absent. The presence of currentareaid
	 * also gates opening the school chooser.
	 */
	private ParameterEntity entity = new ParameterEntity();

    /**
     * Wheels of the area popup, replaced each time the popup is rebuilt. onChanged compares
     * against these references to tell which level moved.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    
    /**
     * Date chosen in the picker. mMonth is zero-based, as Calendar and DatePicker report it, so
     * the display adds one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    /**
     * Holds the most recently started request task, either the token request or the profile
     * update, and is cleared when the activity is destroyed. Starting a new request replaces the
     * reference without touching the earlier task.
     */
    public static AsyncTask<String, String, Map<String, Object>> task;

    @Override
	public void initContentView() {
		setContentView(R.layout.activity_register_info);
	}

	@Override
	public void initViews() {
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(getResources().getString(R.string.registerinfo));
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.info_register_btn).setOnClickListener(this);
		headImage = (CircularImage) findViewById(R.id.register_head_imageview);
		nickNameTextView = (TextView) findViewById(R.id.register_nickname_text);
		teacherNoTextView = (TextView) findViewById(R.id.register_teacherno_text);
		signTextView = (TextView) findViewById(R.id.register_sign_text);
		genderGroup = ((RadioGroup) findViewById(R.id.register_gender_group));
		genderGroup.setOnCheckedChangeListener(this);
		birthdayTextView = (TextView) findViewById(R.id.register_birthday_text);
		addressTextView = (TextView) findViewById(R.id.register_address_text);
		gradeTextView = (TextView) findViewById(R.id.register_grade_text);
		schoolTextView = (TextView) findViewById(R.id.register_school_text);
        subjectTextView = (TextView) findViewById(R.id.user_subject_text);

		findViewById(R.id.register_head_imageview).setOnClickListener(this);
		findViewById(R.id.register_nickname_layout).setOnClickListener(this);
		findViewById(R.id.register_teacherno_layout).setOnClickListener(this);
		findViewById(R.id.register_sign_layout).setOnClickListener(this);
		findViewById(R.id.register_birthday_layout).setOnClickListener(this);
		findViewById(R.id.register_address_layout).setOnClickListener(this);
		findViewById(R.id.register_grade_layout).setOnClickListener(this);
		findViewById(R.id.register_school_layout).setOnClickListener(this);
        findViewById(R.id.user_subject_layout).setOnClickListener(this);

        // update shows this dialog while the profile request runs and dismisses it when the
        // request returns.
        dg = new MyProgressDialog(this);

        // chooseProvince runs once here. The area popup later reads mProvinceDatas and
        // chooseProvinceList, so it relies on this call having prepared them.
        chooseProvince();
	}

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);  //若统计页面则加上此代码
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference on destroy keeps it from pointing at a task started by a
        // finished activity.
        task = null;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_head_imageview:
			takePicture();
			break;
		case R.id.register_nickname_layout:
			// Nickname, teacher number and signature share one text editor screen. They are told
			// apart by edittype and by request codes 1000, 1001 and 1002, which onActivityResult
			// maps back to nickname, teacherno and feeling.
			Intent intent = new Intent(RegisterInfoActivity.this, InfoEditActiviy.class);
			intent.putExtra("hint", "请填写用户昵称");
			intent.putExtra("title", "填写昵称");
			intent.putExtra("edittype", 4);
			startActivityForResult(intent, 1000);
			break;
		case R.id.register_teacherno_layout:
			Intent informal_intent = new Intent(RegisterInfoActivity.this, InfoEditActiviy.class);
			informal_intent.putExtra("hint", "请填写教师号");
			informal_intent.putExtra("title", "填写教师号");
			informal_intent.putExtra("edittype", 0);
			startActivityForResult(informal_intent, 1001);
			break;
		case R.id.register_sign_layout:
			Intent sign_intent = new Intent(RegisterInfoActivity.this, InfoEditActiviy.class);
			sign_intent.putExtra("hint", "请填写个性签名");
			sign_intent.putExtra("title", "填写个人签名");
			sign_intent.putExtra("edittype", 1);
			startActivityForResult(sign_intent, 1002);
			break;
		case R.id.register_birthday_layout:
			// A fresh dialog is built on each tap, so it starts at today's date rather than at any
			// date picked earlier.
			onCreateDialog().show();
			break;
		case R.id.register_address_layout:
			// Any earlier popup is dismissed first, so only one area picker is on screen; its
			// content view and wheels are rebuilt every time.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			View contentView = getLayoutInflater().inflate(R.layout.pop_area_select, null);

			Button confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);

			confirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This local shadows the field of the same name. The label joins the non-null
					// levels with single spaces, so a province with no city or district shows the
					// province name alone.
					String current = "";
					if (mCurrentProviceName != null) {
						current += mCurrentProviceName;
					}
					if (mCurrentCityName != null) {
						current += " ";
						current += mCurrentCityName;
					}
					if (mCurrentDistrictName != null) {
						current += " ";
						current += mCurrentDistrictName;
					}
					addressTextView.setText(current);
					// mCurrentAreaID is the deepest level updateAreas found, so the stored id is a
					// district's id whenever a district list exists. It goes both into entity and
					// into the field used to reopen the popup at the same place.
					entity.put("currentareaid", mCurrentAreaID);
					RegisterInfoActivity.this.current = mCurrentAreaID;
					popupWindow.dismiss();

				}
			});

			mViewProvince = (WheelView) contentView.findViewById(R.id.id_province);
			mViewCity = (WheelView) contentView.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) contentView.findViewById(R.id.id_district);

			mViewProvince.addChangingListener(this);
			// 添加change事件
			mViewCity.addChangingListener(this);
			// 添加change事件
			mViewDistrict.addChangingListener(this);
			// 添加change事件
	        if (current != null && current.length() > 0) {
	            // The last confirmed area wins over the current location. This runs before
	            // setUpData, whose final step upCurrentArea places the wheels at
	            // currentProvinceIndex, currentCityIndex and currentDistrictIndex.
	            setCurrentPosition(current);
	        } else {
	            setCurrentPosition(currentLocationId);
	        }
			setUpData();

			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation((View) findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);

			break;
		case R.id.register_school_layout:
			// currentareaid enters entity only through the area popup's confirm button, so the
			// school chooser cannot open until an area has been confirmed.
			if (!entity.containsKey("currentareaid")) {
				showToast("您需要先选择地区");
				return;
			} else {
				Intent school_intent = new Intent(RegisterInfoActivity.this, ChooseSchoolActivity.class);
				// aroundid is the confirmed area id, or the current location's id when there is
				// none. If both are empty, the chooser starts without the extra.
				if (current != null && current.length() > 0) {
					school_intent.putExtra("aroundid", current);
				} else if (currentLocationId != null && currentLocationId.length() > 0) {
					school_intent.putExtra("aroundid", currentLocationId);
				} 
				startActivityForResult(school_intent, 1005);
			}
			break;
		case R.id.register_grade_layout:
			// The grade chooser offers four school stages, and the chosen label comes back under
			// results with request code 1006.
			Intent classIntent = new Intent(RegisterInfoActivity.this, InfoChooseActivity.class);
			List<String> gradeList = new ArrayList<String>();
			gradeList.add("小学");
			gradeList.add("初中");
			gradeList.add("高中");
			gradeList.add("大学");
			classIntent.putStringArrayListExtra("list", (ArrayList<String>) gradeList);
			classIntent.putExtra("title", "选择年级");
			startActivityForResult(classIntent, 1006);
			break;
        case R.id.user_subject_layout:
            Intent subjectIntent = new Intent(RegisterInfoActivity.this, InfoChooseActivity.class);
            List<String> subjectList = new ArrayList<String>();
            subjectList.add("数学");
            subjectList.add("语文");
            subjectList.add("外语");
            subjectList.add("化学");
            subjectList.add("物理");
            subjectList.add("历史");
            subjectList.add("地理");
            subjectList.add("政治");
            subjectList.add("生物");
            subjectIntent.putExtra("title", "选择学科");
            // Subjects use the same chooser with choosetype 1 and request code 1007.
            // onActivityResult stores the returned string as teachersubjects.
            subjectIntent.putExtra("choosetype", 1);
            subjectIntent.putStringArrayListExtra("list", (ArrayList<String>) subjectList);
            startActivityForResult(subjectIntent, 1007);
            break;
		case R.id.info_register_btn:
			// Builds one message naming every missing required field, comma-separated in a fixed
			// order; for example, an empty nickname and grade give "昵称,年级". Address and school
			// also count as missing when they show the placeholder "未知".
			String alert = "";
			if (TextUtils.valueToString(nickNameTextView.getText()).equals("")) {
				alert += "昵称";
			} 

			if (TextUtils.valueToString(addressTextView.getText()).equals("")
					|| TextUtils.valueToString(addressTextView.getText()).equals("未知")) {
				if (alert.length() > 0) {
					alert += ",";
				} 
				alert += "地区";
			} 

			if (TextUtils.valueToString(gradeTextView.getText()).equals("")) {
				if (alert.length() > 0) {
					alert += ",";
				} 
				alert += "年级";
			} 

			if (TextUtils.valueToString(schoolTextView.getText()).equals("")
					|| TextUtils.valueToString(schoolTextView.getText()).equals("未知")) {
				if (alert.length() > 0) {
					alert += ",";
				} 
				alert += "学校";
			} 

            if (TextUtils.valueToString(subjectTextView.getText()).equals("")) {
                if (alert.length() > 0) {
                    alert += ",";
                } 
                alert += "科目";
            } 
            
			// Only a complete form reaches update. Teacher number, signature, birthday, gender and
			// avatar are not checked here.
			if (alert.length() > 0) {
				showToast("您的" + alert + "未填写,请填写之后再提交");
			} else {
				update();
			}

			break;
        case R.id.activity_back:
            finish();
            break;
		default:
			break;
		}
	}
	
    private Dialog onCreateDialog() {
        final Calendar c = Calendar.getInstance();
        // Captures today's date as the picker's starting value; the listener below overwrites
        // these fields with the chosen date.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        Dialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDateDisplay();
            }
        }, mYear, mMonth, mDay);
        d.setTitle(getResources().getString(R.string.choosetime));
        return d;
    }
    
    //根据年月日更新textview
    private void updateDateDisplay() {
        StringBuilder buffer = new StringBuilder();
        // Converts the zero-based month and pads month and day to two digits. For example,
        // monthOfYear 2 and dayOfMonth 7 give "-03-07".
        buffer.append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
        .append((mDay < 10) ? "0" + mDay : mDay);
        birthdayTextView.setText(buffer);
        // The same text as the label goes into entity under birthday.
        entity.put("birthday", buffer);
    }
    
	@SuppressWarnings("deprecation")
	private void takePicture() {
		// Offers camera or album; both paths end in the crop step, which returns with request code
		// 3.
		AlertDialog.Builder select_picture_builder = new AlertDialog.Builder(RegisterInfoActivity.this);
		select_picture_builder.setTitle(getResources().getString(R.string.pictureupload));
		select_picture_builder.setItems(
				new String[] { getResources().getString(R.string.takePhoto), getResources().getString(R.string.album) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
						// 拍照修改头像
						case 0:
							// The camera writes its full image straight to userhead.jpg on
							// external storage, and result code 1 then crops that file.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/userhead.jpg")));
							startActivityForResult(intent, 1);
							break;
						case 1:
							// The album pick returns a content URI in the result data, and request
							// code 2 passes it straight to cropping.
							Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
							openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(openAlbumIntent, 2);
							break;
						default:
							break;
						}
					}
				});
		select_picture_builder.show();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 crop scaled to 200 by 200 pixels. return-data true makes
		// it return the bitmap in the result extras under data, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void setPicToView(Intent picdata) {
		// Without extras or a data bitmap, nothing changes and no upload starts.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo == null) {
				return;
			}
			new BitmapDrawable(photo);
			// The cropped bitmap replaces userhead.jpg, the same file the camera path wrote, so
			// getQiniuToken hashes and measures the cropped image.
			File file = new File(Environment.getExternalStorageDirectory(), "/userhead.jpg");
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (Exception e) {
			}
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				// Writes JPEG at quality 100. If the file cannot be opened, the method returns
				// before showing the image or requesting a token.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}

			try {
				// The stream is flushed and closed before the token task starts, so the background
				// hash reads the finished file.
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Exception e) {

			}
			// The head image updates on screen at once, whatever the outcome of the later request
			// and upload.
			headImage.setImageBitmap(photo);
			headImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// entity only receives avatar once this token request returns successfully.
			getQiniuToken();
		}
	}
	
	private void getQiniuToken() {
       task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				// Sends the file's MD5, its byte length and type jpg; the reply is then read for
				// isFileExistInQiniu, uploadToken, SaveKey and urlPreview.
				String path = Environment.getExternalStorageDirectory() + "/userhead.jpg";
				File file = new File(path);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("md5", EncryptUtils.getFileMD5(file));
				param.put("filesize", file.length());
				param.put("filetype", "jpg");
                Map<String, Object> data;
                try {
                    // A JsonTransformException is turned into a map by errorString2map, so
                    // onPostExecute handles both outcomes the same way, through errorCode and
                    // errorStr.
                    data = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "qiniu/getUploadTokenForQiniu", 0, param, null);
                } catch (JsonTransformException e) {
                    data = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return data;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Concatenating with an empty string lets errorCode match whether it arrives as
				// the number 0 or the text "0". A missing code becomes "null" and takes the error
				// branch.
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					boolean isFileExistInQiniu = Boolean.parseBoolean("" + map.get("isFileExistInQiniu"));
					// The upload runs only when the reply says the file is not already stored.
					// Either way, avatar is set to urlPreview, which update later sends.
					if (!isFileExistInQiniu) {
						uploadImage("" + map.get("uploadToken"), "" + map.get("SaveKey"));
					}
					entity.put("avatar", "" + map.get("urlPreview"));
				} else {
					showToast("" + result.get("errorStr"));
				}
			}

		};

		task.execute("");
	}

	private void uploadImage(String token, String picMD5) {
		// Files over 512 KB go up in 256 KB chunks, so a 600 KB file would take three pieces, the
		// last one 88 KB. Smaller files go in a single request.
		Configuration config = new Configuration.Builder().chunkSize(256 * 1024) // 分块上传时，每片的大小。
				.putThreshhold(512 * 1024) // 启用分块上传阀值。
				.connectTimeout(10) // 链接超时。
				.responseTimeout(60) // 服务器响应超时。
				.recorder(null) // 分块上传时，已上传片记录器。
				.recorder(null, null)
				.build();
		UploadManager uploadManager = new UploadManager(config);
		// Uploads userhead.jpg under the SaveKey the server returned, received here as picMD5,
		// using the server's upload token.
		uploadManager.put(Environment.getExternalStorageDirectory() + "/userhead.jpg", picMD5, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {

			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album, crop or editor leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes are 1 camera, 2 album, 3 crop, 1000 to 1002 text edits, 1005 school,
			// 1006 grade and 1007 subject. Codes 1 and 2 both feed startPhotoZoom.
			case 1:
				File temp = new File(Environment.getExternalStorageDirectory() + "/userhead.jpg");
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
			case 1000:
				entity.put("nickname", data.getStringExtra("results"));
				nickNameTextView.setText(data.getStringExtra("results"));
				break;
			case 1001:
				entity.put("teacherno", data.getStringExtra("results"));
				teacherNoTextView.setText(data.getStringExtra("results"));
				break;
			case 1002:
				entity.put("feeling", data.getStringExtra("results"));
				signTextView.setText(data.getStringExtra("results"));
				break;
			case 1005:
				// The school id is stored as a string; a result without schoolId yields "0".
				entity.put("schoolid", "" + data.getIntExtra("schoolId", 0));
				schoolTextView.setText(data.getStringExtra("schoolName"));
				break;
			case 1006:
				// The chosen stage label becomes an id for entity. The label shown is derived back
				// from that same id, so the display and the stored value stay tied together.
				entity.put("teacherclass", ClassUtils.getGradeId(data.getStringExtra("results")));
				gradeTextView.setText(ClassUtils.getSchoolType(ClassUtils.getGradeId(data.getStringExtra("results"))));
				break;
            case 1007:
                entity.put("teachersubjects", data.getStringExtra("results"));
                subjectTextView.setText(data.getStringExtra("results"));
                break;

			default:
				break;
			}
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province move reloads cities and, through updateCities, districts, each reset to its
		// first item. A city move reloads districts. A district move only recomputes names and the
		// area id.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateDistricts();
		} else if (wheel == mViewDistrict) {
			updateAreas();
		}

	}

	private void setUpData() {
		// Order matters here. updateCities resets the city and district wheels to index 0, and
		// upCurrentArea runs last so the saved indexes override those resets.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
		upCurrentArea();
	}

	private void updateAreas() {
		int pProvinceCurrent = mViewProvince.getCurrentItem();
		int pCityCurrent = mViewCity.getCurrentItem();
		int pDistrictCurrent = mViewDistrict.getCurrentItem();

		// The area id is overwritten level by level, so it ends at the deepest level that has a
		// list. With cities but no districts it is the selected city's id, and a null list clears
		// that level's name.
		mCurrentProviceName = chooseProvinceList.get(pProvinceCurrent).get("areaName").toString();
		mCurrentAreaID = chooseProvinceList.get(pProvinceCurrent).get("id").toString();

		if (chooseCityList != null) {
			mCurrentCityName = chooseCityList.get(pCityCurrent).get("areaName").toString();
			mCurrentAreaID = chooseCityList.get(pCityCurrent).get("id").toString();
		} else {
			mCurrentCityName = null;
		}
		if (chooseDistrictList != null) {
			mCurrentDistrictName = chooseDistrictList.get(pDistrictCurrent).get("areaName").toString();
			mCurrentAreaID = chooseDistrictList.get(pDistrictCurrent).get("id").toString();

		} else {
			mCurrentDistrictName = null;
		}

	}

	private void upCurrentArea() {
		// Places each wheel at its saved index and reloads the next level in between, like
		// updateCities and updateDistricts but without resetting to 0. Any exception, such as an
		// index beyond a list, is swallowed, and the wheels stay as far as they got.
		mViewProvince.setCurrentItem(currentProvinceIndex);
		int pCurrent = mViewProvince.getCurrentItem();

		try {
			chooseCity(chooseProvinceList.get(pCurrent).get("id").toString());
			if (chooseCityList != null) {
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
				mViewCity.setCurrentItem(currentCityIndex);
			} else {
				mViewCity.setViewAdapter(null);
			}

			int pCityCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {
				chooseDistrict(chooseCityList.get(pCityCurrent).get("id").toString());

				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, mDistrictDatas));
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

	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		try {
			// Reads chooseCityList and mCityDatas right after chooseCity runs for the selected
			// province's id. A null city list empties the city wheel and, through updateDistricts,
			// the district wheel.
			chooseCity(chooseProvinceList.get(pCurrent).get("id").toString());
			if (chooseCityList != null) {

				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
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

	private void updateDistricts() {
		try {

			int pCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {
				// Same pattern one level down. Without a city list, chooseDistrictList is set to
				// null so updateAreas stops at the province.
				chooseDistrict(chooseCityList.get(pCurrent).get("id").toString());

				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, mDistrictDatas));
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

	private void update() {
		// Shows the progress dialog, posts every entity value plus the logged-in user's id, and on
		// success rebuilds the saved profile from the reply.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.putAll(entity.getData());
				// userid is put after entity's values are copied, so it overrides any userid
				// entity might hold.
				param.put("userid", UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
				Map<String, Object> data;
	            try {
	                data = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "teacher/UpdateAndUser", 0, param, null);
	            } catch (JsonTransformException e) {
	                data = ErrorToastUtils.errorString2map(e.getMessage());
	            }
	            return data;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					UserInfoResult info = new UserInfoResult();
					// Most fields are cast straight from the map, so they must arrive with those
					// types. genre and level go through text and Integer.parseInt, so they accept
					// either numbers or numeric strings.
					info.setId((Integer) map.get("id"));
					info.setTelephoneLocal((String) map.get("telephoneLocal"));
					info.setUsername((String) map.get("username"));
					info.setUsernameLocal((String) map.get("usernameLocal"));
					info.setNickname((String) map.get("nickname"));
					info.setNicknameLocal((String) map.get("nicknameLocal"));
					info.setMoney((String) map.get("money"));
					Log.e("", "" + map);
					info.setGenre(Integer.parseInt("" + map.get("genre")));
					info.setGenreLocal((String) map.get("genreLocal"));
					info.setLevel(Integer.parseInt("" + map.get("level")));
					info.setNote((String) map.get("note"));
					info.setLastLoginTime((String) map.get("lastLoginTime"));
					info.setCreateTime((String) map.get("createTime"));
					info.setModifyTime((String) map.get("modifyTime"));
					info.setAvatar((String) map.get("avatar"));
					info.setAvatarLocal((String) map.get("avatarLocal"));
					// Teacher-specific fields come from the nested genreLocalModel map;
					// concatenation turns a missing key into the text "null".
					Map<String, Object> gMap = (Map<String, Object>) map.get("genreLocalModel");
					info.setTeacherNO("" + gMap.get("teacherNO"));
					info.setCurrentAreaIDLocalName("" + gMap.get("currentAreaIDLocalName"));
					info.setSchoolIDLocalName("" + gMap.get("schoolIDLocalName"));
					info.setTeacherClass("" + gMap.get("teacherClass"));
                    info.setTeacherSubject("" + gMap.get("teacherSubjects"));
					UserInfoUtils.saveUserInfo(RegisterInfoActivity.this, info);
					showToast("更新成功");
					// RESULT_OK tells the caller the profile was saved. On failure the activity
					// stays open with the form intact and shows errorStr.
					setResult(RESULT_OK);
					finish();
				} else {
					showToast("" + result.get("errorStr"));
				}
			}

		};

		task.execute("");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The men's button maps to sex 1 and the women's to 2. Until a button is checked, sex is
		// absent from entity.
		switch (checkedId) {
		case R.id.radio_man:
			entity.put("sex", 1);
			break;
		case R.id.radio_woman:
			entity.put("sex", 2);
			break;
		default:
			break;
		}

	}

}
