/*
 * Shows one class's detail screen: picture, teacher, ids, target students, enrolment against
 * limit, dates, a notice switch, refund labels and a grid of enrolled students. onCreate reads the
 * intent extras, binds the views and sets up the grid adapter; onResume fires two independent
 * requests each time the screen comes back, ClassApi.getClsDetail to fill the detail views and
 * ClassApi2.listStudents to fill members. showMembers puts either the first 12 members or all of
 * them into MemberAdapter, with the view-all icon's selected state as the expanded flag. Tapping
 * the notice switch changes the server setting, the right button opens CourseDetailActivity with
 * the loaded classDetail, and a grid cell opens StudentIntroDetailActivity.
 */
package com.talrorel.teacher.home.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.ClassApi;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.BaseGridView;
import com.talrorel.teacher.common.bean.ClsDetailData;
import com.talrorel.teacher.common.bean.SdtMemberData;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.home.CourseDetailActivity;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情
 */
public class ClassDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Taken from the "classId" extra, and 0 when absent; every request on this screen is keyed by
     * it.
     */
    private int classId;
    /**
     * From the "classNm" extra; shown as the grade/subject line in place of any name in the detail
     * response.
     */
    String className;

    TextView teacherName;
    TextView classMemberText;
    TextView crowdText;
    TextView startTimeText;
    TextView endTimeText;
    private BaseGridView memberGrid;
    ImageView noticeSwitch;
    private MemberAdapter memberAdapter;
    DisplayImageOptions imageOptions;
    /**
     * Null until the first detail response parses; the right-button branch passes it on as it
     * stands.
     */
    ClsDetailData classDetail;
    TextView teacherIdText;
    TextView teacherClassIdText;
    TextView gradeSubNameText;
    ImageView classPicture;
    private TextView memberCountText;
    private ImageView viewAllIcon;
    private TextView viewAllText;
    private View separatorLine;
    private TextView nicknameText;
    TextView firstFreeText;
    TextView refundText;


    /**
     * Replaced whole by each student-list response; showMembers swaps null for an empty list so
     * size() stays usable.
     */
    List<SdtMemberData> members = new ArrayList<SdtMemberData>();

    private Integer selectedId = 0;
    private String placeholder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class_detail);

        className = getIntent().getStringExtra("classNm");
        classId = getIntent().getIntExtra("classId", 0);
        // When false the right button gets a null listener, so its taps do not reach this
        // activity's onClick.
        boolean hasPer = getIntent().getBooleanExtra("hasPer", false);

        setTitle(getResources().getString(R.string.classdetail));
        initTitleBar();
        if (hasPer) {
            setRightButton(R.string.course_found_detail_title, 0, this);
        } else {
            setRightButton(R.string.course_found_detail_title, 0, null);
        }

        // Options for the class picture: rounded corners, placeholders while loading and on empty
        // or failed URIs, memory and disk caching, and RGB_565 to halve bitmap memory per pixel
        // compared with ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.round_corner)))
                .build();

        teacherName = (TextView) findViewById(R.id.teacherName);
        teacherIdText = (TextView) findViewById(R.id.teacherId);
        teacherClassIdText = (TextView) findViewById(R.id.teacherClassId);
        gradeSubNameText = (TextView) findViewById(R.id.tv_grade_sub_name);
        startTimeText = (TextView) findViewById(R.id.textStartTime);
        endTimeText = (TextView) findViewById(R.id.textEndTime);
        classMemberText = (TextView) findViewById(R.id.textClassMember);
        crowdText = (TextView) findViewById(R.id.textCrowd);
        memberGrid = (BaseGridView) findViewById(R.id.gridView);
        classPicture = (ImageView) findViewById(R.id.imageClassPicture);
        classPicture.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.textNickname);
        nicknameText.setOnClickListener(this);
        noticeSwitch = (ImageView) this.findViewById(R.id.switchNotice);
        noticeSwitch.setOnClickListener(this);
        memberCountText = (TextView) this.findViewById(R.id.tv_class_mem_list);
        viewAllIcon = (ImageView) this.findViewById(R.id.iv_view_all);
        viewAllText = (TextView) this.findViewById(R.id.tv_view_all);
        viewAllText.setOnClickListener(this);
        separatorLine = this.findViewById(R.id.v_sep_line);

        // The adapter starts empty and is filled only by showMembers after the student list
        // arrives.
        memberAdapter = new MemberAdapter(this);
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnItemClickListener(this);

        refundText = (TextView) this.findViewById(R.id.textRefund);
        firstFreeText = (TextView) this.findViewById(R.id.textFirstFree);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running in onResume reloads the detail every time the screen returns to the front; the
        // two requests may answer in either order since each touches its own views.
        ClassApi classApi = new ClassApi();
        classApi.getClsDetail(classId, new JsonCallback() {
            @Override
            public void onResponse(Object obj, int id) {
                JSONObject result = (JSONObject) obj;
                if (result != null) {
                    // optInt returns 0 when the key is missing, so a reply without resultCode
                    // counts as success.
                    int resultCode = result.optInt("resultCode");
                    if (resultCode == 0) {
                        JSONObject data = result.optJSONObject("result");
                        if (data != null) {
                            JSONObject jsonObject = data.optJSONObject("clsDetail");
                            if (jsonObject != null) {
                                Gson gson = new Gson();
                                classDetail = gson.fromJson(jsonObject.toString(), ClsDetailData.class);
                                ImageLoader.getInstance().displayImage(classDetail.getCoursePictr(), classPicture, imageOptions);
                                teacherName.setText(classDetail.getNickname());
                                teacherClassIdText.setText(classDetail.getClsId() + "");
                                // The teacher number comes from the logged-in session, not from
                                // the class detail response.
                                teacherIdText.setText(UserSessionManager.getInstance().getTeacher().getTchrNo());
                                crowdText.setText(classDetail.getSuitblStdnt());
                                gradeSubNameText.setText(className);
                                // Shown as enrolled over limit, e.g. 8 students of 20 gives
                                // "8/20".
                                classMemberText.setText(classDetail.getStdntNmbr() + "/" + classDetail.getStdntNmbrLmttn());
                                startTimeText.setText(CommonUtils.formatDate("yyyy-MM-dd", classDetail.getStartDt()));
                                endTimeText.setText(CommonUtils.formatDate("yyyy-MM-dd", classDetail.getEndDt()));
                                // A needNotice of 1 leaves the switch unselected and any other
                                // value selects it; the switch handler sends the reverse mapping,
                                // selected as 0.
                                noticeSwitch.setSelected(classDetail.getNeedNotice() != 1);
                                // Refund type 3 shows both labels, 2 only the first-free label, 1
                                // only the refund label, and any other value hides both.
                                if (classDetail.getRfndType() == 3) {
                                    refundText.setVisibility(View.VISIBLE);
                                    firstFreeText.setVisibility(View.VISIBLE);
                                } else if (classDetail.getRfndType() == 2) {
                                    refundText.setVisibility(View.GONE);
                                    firstFreeText.setVisibility(View.VISIBLE);
                                } else if (classDetail.getRfndType() == 1) {
                                    refundText.setVisibility(View.VISIBLE);
                                    firstFreeText.setVisibility(View.GONE);
                                } else {
                                    refundText.setVisibility(View.GONE);
                                    firstFreeText.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // On a non-zero code only the message is shown and the views keep whatever
                        // they held before.
                        showMessage(result.optString("resultMsg"));
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        });

        ClassApi2 classApi2 = new ClassApi2();
        classApi2.listStudents(classId, new JsonCallback() {
            @Override
            public void onResponse(Object obj, int id) {
                JSONObject result = (JSONObject) obj;
                if (result != null) {
                    int resultCode = result.optInt("resultCode");
                    if (resultCode == 0) {
                        JSONObject data = result.optJSONObject("result");
                        if (data != null) {
                            // A missing stdntList array leaves members and the grid as they were.
                            JSONArray jsonArray = data.optJSONArray("stdntList");
                            if (jsonArray != null) {
                                Gson gson = new Gson();
                                members = gson.fromJson(jsonArray.toString(), new TypeToken<List<SdtMemberData>>() {
                                }.getType());
                                // Each refresh collapses the grid again and resets the view-all
                                // flag to match.
                                viewAllIcon.setSelected(false);
                                showMembers(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        });
    }

    /**
     * Collapsed mode copies at most the first 12 members, e.g. 30 members fill 12 cells while the
     * header still reads (30); expanded mode hands the members list itself to the adapter, with no
     * copy. With no members it stores an empty list, hides the separator and shows (0).
     */
    private void showMembers(boolean showAll) {
        List<SdtMemberData> list = new ArrayList<>();
        if (members != null && members.size() > 0) {
            if (!showAll) {
                for (int i = 0; i < 12 && i < members.size(); i++) {
                    list.add(members.get(i));
                }
            } else {
                list = members;
            }
            separatorLine.setVisibility(View.VISIBLE);
        } else {
            members = new ArrayList<SdtMemberData>();
            separatorLine.setVisibility(View.GONE);
        }
        memberAdapter.refreshData(list);
        memberCountText.setText(getResources().getString(R.string.class_info_member) + "(" + members.size() + ")");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * The view-all icon's selected state is the only record of whether the grid is expanded, so
     * each tap inverts it and redraws.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_view_all:
                if (viewAllIcon.isSelected()) {
                    viewAllIcon.setSelected(false);
                    showMembers(false);
                } else {
                    viewAllIcon.setSelected(true);
                    showMembers(true);
                }
                break;
            case R.id.switchNotice:
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                // The switch is flipped before the request is sent. A transport error
                // (onError) flips it back; a non-zero resultCode shows the message and flips it back.
                noticeSwitch.setSelected(!noticeSwitch.isSelected());
                ClassApi2 classApi2 = new ClassApi2();
                // Selected sends 0 and unselected sends 1, the reverse of how onResume reads
                // needNotice, so a reload shows the value just saved.
                classApi2.setClassNotice(classId, noticeSwitch.isSelected() ? 0 : 1, new JsonCallback() {
                    @Override
                    public void onResponse(Object obj, int id) {
                        JSONObject result = (JSONObject) obj;
                        if (result != null) {
                            int resultCode = result.optInt("resultCode");
                            // On success the already flipped switch stays as it is.
                            if (resultCode == 0) {
                                hideLoading();
                            } else {
                                showMessage(result.optString("resultMsg"));
                                noticeSwitch.setSelected(!noticeSwitch.isSelected());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);

                        noticeSwitch.setSelected(!noticeSwitch.isSelected());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
                break;
            // The right-button tap opens the course page, passing classDetail as it stands at that
            // moment.
            case R.id.rl_right:// 课程信息
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                Intent intent = new Intent(this, CourseDetailActivity.class);
                // The put compiles only because ClsDetailData is Serializable or Parcelable, so
                // the whole object goes into the Intent.
                intent.putExtra("clsDetailData", classDetail);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // The position indexes the adapter's displayed list, which in collapsed mode holds the
        // first entries of members, so it matches the tapped cell.
        SdtMemberData memberData = (SdtMemberData) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, StudentIntroDetailActivity.class);
        intent.putExtra("uuid", memberData.getStdntUuid());
        intent.putExtra("userId", memberData.getStdntId());
        startActivity(intent);
    }

    /**
     * Holds one grid cell's views, kept as the cell's tag so recycled cells skip findViewById.
     */
    final class MemberViewHolder {
        public ImageView avatar;
        public TextView nickName;
    }

    /**
     * Shows the list last passed to refreshData, holding the caller's reference and not a copy.
     */
    private final class MemberAdapter extends BaseAdapter {
        private final DisplayImageOptions avatarOptions;
        private LayoutInflater inflater;
        private List<SdtMemberData> items = new ArrayList<>();

        public MemberAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            // Avatars are cropped to circles, and the default avatar is shown while loading, for
            // an empty URI and on failure.
            this.avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.avatar).showImageForEmptyUri(R.mipmap.avatar).showImageOnFail(R.mipmap.avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer()).build();
        }

        public final void refreshData(List<SdtMemberData> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        public final int getCount() {
            return this.items.size();
        }

        public final Object getItem(int position) {
            return this.items.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * A cell is inflated only when no recycled view is offered; otherwise its holder comes
         * back from the tag and only the image and name are rebound.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            ClassDetailActivity.MemberViewHolder memberViewHolder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_item_member, null);
                memberViewHolder = new ClassDetailActivity.MemberViewHolder();
                memberViewHolder.avatar = ((ImageView) convertView.findViewById(R.id.iv_member_avatar));
                memberViewHolder.nickName = ((TextView) convertView.findViewById(R.id.nickName));
                convertView.setTag(memberViewHolder);
            } else {
                memberViewHolder = (ClassDetailActivity.MemberViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(this.items.get(position).getAvatar(), memberViewHolder.avatar, this.avatarOptions);
            memberViewHolder.nickName.setText(this.items.get(position).getNickName());
            return convertView;
        }
    }
}
