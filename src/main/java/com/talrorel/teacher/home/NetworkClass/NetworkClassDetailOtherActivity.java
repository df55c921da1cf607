/*
 * Shows one course's details. onCreate reads the class name, uuid, user id, course id and an
 * instCreated flag from the launching intent and binds the views. It then calls
 * ClassApi2.getCourseDetail and fills the teacher, institution, grade, price and refund views from
 * the parsed CourseDetailOther. The instCreated flag, compared with the string "true", picks the
 * title and decides whether the course detail section appears. The notice switch flips at once,
 * sends the new state through setClassNotice, and flips back when the server rejects it or the
 * request fails. onItemClick opens StudentIntroDetailActivity for the tapped SdtMemberData.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.CourseDetailOther;
import com.talrorel.teacher.common.bean.SdtMemberData;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.f;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NetworkClassDetailOtherActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    TextView classTypeText;
    TextView commentInfo;
    /**
     * Passed unchanged to getCourseDetail; userId and courseId are 0 when their extras are
     * missing.
     */
    private String uuid;
    private int userId;
    private int courseId;
    String className;
    /**
     * Kept as a string and only ever compared with "true", so a null or any other value counts as
     * false.
     */
    String instCreated;
    private TextView endTime;
    private TextView startTime;


    /**
     * Copied from courseId in onCreate; this is the id that setClassNotice receives.
     */
    private int noticeId;
    /**
     * Its selected state is the only record of whether notices are on; refreshNoticeView derives
     * the icon from it.
     */
    ImageView noticeSwitch;


    TextView teacherName;
    TextView teacherId;
    TextView teacherClassId;
    TextView classMemberCount;
    ImageView classPicture;
    private TextView nicknameText;  //昵称
    TextView gradeSubjectText;  //年级和学科
    TextView instName;  // 组织名
    TextView courseName; //课程名
    TextView freeText, refundText;
    TextView courseDetailText;  //课程详情
    /**
     * Stays null until a successful detail response has been parsed.
     */
    CourseDetailOther courseInfo;
    LinearLayout courseLayout;
    LinearLayout courseDetailLayout;
    private List<SdtMemberData> memberList = new ArrayList<>();
    private Integer count = 0;
    private String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_class_detail_other);


        className = getIntent().getStringExtra("classNm");
        uuid = getIntent().getStringExtra("uuid");
        userId = getIntent().getIntExtra("userId", 0);
        courseId = getIntent().getIntExtra("courseId", 0);
        // Notices are switched per course, so the course id doubles as the notice id.
        noticeId = courseId;
        instCreated = getIntent().getStringExtra("instCreated");


        // Writing the constant first makes a missing extra (null) fall through to the network
        // class title without throwing.
        if ("true".equals(instCreated)) {
            setTitle("课程详情");
        } else {
            setTitle("网络班级");
        }

        setupTitle();
        // Passes this activity as the button's click listener, so the tap arrives in onClick.
        setRightButton(R.string.share, 0, this);


        // Shows the loading image while fetching and the failure image for an empty URI or a
        // failed load. RGB_565 uses 2 bytes per pixel instead of 4, so a 400x400 picture takes
        // about 320 KB rather than 640 KB. Corner radius is the round_corner dimension in pixels.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_picture_loading).showImageForEmptyUri(R.mipmap.ic_picture_loadfailed).showImageOnFail(R.mipmap.ic_picture_loadfailed).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.round_corner))).build();

        teacherName = (TextView) findViewById(R.id.teacherName);
        teacherId = (TextView) findViewById(R.id.teacherId);
        teacherClassId = (TextView) findViewById(R.id.teacherClassId);
        gradeSubjectText = (TextView) findViewById(R.id.tv_grade_sub_name);

        startTime = (TextView) findViewById(R.id.textStartTime);
        endTime = (TextView) findViewById(R.id.textEndTime);
        classMemberCount = (TextView) findViewById(R.id.textClassMember);

        classPicture = (ImageView) findViewById(R.id.imageClassPicture);
        classPicture.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.textNickname);
        nicknameText.setOnClickListener(this);

        courseName = (TextView) findViewById(R.id.courseName);
        instName = (TextView) findViewById(R.id.instNm);

        classTypeText = (TextView) findViewById(R.id.classTypeText);

        commentInfo = (TextView) findViewById(R.id.commentInfo);

        noticeSwitch = (ImageView) findViewById(R.id.switchNotice);
        noticeSwitch.setOnClickListener(this);

        freeText = (TextView) findViewById(R.id.freeText);
        refundText = (TextView) findViewById(R.id.refundText);

        courseDetailText = (TextView) findViewById(R.id.courseDetail);
        courseLayout = (LinearLayout) findViewById(R.id.courseLayout);
        courseDetailLayout = (LinearLayout) findViewById(R.id.courseDetailLayout);

        // The switch starts unselected, so this sets the off icon before any click can change the
        // state.
        refreshNoticeView();
        // onResponse fills the views on success, and onAfter dismisses the progress indicator once
        // the request has finished.
        ClassApi2.getCourseDetail(uuid, userId, courseId, new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                JSONObject json = (JSONObject) response;
                if (null != json) {
                    // A resultCode of 0 means success; any other code shows resultMsg, and a null
                    // response is ignored.
                    if (json.optInt("resultCode") == 0) {
                        JSONObject jsonObject = json.optJSONObject("result");
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            // Gson maps the "result" object onto CourseDetailOther; fields absent
                            // from the JSON keep their Java defaults.
                            courseInfo = gson.fromJson(jsonObject.toString(), CourseDetailOther.class);

                            if (courseInfo != null) {
                                ImageLoader.getInstance().displayImage(courseInfo.getAvatar(), classPicture, displayOptions);
                                // The course name comes from the intent's classNm extra, not from
                                // the response.
                                courseName.setText(className);
                                teacherName.setText(courseInfo.getUsername());
                                teacherClassId.setText(courseInfo.getFeeling());
                                teacherId.setText(courseInfo.getTeacherNO());
                                // isBlank treats null, empty and whitespace-only names alike;
                                // INVISIBLE hides the badge but keeps its space in the layout.
                                if (!StringUtils.isBlank(courseInfo.getInsttnmNm())) {
                                    instName.setVisibility(View.VISIBLE);
                                    instName.setText(courseInfo.getInsttnmNm());
                                    instName.setBackgroundResource(R.drawable.status_background);
                                } else {
                                    instName.setText("");
                                    instName.setVisibility(View.INVISIBLE);
                                }
                                // The grade name and the subject are joined with no separator in
                                // between.
                                String gradeSubject = CommonUtils.getGradeName(courseInfo.getGrade());
                                gradeSubject += courseInfo.getSbjct();
                                gradeSubjectText.setText(gradeSubject);
                                boolean onlineClass = courseInfo.isOnline_class();
                                boolean offlineClass = courseInfo.isOffline_class();
                                courseInfo.isNet_class();
                                classTypeText.setText(CommonUtils.getClassTypeName(onlineClass, offlineClass));
                                commentInfo.setText(courseInfo.getSuitblStdnt());
                                int online_class_amt = courseInfo.getOnline_class_amt();
                                int offline_class_amt = courseInfo.getOffline_class_amt();
                                int net_class_amt = courseInfo.getNet_class_amt();
                                int mix_class_amt = courseInfo.getMix_class_amt();
                                boolean isOnline = courseInfo.isOnline_class();
                                boolean isOffline = courseInfo.isOffline_class();
                                courseInfo.isNet_class();
                                // The price text is built from all four amounts plus the online
                                // and offline flags, and the money_info string is appended.
                                String priceString = CommonUtils.getPriceText(online_class_amt, offline_class_amt, net_class_amt, mix_class_amt, isOnline, isOffline);
                                classMemberCount.setText(priceString + getResources().getString(R.string.money_info));

                                // Refund type 3 shows both labels, 2 shows only the free label, 1
                                // shows only the refund label, and null or any other value hides
                                // both. Checking for null first keeps the Integer from being
                                // unboxed as null.
                                if (courseInfo.getRefundType() != null && courseInfo.getRefundType() == 3) {  //免费去听， 全额退款
                                    freeText.setVisibility(View.VISIBLE);
                                    refundText.setVisibility(View.VISIBLE);
                                } else if (courseInfo.getRefundType() != null && courseInfo.getRefundType() == 2) {  //免费去听， 不可退款
                                    freeText.setVisibility(View.VISIBLE);
                                    refundText.setVisibility(View.GONE);
                                } else if (courseInfo.getRefundType() != null && courseInfo.getRefundType() == 1) {  //全额退款
                                    freeText.setVisibility(View.GONE);
                                    refundText.setVisibility(View.VISIBLE);
                                } else {
                                    freeText.setVisibility(View.GONE);
                                    refundText.setVisibility(View.GONE);
                                }
                                // Only institution-created courses show the detail section; it
                                // repeats the suitable-student text already set in commentInfo.
                                if ("true".equals(instCreated)) {
                                    courseDetailText.setText(courseInfo.getSuitblStdnt());
                                    courseLayout.setVisibility(View.VISIBLE);
                                    courseDetailLayout.setVisibility(View.VISIBLE);
                                }

                            }
                        }

                    } else {
                        showMessage(json.optString("resultMsg"));
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    DisplayImageOptions displayOptions;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right:
                // The share panel offers exactly these four targets, in this order.
                final SHARE_MEDIA[] plaforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                f web = new f(this);
                ShareAction shareAction = new ShareAction(NetworkClassDetailOtherActivity.this);
                // The same string is used for the text, the title and the target URL; open() then
                // shows the panel.
                shareAction.setDisplayList(plaforms)
                        .withText("http://www.baidu.com/img/bdlogo.png")
                        .withTitle("http://www.baidu.com/img/bdlogo.png")
                        .withTargetUrl("http://www.baidu.com/img/bdlogo.png")
                        .withMedia(web)
                        .open();
                break;
            case R.id.switchNotice:
                // The switch flips before the request is sent, so the icon responds immediately,
                // whatever the server later says.
                noticeSwitch.setSelected(!noticeSwitch.isSelected());
                refreshNoticeView();
                // After the flip, selected (on) sends 0 and unselected sends 1. For example, a tap
                // on an off switch selects it and sends 0.
                ClassApi2.setClassNotice(noticeId, noticeSwitch.isSelected() ? 0 : 1, new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        JSONObject json = (JSONObject) response;
                        if (null != json) {
                            if (json.optInt("resultCode") == 0) {
                                dismissProgress();
                            } else {
                                // The server refused the change, so the switch is flipped back to
                                // its previous state and the server's message is shown.
                                noticeSwitch.setSelected(!noticeSwitch.isSelected());
                                refreshNoticeView();
                                showMessage(json.optString("resultMsg"));
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // A failed request also restores the previous state, keeping the icon in
                        // line with what the server holds.
                        noticeSwitch.setSelected(!noticeSwitch.isSelected()); //恢复原样
                        refreshNoticeView();

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgress();
                    }
                });
                break;
        }
    }

    /**
     * 通知开关的图标随选中状态切换
     */
    private void refreshNoticeView() {
        // Called after every change to the selected state, since the state alone does not swap the
        // drawable.
        noticeSwitch.setImageResource(noticeSwitch.isSelected() ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be SdtMemberData; the student's uuid and id are sent under the
        // same extra keys that the detail screens read.
        SdtMemberData memberData = (SdtMemberData) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, StudentIntroDetailActivity.class);
        intent.putExtra("uuid", memberData.getStdntUuid());
        intent.putExtra("userId", memberData.getStdntId());
        startActivity(intent);
    }


}
