/*
 * Runs the teacher verification form: it loads the user's saved profile from the server into the
 * views, lets each row be edited, and submits the collected values. Each row opens an editor or
 * chooser activity with its own request code, or opens the birthday dialog or the area popup.
 * Every returned value is written both to its text view and, under a server field name, into the
 * shared ParameterEntity. The area popup drives three linked wheels whose selection is held in
 * inherited fields. Submitting checks the views, posts the entity to the server, and on success
 * opens a success screen whose OK result finishes this activity with RESULT_OK.
 */
package com.talrorel.teacher.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.account.ReadActivity;
import com.talrorel.teacher.common.ClassUtils;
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
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Serves as the click listener for every form row and as the change listener for the three area
 * wheels created in the popup.
 */
public class UserConfirmActivity extends AreaSelectBaseActivity implements
		View.OnClickListener, OnWheelChangedListener {

	private TextView userRealNameTextView;

	private RadioGroup userGenderGroup;
	private TextView userBirthdayTextView;
	private TextView userAddressTextView;
	private TextView userSchoolTextView;
	private TextView userSubjectTextView;
	private TextView userConfirmTextView;
	private TextView userGradeTextView;
	private TextView userPositionTextView;

	/**
	 * Collects only the values the user set on this screen, keyed by server field names, and
	 * becomes the body of the update request. Values that loadUserData only displays are not put
	 * here, except the area id.
	 */
	@SuppressWarnings("rawtypes")
	private ParameterEntity entity = new ParameterEntity();

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must
	 * stay distinct so the right field receives the result.
	 */
	private final int REQUEST_REALNAME_ID = 1000;
	private final int REQUEST_TEACHERNO_ID = 1001;
	private final int REQUEST_SIGN_ID = 1002;
	private final int REQUEST_BIRTHDAY_ID = 1003;
	private final int REQUEST_ADDRESS_ID = 1004;
	private final int REQUEST_SCHOOL_ID = 1005;
	private final int REQUEST_GRADE_ID = 1006;
	private final int REQUEST_SUBJECT_ID = 1007;
	private final int REQUEST_CONFIRM_ID = 1008;
	private final int REQUEST_CONFIRM_SUCCESS_ID = 1009;
	private final int REQUEST_CONFIRM_POSITION_ID = 1010;

	/**
	 * The last picked date, with the month zero-based as Calendar and DatePicker use it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * These wheels are re-created each time the area popup opens and stay null until then;
	 * onChanged tells them apart by identity.
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private PopupWindow areaSelectWindow;

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_user_confirm);
	}

	/**
	 * Binds every row to this listener, then starts the profile load. chooseProvince is called
	 * right after the task is started, so it does not wait for the server reply.
	 */
	@Override
	public void initializeView() {
		super.initializeView();
		setTitleText(getResources().getString(R.string.confirmerquest));
		findViewById(R.id.activity_back).setOnClickListener(this);
		TextView rt = (TextView) findViewById(R.id.activity_right_text);
		rt.setText("说明");
		rt.setVisibility(View.VISIBLE);
		rt.setOnClickListener(this);
		userRealNameTextView = (TextView) findViewById(R.id.user_realname_text);
		userGenderGroup = (RadioGroup) findViewById(R.id.user_gender_group);
		userBirthdayTextView = (TextView) findViewById(R.id.user_birthday_text);
		userAddressTextView = (TextView) findViewById(R.id.user_address_text);
		userSchoolTextView = (TextView) findViewById(R.id.user_school_text);
		userSubjectTextView = (TextView) findViewById(R.id.user_subject_text);
		userConfirmTextView = (TextView) findViewById(R.id.user_confirm_code);
		userGradeTextView = (TextView) findViewById(R.id.user_grade_text);
		userPositionTextView = (TextView) findViewById(R.id.user_position_text);
		findViewById(R.id.user_realname_layout).setOnClickListener(this);
		findViewById(R.id.user_birthday_layout).setOnClickListener(this);
		findViewById(R.id.user_address_layout).setOnClickListener(this);
		findViewById(R.id.user_school_layout).setOnClickListener(this);
		findViewById(R.id.user_grade_layout).setOnClickListener(this);
		findViewById(R.id.user_subject_layout).setOnClickListener(this);
		findViewById(R.id.user_confirm_layout).setOnClickListener(this);
		findViewById(R.id.user_confirm_btn).setOnClickListener(this);
		findViewById(R.id.user_position_layout).setOnClickListener(this);
		// The server reply can overwrite the area label and current, so a popup opened before it
		// arrives uses the fallback location.
		loadUserData();
		chooseProvince();
	}
	
	
	
	/**
	 * The TCAgent calls in onResume and onPause come in pairs and bracket each period this screen
	 * is in the foreground.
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

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.user_position_layout:
			intent = new Intent(this, InfoEditActiviy.class);
			// Prefixing with "" turns the CharSequence into a String, so the editor opens with the
			// current title. The same editor serves name (6), invitation code (5) and title (7),
			// chosen by edittype.
			intent.putExtra("ori", "" + userPositionTextView.getText());
			intent.putExtra("title", "填写职称");
			intent.putExtra("hint", "请输入职称");
			intent.putExtra("edittype", 7);
			startActivityForResult(intent, REQUEST_CONFIRM_POSITION_ID);
			break;
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_right_text:
			intent = new Intent(this, ReadActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.user_realname_layout:
			intent = new Intent(this, InfoEditActiviy.class);
			intent.putExtra("ori", "" + userRealNameTextView.getText());
			intent.putExtra("title", "填写真实姓名");
			intent.putExtra("hint", "请输入真实姓名");
			intent.putExtra("edittype", 6);
			startActivityForResult(intent, REQUEST_REALNAME_ID);
			break;
		case R.id.user_birthday_layout:
			onCreateDialog().show();
			break;
		case R.id.user_address_layout:
			// Dismissing and clearing the old popup first keeps only one area popup alive.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			View contentLayout = getLayoutInflater().inflate(
					R.layout.pop_area_select, null);
			Button confirmBtn = (Button) contentLayout
					.findViewById(R.id.btn_confirm);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				// Joins the non-null parts with spaces; for example a province and a city with no
				// district give "Province City". mCurrentAreaID is the deepest selected level, as
				// set by updateAreas.
				public void onClick(View v) {
					String area = "";
					if (mCurrentProviceName != null)
						area += mCurrentProviceName;
					if (mCurrentCityName != null)
						area += " " + mCurrentCityName;
					if (mCurrentDistrictName != null)
						area += " " + mCurrentDistrictName;
					userAddressTextView.setText(area);
					entity.put("currentareaid",mCurrentAreaID);
					// Saving the id in current lets a reopened popup restore this choice and gives
					// the school chooser its aroundid.
					current = mCurrentAreaID;
					popupWindow.dismiss();
				}
			});
			mViewProvince = (WheelView) contentLayout
					.findViewById(R.id.id_province);
			mViewCity = (WheelView) contentLayout.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) contentLayout
					.findViewById(R.id.id_district);
			mViewProvince.addChangingListener(this);
			mViewCity.addChangingListener(this);
			mViewDistrict.addChangingListener(this);
			// Prefers the last confirmed or loaded area id and falls back to the inherited
			// location id. setUpData must run afterwards, because upCurrentArea then places the
			// wheels at the inherited indexes.
			if (current != null && current.length() > 0)
				setCurrentPosition(current);
			else
				setCurrentPosition(currentLocationId);
			setUpData();
			// Passing focusable true and setting a non-null background let a touch outside or the
			// back key close the popup.
			popupWindow = new PopupWindow(contentLayout,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(findViewById(R.id.user_layout),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.user_school_layout:
			// The area key is set either by the popup's confirm button or by loadUserData, when
			// the profile holds an area id.
			if (!entity.containsKey("currentareaid")||userAddressTextView.getText().length()==0){
				showToast("您需要先选择地区");
				break;
			}
			intent = new Intent(this, ChooseSchoolActivity.class);
			intent.putExtra("title", "选择学校");
			// Sends the confirmed area, else the fallback location; if both are empty, no aroundid
			// extra is sent.
			if(current!=null&&current.length()>0)
				intent.putExtra("aroundid", current);
			else if(currentLocationId!= null && currentLocationId.length()>0)
				intent.putExtra("aroundid",currentLocationId);
			startActivityForResult(intent, REQUEST_SCHOOL_ID);
			break;
		case R.id.user_grade_layout:
			intent = new Intent(this, InfoChooseActivity.class);
			// The chooser returns the picked label; onActivityResult maps it to a grade id with
			// ClassUtils.getGradeId.
			ArrayList<String> list = new ArrayList<String>();
			list.add("小学");
			list.add("初中");
			list.add("高中");
			list.add("大学");
			intent.putStringArrayListExtra("list", list);
			intent.putExtra("title", "选择年级");
			startActivityForResult(intent, REQUEST_GRADE_ID);
			break;
		case R.id.user_subject_layout:
			intent = new Intent(this, InfoChooseActivity.class);
			ArrayList<String> list2 = new ArrayList<String>();
			list2.add("数学");
			list2.add("语文");
			list2.add("外语");
			list2.add("化学");
			list2.add("物理");
			list2.add("历史");
			list2.add("地理");
			list2.add("政治");
			list2.add("生物");
			intent.putStringArrayListExtra("list", list2);
			intent.putExtra("title", "选择科目");
			intent.putExtra("choosetype", 1);
			startActivityForResult(intent, REQUEST_SUBJECT_ID);
			break;
		case R.id.user_confirm_layout:
			intent = new Intent(this, InfoEditActiviy.class);
			intent.putExtra("title", "填写邀请码");
			intent.putExtra("hint", "请输入邀请码");
			// The invitation code is optional: none of the submit checks below test its view.
			intent.putExtra("edittype", 5);
			startActivityForResult(intent, REQUEST_CONFIRM_ID);
			break;
		case R.id.user_confirm_btn:
			// Checks stop at the first empty view and show a toast. They test the views, not
			// entity, so a value that was only loaded from the server passes the check but is not
			// sent.
			if(userRealNameTextView.getText().length()==0){
				showToast("请填写您的真实姓名");
				break;
			}
			if(userBirthdayTextView.getText().length()==0){
				showToast("请选择您的生日");
				break;
			}
			if(userBirthdayTextView.getText().length()==0){
				showToast("请填写您的职位");
				break;
			}
			if(userAddressTextView.getText().length()==0){
				showToast("请填写您的城市所在地");
				break;
			}
			if(userSchoolTextView.getText().length()==0){
				showToast("请选择您的就职学校");
				break;
			}
			if(userPositionTextView.getText().length()==0){
				showToast("请填写您的职位");
				break;
			}
			if(userGradeTextView.getText().length()==0){
				showToast("请填写您的年级");
				break;
			}
			if(userSubjectTextView.getText().length()==0){
				showToast("请填写您的学科");
				break;
			}
			// 1 for man, 2 for woman, as the profile loads it back
			if (userGenderGroup.getCheckedRadioButtonId() == R.id.radio_man) {
				entity.put("sex", 1);
			} else if (userGenderGroup.getCheckedRadioButtonId() == R.id.radio_woman) {
				entity.put("sex", 2);
			}
			// The sex value is put into entity only after all checks pass, just before the upload
			// starts.
			update();
			break;
		default:
			break;
		}
	}

	/**
	 * Started for a result so that its RESULT_OK also finishes this activity, as handled in
	 * onActivityResult.
	 */
	private void goToConfirmView() {
		Intent intent = new Intent(this, ConfirmSuccessActivity.class);
		startActivityForResult(intent, REQUEST_CONFIRM_SUCCESS_ID);
	}

	/**
	 * 弹出日期选择对话框
	 */
	@SuppressWarnings("deprecation")
	private Dialog onCreateDialog() {
		// The dialog always opens at today's date, because mYear, mMonth and mDay are reset here
		// each time.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDateDisplay();
					}
				}, mYear, mMonth, mDay);
		datePickerDialog.setTitle(getResources().getString(R.string.choosetime));
		return datePickerDialog;
	}

	/**
	 * 显示选中的日期
	 */
	private void updateDateDisplay() {
		// Formats as yyyy-MM-dd, adding one to the zero-based month and zero-padding both fields;
		// year 1985, month 2, day 7 gives "1985-03-07".
		StringBuilder buffer = new StringBuilder().append(mYear).append("-")
				.append(
						(mMonth + 1) < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1)).append("-").append(
						(mDay < 10) ? "0" + mDay : mDay);
		userBirthdayTextView.setText(buffer);
		// The StringBuilder itself is stored in entity, not a String copy.
		entity.put("birthday",buffer);
	}

	/**
	 * Holds the area id last confirmed in the popup or loaded from the profile; an empty value
	 * means none is known yet.
	 */
	private String current = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored, so the field keeps its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REALNAME_ID:
				entity.put("realname", data.getStringExtra("results"));
				userRealNameTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_SCHOOL_ID:
				// The id goes into the request while the view shows the school's name.
				entity.put("schoolid", data.getStringExtra("resultsID"));
				userSchoolTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_GRADE_ID:
				// The label is stored as a grade id, and the view shows ClassUtils.getSchoolType
				// of that id. loadUserData uses the same function, so both paths display a grade
				// the same way.
				entity.put("teacherclass", ClassUtils.getGradeId(data
						.getStringExtra("results")));
				userGradeTextView.setText(ClassUtils.getSchoolType(ClassUtils.getGradeId(data
						.getStringExtra("results"))));
				break;
			case REQUEST_SUBJECT_ID:
				entity.put("teachersubjects", data.getStringExtra("results"));
				userSubjectTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_CONFIRM_ID:
				entity.put("authcode", data.getStringExtra("results"));
				userConfirmTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_CONFIRM_SUCCESS_ID:
				// Passes the success on to whoever started this screen.
				setResult(RESULT_OK);
				finish();
				break;
			case REQUEST_CONFIRM_POSITION_ID:
				entity.put("positonname", data.getStringExtra("results"));
				userPositionTextView.setText(data.getStringExtra("results"));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Shows dg, then builds the request from a copy of entity's data plus the stored login userid.
	 * A JsonTransformException is turned into a map with errorString2map, so onPostExecute always
	 * receives a map to check.
	 */
	private void update() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... args) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.putAll((Map<? extends String, ? extends Object>) entity
						.getData());
				params.put("userid", UserInfoUtils.getLoginInfo(
						getApplicationContext()).getUserid());
				// The same authstatus value "3" is sent with every submit, whatever the form
				// holds.
				params.put("authstatus","3");
				Map<String, Object> map;
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"teacher/UpdateAndUser", 0, params, null);
				} catch (JsonTransformException e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Prefixing with "" makes a numeric 0 and a string "0" both match; a missing code
				// becomes "null" and is treated as an error.
				if ("0".equals("" + result.get("errorCode"))) {
					goToConfirmView();
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/**
	 * 加载用户数据
	 */
	private void loadUserData() {
		// Requests the profile with no parameters. The reply nests the area, school, grade,
		// subject and title under results.genreLocalModel.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... args) {
				Map<String, Object> params = new HashMap<String, Object>();
				Map<String, Object> map;
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"user/GetMyDetail", 0, params, null);
				} catch (JsonTransformException e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> map = (Map<String, Object>) result
							.get("results");
					Map<String, Object> genreLocalModel = (Map<String, Object>) map.get("genreLocalModel");
					// The concatenation turns a missing value into the text "null" before
					// TextUtils.valueToString receives it.
					userRealNameTextView.setText(TextUtils.valueToString(""
							+ map.get("realname")));
					// Only "2" selects woman; any other value, including a missing one, selects
					// man.
					if ("2".equals("" + map.get("sex"))) {
						userGenderGroup.check(R.id.radio_woman);
					} else {
						userGenderGroup.check(R.id.radio_man);
					}
					userBirthdayTextView.setText(TextUtils.valueToString(""
							+ map.get("birthday")));
					userAddressTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("currentAreaIDLocalName")));
					// Restoring the loaded area id into current and entity lets the school row
					// work without reopening the area popup.
					if(genreLocalModel.get("currentAreaID")!=null){
						setCurrentPosition(genreLocalModel.get("currentAreaID").toString());
						current = ""+genreLocalModel.get("currentAreaID");
						entity.put("currentareaid",current);
					}
					else
						setCurrentPosition(currentLocationId);
					userSchoolTextView
							.setText(TextUtils.valueToString(""
									+ genreLocalModel.get("schoolIDLocalName")));
					// A missing or non-numeric teacherClass throws while parsing; the exception is
					// swallowed, so the grade view keeps its text.
					try{
						userGradeTextView.setText(ClassUtils.getSchoolType(Integer.parseInt(""+genreLocalModel.get("teacherClass"))));
					}catch(Exception e){
					}
					userSubjectTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("teacherSubjects")));
					userPositionTextView.setText(TextUtils.valueToString(""+genreLocalModel.get("positonName")));
					// dg is dismissed on both branches so the loading dialog never stays open.
					dg.dismiss();
				} else {
					showToast("" + result.get("errorStr"));
					dg.dismiss();
				}
			}
		};
		task.execute("");
	}
	
	/**
	 * A province change rebuilds the cities, which also rebuilds the districts. A city change
	 * rebuilds only the districts, and a district change only recomputes the names and the id.
	 */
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
	 * updateCities first resets the wheels to their first items, then upCurrentArea moves them to
	 * the saved indexes. That order makes the saved position win.
	 */
	private void setUpData() {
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

	/**
	 * 根据当前选中的省、市、区，更新当前地区名称和地区ID
	 */
	private void updateAreas() {
		// mCurrentAreaID ends up as the deepest level with a list. For example, a province with id
		// 1 and a city with id 12 but no district list give 12, with the district name set to
		// null.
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
		if (chooseDistrictList != null)

		{
			mCurrentDistrictName = chooseDistrictList.get(pDistrictCurrent)
					.get("areaName").toString();
			mCurrentAreaID = chooseDistrictList.get(pDistrictCurrent).get("id")
					.toString();
		} else {
			mCurrentDistrictName = null;
		}
	}
	
	/**
	 * Works like updateCities and updateDistricts, but selects the inherited saved indexes instead
	 * of item 0. Any exception, such as an index outside a list, is swallowed and leaves the
	 * wheels only partly set.
	 */
	private void upCurrentArea(){
		mViewProvince.setCurrentItem(currentProvinceIndex);
		int pCurrent = mViewProvince.getCurrentItem();
		try
		{
			// After chooseCity is called with the province id, this method reads chooseCityList
			// and mCityDatas for that province.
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
				// Clearing the district list keeps updateAreas from reading districts left over
				// from an earlier city.
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);
			}
			updateAreas();
		}catch(Exception e){
		}
	}

	/**
	 * 根据当前省的滑轮，更新市的滑轮
	 */
	private void updateCities() {
		// Rebuilds the city wheel for the selected province and resets it to the first city, then
		// rebuilds the districts to match.
		int pCurrent = mViewProvince.getCurrentItem();
		try{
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
		}catch(Exception e){
		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateDistricts() {
		// Rebuilds the district wheel for the selected city and resets it to the first district. A
		// missing city list clears the district list so that updateAreas falls back to the
		// province id.
		try{
			int pCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {
				chooseDistrict(chooseCityList.get(pCurrent).get("id").toString());
				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
							this, mDistrictDatas));
					mViewDistrict.setCurrentItem(0);
				} else {
					mViewDistrict.setViewAdapter(null);
				}
			} else {
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);
			}
			updateAreas();
		}catch(Exception e){
		}
	}
}
