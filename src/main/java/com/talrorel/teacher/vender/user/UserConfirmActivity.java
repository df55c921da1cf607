/*
 * Shows a teacher confirmation form and submits it. The form is filled from the user's saved
 * profile, then edited through child screens, a date dialog or a three-wheel area popup. Each
 * edited value is kept twice: as display text in a TextView and as a request key in the shared
 * ParameterEntity, which update() sends with the user id. Child screens are started with request
 * codes and report back through onActivityResult. The area wheels cascade province, city and
 * district through lists and names inherited from AreaSelectBaseActivity, and a confirmed area id
 * must exist before a school can be chosen.
 */
package com.talrorel.teacher.vender.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.account.ReadActivity;
import com.talrorel.teacher.vender.common.ClassUtils;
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
import com.talrorel.teacher.vender.widget.OnWheelChangedListener;
import com.talrorel.teacher.vender.widget.WheelView;
import com.talrorel.teacher.vender.widget.adapters.ArrayWheelAdapter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 教师确认页面
 */
public class UserConfirmActivity extends AreaSelectBaseActivity implements View.OnClickListener, OnWheelChangedListener {

	private TextView userRealNameTextView;
	private RadioGroup userGenderGroup;
	private TextView userBirthdayTextView;
	private TextView userAddressTextView;
	private TextView userSchoolTextView;
	private TextView userSubjectTextView;
	private TextView userConfirmTextView;
	private TextView userGradeTextView;
	private PopupWindow areaSelectWindow;
	/**
	 * Holds the values sent on submit, keyed by the server's parameter names; filled by
	 * onActivityResult, the date dialog, the area popup's confirm button and, for the area only,
	 * loadUserData.
	 */
	private ParameterEntity entity = new ParameterEntity();
	private TextView userPositionTextView;

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REQUEST_REALNAME_ID = 1000, REQUEST_TEACHERNO_ID = 1001, REQUEST_SIGN_ID = 1002,
			REQUEST_BIRTHDAY_ID = 1003, REQUEST_ADDRESS_ID = 1004, REQUEST_SCHOOL_ID = 1005, REQUEST_GRADE_ID = 1006,
			REQUEST_SUBJECT_ID = 1007, REQUEST_CONFIRM_ID = 1008, REQUEST_CONFIRM_SUCCESS_ID = 1009,
			REQUEST_CONFIRM_POSITION_ID = 1010;
	/**
	 * Reassigned from the newly inflated popup view on each click of the address row, so they stay
	 * null until the popup has been opened once.
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_user_confirm);
	}

	@Override
	public void initViews() {
		super.initViews();
		setTitleText(getResources().getString(R.string.confirmerquest));
		findViewById(R.id.activity_back).setOnClickListener(this);
		TextView rightTextView = (TextView) findViewById(R.id.activity_right_text);
		rightTextView.setText("说明");
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setOnClickListener(this);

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

		// Today's date, captured once here, is the upper limit that the birthday dialog checks
		// against.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// /为Calendar对象设置时间为当前日期

		yearStart = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		monthStart = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		dayStart = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天

		// The profile request finishes asynchronously, so chooseProvince runs first and the saved
		// area is applied later in onPostExecute.
		loadUserData();
		chooseProvince();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees when this screen is visible.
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
		// 选择科目
		case R.id.user_subject_layout:
			// The picker returns the chosen entry under results, which onActivityResult stores for
			// REQUEST_SUBJECT_ID.
			Intent intent = new Intent(UserConfirmActivity.this, InfoChooseActivity.class);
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
			intent.putStringArrayListExtra("list", list);
			intent.putExtra("title", "选择科目");
			intent.putExtra("choosetype", 1);
			startActivityForResult(intent, REQUEST_SUBJECT_ID);
			break;
		// 用户真实姓名
		case R.id.user_realname_layout:
			intent = new Intent(UserConfirmActivity.this, InfoEditActiviy.class);
			// The current name goes in as ori so the edit screen can start from it; the result
			// comes back under results.
			intent.putExtra("ori", "" + userRealNameTextView.getText());
			intent.putExtra("title", "填写真实姓名");
			intent.putExtra("hint", "请输入真实姓名");
			intent.putExtra("edittype", 6);
			startActivityForResult(intent, REQUEST_REALNAME_ID);
			break;
		case R.id.user_birthday_layout:
			// Clearing isShow lets exactly one onDateSet callback through for this opening; later
			// callbacks are ignored.
			isShow = false;
			onCreateDialog().show();
			break;
		// 填写职称
		case R.id.user_position_layout:
			intent = new Intent(UserConfirmActivity.this, InfoEditActiviy.class);
			intent.putExtra("ori", "" + userPositionTextView.getText());
			intent.putExtra("title", "填写职称");
			intent.putExtra("hint", "请输入职称");
			intent.putExtra("edittype", 7);
			startActivityForResult(intent, REQUEST_CONFIRM_POSITION_ID);
			break;
		// 教师所在地区
		case R.id.user_address_layout:
			// Any earlier popup is closed first so only one area picker is on screen.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			View view = getLayoutInflater().inflate(R.layout.pop_area_select, null);
			Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Joins the non-null levels with single spaces, e.g. province P and city C
					// with no district give "P C".
					String area = "";
					if (mCurrentProviceName != null) {
						area += mCurrentProviceName;
					}
					if (mCurrentCityName != null) {
						area += " ";
						area += mCurrentCityName;
					}
					if (mCurrentDistrictName != null) {
						area += " ";
						area += mCurrentDistrictName;
					}
					userAddressTextView.setText(area);
					// The deepest selected level's id from updateAreas becomes the submitted area,
					// the starting point for the next opening and the area used by the school
					// picker.
					entity.put("currentareaid", mCurrentAreaID);
					current = mCurrentAreaID;
					popupWindow.dismiss();
				}
			});
			mViewProvince = (WheelView) view.findViewById(R.id.id_province);
			mViewCity = (WheelView) view.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) view.findViewById(R.id.id_district);

			mViewProvince.addChangingListener(this);
			mViewCity.addChangingListener(this);
			mViewDistrict.addChangingListener(this);

			// Starts from the area last confirmed or loaded, else from currentLocationId.
			if (current != null && current.length() > 0) {
				setCurrentPosition(current);
			} else {
				setCurrentPosition(currentLocationId);
			}

			// Needs the wheels found above and the position already set.
			setUpData();

			// Focusable so it takes input; on older Android versions a PopupWindow closes on
			// outside touches only when it has a background drawable.
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation((View) findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);

			break;
		// 所在学校
		case R.id.user_school_layout:
			// The school choice needs an area in the entity, put there by the picker's confirm
			// button or by a saved area loaded from the server.
			if (entity.containsKey("currentareaid") && userAddressTextView.getText().length() != 0) {
				intent = new Intent(UserConfirmActivity.this, ChooseSchoolActivity.class);
				intent.putExtra("title", "选择学校");
				// Prefers the confirmed area over currentLocationId; if both are empty the extra
				// is left out.
				if (current != null && current.length() > 0) {
					intent.putExtra("aroundid", current);
				} else if (currentLocationId != null && currentLocationId.length() > 0) {
					intent.putExtra("aroundid", currentLocationId);
				}
				startActivityForResult(intent, REQUEST_SCHOOL_ID);
			} else {
				showToast("您需要先选择地区");
			}
			break;
		// 教师所任年级
		case R.id.user_grade_layout:
			intent = new Intent(UserConfirmActivity.this, InfoChooseActivity.class);
			list = new ArrayList<String>();
			list.add("小学");
			list.add("初中");
			list.add("高中");
			list.add("大学");
			intent.putStringArrayListExtra("list", list);
			intent.putExtra("title", "选择年级");
			startActivityForResult(intent, REQUEST_GRADE_ID);
			break;
		// 填写邀请码
		case R.id.user_confirm_layout:
			intent = new Intent(UserConfirmActivity.this, InfoEditActiviy.class);
			intent.putExtra("title", "填写邀请码");
			intent.putExtra("hint", "请输入邀请码");
			intent.putExtra("edittype", 5);
			startActivityForResult(intent, REQUEST_CONFIRM_ID);
			break;
		// 提交教师信息
		case R.id.user_confirm_btn:
			// Each check stops at the first empty field and shows its message; the invite code is
			// not checked.
			if (userRealNameTextView.getText().length() == 0) {
				showToast("请填写您的真实姓名");
				return;
			}
			if (userBirthdayTextView.getText().length() == 0) {
				showToast("请选择您的生日");
				return;
			}
			if (userBirthdayTextView.getText().length() == 0) {
				showToast("请填写您的职位");
				return;
			}
			if (userAddressTextView.getText().length() == 0) {
				showToast("请填写您的城市所在地");
				return;
			}
			if (userSchoolTextView.getText().length() == 0) {
				showToast("请选择您的就职学校");
				return;
			}

			if (userPositionTextView.getText().length() == 0) {
				showToast("请填写您的职位");
				return;
			}
			if (userGradeTextView.getText().length() == 0) {
				showToast("请填写您的年级");
				return;
			}
			if (userSubjectTextView.getText().length() == 0) {
				showToast("请填写您的学科");
				return;
			}
			// 1 for man, 2 for woman, as the profile loads it back
			if (userGenderGroup.getCheckedRadioButtonId() == R.id.radio_man) {
				entity.put("sex", 1);
			} else if (userGenderGroup.getCheckedRadioButtonId() == R.id.radio_woman) {
				entity.put("sex", 2);
			}
			update();
			break;
		// 返回按钮
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_right_text:
			Intent intent_read = new Intent(UserConfirmActivity.this, ReadActivity.class);
			intent_read.putExtra("type", 1);
			startActivity(intent_read);
			break;
		}
	}

	private void goToConfirmView() {
		// Its RESULT_OK comes back as REQUEST_CONFIRM_SUCCESS_ID, which then closes this screen as
		// well.
		Intent intent = new Intent(this, ConfirmSuccessActivity.class);
		startActivityForResult(intent, REQUEST_CONFIRM_SUCCESS_ID);
	}

	/**
	 * 选择日期
	 */
	private Dialog onCreateDialog() {
		// The dialog always opens on today's date, not on a previously chosen birthday.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picked date is checked field by field against yearStart, monthStart and
				// dayStart, which are captured once in initViews. Months are zero-based on
				// both sides, so they compare directly.
				if (!isShow) {
					isShow = true;
					// With monthStart 4 and dayStart 10, picking the current year, month 4, day 11
					// fails the third check and only shows the toast, while month 3, day 30 is
					// accepted.
					if (year > yearStart) {
						showToast("您的生日不能大于当前时间");
					} else {
						if (year == yearStart && monthOfYear > monthStart) {
							showToast("您的生日不能大于当前时间");
						} else {
							if (year == yearStart && monthOfYear == monthStart && dayOfMonth > dayStart) {
								showToast("您的生日不能大于当前时间");
							} else {
								mYear = year;
								mMonth = monthOfYear;
								mDay = dayOfMonth;
								updateDateDisplay();
							}
						}
					}
				}
			}
		}, mYear, mMonth, mDay);
		dialog.setTitle(getResources().getString(R.string.choosetime));
		return dialog;
	}

	private void updateDateDisplay() {
		StringBuilder buffer = new StringBuilder();
		// Months are zero-based, so one is added before padding; mMonth 8 and mDay 7 give the
		// suffix -09-07, and mMonth 10 and mDay 12 give -11-12.
		buffer.append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay);
		userBirthdayTextView.setText(buffer);
		// The entity receives the StringBuilder object itself rather than a String.
		entity.put("birthday", buffer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen changes nothing; each field case writes both the entity key and
		// the matching TextView.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REALNAME_ID:
				entity.put("realname", data.getStringExtra("results"));
				userRealNameTextView.setText(data.getStringExtra("results"));
				break;
			case REQUEST_SCHOOL_ID:
				// A missing schoolId extra is stored as "0".
				entity.put("schoolid", "" + data.getIntExtra("schoolId", 0));
				userSchoolTextView.setText(data.getStringExtra("schoolName"));
				break;
			case REQUEST_GRADE_ID:
				// The grade label is stored as the id from ClassUtils.getGradeId, and the shown
				// text is rebuilt from that id.
				entity.put("teacherclass", ClassUtils.getGradeId(data.getStringExtra("results")));
				userGradeTextView.setText(ClassUtils.getSchoolType(ClassUtils.getGradeId(data.getStringExtra("results"))));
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
				setResult(RESULT_OK);
				finish();
				break;
			// 职称
			case REQUEST_CONFIRM_POSITION_ID:
				entity.put("positonname", data.getStringExtra("results"));
				userPositionTextView.setText(data.getStringExtra("results"));
				break;
			default:
				break;
			}
		}
	}

	private void update() {
		// Reassigns the shared task field; dg is shown before the request and dismissed in
		// onPostExecute on both outcomes.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Entity values go in first, so userid and authstatus "3" overwrite any keys of
				// the same name from the entity.
				map.putAll(entity.getData());
				map.put("userid", UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
				map.put("authstatus", "3");
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "teacher/UpdateAndUser", 0, map,
							null);
				} catch (JsonTransformException e) {
					// A conversion failure becomes a result map that onPostExecute reads the same
					// way as a server reply.
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// errorCode is compared as text, so a numeric 0 and the string "0" both count as
				// success.
				if ("0".equals("" + result.get("errorCode"))) {
					UserConfirmActivity.this.goToConfirmView();
				} else {
					showToast("" + result.get("errorStr"));
				}
			}

		};
		task.execute("");
	}

	/**
	 * 请求网络获取用户数据
	 */
	private void loadUserData() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/GetMyDetail", 0, map, null);
				} catch (JsonTransformException e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					// 用户基本信息
					Map<String, Object> genreLocalModel = (Map<String, Object>) map.get("genreLocalModel");

					// "" + value turns a missing key into the text null before valueToString sees
					// it.
					userRealNameTextView.setText(TextUtils.valueToString("" + map.get("realname")));
					// "1" and "2" select man and woman, matching what submit sends; any other
					// value leaves the group as the layout set it.
					if ("2".equals("" + map.get("sex"))) {
						userGenderGroup.check(R.id.radio_woman);
					} else if ("1".equals("" + map.get("sex"))) {
						userGenderGroup.check(R.id.radio_man);
					}
					userBirthdayTextView.setText(TextUtils.valueToString("" + map.get("birthday")));
					userAddressTextView
							.setText(TextUtils.valueToString("" + genreLocalModel.get("currentAreaIDLocalName")));

					// A saved area positions the wheels and also fills current and the entity, so
					// a school can be chosen without reopening the area popup.
					if (genreLocalModel.get("currentAreaID") != null) {
						setCurrentPosition(genreLocalModel.get("currentAreaID").toString());
						current = "" + genreLocalModel.get("currentAreaID");
						entity.put("currentareaid", current);
					} else {
						setCurrentPosition(currentLocationId);
					}
					userSchoolTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("schoolIDLocalName")));
					// A missing or non-numeric teacherClass makes parseInt throw, and the grade
					// row is left as it was.
					try {
						userGradeTextView.setText(ClassUtils.getSchoolType(Integer.parseInt(""
								+ genreLocalModel.get("teacherClass"))));
					} catch (Exception e) {
					}
					userSubjectTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("teacherSubjects")));
					userPositionTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("positonName")));
					dg.dismiss();
				} else {
					showToast("" + result.get("errorStr"));
					dg.dismiss();
				}
			}

		};
		task.execute("");
	}

	private int mYear, mMonth, mDay;
	/**
	 * False after each opening of the date dialog; set true by the first onDateSet.
	 */
	private boolean isShow = false;
	private int yearStart;
	private int monthStart;
	private int dayStart;
	/**
	 * Area id last confirmed in the popup or loaded from the profile; empty until one of those
	 * happens.
	 */
	private String current = "";

	/** 点击滚轮选择那个项目 **/

	@Override
	public void onChanged(WheelView wheel) {

		// A province change cascades through cities and districts, a city change rebuilds only
		// districts, and a district change only recomputes the current names and id.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateDistricts();
		} else if (wheel == mViewDistrict) {
			updateAreas();
		}
	}

	private void setUpData() {
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities resets city and district to their first items; upCurrentArea runs after it
		// so the saved indices win.
		updateCities();
		updateAreas();
		upCurrentArea();
	}

	/**
	 * 根据当前选中的省、市、区，更新当前地区名称和ID
	 */
	private void updateAreas() {
		int pProvinceCurrent = mViewProvince.getCurrentItem();

		int pCityCurrent = mViewCity.getCurrentItem();

		int pDistrictCurrent = mViewDistrict.getCurrentItem();

		mCurrentProviceName = chooseProvinceList.get(pProvinceCurrent).get("areaName").toString();
		// mCurrentAreaID is overwritten level by level, so the deepest level with a list wins: a
		// province that has cities but no districts yields the city id.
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

		// currentProvinceIndex, currentCityIndex and currentDistrictIndex are inherited fields,
		// read here as the saved position.
		mViewProvince.setCurrentItem(currentProvinceIndex);
		int pCurrent = mViewProvince.getCurrentItem();

		// Any exception in this block is swallowed, leaving the wheels as far as the refresh got.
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
				// With no city level, the district list is cleared too, so updateAreas sets no
				// district name.
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);
			}
			updateAreas();
		} catch (Exception e) {
		}
	}

	/**
	 * 根据当前的省，更新市wheel的视图
	 */
	private void updateCities() {

		int pCurrent = mViewProvince.getCurrentItem();
		try {
			// An exception here, as in the other refresh methods, is swallowed without a message.
			chooseCity(chooseProvinceList.get(pCurrent).get("id").toString());
			if (chooseCityList != null) {
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
				// A new province starts its city wheel, and through updateDistricts its district
				// wheel, at the first item.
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
	 * 根据当前的市，更新区wheel的视图
	 */
	private void updateDistricts() {
		try {
			int pCurrent = mViewCity.getCurrentItem();
			if (chooseCityList != null) {
				chooseDistrict(chooseCityList.get(pCurrent).get("id").toString());
				if (chooseDistrictList != null) {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, mDistrictDatas));
					mViewDistrict.setCurrentItem(0);
				} else {
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, mDistrictDatas));
				}
			} else {
				// With no city level, the district list and wheel are cleared as well.
				chooseDistrictList = null;
				mViewDistrict.setViewAdapter(null);
			}
			updateAreas();
		} catch (Exception e) {
		}

	}
}
