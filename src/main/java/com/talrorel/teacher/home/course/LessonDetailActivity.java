/*
 * Shows one class period's details. onCreate binds the views, reads the period id from the
 * launching intent and gives the lesson list an adapter over an empty ClsPerDetailData. Each
 * onResume requests the period detail from ClassApi behind a loading dialog. A successful reply is
 * parsed with Gson into classDetail, which fills the header, the refund badges and the sign-in
 * section, and then lessonList.refresh() makes the inner LessonListAdapter redraw its rows from
 * the new classDetail. The handler and the adapter share classDetail and the views through the
 * outer instance, and rows in the CHANGE_TIME state open ClassLessonChangeTimeActivity for that
 * lesson.
 */
package com.talrorel.teacher.home.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.ClassApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ListLinearLayout.DataProvider;
import com.talrorel.teacher.common.basewidget.ListLinearLayout.ListLinearLayout;
import com.talrorel.teacher.common.bean.ClassPerAll;
import com.talrorel.teacher.common.bean.ClsPerDetailData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LessonDetailActivity extends BaseActivity {

    /**
     * Period to load, read from the "perId" intent extra. It is 0 when the extra is absent and is
     * passed unchanged to getClsPerDetail.
     */
    private long periodId;

    ImageView avatarView;

    TextView headTeacherView;

    TextView teacherNumberView;

    TextView signatureView;

    TextView channelView;

    TextView gradeView;

    TextView courseTotalView;

    TextView courseStyleView;

    TextView crowdView;

    TextView refundView;

    TextView firstFreeView;

    LinearLayout signSection;

    TextView sectionInfoView;

    TextView dateView;

    TextView timeRangeView;

    ListLinearLayout lessonList;

    private LessonListAdapter lessonAdapter;

    /**
     * Holds the last parsed period detail. The adapter reads it on every getCount, getItem and
     * getView call, so neither it nor its lesson list may be null. onCreate seeds it with an empty
     * list for the time before the first reply.
     */
    ClsPerDetailData classDetail;

    /**
     * 课程头像
     */
    DisplayImageOptions imageOptions;

    /**
     * After the first handled reply, this holds one past the highest checked-in index, or 0 when
     * no lesson is checked in. For example, check-ins at indices 0 and 2 give 3.
     */
    int checkedIndex = -1;

    /**
     * Sequence number of the period being shown, copied from classDetail.getPerSeq() and used in
     * the "第N节" label.
     */
    int currentSeq = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);

        periodId = getIntent().getLongExtra("perId", 0);

        setTitle(R.string.lesson_detail);
        setupTitleBar();

        // Avatar images show a loading placeholder and use the failure image for empty or failed
        // URIs. They are cached in memory and on disk, drawn with corners rounded by the
        // round_corner dimension, and decoded as RGB_565, which takes two bytes per pixel instead
        // of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.round_corner)))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        avatarView = (ImageView) findViewById(R.id.civ_course_avatar);
        headTeacherView = (TextView) findViewById(R.id.headTeacher);
        teacherNumberView = (TextView) findViewById(R.id.teacherNumber);
        signatureView = (TextView) findViewById(R.id.signature);
        channelView = (TextView) findViewById(R.id.channel);
        gradeView = (TextView) findViewById(R.id.tv_addr_grade_sub);
        courseTotalView = (TextView) findViewById(R.id.courseTotal);
        courseStyleView = (TextView) findViewById(R.id.courseStyle);
        crowdView = (TextView) findViewById(R.id.textCrowd);

        lessonList = (ListLinearLayout) findViewById(R.id.lv_lessons);
        // Seed an empty detail so the adapter set up next reports zero rows, instead of failing on
        // a null list before the network reply arrives.
        classDetail = new ClsPerDetailData();
        ArrayList<ClassPerAll> classPerAllList = new ArrayList<>();
        classDetail.setClassPerAll(classPerAllList);

        lessonAdapter = new LessonListAdapter(this);
        // The list pulls its rows from lessonAdapter, and the reply handler calls refresh() to
        // redraw it.
        lessonList.setProvider(lessonAdapter);

        refundView = (TextView) findViewById(R.id.textRefund);
        firstFreeView = (TextView) findViewById(R.id.textFirstFree);

        signSection = (LinearLayout) findViewById(R.id.signSectionLayout);
        sectionInfoView = (TextView) findViewById(R.id.classSectionInfo);
        dateView = (TextView) findViewById(R.id.dataInfoText);
        timeRangeView = (TextView) findViewById(R.id.dataInfoTimeText);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request runs on every resume, so returning from ClassLessonChangeTimeActivity
        // reloads the period. The dialog is closed in onAfter rather than in onResponse, so it
        // also closes for replies that skip the success path.
        showLoadingDialog();

        ClassApi classApi = new ClassApi();
        classApi.getClsPerDetail(periodId, new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse != null) {
                    // Only resultCode 0 counts as success, and optInt also reads a missing code as
                    // 0. Any other code shows resultMsg.
                    if (jsonResponse.optInt("resultCode") == 0) {
                        JSONObject result = jsonResponse.optJSONObject("result");
                        if (result != null) {
                            JSONObject data = result.optJSONObject("clsPerDetail");
                            if (data != null) {
                                Gson gson = new Gson();
                                // Replaces classDetail outright, so the adapter sees the new
                                // lesson list through this field. The rows themselves are redrawn
                                // later by refresh().
                                classDetail = gson.fromJson(data.toString(), ClsPerDetailData.class);
                                currentSeq = classDetail.getPerSeq();
                                ImageLoader.getInstance().displayImage(classDetail.getCoursePictr(),
                                        avatarView, imageOptions);
                                headTeacherView.setText(classDetail.getNickname());
                                teacherNumberView.setText(classDetail.getTeacherNo());
                                signatureView.setText(classDetail.getFeeling());
                                // A blank name (null, empty or whitespace) hides the channel with
                                // INVISIBLE, which keeps its layout space so neighbouring views do
                                // not shift.
                                if (!StringUtils.isBlank(classDetail.getInstNm())) {
                                    channelView.setText(classDetail.getInstNm());
                                    channelView.setVisibility(View.VISIBLE);
                                } else {
                                    channelView.setVisibility(View.INVISIBLE);
                                }
                                gradeView.setText(classDetail.getCourseNm());
                                // Shown as enrolled over limit; for example, 12 and 30 give
                                // "12/30".
                                courseTotalView.setText(classDetail.getStdntNmbr() + "/" + classDetail.getStdntNmbrLmttn());
                                courseStyleView.setText(CommonUtils.getModeName(classDetail.getMode()));
                                crowdView.setText(classDetail.getSuitblStdnt());

                                // Values outside 1 to 3, such as 0, fall to the last branch and
                                // hide both badges.
                                if (classDetail.getRfndType() == 3) { // 支持退款，首次免费
                                    refundView.setVisibility(View.VISIBLE);
                                    firstFreeView.setVisibility(View.VISIBLE);
                                } else if (classDetail.getRfndType() == 2) { // 不支持退款，首次免费
                                    refundView.setVisibility(View.GONE);
                                    firstFreeView.setVisibility(View.VISIBLE);
                                } else if (classDetail.getRfndType() == 1) { // 支持退款，首次收费
                                    refundView.setVisibility(View.VISIBLE);
                                    firstFreeView.setVisibility(View.GONE);
                                } else { // 不支持退款，首次收费
                                    refundView.setVisibility(View.GONE);
                                    firstFreeView.setVisibility(View.GONE);
                                }

                                // Scans every lesson and keeps the largest index whose isCheckin
                                // is 1. The null check comes first because comparing the Integer
                                // with 1 unboxes it and would throw on null.
                                for (int i = 0; i < classDetail.getClassPerAll().size(); i++) {
                                    if (classDetail.getClassPerAll().get(i).isCheckin() != null
                                            && classDetail.getClassPerAll().get(i).isCheckin() == 1) {
                                        // 已签到
                                        if (checkedIndex < i) {
                                            checkedIndex = i;
                                        }
                                    }
                                }
                                // With at least one check-in, the index moves one past it, so 2
                                // becomes 3. Both branches below then fill the same section label,
                                // date and time range from the period's own startTm and endTm.
                                if (checkedIndex >= 0) {
                                    checkedIndex++;
                                    String strSection = "第" + currentSeq + "节";
                                    sectionInfoView.setText(strSection);
                                    int totalSection = classDetail.getClassPerAll().size();
                                    if (currentSeq >= totalSection) {
                                        String strDate = CommonUtils.formatDate("yyyy-MM-dd", Long.valueOf(classDetail.getStartTm()));
                                        dateView.setText(strDate);
                                        // Start and end times are formatted separately as HH:mm
                                        // and joined with " 至 ", for example "09:00 至 10:30".
                                        String strTimeRange = CommonUtils.formatDate("HH:mm", Long.valueOf(classDetail.getStartTm())) + " 至 "
                                                + CommonUtils.formatDate("HH:mm", Long.valueOf(classDetail.getEndTm()));
                                        timeRangeView.setText(strTimeRange);
                                        signSection.setVisibility(View.VISIBLE);
                                    } else {
                                        String strDate = CommonUtils.formatDate("yyyy-MM-dd", Long.valueOf(classDetail.getStartTm()));
                                        dateView.setText(strDate);
                                        String strTimeRange = CommonUtils.formatDate("HH:mm", Long.valueOf(classDetail.getStartTm())) + " 至 "
                                                + CommonUtils.formatDate("HH:mm", Long.valueOf(classDetail.getEndTm()));
                                        timeRangeView.setText(strTimeRange);
                                        signSection.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // With no check-in, the index is set to 0 and the section,
                                    // date and time range are still shown, so signSection is
                                    // visible after every reply that reaches this point.
                                    checkedIndex = 0;
                                    String strSection = "第" + currentSeq + "节";
                                    sectionInfoView.setText(strSection);
                                    String strDate = CommonUtils.formatDate("yyyy-MM-dd", Long.valueOf(classDetail.getStartTm()));
                                    dateView.setText(strDate);
                                    String strTimeRange = CommonUtils.formatDate("HH:mm", Long.valueOf(classDetail.getStartTm())) + " 至 "
                                            + CommonUtils.formatDate("HH:mm", Long.valueOf(classDetail.getEndTm()));
                                    timeRangeView.setText(strTimeRange);
                                    signSection.setVisibility(View.VISIBLE);
                                }

                                // Redraws lessonList from the replaced classDetail; without this,
                                // the rows would stay as they were built from the earlier data.
                                lessonList.refresh();
                            }
                        }
                    } else {
                        // Non-zero codes show the server's resultMsg, and the views keep whatever
                        // they showed before.
                        showMessage(jsonResponse.optString("resultMsg"));
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Closes the dialog opened in onResume.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches the four text views of one row so that reused rows skip findViewById.
     */
    final class LessonItemHolder {
        public TextView seqView;

        public TextView dateView;

        public TextView timeView;

        public TextView statusView;
    }

    /**
     * Adapter for lessonList. Every call reads the outer classDetail at that moment rather than a
     * copy, so replacing classDetail and calling refresh() is enough to show new rows.
     */
    final class LessonListAdapter extends DataProvider {

        private LayoutInflater inflater;

        public LessonListAdapter(final Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return classDetail.getClassPerAll().size();
        }

        @Override
        public Object getItem(final int position) {
            return classDetail.getClassPerAll().get(position);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            LessonItemHolder holder;
            // A new row inflates widget_lesson_item and stores its holder as the view tag, and a
            // reused row gets the holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.widget_lesson_item, null);
                holder = new LessonItemHolder();
                holder.seqView = (TextView) convertView.findViewById(R.id.tv_per_seq);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_per_date);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_per_time);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_per_status);

                convertView.setTag(holder);
            } else {
                holder = (LessonItemHolder) convertView.getTag();
            }

            final ClassPerAll classPerAll = classDetail.getClassPerAll().get(position);

            // The row whose perSeq matches the displayed period is drawn in main_color, and every
            // other row uses the plain colours. Both branches set all three views because rows are
            // reused.
            if (classPerAll.getPerSeq() == classDetail.getPerSeq()) {
                holder.seqView.setTextColor(getResources().getColor(R.color.main_color));
                holder.dateView.setTextColor(getResources().getColor(R.color.main_color));
                holder.timeView.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                holder.seqView.setTextColor(getResources().getColor(R.color.black_trans));
                holder.dateView.setTextColor(getResources().getColor(R.color.edit_text));
                holder.timeView.setTextColor(getResources().getColor(R.color.edit_text));
            }
            String strSeq = "第" + classPerAll.getPerSeq() + "节课";
            // Both times come from the lesson's model and keep their padding spaces, for example "
            // 09:00  至  10:30".
            String strTime = "  " + CommonUtils.formatDate("HH:mm", Long.valueOf(classPerAll.getModel().getStartTm())) +
                    "  至  " +
                    CommonUtils.formatDate("HH:mm", Long.valueOf(classPerAll.getModel().getEndTm()));

            holder.seqView.setText(strSeq);
            holder.dateView.setText(CommonUtils.formatDate("yyyy-MM-dd", Long.valueOf(classPerAll.getModel().getStartTm())));
            holder.timeView.setText(strTime);

            String status = classPerAll.getPeriodStatus();
            // Status strings are matched without regard to case, so "ended" and "ENDED" both show
            // the finished badge.
            if (status.equalsIgnoreCase("ENDED")) {
                holder.statusView.setBackgroundResource(R.drawable.status_background);
                holder.statusView.setText(R.string.is_finished);
            } else if (status.equalsIgnoreCase("IN_PROGRESS")) {
                holder.statusView.setBackgroundResource(R.drawable.status_background_cyan);
                holder.statusView.setText(R.string.class_status_progress);
            } else if (status.equalsIgnoreCase("CHANGE_TIME")) {
                holder.statusView.setBackgroundResource(R.drawable.status_background_orange);
                holder.statusView.setText(R.string.change_time);
                // Only CHANGE_TIME rows get a click listener. classPerAll is final so the listener
                // can pass this row's lesson, with the teacher nickname and course name, to
                // ClassLessonChangeTimeActivity.
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent();
                        // The lesson is sent as an intent extra, so ClassPerAll is written out as
                        // a Serializable or Parcelable.
                        intent.putExtra("period", classPerAll);
                        intent.putExtra("tchrname", classDetail.getNickname());
                        intent.putExtra("coursename", classDetail.getCourseNm());
                        intent.setClass(v.getContext(), ClassLessonChangeTimeActivity.class);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }
}
