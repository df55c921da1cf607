/*
 * Shows and edits the signed-in teacher's profile (avatar, nickname, teacher number, signature,
 * birthday, gender, area, school, stage and subject) and sends the edits in one request.
 * loadProfile queries the user and stores the result in UserSessionManager. It copies the stored
 * values into the views and most of them into the shared teacherRequest, so a save without edits
 * resends what was loaded. The child editors (results arrive in onActivityResult), the date
 * dialog, the area wheel popup, the subject popup and the avatar upload each write their result
 * into teacherRequest and the matching view. Saving checks the required labels, sends the request,
 * and on success calls loadProfile(true) to refresh the session and close the screen.
 */
package com.talrorel.teacher.home.me;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.api.tchr.interfaces.ITeacher;
import com.talrorel.api.tchr.request.EditTeacherRequest;
import com.talrorel.common.enums.Gender;
import com.talrorel.common.enums.TalrorelRole;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.pickimage.SelectPictureActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.Md5Util;
import com.talrorel.teacher.vender.common.StringUtil;
import com.talrorel.teacher.vender.index.AreaSelectBaseActivity;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.widget.OnWheelChangedListener;
import com.talrorel.teacher.vender.widget.WheelView;
import com.talrorel.teacher.vender.widget.adapters.ArrayWheelAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人简介
 */
public class ProfileActivity extends AreaSelectBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnWheelChangedListener {

    private ImageView avatarView;

    private TextView nickNameView;

    private TextView teacherNoView;

    private TextView signatureView;

    TextView birthdayView;

    private TextView addressView;

    private TextView schoolView;

    private TextView subjectView;

    private RadioGroup genderGroup;

    /**
     * Date the birthday dialog opens on and, once a pick is accepted, the chosen date. birthMonth
     * is zero-based as in Calendar.MONTH, so March is 2.
     */
    int birthYear;

    int birthMonth;

    int birthDay;

    /**
     * Today's date, captured once in initViews and used to reject future birthdays. todayMonth is
     * zero-based like Calendar.MONTH, and a screen left open past midnight keeps the earlier day.
     */
    int todayYear;

    int todayMonth;

    int todayDay;

    /**
     * Wheels of the area popup. They are looked up again each time the popup opens, and onChanged
     * tells them apart by identity.
     */
    private WheelView provinceWheel;

    private WheelView cityWheel;

    private WheelView districtWheel;

    /**
     * Accumulates every edit made on this screen and is the one object sent by save. loadProfile
     * first seeds it with most of the stored values.
     */
    EditTeacherRequest teacherRequest;

    /**
     * 认证状态
     */
    private int authStatus = 0;

    /** 头像显示参数 */
    private DisplayImageOptions avatarOptions;



    private RadioButton maleRadio;

    private RadioButton femaleRadio;

    /**
     * 个人头像的地址
     */
    String avatarUrl = "";

    /**
     * Request codes for the child editors, matched in onActivityResult. The avatar picker uses the
     * literal 100 instead.
     */
    private final int REQUEST_NICK_NAME = 1000;

    private final int REQUEST_TEACHER_NO = 1001;

    private final int REQUEST_SIGNATURE = 1002;

    private final int REQUEST_CODE_1003 = 1003;

    private final int REQUEST_CODE_1004 = 1004;

    private final int REQUEST_SCHOOL = 1005;

    private final int REQUEST_CODE_1006 = 1006;

    private final int REQUEST_CODE_1007 = 1007;

    /**
     * Any child that returns RESULT_OK with this code closes the profile screen.
     */
    private final int REQUEST_FINISH = 1008;

    private boolean dataReady = false;

    /**
     * Set on the first onDateSet after the dialog opens so that later calls for the same dialog
     * are ignored. It is reset each time the birthday row is tapped.
     */
    boolean birthdayPicked = false;

    /**
     * Fixed stage list built in initContentView with codes 1, 11, 21, 31, 51 and 52. Only 52
     * reveals the free-text subject row.
     */
    ArrayList<StageItem> stages;

    /**
     * Subjects of the last tapped stage. Each successful fetch replaces this with a new list, so
     * adapters must read the field rather than keep a reference.
     */
    ArrayList<String> subjects;

    /**
     * Starts as a placeholder with code 0 and an empty name. loadProfile sets it from the
     * profile's class, and a tap in StageAdapter sets it too.
     */
    StageItem selectedStage;

    /**
     * Adapter of the subject grid. It is rebuilt each time the subject popup opens and notified
     * when subjects changes.
     */
    SubjectAdapter subjectAdapter;

    private String subjectName;

    /**
     * Row holding the free-text subject box. It is shown only while the stage with code 52 is
     * selected.
     */
    RelativeLayout subjectLayout;

    private EditText subjectEdit;

    private ImageView addSubjectButton;

    /**
     * Subject popup. Any subject pick dismisses it, and an open one is dismissed before a new one
     * is built.
     */
    public PopupWindow subjectPopup;

    /**
     * 选中的地区编码
     */
    private String areaCode = "";

    @Override
    public final void initContentView() {
        // super runs first. Then comes setup that needs no bound views: the avatar display
        // options, the empty request, the layout and the stage list.
        super.initContentView();
        // RGB_565 stores two bytes per pixel instead of four. The avatar mipmap is shown for
        // empty, loading and failed URIs, and CircleBitmapDisplayer crops the picture to a circle.
        avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.avatar)
                .showImageOnLoading(R.mipmap.avatar).showImageOnFail(R.mipmap.avatar).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new CircleBitmapDisplayer()).build();

        teacherRequest = new EditTeacherRequest();

        setContentView(R.layout.activity_profile);

        stages = new ArrayList<>();
        subjects = new ArrayList<>();
        // Code 0 matches no entry of stages, so StageAdapter highlights nothing until a stage is
        // known.
        selectedStage = new StageItem(0, "");
        stages.add(new StageItem(1, getString(R.string.primary)));
        stages.add(new StageItem(11, getString(R.string.junior)));
        stages.add(new StageItem(21, getString(R.string.senior)));
        stages.add(new StageItem(31, getString(R.string.college)));
        stages.add(new StageItem(51, getString(R.string.adult)));
        stages.add(new StageItem(52, getString(R.string.other)));

    }

    @Override
    public final void initViews() {
        // Binds views and click handlers and reads the authstatus extra, which is 0 when absent.
        // It then records today's date and starts the profile query and the area data load. The
        // views get profile values only inside the query callback.
        super.initViews();

        initTitleBar();
        setTitle(getString(R.string.profile));
        authStatus = getIntent().getIntExtra("authstatus", 0);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        teacherNoView = (TextView) findViewById(R.id.tv_teacher_no);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        addressView = (TextView) findViewById(R.id.tv_address);
        schoolView = (TextView) findViewById(R.id.tv_school);
        subjectView = (TextView) findViewById(R.id.tv_subject);

        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        // Registered before loadProfile can check a radio, so a loaded gender also passes through
        // onCheckedChanged.
        genderGroup.setOnCheckedChangeListener(this);
        maleRadio = (RadioButton) findViewById(R.id.rbtn_male);
        femaleRadio = (RadioButton) findViewById(R.id.rbtn_female);

        // Each row's container receives the click, and onClick dispatches on that container's id.
        findViewById(R.id.ll_avatar).setOnClickListener(this);
        findViewById(R.id.ll_nick_name).setOnClickListener(this);
        findViewById(R.id.ll_teacher_no).setOnClickListener(this);
        findViewById(R.id.ll_signature).setOnClickListener(this);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_school).setOnClickListener(this);
        findViewById(R.id.ll_subject).setOnClickListener(this);

        findViewById(R.id.btn_save).setOnClickListener(this);

        // Calendar.MONTH is zero-based, so todayMonth for March is 2, matching the month that
        // DatePickerDialog passes to onDateSet.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        // false keeps the screen open and fills the views. The save path calls it with true.
        loadProfile(false);

        // 初始化省市区数据
        initAreaData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same page name, so the two strings
        // must stay equal.
        TCAgent.onPageStart(this, getResources().getString(R.string.me_profile_page));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.me_profile_page));
    }

    @Override
    public void onClick(View v) {
        // Dispatches row taps by view id. Every editor writes its result to teacherRequest and the
        // shown view, and only btn_save sends anything.
        switch (v.getId()) {
        case R.id.ll_avatar:
            Intent intent = new Intent();
            intent.setClass(this, SelectPictureActivity.class);
            intent.putExtra("intent_max_num", 1);
            intent.putExtra("title", getString(R.string.select_avatar));
            // Asks the picker for a single picture. The path comes back under request code 100.
            startActivityForResult(intent, 100);
            break;
        case R.id.ll_nick_name:
            intent = new Intent(ProfileActivity.this, InfoEditActiviy.class);
            intent.putExtra("title", "填写昵称");
            intent.putExtra("hint", "请填写用户昵称");
            intent.putExtra("edittype", 4);
            // ori preloads the current nickname into InfoEditActiviy, and the edited text returns
            // in the results extra.
            intent.putExtra("ori", nickNameView.getText() + "");
            startActivityForResult(intent, REQUEST_NICK_NAME);
            break;
        case R.id.ll_teacher_no:
            // The teacher number row opens only while the session's stored teacher has no number.
            // A number entered here but not yet saved leaves the session blank, so the row can be
            // reopened until a save refreshes the session.
            if (StringUtils.isBlank(UserSessionManager.getInstance().getTeacher().getTchrNo())) {
                intent = new Intent(this, InfoEditActiviy.class);
                intent.putExtra("title", "填写教师号");
                intent.putExtra("hint", "只能设置一次，设置后不可更改");
                intent.putExtra("edittype", 0);
                startActivityForResult(intent, REQUEST_TEACHER_NO);
            }
            break;
        case R.id.ll_signature:
            intent = new Intent(this, InfoEditActiviy.class);
            // 个性签名
            intent.putExtra("ori", signatureView.getText() + "");
            intent.putExtra("type", "multi");
            intent.putExtra("title", "填写个性签名");
            intent.putExtra("hint", "请填写个性签名");
            intent.putExtra("edittype", 1);
            startActivityForResult(intent, REQUEST_SIGNATURE);
            break;
        case R.id.ll_birthday:
            // Clearing the guard lets the new dialog accept one date.
            birthdayPicked = false;
            Calendar calender = Calendar.getInstance();
            // The dialog always opens on today's date, not on the stored birthday.
            birthYear = calender.get(Calendar.YEAR);
            birthMonth = calender.get(Calendar.MONTH);
            birthDay = calender.get(Calendar.DAY_OF_MONTH);

            Dialog dialog = new DatePickerDialog(ProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Only the first callback per dialog is handled. The guard stays set even when
                    // the date is rejected, so after a rejected pick the row must be tapped again.
                    if (!birthdayPicked) {
                        birthdayPicked = true;

                        // Rejects dates after today by comparing year, then month, then day. With
                        // todayMonth 2 and todayDay 10, a pick in the same year with month 2 and
                        // day 11 is rejected, while month 1 with any day is accepted.
                        if (year > todayYear) {
                            showToast("您的生日不能大于当前时间");
                        } else {
                            if (year == todayYear && month > todayMonth) {
                                showToast("您的生日不能大于当前时间");
                            } else {
                                if (year == todayYear && month == todayMonth && day > todayDay) {
                                    showToast("您的生日不能大于当前时间");
                                } else {
                                    birthYear = year;
                                    birthMonth = month;
                                    birthDay = day;
                                    StringBuilder sb = new StringBuilder();
                                    // Builds yyyy-MM-dd with zero padding. Month 2 and day 5 give
                                    // "-03-05" after the year because the month is zero-based.
                                    sb.append(birthYear).append("-").append((birthMonth + 1) < 10 ? "0" + (birthMonth + 1) : (birthMonth + 1))
                                            .append("-").append(birthDay < 10 ? "0" + birthDay : birthDay);
                                    birthdayView.setText(sb);
                                    // The same text is parsed back through CommonUtils.toCalendar,
                                    // so the request gets epoch milliseconds for the displayed
                                    // day.
                                    teacherRequest.setBirthday(CommonUtils.toCalendar(sb.toString()).getTime().getTime());
                                }
                            }
                        }
                    }
                }
            }, birthYear, birthMonth, birthDay);
            dialog.setTitle(getResources().getString(R.string.choosetime));
            dialog.show();
            break;
        case R.id.ll_address:
            // An open area popup is dismissed before a new one is built, so only one is shown.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            View layout = getLayoutInflater().inflate(R.layout.pop_area_select, null);
            Button confirmButton = (Button) layout.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Joins the wheel names with spaces and skips null levels. As updateAreaNames
                    // sets them, selectedProvince, selectedCity and currentProvince hold the
                    // province, city and district names. A province and city with no district
                    // therefore give two words.
                    String address = "";
                    if (selectedProvince != null) {
                        address += selectedProvince;
                    }
                    if (selectedCity != null) {
                        address += " ";
                        address += selectedCity;
                    }
                    if (currentProvince != null) {
                        address += " ";
                        address += currentProvince;
                    }
                    addressView.setText(address);
                    // currentCity holds the id of the deepest level that has data. The stored code
                    // is a district id when districts exist, else a city id, else a province id.
                    areaCode = currentCity;
                    teacherRequest.setGgrphyCd(areaCode);
                    popupWindow.dismiss();
                }
            });
            provinceWheel = (WheelView) layout.findViewById(R.id.id_province);
            cityWheel = (WheelView) layout.findViewById(R.id.id_city);
            districtWheel = (WheelView) layout.findViewById(R.id.id_district);
            provinceWheel.addChangingListener(this);
            cityWheel.addChangingListener(this);
            districtWheel.addChangingListener(this);
            // Only a confirm in this screen sets areaCode. The first opening therefore skips
            // setCurrentPosition even when the loaded profile has an area.
            if (areaCode != null && areaCode.length() > 0) {
                setCurrentPosition(areaCode);
            }
            // The province adapter must be in place before updateCityList and updateAreaNames read
            // the province wheel's current item.
            provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(this, provinces));
            provinceWheel.setVisibleItems(7);
            cityWheel.setVisibleItems(7);
            districtWheel.setVisibleItems(7);
            // These two calls fill the city and district wheels for the province at the wheel's
            // current item. The block below then moves the wheels to the saved indices.
            updateCityList();
            updateAreaNames();
            // Applies currentProvinceIndex, currentCityIndex and currentDistrictIndex in order.
            // The city and district lists are rebuilt for the chosen province and city so each
            // wheel's data matches its position.
            provinceWheel.setCurrentItem(currentProvinceIndex);
            int pCurrent = provinceWheel.getCurrentItem();
            // If any step here throws, the rest of the block is skipped and the popup still opens
            // with whatever the wheels hold.
            try {
                chooseCity(provinceList.get(pCurrent).get("id").toString());
                if (cityList != null) {
                    cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, cities));
                    cityWheel.setCurrentItem(currentCityIndex);
                } else {
                    cityWheel.setViewAdapter(null);
                }
                pCurrent = cityWheel.getCurrentItem();
                if (cityList != null) {
                    chooseDistrict(cityList.get(pCurrent).get("id").toString());
                    if (districtList != null) {
                        districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, districts));
                        districtWheel.setCurrentItem(currentDistrictIndex);
                    } else {
                        districtWheel.setViewAdapter(null);
                    }
                } else {
                    districtList = null;
                    districtWheel.setViewAdapter(null);
                }
                updateAreaNames();
            } catch (Exception e) {
            }

            // The true argument makes the popup focusable. A non-null background is set because
            // PopupWindow on older platforms needs one to dismiss on an outside touch.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置好参数之后再show
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Shown at full width along the bottom of the window that holds user_layout.
            popupWindow.showAtLocation((View) findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);
            break;
        case R.id.ll_school:
            // School search needs an area code. That code may come from the loaded profile or from
            // a confirm in the area popup.
            if (StringUtils.isBlank(teacherRequest.getGgrphyCd())) {
                showToast("您需要先选择地区");
            } else {
                intent = new Intent(this, ChooseSchoolActivity.class);
                // aroundid prefers the code confirmed here, then adCode from
                // AreaSelectBaseActivity. With neither set, the extra is left out even though the
                // request has an area code.
                if (areaCode != null && areaCode.length() > 0) {
                    intent.putExtra("aroundid", areaCode);
                } else if (adCode != null && adCode.length() > 0) {
                    intent.putExtra("aroundid", adCode);
                }
                startActivityForResult(intent, REQUEST_SCHOOL);
            }
            break;
        case R.id.ll_subject:
            if (subjectPopup != null) {
                subjectPopup.dismiss();
            }

            // The popup and its views are built afresh on each opening, and the previous ones are
            // dropped.
            layout = getLayoutInflater().inflate(R.layout.pop_subject, null);

            subjectLayout = (RelativeLayout) layout.findViewById(R.id.rl_add_sub);
            subjectEdit = (EditText) layout.findViewById(R.id.et_sub);
            // The keyboard's Done action and the add button apply the same rule: a non-blank name
            // becomes the subject under selectedStage. If no stage is known yet, selectedStage is
            // the placeholder, so the name Math shows as -Math and class 0 is sent.
            subjectEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String name = v.getText().toString();
                        if (StringUtils.isBlank(name)) {
                            showToast(getResources().getString(R.string.please_input_subject));
                        } else {
                            subjectName = name;
                            subjectView.setText(selectedStage.name + "-" + subjectName);
                            teacherRequest.setTchrClass(selectedStage.code);
                            teacherRequest.setTchrSbjct(subjectName);
                            subjectPopup.dismiss();
                        }
                    }
                    // false lets the editor also run its default Done handling.
                    return false;
                }
            });

            addSubjectButton = (ImageView) layout.findViewById(R.id.iv_add_sub);
            addSubjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = subjectEdit.getText().toString();
                    if (StringUtils.isBlank(name)) {
                        showToast(getResources().getString(R.string.please_input_subject));
                    } else {
                        subjectName = name;
                        subjectView.setText(selectedStage.name + "-" + subjectName);
                        teacherRequest.setTchrClass(selectedStage.code);
                        teacherRequest.setTchrSbjct(subjectName);
                        subjectPopup.dismiss();
                    }
                }
            });

            ListView stageListView = (ListView) layout.findViewById(R.id.lv_subject);
            // A fresh StageAdapter is made on each opening. subjects keeps the last fetched list,
            // so the grid starts with the previous stage's subjects until a stage is tapped.
            stageListView.setAdapter(new StageAdapter());

            GridView subjectGridView = (GridView) layout.findViewById(R.id.gv_subject_sub);
            subjectAdapter = new SubjectAdapter();
            subjectGridView.setAdapter(subjectAdapter);

            subjectPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置好参数之后再show
            subjectPopup.setTouchable(true);
            subjectPopup.setBackgroundDrawable(new BitmapDrawable());
            subjectPopup.showAtLocation((View) findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);
            break;
        case R.id.btn_save:
            // Collects the missing required labels, comma-joined. An empty nickname and school
            // give 昵称,学校 in one toast. For area and school the literal 未知 counts as empty.
            // Birthday, teacher number, signature and avatar are not checked.
            String msg = "";
            if (StringUtil.toStringOrEmpty(nickNameView.getText()).equals("")) {
                msg += "昵称";
            }

            if (StringUtil.toStringOrEmpty(addressView.getText()).equals("") || StringUtil.toStringOrEmpty(addressView.getText()).equals("未知")) {
                if (msg.length() > 0) {
                    msg += ",";
                }
                msg += "地区";
            }

            if (StringUtil.toStringOrEmpty(schoolView.getText()).equals("") || StringUtil.toStringOrEmpty(schoolView.getText()).equals("未知")) {
                if (msg.length() > 0) {
                    msg += ",";
                }
                msg += "学校";
            }

            if (StringUtil.toStringOrEmpty(subjectView.getText()).equals("")) {
                if (msg.length() > 0) {
                    msg += ",";
                }
                msg += "科目";
            }

            if (msg.length() > 0) {
                showToast("您的" + msg + "未填写,请填写之后再提交");
            } else {
                // Gender is read from the radios again at save time. When neither is checked, as
                // when the profile had no gender, FEMALE is sent.
                Gender gender = maleRadio.isChecked() ? Gender.MALE : Gender.FEMALE;
                teacherRequest.setGndr(gender);

                // On success a toast shows and loadProfile(true) refreshes the stored teacher and
                // closes the screen. Errors are left to ResponseCallback's own onError.
                ResponseCallback<QueryUserRequest, Object> callback = new ResponseCallback<QueryUserRequest, Object>("edit", this) {
                    @Override
                    public void onResponse(Object data, int httpStatus) {
                        Toast.makeText(ProfileActivity.this, ProfileActivity.this.getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        // 返回刷新数据
                        loadProfile(true);
                    }

                    @Override
                    public void onError(Call call, Exception ex, int httpStatus) {
                        super.onError(call, ex, httpStatus);
                    }
                };

                // The session is attached just before sending, so the request carries the current
                // one.
                teacherRequest.setSession(UserSessionManager.getInstance().getSession());
                String url = "https://server.example/talrorel_api_tchr";
                // The result arrives through the registered callback. A BusException thrown by the
                // call itself shows the network_disconnect toast.
                ITeacher iTeacherService = new TalrorelServiceBuilder<>(ITeacher.class).handler(OkHttpHandler.getInstance()).baseUrl(url)
                        .async(true).registerCallback(callback).build();
                try {
                    iTeacherService.edit(teacherRequest);
                } catch (BusException e1) {
                    Toast.makeText(this, getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps the request's gender in step with the radios, including checks made by
        // loadProfile. Save sets it again from maleRadio.
        switch (checkedId) {
        case R.id.rbtn_male:
            teacherRequest.setGndr(Gender.MALE);
            break;
        case R.id.rbtn_female:
            teacherRequest.setGndr(Gender.FEMALE);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are handled, so a cancelled editor leaves the request and views
        // unchanged. Each text-edit case puts the results extra into both the request and its
        // view.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 100:
            // 选择照片
            if (null != intent) {
                // The picker returns a path in intent_picture_path. Nothing happens unless that
                // file exists.
                final String fileName = intent.getStringExtra("intent_picture_path");
                final File file = new File(fileName);
                if (file.exists()) {
                    // The local file is shown at once with the circular options, before the upload
                    // decides which URL is stored.
                    ImageLoader.getInstance().displayImage("file:///" + fileName, avatarView, avatarOptions);

                    // The token request runs off the main thread in doInBackground. onPostExecute
                    // runs on the main thread and may start the upload, whose completion handler
                    // sets the avatar.
                    loadTask = new AsyncTask<String, Object, Map<String, Object>>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Map<String, Object> doInBackground(String... params) {
                            return fetchUploadToken();
                        }

                        @Override
                        protected void onPostExecute(Map<String, Object> json) {
                            super.onPostExecute(json);
                            // Concatenating with an empty string turns a missing value into the
                            // text null. A map without errorCode therefore takes the error branch
                            // and shows errorStr, or null if that is missing too.
                            String errorCode = json.get("errorCode") + "";
                            if ("0".equals(errorCode)) {
                                @SuppressWarnings("unchecked")
                                final Map<String, Object> token = (Map<String, Object>) json.get("results");
                                // Boolean.parseBoolean is true only for the text true in any
                                // letter case. A missing flag becomes the text null and so leads
                                // to an upload.
                                String isFileExistInQiniu = token.get("isFileExistInQiniu") + "";
                                // 如果不存在,则上传
                                if (!Boolean.parseBoolean(isFileExistInQiniu)) {
                                    // The chunk size works out to 262144 bytes and the threshold
                                    // to 524288 bytes.
                                    Configuration c = new Configuration.Builder().chunkSize(256 * 1024)
                                            // 分块上传时，每片的大小
                                            .putThreshhold(512 * 1024) // 启用分片上传阀值
                                            .connectTimeout(10) // 链接超时
                                            .responseTimeout(60) // 服务器响应超时
                                            .recorder(null) // 分片上传时，已上传片记录器
                                            .recorder(null, null).build();

                                    UploadManager uploadManager = new UploadManager(c);
                                    // SaveKey and uploadToken come from the token results. Only a
                                    // successful upload sets avatarUrl and the request's avatar,
                                    // so after a failed one the request keeps the avatar from
                                    // loadProfile while the view shows the new picture.
                                    uploadManager.put(file.getPath(), token.get("SaveKey") + "", token.get("uploadToken") + "",
                                            new UpCompletionHandler() {
                                                @Override
                                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                                    if (info != null && info.isOK()) {
                                                        avatarUrl = (String) token.get("urlPreview");
                                                        teacherRequest.setAvatar(avatarUrl);
                                                    }
                                                }
                                            }, null);
                                } else {
                                    // The preview URL from the token response becomes the avatar
                                    // for the next save once the file is stored.
                                    avatarUrl = (String) token.get("urlPreview");
                                    teacherRequest.setAvatar(avatarUrl);
                                }
                            } else {
                                showToast(json.get("errorStr") + "");
                            }
                        }

                        /**
                         * 获取七牛上传凭证
                         */
                        private Map<String, Object> fetchUploadToken() {
                            // The token request sends the file's MD5, its byte length and the
                            // fixed type jpg. The reply carries the isFileExistInQiniu flag that
                            // onPostExecute reads.
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("md5", Md5Util.getFileMd5(file));
                            params.put("filesize", file.length());
                            params.put("filetype", "jpg");
                            Map<String, Object> map;
                            try {
                                String url = ApiConfig.API_BASE_URL + "qiniu/getUploadTokenForQiniu";
                                // An ApiException is turned into an error map by ErrorResults, so
                                // the failure reaches onPostExecute as a map rather than an
                                // exception.
                                map = JsonParser.requestByMode(url, 0, params);
                            } catch (ApiException e) {
                                map = ErrorResults.buildErrorMap(e.getMessage());
                            }
                            return map;
                        }
                    };

                    loadTask.execute("");
                }
            }
            break;
        case REQUEST_NICK_NAME:
            teacherRequest.setNicknm(intent.getStringExtra("results"));
            nickNameView.setText(intent.getStringExtra("results"));
            break;
        case REQUEST_TEACHER_NO:
            teacherRequest.setTchrNo(intent.getStringExtra("results"));
            teacherNoView.setText(intent.getStringExtra("results"));
            break;
        case REQUEST_SIGNATURE:
            teacherRequest.setIndvdlSgntr(intent.getStringExtra("results"));
            signatureView.setText(intent.getStringExtra("results"));
            break;
        case REQUEST_SCHOOL:
            // schoolId replaces the request's id only when it is non-zero. A result without an id
            // keeps the previous id, while the name is always replaced.
            if (intent.getIntExtra("schoolId", 0) != 0) {
                teacherRequest.setSchoolId(intent.getIntExtra("schoolId", 0));
            }
            teacherRequest.setSchoolNm(intent.getStringExtra("schoolName"));
            schoolView.setText(intent.getStringExtra("schoolName"));
            break;
        case REQUEST_FINISH:
            finish();
            break;
        default:
            break;
        }
    }

    private void loadProfile(final boolean finishOnSucc) {
        // Queries the signed-in teacher. A non-null Teacher is stored first with
        // setTeacherUserInfo. With finishOnSucc the screen then closes; without it the views and
        // teacherRequest are filled from the stored teacher. A null response only shows the
        // request_data_exception toast.
        Session session = UserSessionManager.getInstance().getSession();
        ResponseCallback callback = new ResponseCallback("query", this) {
            @Override
            public void onResponse(Object response, int httpStatus) {
                Teacher data = (Teacher) response;
                if (data != null) {
                    UserSessionManager.getInstance().setTeacherUserInfo(data);
                    if (finishOnSucc) {
                        finish();
                    } else {
                        Teacher userInfo = UserSessionManager.getInstance().getTeacher();
                        if (userInfo != null) {
                            if (userInfo.getUserBasic() != null) {
                                // A null avatar is passed as an empty string, which the options
                                // show as the default avatar. The request keeps the raw value,
                                // which may be null.
                                ImageLoader.getInstance().displayImage(userInfo.getUserBasic().getAvatar() != null ? userInfo.getUserBasic().getAvatar() : "",
                                        avatarView, avatarOptions);
                                teacherRequest.setAvatar(userInfo.getUserBasic().getAvatar());

                                nickNameView.setText(userInfo.getUserBasic().getNicknm() != null ? userInfo.getUserBasic().getNicknm() : "");
                                teacherRequest.setNicknm(userInfo.getUserBasic().getNicknm());

                                signatureView.setText(userInfo.getUserBasic().getIndvdlSgntr() != null ? userInfo.getUserBasic().getIndvdlSgntr() : "");
                                teacherRequest.setIndvdlSgntr(userInfo.getUserBasic().getIndvdlSgntr());

                                // Values above 0 check male, and 0 or below check female. A null
                                // gender checks neither radio and leaves the request's gender
                                // unset.
                                if (userInfo.getUserBasic().getGndr() != null) {
                                    if (userInfo.getUserBasic().getGndr().intValue() > 0) {
                                        maleRadio.setChecked(true);
                                        teacherRequest.setGndr(Gender.MALE);
                                    } else {
                                        femaleRadio.setChecked(true);
                                        teacherRequest.setGndr(Gender.FEMALE);
                                    }
                                }

                                // The birthday shows as yyyy-MM-dd and the request gets its epoch
                                // milliseconds, the same form the date dialog stores.
                                birthdayView.setText(userInfo.getUserBasic().getBirthday() != null ? CommonUtils.formatDate("yyyy-MM-dd", userInfo
                                        .getUserBasic().getBirthday().getTime()) : "");
                                if (userInfo.getUserBasic().getBirthday() != null) {
                                    teacherRequest.setBirthday(userInfo.getUserBasic().getBirthday().getTime());
                                }
                            }

                            // Only the view gets the teacher number. The request's number changes
                            // only through the teacher number editor.
                            teacherNoView.setText(userInfo.getTchrNo() != null ? userInfo.getTchrNo() : "");

                            addressView.setText(userInfo.getGgrphyNm() != null ? userInfo.getGgrphyNm() : "");

                            // Only teacherRequest gets the area code. areaCode stays empty, so the
                            // area popup opens without restoring a position.
                            teacherRequest.setGgrphyCd(userInfo.getGgrphyCd());

                            schoolView.setText(userInfo.getSchoolNm() != null ? userInfo.getSchoolNm() : "");
                            teacherRequest.setSchoolNm(userInfo.getSchoolNm());
                            teacherRequest.setSchoolId(userInfo.getSchoolId());

                            // Stage and subject load only when both exist. The label uses
                            // CommonUtils.getStageName, and selectedStage moves to the entry with
                            // the same code. A code not in stages keeps the previous
                            // selectedStage, while the request still carries the loaded class.
                            if (userInfo.getTchrClass() != null && userInfo.getTchrSbjct() != null) {
                                subjectView.setText(CommonUtils.getStageName(userInfo.getTchrClass().intValue()) + "-"
                                        + userInfo.getTchrSbjct());
                                for (StageItem item : stages) {
                                    if (item.code == userInfo.getTchrClass().intValue()) {
                                        selectedStage = item;
                                        break;
                                    }
                                }
                                subjectName = userInfo.getTchrSbjct();
                                teacherRequest.setTchrClass(userInfo.getTchrClass());
                                teacherRequest.setTchrSbjct(userInfo.getTchrSbjct());
                            } else {
                                subjectView.setText("");
                            }
                        }
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, ProfileActivity.this.getResources().getString(R.string.request_data_exception), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception ex, int httpStatus) {
                super.onError(call, ex, httpStatus);
            }
        };
        // An empty user id with TalrorelRole.SELF queries the signed-in user identified by the
        // session.
        AccountManager.getInstance().queryUser(session, "", TalrorelRole.SELF, callback, null);
    }

    @Override
    public final void onChanged(WheelView wheel) {
        // Cascades wheel changes downward. A new province rebuilds the cities and, through
        // updateCityList, the districts. A new city rebuilds the districts, and a new district
        // only refreshes the names and code.
        if (wheel == provinceWheel) {
            updateCityList();
        } else if (wheel == cityWheel) {
            updateDistrictList();
        } else if (wheel == districtWheel) {
            updateAreaNames();
        }
    }

    /**
     * 更新当前选中的地区名称和编码
     */
    private void updateAreaNames() {
        // Reads all three wheels and sets the names and code used by the confirm button.
        // currentCity is overwritten level by level, so it ends as the id of the deepest list
        // present. For a province with cities but no district list, it is the city's id and
        // currentProvince is null. provinceList must have an entry at the province wheel's index.
        int pCurrent = provinceWheel.getCurrentItem();
        int cCurrent = cityWheel.getCurrentItem();
        int dCurrent = districtWheel.getCurrentItem();

        selectedProvince = provinceList.get(pCurrent).get("areaName").toString();
        currentCity = provinceList.get(pCurrent).get("id").toString();
        if (cityList != null) {
            selectedCity = cityList.get(cCurrent).get("areaName").toString();

            currentCity = cityList.get(cCurrent).get("id").toString();
        } else {
            selectedCity = null;
        }
        if (districtList != null) {
            currentProvince = districtList.get(dCurrent).get("areaName").toString();
            currentCity = districtList.get(dCurrent).get("id").toString();
        } else {
            currentProvince = null;
        }
    }

    /**
     * 更新城市列表
     */
    private void updateCityList() {
        // chooseCity gets the province id, and the code reads cityList and cities after it
        // returns. The city wheel resets to its first entry and the districts follow it.
        int pCurrent = provinceWheel.getCurrentItem();
        try {
            chooseCity(provinceList.get(pCurrent).get("id").toString());
            if (cityList != null) {
                cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, cities));
                cityWheel.setCurrentItem(0);
                updateDistrictList();
            } else {
                cityWheel.setViewAdapter(null);
                updateDistrictList();
            }
            updateAreaNames();
        } catch (Exception e) {
        }
    }

    /**
     * 更新区县列表
     */
    private void updateDistrictList() {
        try {
            // With cities present, chooseDistrict runs for the selected city and the district
            // wheel resets to its first entry. With no cities, both the district list and the
            // district wheel are cleared, so updateAreaNames treats the district as absent.
            int pCurrent = cityWheel.getCurrentItem();
            if (cityList != null) {
                chooseDistrict(cityList.get(pCurrent).get("id").toString());
                if (districtList != null) {
                    districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, districts));
                    districtWheel.setCurrentItem(0);
                } else {
                    districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, districts));
                }
            } else {
                districtList = null;
                districtWheel.setViewAdapter(null);
            }
            updateAreaNames();
        } catch (Exception e) {
        }
    }

    /**
     * Caches the single label of widget_grade_item, shared by both adapters, so recycled rows skip
     * findViewById.
     */
    final class ViewHolder {
        public TextView label;
    }

    /**
     * Pairs a stage code, sent as tchrClass, with its display name.
     */
    final class StageItem {
        int code;

        String name;

        public StageItem(int code, String name) {
            super();
            this.code = code;
            this.name = name;
        }
    }

    /**
     * Lists the stages in the popup and highlights the one whose code equals selectedStage.code. A
     * tap loads that stage's subjects.
     */
    final class StageAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return stages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return stages.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.widget_grade_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_grade);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(stages.get(position).name);

            // The selected state drives the highlight. It is set both ways because rows are
            // recycled.
            if (selectedStage.code == stages.get(position).code) {
                holder.label.setSelected(true);
            } else {
                holder.label.setSelected(false);
            }
            // A new listener is set on every bind so that a recycled row captures its current
            // position.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    selectedStage = stages.get(position);
                    // Code 52 is the only stage that shows the free-text subject row.
                    if (selectedStage.code == 52) {
                        subjectLayout.setVisibility(View.VISIBLE);
                    } else {
                        subjectLayout.setVisibility(View.GONE);
                    }

                    // Redraws the list so the highlight moves to the tapped stage.
                    StageAdapter.this.notifyDataSetInvalidated();
                    // Subjects are fetched for each stage tap. The list is replaced only when
                    // resultCode is 0 and a result object is present; otherwise the list is left
                    // empty.
                    AccountManager.getInstance().listSubjectsByGrade(selectedStage.code, new JsonCallback() {
                        @Override
                        public void onResponse(Object data, int httpStatus) {
                            JSONObject response = (JSONObject) data;
                            subjects.clear();
                            subjectAdapter.notifyDataSetChanged();
                            if (response.optInt("resultCode") == 0) {
                                JSONObject result = response.optJSONObject("result");
                                if (result != null) {
                                    Gson gson = new Gson();

                                    JSONArray array = result.optJSONArray("sbjcts");

                                    // Gson builds a new list and the field is reassigned. This
                                    // works because SubjectAdapter reads the field on every call
                                    // instead of holding the old list.
                                    subjects = gson.fromJson(array.toString(), new TypeToken<List<String>>() {
                                    }.getType());

                                    subjectAdapter.notifyDataSetChanged();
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
     * Shows the subjects of the selected stage. A tap sets the subject under selectedStage, writes
     * both class and subject to the request and closes the popup.
     */
    final class SubjectAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.widget_grade_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_grade);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(subjects.get(position));
            // The listener is rebound on every bind so that recycled cells use their current
            // position.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    subjectName = subjects.get(position);
                    subjectView.setText(selectedStage.name + "-" + subjectName);
                    teacherRequest.setTchrClass(selectedStage.code);
                    teacherRequest.setTchrSbjct(subjectName);
                    subjectPopup.dismiss();
                }
            });
            return convertView;
        }
    }
}
