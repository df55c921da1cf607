/*
 * Shows one class's details and lesson list, and lets the teacher check in the next lesson.
 * onCreate reads the class id, name and status from the launching Intent, binds the views, and
 * attaches LessonAdapter to an empty lesson list before loadDetail fetches the data. loadDetail
 * replaces classDetail with the parsed reply, fills the header, and computes checkedLessonIndex.
 * That index and classDetail are shared with LessonAdapter, which draws each lesson row and allows
 * check-in only on the row at checkedLessonIndex. A successful check-in calls loadDetail again, so
 * the header and the rows are rebuilt from fresh server data.
 */
package com.talrorel.teacher.home.InstClass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.ClassApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.ClassPerAll;
import com.talrorel.teacher.common.bean.ClsDetailData;
import com.talrorel.teacher.home.NetworkClass.NetworkClassActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class InstClassDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView lessonList;
    private LessonAdapter lessonAdapter;
    private ImageView classPicture;
    private TextView teacherNameView;
    private TextView teacherIdView;
    private TextView teacherSignView;
    private TextView teacherInstView;
    private TextView classInfoView;
    private TextView memberCountView;
    private TextView classTypeView;
    private TextView classCommentView;
    private TextView sectionInfoView;
    private TextView dateInfoView;
    private TextView dateTimeInfoView;
    private LinearLayout signSectionLayout;

    /**
     * Replaced as a whole on every successful load, while the adapter reads this field on each
     * call, so it always draws the latest list.
     */
    private ClsDetailData classDetail;
    private DisplayImageOptions displayOptions;
    private long classId;
    private String className;
    /**
     * Position of the lesson after the last checked-in one, or 0 when none is checked in; -1 only
     * until a load finishes.
     */
    private int checkedLessonIndex = -1;
    private TextView firstFreeView;
    private TextView refundView;
    /**
     * Taken from the launching Intent, with 0 when absent; a check-in tap works only when this is
     * 3 or less.
     */
    private int classStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inst_class_detail);
        // The id arrives as an int extra, with 0 as the default, and is widened to long here;
        // onClick narrows it back to int for the next screen.
        classId = getIntent().getIntExtra("clsId", 0);
        className = getIntent().getStringExtra("clsNm");
        classStatus = getIntent().getIntExtra("status", 0);
        setTitle(getResources().getString(R.string.course_found_detail_title));
        initViews();
        setRightButton(R.string.class_home, 0, this);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(
                        getResources().getDimensionPixelSize(R.dimen.round_corner)))
                .build();
        classPicture = (ImageView) findViewById(R.id.imageClassPicture);
        teacherNameView = (TextView) findViewById(R.id.teacherName);
        teacherIdView = (TextView) findViewById(R.id.teacherId);
        teacherSignView = (TextView) findViewById(R.id.teacherSign);
        teacherInstView = (TextView) findViewById(R.id.teacherInst);
        refundView = (TextView) findViewById(R.id.textRefund);
        firstFreeView = (TextView) findViewById(R.id.textFirstFree);
        classInfoView = (TextView) findViewById(R.id.classInfo);
        memberCountView = (TextView) findViewById(R.id.textClassMember);
        classTypeView = (TextView) findViewById(R.id.classType);
        classCommentView = (TextView) findViewById(R.id.classComment);
        signSectionLayout = (LinearLayout) findViewById(R.id.signSectionLayout);
        sectionInfoView = (TextView) findViewById(R.id.classSectionInfo);
        dateInfoView = (TextView) findViewById(R.id.dataInfoText);
        dateTimeInfoView = (TextView) findViewById(R.id.dataInfoTimeText);
        lessonList = (ListView) findViewById(R.id.lv_lessons);
        // Starts with an empty lesson list so that getCount returns 0, rather than reading a null
        // list, while the request is still pending.
        classDetail = new ClsDetailData();
        List<ClassPerAll> classPerAllList = new ArrayList<ClassPerAll>();
        classDetail.setClassPerAll(classPerAllList);
        lessonAdapter = new LessonAdapter(this);
        lessonList.setAdapter(lessonAdapter);
        loadDetail();
    }

    private void initViews() {
        initTitleBar();
    }

    /**
     * Package-visible because the adapter's check-in callback calls it again to refresh after a
     * successful check-in. onAfter hides the loading indicator whatever the outcome. A reply whose
     * resultCode is not 0 shows resultMsg, and a reply missing result or clsDetail leaves the
     * screen unchanged.
     */
    void loadDetail() {
        showLoading();
        ClassApi classApi = new ClassApi();
        classApi.getClsDetail(classId, new JsonCallback() {
            @Override
            public void onResponse(Object jsonObj, int id) {
                JSONObject jsonObject = (JSONObject) jsonObj;
                if (jsonObject != null) {
                    if (jsonObject.optInt("resultCode") == 0) {
                        JSONObject object = jsonObject.optJSONObject("result");
                        if (object != null) {
                            JSONObject returnJsonObject = object.optJSONObject("clsDetail");
                            if (returnJsonObject != null) {
                                Gson gson = new Gson();
                                // Gson builds a new ClsDetailData, so whatever the adapter held
                                // before is dropped and is seen again only through
                                // notifyDataSetChanged.
                                classDetail = gson.fromJson(returnJsonObject.toString(), ClsDetailData.class);
                                checkedLessonIndex = -1;
                                ImageLoader.getInstance().displayImage(
                                        classDetail.getCoursePictr(), classPicture, displayOptions);
                                teacherNameView.setText(classDetail.getNickname());
                                teacherIdView.setText(classDetail.getTeacherNo());
                                teacherSignView.setText(classDetail.getFeeling());
                                // A null or empty institution name makes the view INVISIBLE, not
                                // GONE, so it keeps its space in the layout.
                                if (classDetail.getInstNm() != null && classDetail.getInstNm().length() > 0) {
                                    teacherInstView.setText(classDetail.getInstNm());
                                } else {
                                    teacherInstView.setVisibility(View.INVISIBLE);
                                }
                                String tagString = classDetail.getArea() + CommonUtils.gradeName(classDetail.getGrade())
                                        + classDetail.getSbjct();
                                classInfoView.setText(className);
                                memberCountView.setText(classDetail.getStdntNmbr() + "/" + classDetail.getStdntNmbrLmttn());
                                classTypeView.setText(CommonUtils.modeName(classDetail.getMode()));
                                classCommentView.setText(classDetail.getSuitblStdnt());
                                // Finds the highest index whose isCheckin() is 1; a null flag
                                // counts as not checked in. For example, with five lessons checked
                                // in at indexes 0, 1 and 2, this leaves 2, and the step below
                                // turns it into 3.
                                for (int i = 0; i < classDetail.getClassPerAll().size(); i++) {
                                    if (classDetail.getClassPerAll().get(i).isCheckin() != null
                                            && classDetail.getClassPerAll().get(i).isCheckin() == 1) {
                                        if (checkedLessonIndex < i) {
                                            checkedLessonIndex = i;
                                        }
                                    }
                                }

                                // position of the lesson after the last checked-in one
                                if (checkedLessonIndex >= 0) {
                                    checkedLessonIndex++;
                                } else {
                                    checkedLessonIndex = 0;
                                }

                                // Each rfndType value picks which of the two labels stay visible:
                                // 3 shows both, 2 only firstFreeView, 1 only refundView, and any
                                // other value hides both.
                                if (classDetail.getRfndType() == 3) {
                                    refundView.setVisibility(View.VISIBLE);
                                    firstFreeView.setVisibility(View.VISIBLE);
                                } else if (classDetail.getRfndType() == 2) {
                                    refundView.setVisibility(View.GONE);
                                    firstFreeView.setVisibility(View.VISIBLE);
                                } else if (classDetail.getRfndType() == 1) {
                                    refundView.setVisibility(View.VISIBLE);
                                    firstFreeView.setVisibility(View.GONE);
                                } else {
                                    refundView.setVisibility(View.GONE);
                                    firstFreeView.setVisibility(View.GONE);
                                }
                                // Shows the last checked-in lesson. Since checkedLessonIndex - 1
                                // is that lesson's index, both branches read the same element.
                                // With all five lessons checked in the index is 5, so the first
                                // branch reads size - 1 = 4. With three checked in, the index is
                                // 3, the label reads lesson 3, and get(2) supplies the date and
                                // times.
                                if (checkedLessonIndex > 0) {
                                    // Builds the text for lesson number N; N equals the count up
                                    // to and including the last checked-in position, not that
                                    // lesson's own sequence number.
                                    String sectionString = "第" + checkedLessonIndex + "节";
                                    sectionInfoView.setText(sectionString);
                                    int size = classDetail.getClassPerAll().size();
                                    if (checkedLessonIndex >= size) {
                                        String date = CommonUtils.formatTime("yyyy-MM-dd",
                                                Long.valueOf(classDetail.getClassPerAll().get(size - 1).getModel().getStartTm()));
                                        dateInfoView.setText(date);
                                        String timeString = CommonUtils.formatTime("HH:mm",
                                                Long.valueOf(classDetail.getClassPerAll().get(size - 1).getModel().getStartTm()));
                                        // The time line reads as start time "to" end time, each in
                                        // HH:mm.
                                        timeString += "至";
                                        timeString += CommonUtils.formatTime("HH:mm",
                                                Long.valueOf(classDetail.getClassPerAll().get(size - 1).getModel().getEndTm()));
                                        dateTimeInfoView.setText(timeString);
                                        signSectionLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        String date = CommonUtils.formatTime("yyyy-MM-dd",
                                                Long.valueOf(classDetail.getClassPerAll().get(checkedLessonIndex - 1).getModel().getStartTm()));
                                        dateInfoView.setText(date);
                                        String timeString = CommonUtils.formatTime("HH:mm",
                                                Long.valueOf(classDetail.getClassPerAll().get(checkedLessonIndex - 1).getModel().getStartTm()));
                                        timeString += "至";
                                        timeString += CommonUtils.formatTime("HH:mm",
                                                Long.valueOf(classDetail.getClassPerAll().get(checkedLessonIndex - 1).getModel().getEndTm()));
                                        dateTimeInfoView.setText(timeString);
                                        signSectionLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // No lesson is checked in yet, so there is no lesson to
                                    // describe and the block is hidden.
                                    signSectionLayout.setVisibility(View.GONE);
                                }
                                // The adapter is notified first so that the CommonUtils
                                // list-height helper sees the new rows when it runs next.
                                lessonAdapter.notifyDataSetChanged();
                                CommonUtils.setListViewHeightBasedOnChildren(lessonList);
                            }
                        }
                    } else {
                        showMessage(jsonObject.optString("resultMsg"));
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the title bar's right button is handled. It opens NetworkClassActivity with this
     * class's id, narrowed to int, and its name as the title.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right:
                Intent intent = new Intent();
                intent.setClass(InstClassDetailActivity.this, NetworkClassActivity.class);
                intent.putExtra("targetId", (int) classId);
                intent.putExtra("title", className);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's child views; statusBackground keeps the status view's background from the
     * layout so a recycled row can get it back.
     */
    final class LessonViewHolder {
        public TextView sequenceView;
        public TextView dateView;
        public TextView statusView;
        public Drawable statusBackground;
    }

    /**
     * Reads classDetail's lesson list on every call instead of holding its own copy, so replacing
     * classDetail in loadDetail is enough before notifyDataSetChanged. The item id is simply the
     * row position.
     */
    final class LessonAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LessonAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return classDetail.getClassPerAll().size();
        }

        @Override
        public final Object getItem(int position) {
            return classDetail.getClassPerAll().get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            LessonViewHolder lessonViewHolder = null;

            // A new row is inflated only when there is no recycled view to reuse; its views are
            // looked up once and stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.widget_lesson_item, null);
                lessonViewHolder = new LessonViewHolder();
                lessonViewHolder.sequenceView = (TextView) convertView.findViewById(R.id.tv_per_seq);
                lessonViewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_per_date);
                lessonViewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_per_status);
                // Saved before any code changes the background, because checked-in rows swap it
                // for a solid color and a reused row must be restored to this one.
                lessonViewHolder.statusBackground = lessonViewHolder.statusView.getBackground();
                convertView.setTag(lessonViewHolder);
            } else {
                lessonViewHolder = (LessonViewHolder) convertView.getTag();
            }

            // The row's date line shows the lesson model's cmmnt text.
            lessonViewHolder.dateView.setText(classDetail.getClassPerAll().get(position).getModel().getCmmnt());
            String sequenceString = "第" + classDetail.getClassPerAll().get(position).getPerSeq() + "节课";
            lessonViewHolder.sequenceView.setText(sequenceString);
            // Every branch resets the text, background and click listener, because a recycled row
            // may still carry the state of another lesson.
            if (classDetail.getClassPerAll().get(position).isCheckin() != null
                    && classDetail.getClassPerAll().get(position).isCheckin() == 1) {
                lessonViewHolder.statusView.setText("已签到");
                lessonViewHolder.statusView.setBackgroundColor(getResources().getColor(R.color.sign_color));
                // Removes any listener left over from an unchecked lesson that this view showed
                // before.
                lessonViewHolder.statusView.setOnClickListener(null);
            } else {
                lessonViewHolder.statusView.setText("未签到");
                lessonViewHolder.statusView.setBackgroundDrawable(lessonViewHolder.statusBackground);
                lessonViewHolder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the lesson right after the last checked-in one can be checked in.
                        // With lessons 0 to 2 checked in, only position 3 reacts, and only while
                        // classStatus is 3 or less; taps elsewhere do nothing.
                        if (checkedLessonIndex == position && classStatus <= 3) {
                            showLoading();
                            ClassApi classApi = new ClassApi();
                            // The lesson model's id is sent to the check-in call as a string.
                            classApi.checkinOnlineCls(classDetail.getCrsId(), classDetail.getClsId(),
                                    classDetail.getClassPerAll().get(position).getModel().getId() + "", new JsonCallback() {
                                        @Override
                                        public void onResponse(Object jsonObj, int id) {
                                            JSONObject jsonObject = (JSONObject) jsonObj;
                                            if (jsonObject != null) {
                                                // On success the loading indicator stays up, since
                                                // loadDetail's onAfter hides it after the refresh.
                                                // Every other path hides it here.
                                                if (jsonObject.optInt("resultCode") == 0) {
                                                    showMessage(R.string.check_in_success);
                                                    loadDetail();
                                                }else {
                                                    hideLoading();
                                                    showMessage(jsonObject.optString("resultMsg"));
                                                }
                                            } else {
                                                hideLoading();
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            super.onError(call, e, id);
                                            hideLoading();
                                        }
                                    });
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
