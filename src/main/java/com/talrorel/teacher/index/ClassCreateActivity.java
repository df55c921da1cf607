/*
 * Collects the fields of a new class on one screen, gathers them into a parameter map keyed by
 * server field names, and hands that map to a preview screen. Most fields are filled by launching
 * another activity for a result, then copying the returned text into both a TextView and the map
 * in onActivityResult. The area comes from a province/city wheel popup backed by lists inherited
 * from the base activity, and the dates come from date dialogs checked against today and against
 * each other. The head picture goes from camera or album to crop, is written to a file on external
 * storage, gets a Qiniu upload token in the background, and is uploaded; only a successful upload
 * puts the "logophoto" key. The register button checks that each required key is present and that
 * the end date lies within the one-month limit, then opens the preview, and a RESULT_OK from the
 * preview finishes this screen with RESULT_OK.
 */
package com.talrorel.teacher.index;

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
import com.talrorel.teacher.common.CircularImage;
import com.talrorel.teacher.common.ClassUtils;
import com.talrorel.teacher.common.EncryptUtils;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.entity.ParameterEntity;
import com.talrorel.teacher.model.UserInfoResult;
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

/**
 * 创建班级
 */
@SuppressLint("NewApi")
public class ClassCreateActivity extends AreaSelectBaseActivity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Shows the cropped head bitmap; tapping it starts the camera-or-album choice.
     */
    private CircularImage headImageView;

    private TextView classNameTextView;
    private TextView classGradeTextView;
    private TextView classSubjectTextView;
    private TextView classAddressTextView;
    private TextView classStartTimeTextView;
    private TextView classEndTimeTextView;
    private TextView classFeescaleTextView;
    private TextView classNumsTextView;
    private TextView classRangeTextView;

    private Button classInfoRegisterBtn;

    /**
     * Preview URL returned with the upload token; uploadImage captures its value when the upload
     * starts and stores it as "logophoto" only if that upload succeeds.
     */
    private String headURL = "";
    private String areaID = "";
    /**
     * Grade id string from the grade chooser, also stored in the map as "studentclass".
     */
    private String gradeID = "";

    /**
     * Request codes for child screens start at 1000, so they stay apart from the codes 1, 2 and 3
     * used by the camera, album and crop steps in onActivityResult.
     */
    private final int REQUEST_NAME_ID = 1000;
    private final int REQUEST_GRADE_ID = 1001;
    private final int REQUEST_SUBJECT_ID = 1002;
    private final int REQUEST_FEE_ID = 1003;
    private final int REQUEST_NUM_ID = 1004;
    private final int REQUEST_RANGE_ID = 1005;
    private final int REQUEST_ID = 1006;

    /**
     * Today's date, taken in initializeView, with a zero-based month as Calendar gives it; it is
     * the lower bound for the start date and the initial selection of the start dialog.
     */
    private int yearStart;
    private int monthStart;
    private int dayStart;

    /**
     * Also today's date; it is only the initial selection of the end-date dialog and is never used
     * as a bound.
     */
    private int yearEnd;
    private int monthEnd;
    private int dayEnd;

    /**
     * The accepted start date, with a zero-based month; the end-date dialog and the register check
     * compare against it, and it stays 0 until a start date is accepted.
     */
    private int currentyearStart ;
    private int currentmonthStart;
    private int currentdayStart;

    /**
     * The accepted end date, same month convention, written only when the end-date dialog accepts
     * a date.
     */
    private int currentyearEnd ;
    private int currentmonthEnd;
    private int currentdayEnd;

    private PopupWindow areaSelectWindow;
    /**
     * Area id confirmed last in the popup; when non-empty, the popup reopens positioned on it
     * instead of on currentLocationId.
     */
    private String current = "";

    /**
     * Date parts formatted by updateDateDisplay into a zero-padded year-month-day string.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Each flag is reset when its dialog opens and set by the first onDateSet call, so a dialog's
     * date is handled at most once per opening.
     */
    private boolean startTimeShow = false;
    private boolean endTimeShow = false;

    /**
     * 0 selects the start-date field and 1 the end-date field when updateDateDisplay writes its
     * result.
     */
    private int type = 0;

    /**
     * The presence of a key is how the register check decides that a field is filled in, so a key
     * is put only once its value has been accepted.
     */
    private ParameterEntity entity = new ParameterEntity();

    /**
     * Token request task, reassigned each time a new picture is saved.
     */
    private AsyncTask<String, String, Map<String, Object>> task;

    /**
     * Widgets of the area popup, looked up again each time the popup is built.
     */
    private Button mBtnConfirm; //确认按钮
    private WheelView mViewProvince; //省
    private WheelView mViewCity; //市
    private WheelView mViewDistrict; //县

    /**
     * TCAgent receives onResume and onPause paired with this activity's own lifecycle calls.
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
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_class_create);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        setTitleText(getResources().getString(R.string.createclass));
        findViewById(R.id.activity_back).setOnClickListener(this);

        headImageView = (CircularImage) findViewById(R.id.class_head_image);

        classNameTextView = (TextView) findViewById(R.id.class_name_text);
        classGradeTextView = (TextView) findViewById(R.id.class_grade_text);
        classSubjectTextView = (TextView) findViewById(R.id.class_subject_text);
        classAddressTextView = (TextView) findViewById(R.id.class_address_text);
        classStartTimeTextView = (TextView) findViewById(R.id.class_starttime_text);
        classEndTimeTextView = (TextView) findViewById(R.id.class_endtime_text);
        classFeescaleTextView = (TextView) findViewById(R.id.class_feescale_text);
        classNumsTextView = (TextView) findViewById(R.id.class_nums_text);
        classRangeTextView = (TextView) findViewById(R.id.class_range_text);

        classInfoRegisterBtn = (Button) findViewById(R.id.class_register_btn);

        headImageView.setOnClickListener(this);
        classNameTextView.setOnClickListener(this);
        classGradeTextView.setOnClickListener(this);
        classSubjectTextView.setOnClickListener(this);
        classAddressTextView.setOnClickListener(this);
        classStartTimeTextView.setOnClickListener(this);
        classEndTimeTextView.setOnClickListener(this);
        classFeescaleTextView.setOnClickListener(this);
        classNumsTextView.setOnClickListener(this);
        classRangeTextView.setOnClickListener(this);
        classInfoRegisterBtn.setOnClickListener(this);

        chooseType = 1;
        chooseProvince();

        // The teacher id from the stored user info goes into the map at once, so it travels to the
        // preview with the other fields.
        UserInfoResult infoResult = UserInfoUtils.getUserInfo(this);

        entity.put("teacherid", infoResult.getId());

        // Today's date is read once here; a screen left open past midnight keeps comparing against
        // the earlier day.
        Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
        Date mydate=new Date(); //获取当前日期
        mycalendar.setTime(mydate);

        yearStart = mycalendar.get(Calendar.YEAR);
        monthStart = mycalendar.get(Calendar.MONTH);
        dayStart = mycalendar.get(Calendar.DAY_OF_MONTH);

        yearEnd = mycalendar.get(Calendar.YEAR);
        monthEnd = mycalendar.get(Calendar.MONTH);
        dayEnd = mycalendar.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    public void onClick(View v) {
        // Each tapped view does one of three things: it launches a child screen whose answer
        // arrives in onActivityResult under the matching request code, or it opens a dialog or
        // popup that writes its own result, or it validates the map and submits it.
        switch (v.getId()) {
            case R.id.class_head_image:{//上传图片
                takePicture();
                break;
            }
            case R.id.class_name_text:{//修改班级名称
                Intent intent = new Intent(this,InfoEditActiviy.class);
                intent.putExtra("hint","点击输入班级名称");
                intent.putExtra("title","编辑班级名称");
                // The name comes back under REQUEST_NAME_ID as the "results" extra.
                intent.putExtra("edittype",3);
                startActivityForResult(intent,REQUEST_NAME_ID);
                break;
            }
            case R.id.class_grade_text:{//修改班级年级
                Intent intent = new Intent(this,ChooseClassActivity.class);
                startActivityForResult(intent,REQUEST_GRADE_ID);
                break;
            }
            case R.id.class_subject_text:{//修改班级学科
                Intent intent = new Intent(this,InfoChooseActivity.class);

                ArrayList<String> list = new ArrayList<String>();
                // The subjects offered are the teacher's own, stored as one comma-separated
                // string; "a,b" becomes the list [a, b].
                String listA[] = UserInfoUtils.getUserInfo(this).getTeacherSubject().split(",");
                for (int i = 0; i < listA.length; i++) {
                    list.add(listA[i]);
                }

                intent.putStringArrayListExtra("list", list);
                intent.putExtra("title","选择学科");

                startActivityForResult(intent,REQUEST_SUBJECT_ID);
                break;
            }
            case R.id.class_address_text:{//修改班级地区
                // Any open popup is dismissed before a new one is built, so only one area popup
                // shows at a time.
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                View view =getLayoutInflater().inflate(R.layout.pop_area_select, null);
                //设置按钮监听
                Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
                confirmBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Text is the province name, then a space and the city name when one
                        // exists; with mCurrentCityName null only the province shows. The saved id
                        // is mCurrentAreaID, which updateAreas sets to the city id when a city
                        // list exists and to the province id otherwise.
                        String area = "";
                        if (mCurrentProviceName != null) {
                            area += mCurrentProviceName;
                        }
                        if (mCurrentCityName != null) {
                            area += " ";
                            area += mCurrentCityName;
                        }
                        classAddressTextView.setText(area);
                        entity.put("currentareaid", mCurrentAreaID);
                        current = mCurrentAreaID;
                        popupWindow.dismiss();
                    }
                });
                mViewProvince = (WheelView) view.findViewById(R.id.id_province);
                mViewCity = (WheelView) view.findViewById(R.id.id_city);
                mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
                // Only province and city are chosen here; onChanged reacts to the province and
                // city wheels and ignores the district wheel.
                mViewDistrict.setVisibility(android.view.View.GONE);
                //添加change事件
                mViewProvince.addChangingListener(this);
                //添加change事件
                mViewCity.addChangingListener(this);
                //添加change事件
                mViewDistrict.addChangingListener(this);
                // Reopens on the last confirmed area, and falls back to currentLocationId on the
                // first opening.
                if(current!=null&&current.length()>0){
                    setCurrentPosition(current);
                }else{
                    setCurrentPosition(currentLocationId);
                }
                // Binds the province data, then positions both wheels from currentProvinceIndex
                // and currentCityIndex through upCurrentArea.
                setUpData();
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.class_starttime_text:{//开始时间
                // Marks the start field as the target and clears the flag so the first onDateSet
                // of this opening is handled.
                type = 0;
                startTimeShow = false;
                DatePickerDialog dialog = new DatePickerDialog(ClassCreateActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
									/**
									* params：view : 设置日期的view monthOfYear：月份是从0开始的，
									* 所以设置时要在这基础上+1
									*/

                            @Override
                            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                                Log.e("", "sytart");
                                if(!startTimeShow){
                                    startTimeShow = true;
                                    Log.e("", "end");
                                    // Compares year, then zero-based month, then day, so any date
                                    // before today is rejected and today itself is accepted; on
                                    // rejection nothing is stored and the field keeps its old
                                    // value.
                                    if(year<yearStart){
                                        showToast("开始时间不能小于当前时间");
                                    }else if(year==yearStart&&monthOfYear<monthStart){
                                        showToast("开始时间不能小于当前时间");
                                    }else if(year==yearStart&&monthOfYear==monthStart&&dayOfMonth<dayStart){
                                        showToast("开始时间不能小于当前时间");
                                    }else{
                                        currentyearStart = year;
                                        currentmonthStart = monthOfYear;
                                        currentdayStart = dayOfMonth;
                                        updateDate();
                                    }
                                }
                            }
                        }, yearStart, monthStart, dayStart);
                dialog.show();
                break;
            }
            case R.id.class_endtime_text:{//结束时间
                // An end date needs a start date first, because the checks below compare against
                // the stored start values, which stay 0 until a start is accepted.
                if(!entity.containsKey("starttime")){
                    showToast("请先选择开始时间");
                }else{
                    type = 1;
                    endTimeShow = false;
                    DatePickerDialog dialog = new DatePickerDialog(ClassCreateActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
										/**
										* params：view : 设置日期的view monthOfYear：月份是从0开始的，
										* 所以设置时要在这基础上+1
										*/
                                @Override
                                public void onDateSet(DatePicker view, int myyear,int monthOfYear, int dayOfMonth) {
                                    if(!endTimeShow){
                                        endTimeShow = true;
                                        // Rejects an end date earlier than the stored start date,
                                        // compared year, then month, then day.
                                        if(myyear < currentyearStart){
                                            showToast("结束时间不能小于开始时间");
                                        }else if(myyear == currentyearStart && monthOfYear < currentmonthStart){
                                            showToast("结束时间不能小于开始时间");
                                        }else if(myyear == currentyearStart && monthOfYear == currentmonthStart && dayOfMonth < currentdayStart){
                                            showToast("结束时间不能小于开始时间");
                                        }
                                        else if(myyear == currentyearStart && monthOfYear == currentmonthStart && dayOfMonth == currentdayStart){
                                            // A start and end on the same day is rejected, so a
                                            // class lasts at least until the next day.
                                            showToast("班级时间最少一天");
                                        }else if(myyear*12+monthOfYear == currentyearStart*12+currentmonthStart+1 && dayOfMonth >= currentdayStart){
                                            showToast("班级时间不能超过一个月");
                                        }else if(myyear*12+monthOfYear > currentyearStart*12+currentmonthStart+1){
                                            showToast("班级时间不能超过一个月");
                                        }
                                        else{
                                            currentyearEnd = myyear;
                                            currentmonthEnd = monthOfYear;
                                            currentdayEnd = dayOfMonth;
                                            updateEndDate();
                                        }
                                    }

                                }
                            }, yearEnd, monthEnd, dayEnd);
                    dialog.show();
                }
                break;
            }
            case R.id.class_feescale_text:{//修改班级费用
                Intent intent = new Intent(this,PayRateActivity.class);
                startActivityForResult(intent,REQUEST_FEE_ID);

                break;
            }
            case R.id.class_range_text:{//修改班级适合人群
                Intent intent = new Intent(this,InfoEditActiviy.class);
                intent.putExtra("ori", classRangeTextView.getText());
                intent.putExtra("type","multi");
                intent.putExtra("title","填写适合人群");
                intent.putExtra("edittype",2);
                startActivityForResult(intent,REQUEST_RANGE_ID);
                break;
            }
            case R.id.class_register_btn:{//填写确认信息
                // Checks run in a fixed order and report only the first missing item; a picture
                // already shown but still uploading counts as missing, since "logophoto" appears
                // only when the upload completes.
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
                }

                else if (currentyearStart > currentyearEnd) {
                    showToast("结束时间不能小于开始时间");
                }
                else if(currentyearStart == currentyearEnd && currentmonthStart > currentmonthEnd) {
                    showToast("结束时间不能小于开始时间");
                }
                else if(currentyearStart == currentyearEnd && currentmonthStart == currentmonthEnd && currentdayStart > currentdayEnd){
                    showToast("结束时间不能小于开始时间");
                }
                else if(currentyearEnd*12+currentmonthEnd == currentyearStart*12+currentmonthStart+1 && currentdayEnd >= currentdayStart){
                    showToast("班级时间不能超过一个月");
                }
                else if (currentyearEnd*12+currentmonthEnd > currentyearStart*12+currentmonthStart+1){
                    showToast("班级时间不能超过一个月");
                }

                else if(!entity.containsKey("costgold")){
                    showToast("请选择收费标准");
                }else if(!entity.containsKey("studentsmax")){
                    showToast("请选择人数上线");
                }else if(!entity.containsKey("description")){
                    showToast("请选择适合人群");
                }else{
                    // The whole map goes to the preview, and a RESULT_OK answer under REQUEST_ID
                    // finishes this screen with RESULT_OK as well.
                    Intent intent = new Intent(this,PreviewClassActivity.class);
                    intent.putExtra("entity", entity);
                    startActivityForResult(intent,REQUEST_ID);
                }
                break;
            }
            case R.id.activity_back: {
                finish();
                break;
            }
        }
    }

    //更新开始时间显示
    private void updateDate() {
        // The display adds 1 to the zero-based month; "starttime" is year-month-day without
        // padding, so year Y, month index 2 and day 5 become "Y-3-5".
        classStartTimeTextView.setText(new StringBuilder()
                .append(currentyearStart).append("年").append(currentmonthStart + 1)
                .append("月").append(currentdayStart).append("日").toString());

        entity.put("starttime",new StringBuilder()
                .append(currentyearStart).append("-").append(currentmonthStart + 1)
                .append("-").append(currentdayStart).toString());
    }

    //更新结束时间显示
    private void updateEndDate() {
        classEndTimeTextView.setText(new StringBuilder()
                .append(currentyearEnd).append("年").append(currentmonthEnd + 1)
                .append("月").append(currentdayEnd).append("日").toString());

        // "endtime" uses the same unpadded year-month-day form, with the month shifted by 1 from
        // its zero-based value.
        entity.put("endtime",new StringBuilder()
                .append(currentyearEnd).append("-").append(currentmonthEnd + 1)
                .append("-").append(currentdayEnd).toString());
    }

    // 更新日期显示
    private void updateDateDisplay() {
        StringBuilder buffer = new StringBuilder();
        // Month and day are padded to two digits, so month index 2 and day 5 give "-03-05"; the
        // StringBuilder itself, not a String, is put into the map.
        buffer.append(mYear).append("-").append(	(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay);

        if (type == 0) {
            classStartTimeTextView.setText(buffer);
            entity.put("starttime",buffer);
        } else {
            classEndTimeTextView.setText(buffer);
            entity.put("endtime",buffer);
        }

    }

    // 拍照
    private void takePicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pictureupload));
        // Option 0 starts the camera with request code 1, and option 1 starts the album with
        // request code 2; both results lead to the crop step.
        builder.setItems(new String[] { getResources().getString(R.string.takePhoto), getResources().getString(R.string.album) }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        // 调用拍照功能
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 设置图片保存路径为：SD卡目录下的userhead.jpg
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/userhead.jpg")));
                        // The camera writes the full image to userhead.jpg at the root of external
                        // storage instead of returning it, and onActivityResult case 1 reads the
                        // same path.
                        startActivityForResult(intent, 1);
                        break;
                    }
                    case 1: {
                        // 调用相册
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 2);
                        break;
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 to 3 chain camera or album, then crop, then save and upload; the other codes
        // copy a child screen's "results" into a TextView and into the map.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/userhead.jpg");
                    startPhotoZoom(Uri.fromFile(temp));
                }

                break;
            }
            case 2: {
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(data.getData());
                }
                break;
            }
            case 3: {
                // The crop result carries the bitmap in its extras because return-data was
                // requested, so a null intent means there is nothing to save.
                if (resultCode == RESULT_OK && data != null) {
                    setPicToView(data);
                }
                break;
            }
            case REQUEST_NAME_ID:{
                if (resultCode == RESULT_OK) {
                    classNameTextView.setText(data.getStringExtra("results"));
                    entity.put("title",""+classNameTextView.getText());
                }
                break;
            }
            case REQUEST_GRADE_ID:{
                if (resultCode == RESULT_OK) {
                    // "resultsID" is a numeric string, parsed to an int for ClassUtils.getGrade's
                    // label and kept as a string for "studentclass"; a non-numeric value throws
                    // NumberFormatException here.
                    classGradeTextView.setText(ClassUtils.getGrade(Integer.parseInt(data.getStringExtra("resultsID"))));
                    gradeID = data.getStringExtra("resultsID");
                    entity.put("studentclass", gradeID);
                }
                break;
            }
            case REQUEST_SUBJECT_ID:{
                if (resultCode == RESULT_OK) {
                    classSubjectTextView.setText(data.getStringExtra("results"));
                    // The map stores the text read back from the TextView, and the "" + turns the
                    // CharSequence into a String.
                    entity.put("teachersubject",""+classSubjectTextView.getText());
                }
                break;
            }
            case REQUEST_FEE_ID:{
                if (resultCode == RESULT_OK) {
                    // Type 1 sets the maximum student count text to 200, and any other type sets
                    // it to 20; the fee text is then taken from "results", and both fee and count
                    // go into the map, so choosing a fee also fills "studentsmax".
                    if(data.getIntExtra("type", 0) == 1){
                        classNumsTextView.setText("200");
                        classFeescaleTextView.setText(data.getStringExtra("results"));
                    }else{
                        classNumsTextView.setText("20");
                        classFeescaleTextView.setText("0");
                    }

                    classFeescaleTextView.setText(data.getStringExtra("results"));
                    entity.put("costgold",""+classFeescaleTextView.getText());
                    entity.put("studentsmax",""+classNumsTextView.getText());
                }
                break;
            }
            case REQUEST_NUM_ID:{
                if (resultCode == RESULT_OK) {
                    classNumsTextView.setText(data.getStringExtra("results"));
                    entity.put("studentsmax",""+classNumsTextView.getText());
                }
                break;
            }
            case REQUEST_RANGE_ID:{
                if (resultCode == RESULT_OK) {
                    classRangeTextView.setText(data.getStringExtra("results"));
                    entity.put("description",""+classRangeTextView.getText());
                }
                break;
            }
            case REQUEST_ID:
                if (resultCode == RESULT_OK) {
                    // Passes the preview's success up to whoever started this screen.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop at 200 by 200 pixels, with the bitmap returned under "data"
        // and arriving as request code 3.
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
     * save the picture data
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // With no extras or no "data" bitmap nothing happens; otherwise the bitmap is shown,
        // written to disk and uploaded.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                return;
            }
            new BitmapDrawable(photo);
            headImageView.setImageBitmap(photo);
            headImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The cropped bitmap replaces the file the camera wrote, so the upload sends the 200
            // by 200 crop and not the full photo.
            File imageFile = new File(Environment.getExternalStorageDirectory(), "/userhead.jpg");
            if (imageFile.exists()) {
                imageFile.delete();
            }
            try {
                imageFile.createNewFile();
            } catch (Exception e) {
            }
            FileOutputStream fOutputStream = null;
            try {
                fOutputStream = new FileOutputStream(imageFile);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the stream cannot be opened, the method returns before the token request, so
                // no upload starts and "logophoto" stays absent.
                return;
            }

            try {
                fOutputStream.flush();
                fOutputStream.close();
            } catch (Exception e) {
            }

            // The token is requested only after the file is written and closed, because the
            // request hashes and measures that file.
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
            protected Map<String, Object> doInBackground(String... paramss) {

                // The MD5, size in bytes and type of the saved file are sent to obtain an upload
                // token for it.
                File temp = new File(Environment.getExternalStorageDirectory() + "/userhead.jpg");
                Map<String, Object> map = new HashMap<String, Object>();

                map.put("md5", EncryptUtils.getFileMD5(temp));// 注:文件MD5
                map.put("filesize", temp.length());// 注:文件大小
                map.put("filetype", "jpg");// 注:文件类型

                Map<String, Object> result;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "qiniu/getUploadTokenForQiniu", 0, map, null);
                } catch (JsonTransformException e) {
                    // A transform error is turned into a map by ErrorToastUtils, so onPostExecute
                    // always receives a map to read.
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);

                // The "" + concatenation turns a missing errorCode into "null", so only an
                // explicit 0 continues to the upload.
                String errorCode = result.get("errorCode") + "";
                if ("0".equals(errorCode)) {
                    Map<String, Object> map = (Map<String, Object>) result.get("results");

                    Log.e("", "" + map);

                    // "logophoto" is set from urlPreview by the upload's completion handler once
                    // the upload succeeds, so the register check depends on a finished upload.
                    headURL = (String) map.get("urlPreview");
                    // The token and the save key are stringified with "" + before the upload
                    // starts; a missing value becomes "null".
                    uploadImage("" + map.get("uploadToken"), "" + map.get("SaveKey"));

                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    private void uploadImage(String token, String key) {
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024) // 分片上传时，每片的大小
                .putThreshhold(512 * 1024) // 启用分片上传阀值
                .connectTimeout(10) // 链接超时（秒）
                .responseTimeout(60) // 服务器响应超时（秒）
                .recorder(null) // recorder分片上传时，已上传片记录器
                .recorder(null, null) // keyGen 分片上传时，生成standard key的方式
                .build();
        // A new UploadManager with this configuration is built for every upload.
        UploadManager uploadManager = new UploadManager(config);

        // Captures headURL now, so a later token response cannot change the URL recorded for this
        // upload.
        final String url = headURL;
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only a non-null OK response stores "logophoto"; a failed upload leaves the key
                // absent without a message, and the register check keeps asking for a picture.
                if (info != null && info.isOK()) {
                    entity.put("logophoto", url);
                }
            }
        };
        uploadManager.put(Environment.getExternalStorageDirectory() + "/userhead.jpg", key, token, upCompletionHandler, null);
    }

    // View表示的是发生改变的控件
    // oldValue旧的数据
    // newValue新的数据
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change refills the city wheel through updateCities, and a city change
        // recomputes names and id through updateAreas.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        }
    }


    // 初始化当前数据
    private void setUpData() {
        // Only the province wheel gets its adapter here; upCurrentArea binds the city wheel after
        // positioning the province.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        upCurrentArea();
    }

    // 更新状态
    private void updateAreas() {

        // Turns both wheel positions into names and an area id; the city id replaces the province
        // id whenever chooseCityList is non-empty, so the stored id is the most specific one
        // available.
        int pProvinceCurrent = mViewProvince.getCurrentItem();
        int pCityCurrent = mViewCity.getCurrentItem();

        mCurrentProviceName = chooseProvinceList.get(pProvinceCurrent).get("areaName").toString();
        mCurrentAreaID = chooseProvinceList.get(pProvinceCurrent).get("id").toString();
        if (chooseCityList != null && chooseCityList.size() > 0) {
            mCurrentCityName = chooseCityList.get(pCityCurrent).get("areaName").toString();
            mCurrentAreaID = chooseCityList.get(pCityCurrent).get("id").toString();
        } else {
            // With no cities, the city name is null and the confirm button shows only the
            // province.
            mCurrentCityName = null;
        }
    }

    // 更新地区状态
    private void upCurrentArea() {
        // Positions the province wheel first, so the province id read below matches what the user
        // sees; any exception inside stops the update and is ignored.
        mViewProvince.setCurrentItem(currentProvinceIndex);
        int pCurrent = mViewProvince.getCurrentItem();

        try {
            String privinceId = chooseProvinceList.get(pCurrent).get("id").toString();

            // For these seven ids the city list is cleared and the city wheel shows a single empty
            // entry.
            if (privinceId.equals("110000") || privinceId.equals("310000") || privinceId.equals("120000") || privinceId.equals("500000") || privinceId.equals("710000")
                    || privinceId.equals("810000") || privinceId.equals("820000")) {

                if (chooseCityList != null) {
                    chooseCityList.clear();
                    mCityDatas = new String[1];
                    mCityDatas[0] = "";
                }

                mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
            } else {

                // Otherwise the city wheel is bound to mCityDatas and set to currentCityIndex when
                // a city list exists, and left without an adapter when it does not.
                if (chooseCityList != null) {
                    mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
                    mViewCity.setCurrentItem(currentCityIndex);
                } else {
                    mViewCity.setViewAdapter(null);
                }
            }

            updateAreas();

        } catch (Exception e) {
        }
    }

    // 更新城市状态
    private void updateCities() {
        // For the listed ids the city list is cleared first, so mCityDatas becomes an array of
        // length 0. Any other province reloads its cities through chooseCity and resets the city
        // wheel to item 0 when the list is non-empty; an empty list leaves the previous adapter on
        // the wheel.
        int pCurrent = mViewProvince.getCurrentItem();

        try {
            String privinceId = chooseProvinceList.get(pCurrent).get("id").toString();
            if (privinceId.equals("110000") || privinceId.equals("310000") || privinceId.equals("120000") || privinceId.equals("500000") || privinceId.equals("710000")
                    || privinceId.equals("810000") || privinceId.equals("820000")) {

                if (chooseCityList != null) {

                    chooseCityList.clear();
                    mCityDatas = new String[chooseCityList.size()];
                }

                mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
            } else {
                chooseCity(privinceId);
                if (chooseCityList != null && chooseCityList.size() > 0) {
                    mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
                    mViewCity.setCurrentItem(0);
                }
            }
            updateAreas();
        } catch (Exception e) {
        }
    }

}
