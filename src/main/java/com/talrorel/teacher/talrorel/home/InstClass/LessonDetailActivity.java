/*
 * Shows one lesson with its class and course details and lets the user check in to it. The lesson
 * id comes from the launching Intent. Views are built in onCreate, but the fetch runs from
 * onStart, so the detail is requested again each time the screen becomes visible. A successful
 * reply replaces clsPerDetailData, and updateUI fills the views and enables the check-in button
 * only when the lesson is not yet checked in. checkIn takes the course and class ids from the
 * loaded detail and disables the button once the server accepts the check-in.
 */
package com.talrorel.teacher.talrorel.home.InstClass;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.ClsPerDetailData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.InstClassHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only click handled is the check-in button, which initView registers on this activity.
 */
public class LessonDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lesson id from the Intent, used by both the detail request and the check-in request.
     */
    private long perId;
    /**
     * Null until the first successful detail response; checkIn returns early while it is null, and
     * each later response replaces it.
     */
    private ClsPerDetailData clsPerDetailData;

    private TextView tvClassStyle;
    private TextView tvForCrowd;
    private TextView tvClassArea;
    private TextView tvClassSubject;
    private TextView tvClassGrade;
    private TextView tvLessonSummary;
    private TextView tvLessonDate;
    private TextView tvLessonStartTime;
    private TextView tvLessonEndTime;
    private TextView tvClassName;
    private ImageView ivClassCode;
    private TextView tvCurrCapacity;
    private TextView tvClassStartDate;
    private TextView tvClassEndDate;
    private CircleImageView civCourseAvatar;
    private Button btnCheckIn;

    private DisplayImageOptions options;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);

        // Read as a long extra; a missing extra gives 0, which is then sent as the lesson id.
        perId = getIntent().getLongExtra("perId", 0);
        setTitle(R.string.lesson_detail);
        setupTitleLeft();
        // Only the views are set up here; the request itself is made in onStart.
        initView();
    }

    private void initView() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        civCourseAvatar = (CircleImageView) findViewById(R.id.civ_course_avatar);
        tvClassStyle = (TextView) findViewById(R.id.tv_class_style);
        tvForCrowd = (TextView) findViewById(R.id.tv_for_crowd);
        tvClassArea = (TextView) findViewById(R.id.tv_area);
        tvClassSubject = (TextView) findViewById(R.id.tv_subject);
        tvClassGrade = (TextView) findViewById(R.id.tv_grade);
        tvLessonSummary = (TextView) findViewById(R.id.tv_lesson_summary);
        tvLessonDate = (TextView) findViewById(R.id.tv_lesson_date);
        tvLessonStartTime = (TextView) findViewById(R.id.tv_lesson_start_time);
        tvLessonEndTime = (TextView) findViewById(R.id.tv_lesson_end_time);
        ivClassCode = (ImageView) findViewById(R.id.iv_class_code);
        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        tvCurrCapacity = (TextView) findViewById(R.id.tv_curr_capacity);
        tvClassStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvClassEndDate = (TextView) findViewById(R.id.tv_end_date);
        // The button keeps its layout state until updateUI sets it from the server's check-in
        // value.
        btnCheckIn = (Button) findViewById(R.id.btn_check_in);
        btnCheckIn.setOnClickListener(this);
    }

    private void initData() {
        getLessonDetail();
    }

    /**
     * Dates use yyyy.MM.dd, lesson times use HH:mm, mode and grade go through Common, and capacity
     * reads enrolled/limit, e.g. "12/30".
     */
    private void updateUI() {
        ImageLoader.getInstance().displayImage(clsPerDetailData.getCoursePictr(), civCourseAvatar, options);
        tvClassStyle.setText(Common.getClassMode(clsPerDetailData.getMode()));
        tvForCrowd.setText(clsPerDetailData.getSuitblStdnt());
        tvClassGrade.setText(Common.getGrade(clsPerDetailData.getGrade()));
        tvClassArea.setText(clsPerDetailData.getArea());
        tvClassSubject.setText(clsPerDetailData.getSbjct());
        tvLessonSummary.setText(clsPerDetailData.getPerCmmt());
        tvLessonDate.setText(Common.long2DateString("yyyy.MM.dd", clsPerDetailData.getPerDate()));
        tvLessonStartTime.setText(Common.long2DateString("HH:mm", clsPerDetailData.getStartTm()));
        tvLessonEndTime.setText(Common.long2DateString("HH:mm", clsPerDetailData.getEndTm()));
        ImageLoader.getInstance().displayImage(clsPerDetailData.getQrCode(), ivClassCode, options);
        tvClassName.setText(clsPerDetailData.getClassNm());
        tvCurrCapacity.setText(clsPerDetailData.getStdntNmbr() + "/" + clsPerDetailData.getStdntNmbrLmttn());
        tvClassStartDate.setText(Common.long2DateString("yyyy.MM.dd", clsPerDetailData.getStartDt()));
        tvClassEndDate.setText(Common.long2DateString("yyyy.MM.dd", clsPerDetailData.getEndDt()));
        // Any value above 0 disables the button; 0 or a negative value enables it, so a refresh in
        // onStart can turn it back on.
        if (clsPerDetailData.getIsCheckin() > 0) {
            btnCheckIn.setEnabled(false);
        } else {
            btnCheckIn.setEnabled(true);
        }
    }

    /**
     * Requests the detail for perId. The offline and login guards return before the spinner is
     * shown.
     */
    private void getLessonDetail() {
        // Only the string "false", in any case, counts as offline.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
            return;
        }
        if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
            return;
        }

        setIsLoadingData(true);
        InstClassHttpClient client = new InstClassHttpClient();
        client.getLessonDetail(perId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only HTTP 200 is parsed, and optInt yields 0 when resultCode is missing, so such
                // a reply is treated as success.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (response != null) {
                        int re = response.optInt("resultCode");
                        if (re == 0) {
                            JSONObject resultObject = response.optJSONObject("result");
                            if (resultObject != null) {
                                // The detail sits at result.clsPerDetail. If either level is
                                // missing, the previous data and views are left unchanged.
                                JSONObject array = resultObject.optJSONObject("clsPerDetail");
                                if (array != null) {
                                    clsPerDetailData = gson.fromJson(array.toString(), ClsPerDetailData.class);
                                    updateUI();
                                }
                            }
                        } else {
                            showMessage(response.optString("resultMsg"));
                        }
                    }
                }
                // Reached on every onSuccess path, so the spinner is hidden even when nothing was
                // parsed.
                setIsLoadingData(false);
            }

            // Like the other two onFailure overloads, this hides the spinner and reports a lost
            // connection only for status 0, meaning no HTTP response was received. Other failure
            // codes show nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setIsLoadingData(false);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                setIsLoadingData(false);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setIsLoadingData(false);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

        });
    }

    /**
     * Fetching here rather than in onCreate refreshes the lesson, including its check-in state,
     * whenever the activity comes back to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only btn_check_in triggers an action; every other id falls through to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_in:
                checkIn();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a loaded detail, because the course and class ids come from clsPerDetailData rather
     * than from the Intent.
     */
    private void checkIn() {
        // Before the first detail response there are no course or class ids to send, so the tap is
        // ignored.
        if (clsPerDetailData == null) {
            return;
        }
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
            return;
        }
        if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
            return;
        }

        // The spinner is shown only after all three guards pass.
        setIsLoadingData(true);
        InstClassHttpClient client = new InstClassHttpClient();
        client.checkinLesson(clsPerDetailData.getCrsId(), clsPerDetailData.getClsId(), perId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (response != null) {
                        int re = response.optInt("resultCode");
                        // The button is disabled locally, but the data object is not updated. Its
                        // check-in value stays as loaded until the next fetch in onStart.
                        if (re == 0) {
                            btnCheckIn.setEnabled(false);
                            showMessage(R.string.check_in_success);
                        } else {
                            showMessage(response.optString("resultMsg"));
                        }
                    }
                }
                setIsLoadingData(false);
            }

            // These failure handlers match those of the detail request: hide the spinner and
            // report status 0 as a lost connection.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setIsLoadingData(false);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                setIsLoadingData(false);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setIsLoadingData(false);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

        });
    }

    /**
     * Called with true before each request and with false from every callback, switching the
     * progress bar between VISIBLE and GONE.
     */
    public void setIsLoadingData(boolean isloading) {
        if (isloading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }
}
