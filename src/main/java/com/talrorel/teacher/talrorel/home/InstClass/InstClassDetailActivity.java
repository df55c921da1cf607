/*
 * Fetches one class's detail from the server and shows it: course picture, mode, audience, grade,
 * area, subject, QR code, enrolment, date range and its lessons. onCreate reads the class id and
 * name from the Intent and builds the views around an empty detail object. getInstClassDetail then
 * requests the data, and a successful reply replaces instClsDetailData. updateUI fills the header
 * views and tells InstClassAdapter, which reads lessons straight from that field, to redraw. A
 * click on rl_right opens NetworkClassActivity for the same class.
 */
package com.talrorel.teacher.talrorel.home.InstClass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.ClsDetailData;
import com.talrorel.teacher.talrorel.common.bean.LessonInfo;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.InstClassHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.talrorel.teacher.talrorel.home.NetworkClass.NetworkClassActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InstClassDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate; used for the detail request and as the extra passed to
     * NetworkClassActivity.
     */
    private long clsId;
    private String clsNm;
    /**
     * Shared by updateUI and the adapter. initView seeds it with an empty lesson list, and each
     * successful response replaces the whole object.
     */
    private ClsDetailData instClsDetailData;

    private TextView tvClassName;
    private ImageView ivClassCode;
    private TextView tvCurrCapacity;
    private TextView tvClassStartDate;
    private TextView tvClassEndDate;
    private TextView tvCourseName;
    private TextView tvClassStyle;
    private TextView tvForCrowd;
    private TextView tvClassArea;
    private TextView tvClassSubject;
    private TextView tvClassGrade;
    private CircleImageView civCourseAvatar;
    private ListView lvLesson;

    private InstClassAdapter adapter;
    /**
     * Shared by the course picture and the QR code. It shows placeholders while loading and for
     * empty or failed URIs, caches in memory and on disk, and decodes to RGB_565 at two bytes per
     * pixel.
     */
    private DisplayImageOptions options;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inst_class_detail);

        // Read as an int extra and widened to long; a missing extra gives 0, which is then sent as
        // the class id.
        clsId = getIntent().getIntExtra("clsId", 0);
        clsNm = getIntent().getStringExtra("clsNm");
        setTitle(clsNm);
        setupTitleLeft();
        // initView must run first, because the response handler calls updateUI, which writes into
        // the views and the adapter created there.
        initView();
        initData();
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
        tvCourseName = (TextView) findViewById(R.id.tv_course_name);
        tvClassStyle = (TextView) findViewById(R.id.tv_class_style);
        tvForCrowd = (TextView) findViewById(R.id.tv_for_crowd);
        tvClassArea = (TextView) findViewById(R.id.tv_area);
        tvClassSubject = (TextView) findViewById(R.id.tv_subject);
        tvClassGrade = (TextView) findViewById(R.id.tv_grade);
        ivClassCode = (ImageView) findViewById(R.id.iv_class_code);
        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        tvCurrCapacity = (TextView) findViewById(R.id.tv_curr_capacity);
        tvClassStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvClassEndDate = (TextView) findViewById(R.id.tv_end_date);
        lvLesson = (ListView) findViewById(R.id.lv_lessons);

        // The adapter is attached right after this, so getCount needs a list to measure (size 0)
        // while the request is still in flight.
        instClsDetailData = new ClsDetailData();
        List<LessonInfo> list = new ArrayList<LessonInfo>();
        instClsDetailData.setPerTmList(list);
        adapter = new InstClassAdapter(this);
        lvLesson.setAdapter(adapter);
        // Gives the initial focus to top_view instead of any other focusable view in the layout.
        View view = findViewById(R.id.top_view);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private void initData() {
        getInstClassDetail();
    }

    /**
     * Mode and grade codes become text through Common, and dates use the yyyy.MM.dd pattern.
     */
    private void updateUI() {
        ImageLoader.getInstance().displayImage(instClsDetailData.getCoursePictr(), civCourseAvatar, options);
        tvCourseName.setText(instClsDetailData.getCourseNm());
        tvClassStyle.setText(Common.getClassMode(instClsDetailData.getMode()));
        tvForCrowd.setText(instClsDetailData.getSuitblStdnt());
        tvClassGrade.setText(Common.getGrade(instClsDetailData.getGrade()));
        tvClassArea.setText(instClsDetailData.getArea());
        tvClassSubject.setText(instClsDetailData.getSbjct());
        ImageLoader.getInstance().displayImage(instClsDetailData.getQrCode(), ivClassCode,options);
        tvClassName.setText(instClsDetailData.getClassNm());
        // Enrolled over limit, e.g. 12 students with a limit of 30 shows "12/30".
        tvCurrCapacity.setText(instClsDetailData.getStdntNmbr() + "/" + instClsDetailData.getStdntNmbrLmttn());
        tvClassStartDate.setText(Common.long2DateString("yyyy.MM.dd", instClsDetailData.getStartDt()));
        tvClassEndDate.setText(Common.long2DateString("yyyy.MM.dd", instClsDetailData.getEndDt()));

        // The adapter keeps no copy of the list, so this notification is enough to show the
        // lessons of the newly parsed object.
        adapter.notifyDataSetChanged();
    }

    /**
     * Both guards return before the spinner is shown, so a blocked call leaves no progress bar to
     * hide.
     */
    private void getInstClassDetail() {
        // The cached reachability flag is a string. Only "false", in any case, counts as offline;
        // any other value lets the request go ahead.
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
        client.getInstClassDetail(clsId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only HTTP 200 is parsed; any other success status just hides the spinner.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (response != null) {
                        // optInt yields 0 when resultCode is missing, so such a reply takes the
                        // success branch.
                        int re = response.optInt("resultCode");
                        if (re == 0) {
                            // The detail sits at result.clsDetail. If either level is missing, the
                            // old data and views stay as they were and no message is shown.
                            JSONObject resultObject = response.optJSONObject("result");
                            if (resultObject != null) {
                                JSONObject array = resultObject.optJSONObject("clsDetail");
                                if (array != null) {
                                    instClsDetailData = gson.fromJson(array.toString(), ClsDetailData.class);
                                    updateUI();
                                }
                            }
                        } else {
                            showMessage(response.optString("resultMsg"));
                        }
                    }
                }
                // Reached on every onSuccess path, including non-200 codes, error result codes and
                // missing payloads.
                setIsLoadingData(false);
            }

            // The three onFailure overloads cover error bodies read as a JSON array, as text and
            // as a JSON object. Each hides the spinner and treats status 0, meaning no HTTP
            // response was received, as a lost connection.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Maps the flag to VISIBLE while a request runs and to GONE afterwards.
     */
    public void setIsLoadingData(boolean isloading) {
        if (isloading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right:
                Intent intent = new Intent();
                intent.setClass(this, NetworkClassActivity.class);
                // clsId is a long here, so the receiver gets a long extra under "classId", along
                // with the class name.
                intent.putExtra("classId", clsId);
                intent.putExtra("className", clsNm);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Has no list of its own and reads instClsDetailData.getPerTmList() on every call, so it
     * follows whichever object the activity currently holds.
     */
    class InstClassAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public InstClassAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return instClsDetailData.getPerTmList().size();
        }

        @Override
        public LessonInfo getItem(int position) {
            return instClsDetailData.getPerTmList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_lesson_item, null);
                holder = new ViewHolder();
                holder.tvLessonSummary = (TextView) convertView.findViewById(R.id.tv_lesson_summary);
                holder.tvLessonDate = (TextView) convertView.findViewById(R.id.tv_lesson_date);
                holder.tvLessonStartTime = (TextView) convertView.findViewById(R.id.tv_lesson_start_time);
                holder.tvLessonEndTime = (TextView) convertView.findViewById(R.id.tv_lesson_end_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Lesson comment, then the date as yyyy.MM.dd, then start and end times as HH:mm, all
            // taken from the lesson at this position.
            holder.tvLessonSummary.setText(instClsDetailData.getPerTmList().get(position).getPerCmmt());
            holder.tvLessonDate.setText(Common.long2DateString("yyyy.MM.dd", instClsDetailData.getPerTmList().get(position).getPerDate()));
            holder.tvLessonStartTime.setText(Common.long2DateString("HH:mm", instClsDetailData.getPerTmList().get(position).getStartTm()));
            holder.tvLessonEndTime.setText(Common.long2DateString("HH:mm", instClsDetailData.getPerTmList().get(position).getEndTm()));
            return convertView;
        }
    }

    /**
     * Holds one lesson row's four TextViews so a recycled row can be refilled directly.
     */
    class ViewHolder {
        public TextView tvLessonSummary;
        public TextView tvLessonDate;
        public TextView tvLessonStartTime;
        public TextView tvLessonEndTime;
    }
}
