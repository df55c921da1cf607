/*
 * Collects a teacher's certification details and submits them as a pending authentication request:
 * real name, gender, birthday, position, area, school, teaching stage and subject, and an optional
 * invite code. On setup it queries the signed-in user and pre-fills gender, birthday, area, school
 * and stage-subject from the teacher kept in the user session. Text fields are edited in
 * InfoEditActiviy or ChooseSchoolActivity and return through onActivityResult, keyed by request
 * code. Area and subject are picked in bottom popups rebuilt on each click; three area wheels read
 * lists loaded by the base class, and syncSelectedArea copies their positions back into shared
 * selection fields. Submission requires every text field except the invite code, may ask to
 * confirm skipping the code, then sends the request and opens ConfirmSuccessActivity on success.
 */
package com.talrorel.teacher.home.me;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.common.request.QueryUserRequest;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.api.tchr.interfaces.ITeacher;
import com.talrorel.api.tchr.request.EditTchrAuthRequest;
import com.talrorel.common.enums.AuthStatus;
import com.talrorel.common.enums.Gender;
import com.talrorel.common.enums.TalrorelRole;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.vender.account.ReadActivity;
import com.talrorel.teacher.vender.index.AreaSelectBaseActivity;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.user.ConfirmSuccessActivity;
import com.talrorel.teacher.vender.widget.OnWheelChangedListener;
import com.talrorel.teacher.vender.widget.WheelView;
import com.talrorel.teacher.vender.widget.adapters.ArrayWheelAdapter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: [认证老师]
 *
 */

public class CertificateActivity extends AreaSelectBaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, OnWheelChangedListener {

	/**
	 * Set by the radio group listener, but submitCertificate recomputes it from maleRadio just
	 * before sending.
	 */
	private Gender gender;
	private TextView realNameView;
	private RadioGroup genderGroup;
	RadioButton maleRadio, femaleRadio;
	TextView birthdayView, addressView,schoolView, subjectView;
	private TextView inviteCodeView;
	private TextView positionView;
	/**
	 * School id returned by the school picker; stays 0 until a non-zero id comes back, and a later
	 * zero result keeps the earlier id.
	 */
	private int schoolId;
	/**
	 * Holds the area picker popup and also the skip-invite-code confirmation popup; each is opened
	 * only after dismissing whatever this field already holds.
	 */
	PopupWindow addressPopup;
	public PopupWindow subjectPopup;

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	// 已选地区编码
	private String areaCode = "";

	RelativeLayout addSubjectLayout;
	EditText subjectEdit;
	private ImageView addSubjectButton;

	/**
	 * Request codes matched in onActivityResult to route each returned result to its field.
	 */
	private final int requestCodeRealName = 1000;
	private final int requestCodeReserved1 = 1001;
	private final int requestCodeReserved2 = 1002;
	private final int requestCodeReserved3 = 1003;
	private final int requestCodeReserved4 = 1004;
	private final int requestCodeSchool = 1005;// 学校选择
	private final int requestCodeReserved5 = 1006;
	private final int requestCodeSubject = 1007;
	private final int requestCodeInviteCode = 1008;
	private final int requestCodeConfirm = 1009;
	private final int requestCodePosition = 1010;
	
	/**
	 * Date last chosen in the birthday dialog; the month is zero-based, as in Calendar.
	 */
	int birthYear, birthMonth, birthDay;
	/**
	 * Today's date, captured once in initViews, used as the upper bound when a birthday is picked.
	 */
	int currentYear, currentMonth, currentDay;
	/**
	 * Guards the date-set callback so only its first call per opening of the dialog is applied.
	 */
	boolean datePicked = false;
	
    /**
     * Fixed list of teaching stages shown in the subject popup.
     */
    ArrayList<Stage> stages;
    /**
     * Subjects for the selected stage, replaced wholesale when the server answers.
     */
    ArrayList<String> subjects;
    
	/**
	 * Subject text sent with the request; set from the subject grid, the free-text field or the
	 * session teacher.
	 */
	String subject;

	/**
	 * Starts as a placeholder with code 0 and an empty name, so submitting before any stage is
	 * chosen or matched sends class 0.
	 */
	Stage selectedStage;

    SubjectAdapter gradeSubAdapter;

	@Override
	public final void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_certificate);
		stages = new ArrayList<Stage>();
		subjects = new ArrayList<String>();

        selectedStage = new Stage(0, "");
        
        // Stage codes are what gets sent as the teacher class and matched against the session
        // teacher; code 52 is the one that reveals the free-text subject entry.
        stages.add(new Stage(1, getString(R.string.primary)));
		stages.add(new Stage(11, getString(R.string.junior)));
		stages.add(new Stage(21, getString(R.string.senior)));
		stages.add(new Stage(31, getString(R.string.college)));
		stages.add(new Stage(51, getString(R.string.adult)));
		stages.add(new Stage(52, getString(R.string.other)));
	}

	@Override
	public final void initViews() {
		super.initViews();
		setTitle(getResources().getString(R.string.confirmerquest));
		showBackButton();
		setRightText("说明", this);
		realNameView = (TextView) findViewById(R.id.tv_real_name);
		birthdayView = (TextView) findViewById(R.id.tv_birthday);
		addressView = (TextView) findViewById(R.id.tv_address);
		schoolView = (TextView) findViewById(R.id.tv_school);
		subjectView = (TextView) findViewById(R.id.tv_subject);
		inviteCodeView = (TextView) findViewById(R.id.tv_invite_code);
		positionView = (TextView) findViewById(R.id.tv_position);
		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
		genderGroup.setOnCheckedChangeListener(this);
		maleRadio = (RadioButton) findViewById(R.id.rbtn_male);
		femaleRadio = (RadioButton) findViewById(R.id.rbtn_female);
		findViewById(R.id.ll_real_name).setOnClickListener(this);
		findViewById(R.id.ll_birthday).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.ll_school).setOnClickListener(this);
		findViewById(R.id.ll_subject).setOnClickListener(this);
		findViewById(R.id.ll_invite_code).setOnClickListener(this);
		findViewById(R.id.btn_certificate).setOnClickListener(this);
		findViewById(R.id.ll_position).setOnClickListener(this);

		// Today's date is split into three parts so the birthday check can compare year, month and
		// day in turn.
		Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
		currentCalendar.setTime(new Date());
		currentYear = currentCalendar.get(Calendar.YEAR);
		currentMonth = currentCalendar.get(Calendar.MONTH);
		currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

		// Always false here, so a successful query fills the form instead of closing the screen.
		final boolean finishOnSuccess = false;
		ResponseCallback callback = new ResponseCallback("query", this) {

			@Override
			public void onResponse(Object response, int id) {
				// A null teacher leads to the data-exception toast instead of pre-filling.
				Teacher teacher = ((Teacher) response);
				if (teacher != null) {
					// Stores the fresh teacher in the session first; the fields below are then
					// read back from the session copy.
					UserSessionManager.getInstance().setTeacherUserInfo(
							teacher);
					if (finishOnSuccess) {
						finish();
					} else {
						Teacher ti = UserSessionManager.getInstance()
								.getTeacher();
						if (ti != null) {
							if (ti.getUserBasic() != null) {
								if (ti.getUserBasic().getGndr() != null) {
									// A gender code above zero checks male and zero or below
									// checks female; a null code leaves both radios as they are.
									if (ti.getUserBasic().getGndr() > 0)
										maleRadio.setChecked(true);
									else
										femaleRadio.setChecked(true);
								}
								birthdayView
										.setText(ti.getUserBasic()
												.getBirthday() != null ? CommonUtils
												.formatDate("yyyy-MM-dd", ti
														.getUserBasic()
														.getBirthday()
														.getTime())
												: "");
							}
							addressView
									.setText(ti.getGgrphyNm() != null ? ti
											.getGgrphyNm() : "");
							schoolView
									.setText(ti.getSchoolNm() != null ? ti
											.getSchoolNm() : "");
							// Stage and subject are shown only when both are present. The stage is
							// found by matching its code; if none matches, the placeholder with an
							// empty name stays, so the text starts with a bare dash.
							if (ti.getTchrClass() != null && ti.getTchrSbjct() != null) {
								for(Stage stage:stages){
									if(stage.code==ti.getTchrClass()){
										selectedStage = stage;
										break;
									}
								}
								subject = ti.getTchrSbjct();
								subjectView.setText(selectedStage.name+"-"+subject);
							} else {
								subjectView.setText("");
							}
						}
					}
				} else {
					Toast.makeText(
							CertificateActivity.this,
							getResources().getString(
									R.string.request_data_exception),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}
		};
		// Queries the signed-in user's own record; the callback above runs when the answer
		// arrives.
		AccountManager.getInstance().queryUser(
				UserSessionManager.getInstance().getSession(), "",
				TalrorelRole.SELF, callback, null);
		// Loads the area lists that the area popup's wheels read from.
		initAreaData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page timing for analytics starts here and ends in onPause, so each visible period is
		// reported separately.
		TCAgent.onPageStart(this, getString(R.string.me_auth_page));
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getString(R.string.me_auth_page));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_real_name:// 填写真实姓名
			Intent intent = new Intent(CertificateActivity.this,
					InfoEditActiviy.class);
			// Passes the current name so the editor can show it; the edited text returns with
			// requestCodeRealName under the results extra.
			intent.putExtra("ori", realNameView.getText() + "");
			intent.putExtra("title", "填写真实姓名");
			intent.putExtra("hint", "请输入真实姓名");
			intent.putExtra("edittype", 6);

			startActivityForResult(intent, requestCodeRealName);
			break;
		case R.id.ll_birthday:// 选择生日
			// Resets the guard and seeds the dialog with today, so each opening starts at the
			// current date rather than at the last pick.
			datePicked = false;
			Calendar calendar = Calendar.getInstance();
			birthYear = calendar.get(Calendar.YEAR);
			birthMonth = calendar.get(Calendar.MONTH);
			birthDay = calendar.get(Calendar.DAY_OF_MONTH);
			Dialog dailog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if (datePicked) {
								return;
							}
							// Set before the checks, so a rejected date is not retried until the
							// dialog is opened again.
							datePicked = true;
							// The three checks reject a future date by comparing year, then month
							// within the current year, then day within the current month; in the
							// current month, any day after today fails only the third check.
							if (year > currentYear) {
								showToast("您的生日不能大于当前时间");
								return;
							}
							if (year == currentYear
									&& monthOfYear > currentMonth) {
								showToast("您的生日不能大于当前时间");
								return;
							}
							if (year == currentYear
									&& monthOfYear == currentMonth
									&& dayOfMonth > currentDay) {
								showToast("您的生日不能大于当前时间");
								return;
							}
							birthYear = year;
							birthMonth = monthOfYear;
							birthDay = dayOfMonth;
							// Converts the zero-based month to one-based and pads month and day to
							// two digits, giving yyyy-MM-dd; monthOfYear 2 and day 7 become
							// -03-07.
							birthdayView.setText(birthYear
									+ "-"
									+ ((birthMonth + 1) < 10 ? "0"
											+ (birthMonth + 1)
											: (birthMonth + 1))
									+ "-"
									+ (birthDay < 10 ? "0" + birthDay
											: birthDay));
						}
					}, birthYear, birthMonth, birthDay);
			
			dailog.setTitle(getResources().getString(
					R.string.choosetime));
			dailog.show();
			break;
		case R.id.ll_position:
			Intent positionIntent = new Intent(CertificateActivity.this,
					InfoEditActiviy.class);
			positionIntent.putExtra("ori", positionView.getText() + "");
			positionIntent.putExtra("title", "填写职位");
			positionIntent.putExtra("hint", "请输入职位");
			positionIntent.putExtra("edittype", 7);
			startActivityForResult(positionIntent, requestCodePosition);
			break;
		case R.id.ll_address: {// 选择地区 (所在地)
			// Any earlier area or confirmation popup is dismissed so only one is on screen.
			if(addressPopup!=null){
				addressPopup.dismiss();
				addressPopup = null;
			}
			View areaContentView = getLayoutInflater().inflate(
					R.layout.pop_area_select, null);
			Button confirmBtn = (Button) areaContentView.findViewById(R.id.btn_confirm);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Builds the label from province, city and third-level name separated by
					// spaces, skipping any level that is null.
					StringBuilder sb = new StringBuilder();
					if (selectedProvince != null) {
						sb.append(""+selectedProvince);
					}
					if (selectedCity != null) {
						sb.append(" ").append(selectedCity);
					}
					if (currentProvince != null) {
						sb.append(" ").append(currentProvince);
					}
					addressView.setText(sb.toString());
					// currentDistrict holds the id of the deepest selected level, which becomes
					// the area code used for the school lookup and submission.
					areaCode = currentDistrict;
					addressPopup.dismiss();
				}
			});
			
			provinceWheel = (WheelView) areaContentView.findViewById(R.id.id_province);
			cityWheel = (WheelView) areaContentView.findViewById(R.id.id_city);
			districtWheel = (WheelView) areaContentView.findViewById(R.id.id_district);
			provinceWheel.addChangingListener(this);
			cityWheel.addChangingListener(this);
			districtWheel.addChangingListener(this);
			
			// Starts the wheels from the confirmed areaCode when one exists, otherwise from
			// adCode.
			if (areaCode != null && areaCode.length()>0) {
				setCurrentPosition(areaCode);
			} else {
				setCurrentPosition(adCode);
			}
			
			provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
			provinceWheel.setVisibleItems(7);
			cityWheel.setVisibleItems(7);
			districtWheel.setVisibleItems(7);
			
			// First builds city and district lists for the default province; the block below then
			// moves each wheel to currentProvinceIndex, currentCityIndex and currentDistrictIndex
			// and rebuilds the child lists to match.
			onProvinceChanged();
			syncSelectedArea();
			provinceWheel.setCurrentItem(currentProvinceIndex);
			
			// Exceptions while loading lists are swallowed, so the popup still opens with
			// whichever wheels were filled.
			try {
				int i = provinceWheel.getCurrentItem();
				chooseCity(provinceList.get(i).get("id").toString());
				// A null cityList means the province has no cities, so both the city and district
				// wheels are emptied.
				if (cityList != null) {
					cityWheel.setViewAdapter(new ArrayWheelAdapter(this, this.cities));
					cityWheel.setCurrentItem(currentCityIndex);
				} else {
					cityWheel.setViewAdapter(null);
				}
				
				int j = cityWheel.getCurrentItem();
				if (cityList != null) {
					chooseDistrict(cityList.get(j).get("id")
							.toString());
					if (districtList != null) {
						districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
								districts));
						districtWheel.setCurrentItem(currentDistrictIndex);
					} else {
						districtWheel.setViewAdapter(null);
					}
				} else {
					districtList = null;
					districtWheel.setViewAdapter(null);
				}
				syncSelectedArea();
			} catch (Exception e) {
			}
			
			// Focusable full-width popup anchored to the bottom; the background drawable lets
			// outside touches dismiss it.
			addressPopup = new PopupWindow(areaContentView, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			addressPopup.setTouchable(true);
			addressPopup.setBackgroundDrawable(new BitmapDrawable());
			addressPopup.showAtLocation((View) findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);
			
			break;
		}
		case R.id.ll_school:// 选择学校
			// The school picker needs an area, so it requires both a non-blank areaCode and a
			// non-empty address label.
			if(StringUtils.isBlank(areaCode) || addressView.getText().length()==0){
				showToast("您需要先选择地区");
				break;
			}
			Intent schoolIntent = new Intent(CertificateActivity.this,
					ChooseSchoolActivity.class);
			schoolIntent.putExtra("title", "选择学校");
			if (areaCode != null && areaCode.length()>0)
			{
				schoolIntent.putExtra("aroundid", areaCode);
			}
			else
			{//如果areacode为空
				if(adCode!=null && adCode.length()>0)
				{
					schoolIntent.putExtra("aroundid",adCode);
				}
			}
			startActivityForResult(schoolIntent, requestCodeSchool);
			break;
		case R.id.ll_subject: {// 选择科目
			// Rebuilds the popup on every click, so the stage list reflects selectedStage and the
			// free-text row starts in its layout default state.
			if (subjectPopup != null) {
				subjectPopup.dismiss();
			}
			View contentView = getLayoutInflater().inflate(
					R.layout.pop_subject, null);
			addSubjectLayout =  (RelativeLayout) contentView.findViewById(R.id.rl_add_sub);
			subjectEdit = (EditText) contentView.findViewById(R.id.et_sub);
			//点击EditText的键盘回车键时候，直接提交
			subjectEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Only the Done action submits; returning false leaves the default editor
					// handling in place.
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						String content = v.getText().toString();
						if (StringUtils.isBlank(content)) {
							Toast.makeText(CertificateActivity.this, R.string.please_input_subject, Toast.LENGTH_SHORT).show();
						} else {
							// Shows the stage name and subject joined by a dash, for example a
							// stage named Senior with subject Physics shows Senior-Physics.
							subject= content;
							((TextView) findViewById(R.id.tv_subject)).setText(selectedStage.name+"-"+subject);
							subjectPopup.dismiss();
						}
					}
					return false;
				}
			});
			//点击右边提交键，提交输入的科目
			addSubjectButton = (ImageView) contentView.findViewById(R.id.iv_add_sub);
			addSubjectButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String content = subjectEdit.getText().toString();
					if (StringUtils.isBlank(content)) {
						Toast.makeText(CertificateActivity.this, R.string.please_input_subject, Toast.LENGTH_SHORT)
								.show();
					} else {
						subject= content;
						((TextView) findViewById(R.id.tv_subject)).setText(selectedStage.name+"-"+subject);
						subjectPopup.dismiss();
					}
				}
			});
			// Stages are listed on one side and the grid shows subjects for the chosen stage;
			// picking a stage reloads the grid.
			ListView stageListView = (ListView) contentView
					.findViewById(R.id.lv_subject);
			StageAdapter stageAdapter = new StageAdapter();
			stageListView.setAdapter(stageAdapter);

			GridView subjectGridView = (GridView) contentView
					.findViewById(R.id.gv_subject_sub);
			// Kept in a field so the stage click handler can refresh the grid after subjects load.
			gradeSubAdapter = new SubjectAdapter();
			subjectGridView.setAdapter(gradeSubAdapter);

			subjectPopup = new PopupWindow(contentView,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			subjectPopup.setTouchable(true);
			subjectPopup.setBackgroundDrawable(new BitmapDrawable());
			subjectPopup.showAtLocation((View) findViewById(R.id.user_layout),
					Gravity.BOTTOM, 0, 0);

			break;
		}
		// Opens the invite code editor; unlike name and position, no current value is passed in.
		case R.id.ll_invite_code: {
			Intent inviteCodeIntent = new Intent(CertificateActivity.this,
					InfoEditActiviy.class);
			inviteCodeIntent.putExtra("title", "填写邀请码");
			inviteCodeIntent.putExtra("hint", "请输入邀请码");
			inviteCodeIntent.putExtra("edittype", 5);
			startActivityForResult(inviteCodeIntent, requestCodeInviteCode);

		}
			break;
		case R.id.btn_certificate: {
			// Required fields are checked in display order; the first empty one stops submission
			// with a toast, while the invite code is optional.
			if (realNameView.getText().length() == 0) {
				showToast("请填写您的真实姓名");
				break;
			}
			if (birthdayView.getText().length() == 0) {
				showToast("请选择您的生日");
				break;
			}
			
			if (positionView.getText().length() == 0) {
				showToast("请填写您的职位");
				break;
			}
			
			if (addressView.getText().length() == 0) {
				showToast("请填写您的城市所在地");
				break;
			}
			if (schoolView.getText().length() == 0) {
				showToast("请选择您的就职学校");
				break;
			}
			if (subjectView.getText().length() == 0) {
				showToast("请填写您的科目");
				break;
			}


		// With no invite code, a full-screen confirmation reuses pop_auth_send_layout with its
		// input hidden; confirming submits, and cancelling only closes it.
		if(inviteCodeView.getText().length()==0){
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_auth_send_layout, null);
			EditText authCode = (EditText) contentView.findViewById(R.id.input_text);
			authCode.setVisibility(View.GONE);
			TextView infoTitle = (TextView) contentView.findViewById(R.id.infoTitle);
			infoTitle.setVisibility(View.VISIBLE);
			infoTitle.setText("跳过输入邀请码?");
			TextView cancelBtn = (TextView) contentView.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(addressPopup!=null){
						addressPopup.dismiss();
						addressPopup = null;
					}
				}
			});

			TextView confirmBtn = (TextView) contentView.findViewById(R.id.btn_confirm);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(addressPopup!=null){
						addressPopup.dismiss();
						addressPopup = null;
					}
					submitCertificate();
				}
			});

			// Any area popup still open is closed before this one takes over the same field.
			if(addressPopup!=null){
				addressPopup.dismiss();
				addressPopup = null;
			}
			addressPopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, true);
			addressPopup.setTouchable(true);
			addressPopup.setBackgroundDrawable(new BitmapDrawable());
			addressPopup.showAtLocation((View) findViewById(R.id.user_layout), Gravity.CENTER, 0, 0);
		}else{
			submitCertificate();
		}
		}
			break;
		case R.id.rl_right:
			// Opens the explanation page with type 1.
			Intent auth = new Intent(this, ReadActivity.class);
			auth.putExtra("type", 1);
			startActivity(auth);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than OK, such as a cancelled editor, leaves the fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCodeRealName:
				realNameView.setText(data.getStringExtra("results"));
				break;
			case requestCodeSchool:
				// A zero schoolId keeps the previous id, while the school name is always replaced.
				if(data.getIntExtra("schoolId", 0)!=0){
					schoolId = data.getIntExtra("schoolId", 0);
				}
				schoolView.setText(data.getStringExtra("schoolName"));
				break;
			case requestCodeSubject:
				subjectView.setText(data.getStringExtra("results"));
				break;
			case requestCodeInviteCode:
				inviteCodeView.setText(data.getStringExtra("results"));
				break;
			// When the success screen returns OK, this screen also reports OK and closes.
			case requestCodeConfirm:
				setResult(RESULT_OK);
				finish();
				break;
			case requestCodePosition:
				positionView.setText(data.getStringExtra("results"));
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Reads the form into an EditTchrAuthRequest and sends it asynchronously; on success the
	 * callback opens ConfirmSuccessActivity, and errors go to the base callback. The birthday text
	 * must be parseable by CommonUtils.parseDate.
	 */
	final void submitCertificate() {
		String authCode = inviteCodeView.getText().toString();
		// Gender comes from the radio state at send time; if neither radio is checked, it is
		// FEMALE.
		gender = maleRadio.isChecked() ? Gender.MALE : Gender.FEMALE;
		ResponseCallback<QueryUserRequest, Object> callback = new ResponseCallback<QueryUserRequest, Object>(
				"teacherBindAgent", this) {

			@Override
			public void onResponse(Object response, int id) {
				startActivityForResult(
						new Intent(CertificateActivity.this,
								ConfirmSuccessActivity.class),
						requestCodeConfirm);

			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}
		};
		EditTchrAuthRequest request = new EditTchrAuthRequest();
        request.setSession(UserSessionManager.getInstance().getSession());
        request.setUuid(UserSessionManager.getInstance().getSession().getUuid());
		request.setRealNm(realNameView.getText().toString());
		request.setPositionNm(positionView.getText().toString());
		request.setGndr(gender);
		request.setBirthday(CommonUtils
				.parseDate(birthdayView.getText().toString()).getTime()
				.getTime());
		// Area code preference is the one picked on this screen, then the session teacher's stored
		// code, then adCode; a blank areaCode with a blank stored code sends adCode.
		request.setGgrphyCd(StringUtils.isBlank(areaCode)?(StringUtils.isBlank(UserSessionManager.getInstance().getTeacher().getGgrphyCd())?adCode:UserSessionManager.getInstance().getTeacher().getGgrphyCd()):areaCode);
		request.setSchoolId(schoolId);
		request.setSchoolNm(schoolView
				.getText().toString());
		// Sends stage code 0 if no stage was chosen or matched.
		request.setTchrClass(selectedStage.code);
		request.setTchrSbjct(subject);
		// A blank invite code is replaced with a fixed default code.
		request.setAuthCode(StringUtils.isBlank(authCode)?"000000":authCode);
		// Marks the submission as pending, with the status description as its info text.
		request.setAuthStatus(AuthStatus.PENDING.getCode());
		request.setAuthInfo(AuthStatus.PENDING.getDesc());
		// Builds an async service whose results go to the callback above; the call returns before
		// the server answers.
		ITeacher teacherService = (ITeacher) new TalrorelServiceBuilder(
				ITeacher.class)
				.handler(OkHttpHandler
						.getInstance())
				.baseUrl(
						"https://api2.edu-service.example/edu_api_tchr")
				.async(true).registerCallback(callback).build();
		try {
			teacherService.teacherBindAgent(request);
		} catch (BusException e1) {
			Toast.makeText(
					CertificateActivity.this,
					getResources().getString(
							R.string.network_disconnect),
					Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public final void onChanged(WheelView wheelView) {
        if (wheelView == provinceWheel) {
            onProvinceChanged();
        } else if (wheelView == cityWheel) {
            onCityChanged();
        } else if (wheelView == districtWheel) {
            syncSelectedArea();
        }
    }
    
    /**
     * Copies the wheel positions into the selection fields. currentDistrict is overwritten at each
     * level that exists, so it ends as the id of the deepest one; with cities but no districts it
     * is the city id. The third-level name is stored in currentProvince, which the confirm button
     * appends to the label.
     */
    private void syncSelectedArea() {
        int provinceIndex = this.provinceWheel.getCurrentItem();
        int cityIndex = this.cityWheel.getCurrentItem();
        int districtIndex = this.districtWheel.getCurrentItem();

        this.selectedProvince = this.provinceList.get(provinceIndex).get("areaName").toString();
        this.currentDistrict = this.provinceList.get(provinceIndex).get("id").toString();
        if (this.cityList != null) {
            this.selectedCity = this.cityList.get(cityIndex).get("areaName").toString();
            this.currentDistrict = this.cityList.get(cityIndex).get("id").toString();
        } else {
            this.selectedCity = null;
        }
        if (this.districtList != null) {
            this.currentProvince = this.districtList.get(districtIndex).get("areaName").toString();
            this.currentDistrict = this.districtList.get(districtIndex).get("id").toString();
        } else {
            this.currentProvince = null;
        }
    }
	

  /**
   * Loads cities for the province under the wheel, resets the city wheel to its first item,
   * cascades to districts, then syncs the selection.
   */
  private void onProvinceChanged() {
    int i = this.provinceWheel.getCurrentItem();
    try {
        chooseCity(this.provinceList.get(i).get("id")
                .toString());
        if (this.cityList != null) {
            this.cityWheel
                    .setViewAdapter(new ArrayWheelAdapter(this,
                            this.cities));
            this.cityWheel.setCurrentItem(0);
            onCityChanged();
        } else {
            this.cityWheel.setViewAdapter(null);
            onCityChanged();
        }
        syncSelectedArea();
    } catch (Exception e) {
    }
  }

  /**
   * Loads districts for the current city and resets the district wheel to its first item; with no
   * cities, both the district list and the wheel are cleared.
   */
  private void onCityChanged() {
    try {
        int i = this.cityWheel.getCurrentItem();
        if (this.cityList != null) {
            chooseDistrict(this.cityList.get(i).get("id")
                    .toString());
            if (this.districtList != null) {
                this.districtWheel
                        .setViewAdapter(new ArrayWheelAdapter<String>(this,
                                this.districts));

                this.districtWheel.setCurrentItem(0);
            } else {
                this.districtWheel
                        .setViewAdapter(new ArrayWheelAdapter<String>(this,
                                this.districts));
            }
        } else {
            this.districtList = null;
            this.districtWheel.setViewAdapter(null);
        }
        syncSelectedArea();
    } catch (Exception e) {
    }
  }
  

  /**
   * A teaching stage: the code is sent to the server and matched against the stored teacher class,
   * and the name is what the user sees.
   */
  final class Stage {
		int code;
		String name;

		public Stage(int code, String name) {
			this.code = code;
			this.name = name;
		}
  }

	// 学段
	final class StageAdapter extends BaseAdapter {

		public StageAdapter() {
		}

		@Override
		public Object getItem(int position) {
			return stages.get(position);
		}

		@Override
		public int getCount() {
			return stages.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Marks the row whose code equals selectedStage as selected, so after
		 * notifyDataSetInvalidated only the new choice is highlighted.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.widget_grade_item, null);
				viewHolder = new ViewHolder();
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.tv_grade);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.label.setText(stages.get(position).name);

			if (selectedStage.code == stages.get(position).code) {
				viewHolder.label.setSelected(true);
			} else {
				viewHolder.label.setSelected(false);
			}
			
			viewHolder.label.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onClick(View v) {
					// Code 52 shows the free-text subject row; every other stage hides it.
					selectedStage = stages.get(position);
					if(selectedStage.code == 52){
						addSubjectLayout.setVisibility(View.VISIBLE);
					}else{
						addSubjectLayout.setVisibility(View.GONE);
					}
					notifyDataSetInvalidated();
					// Asks the server for this stage's subjects. When the reply arrives, the grid
					// is emptied first and then refilled from result.sbjcts when resultCode is 0;
					// any other resultCode leaves it empty.
					AccountManager.getInstance().listSubjectsByGrade(selectedStage.code, new JsonCallback() {
		                @Override
		                public void onResponse(Object response, int id) {
		                    JSONObject jo = (JSONObject) response;
		                    subjects.clear();
		                    gradeSubAdapter.notifyDataSetChanged();
		                    if (jo.optInt("resultCode") == 0) {
		                        // 获取返回结果
		                        JSONObject result = jo.optJSONObject("result");
		                        if (result != null) {
		                            Gson gson = new Gson();
		                            JSONArray jsonArrays = result.optJSONArray("sbjcts");

		                            // Gson produces a new list that replaces the field rather than
		                            // filling the old one; the adapter reads the field on every
		                            // call, so it sees the new list.
		                            subjects = gson.fromJson(jsonArrays.toString(), new TypeToken<List<String>>() {
		                            }.getType());
		                            gradeSubAdapter.notifyDataSetChanged();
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
	 * Caches a row's label so a recycled row skips the view lookup.
	 */
	final class ViewHolder {
		public TextView label;
	}

	/**
	 * Grid of subjects for the selected stage; it reads the subjects field directly, so it always
	 * follows the latest list.
	 */
	final class SubjectAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.widget_grade_item, null);
				viewHolder = new ViewHolder();
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.tv_grade);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.label.setText(subjects.get(position));

			viewHolder.label.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onClick(View v) {
					// Tapping a subject stores it, updates the summary text and closes the popup.
					subject = subjects.get(position);
					((TextView) findViewById(R.id.tv_subject)).setText(selectedStage.name+"-"+subject);
					subjectPopup.dismiss();
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Keeps gender in step with the radio group; submitCertificate re-reads the radios anyway.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_male:
			gender = Gender.MALE;
			break;
		case R.id.rbtn_female:
			gender = Gender.FEMALE;
			break;
		}
	}

}
