/*
 * Shows one class to the teacher: its avatar, name, grade and subject, member count and a grid of
 * student avatars. onCreate parses the optional "shareClass" JSON extra and wires the views, but
 * the share and QR buttons are only wired when that extra is present. Each onResume sends two
 * async requests keyed on the class id. The detail response fills the header and then enables
 * subject editing. The student list response fills the members field, and the grid shows at most
 * six of them until the member-count row toggles it to show all. The subject picker reports back
 * through onActivityResult, and tapping a member opens that student's intro page.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.common.response.ShareClassResponse;
import com.talrorel.api.tchr.interfaces.ITchrPocketClass;
import com.talrorel.api.tchr.request.PocketClassRequest;
import com.talrorel.api.tchr.response.TchrPocketClassResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.ShareHelper;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.BaseGridView;
import com.talrorel.teacher.common.bean.SdtMemberData;
import com.talrorel.teacher.common.bean.ShareConfig;
import com.talrorel.teacher.common.share.ShareImageUtils;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PocketClassDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private RelativeLayout backLayout;
    LinearLayout subjectLayout;
    LinearLayout memberCountLayout;
    private BaseGridView memberGrid;
    private MemberAdapter memberAdapter;
    private ShareClassResponse shareClass;
    private LinearLayout shareLayout;
    private LinearLayout qrCodeLayout;

    DisplayImageOptions imageOptions;
    ImageView classAvatar;
    TextView className;
    TextView nickName;
    TextView subjectText;
    TextView memberCountText;
    private ImageView viewAllIcon;
    /**
     * Null until the detail response arrives; the subject click handler reads it, so that click is
     * only enabled from inside the response callback.
     */
    TchrPocketClassResponse classDetail;

    /**
     * Full member list from the latest student response; the grid adapter holds either a six-item
     * copy of it or this same list object.
     */
    List<SdtMemberData> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_class_detail);

        // The extra is a ShareClassResponse as JSON; if it is missing or blank, shareClass stays
        // null, the share and QR rows get no listener and onResume loads nothing.
        String data = getIntent().getStringExtra("shareClass");
        if (!StringUtils.isBlank(data)) {
            shareClass = new Gson().fromJson(data, ShareClassResponse.class);
        }

        // Rounded-corner options with loading and failure placeholders, used only for the class
        // avatar in the header.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(
                        getResources().getDimensionPixelSize(R.dimen.round_corner))).build();

        classAvatar = (ImageView) findViewById(R.id.iv_class_avatar);
        className = (TextView) findViewById(R.id.tv_class_name);
        nickName = (TextView) findViewById(R.id.tv_nick_name);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        // Shows the logged-in teacher's nickname first; the detail response later replaces it with
        // the class's own nickname.
        nickName.setText(UserSessionManager.getInstance().getTeacher().getUserBasic().getNicknm());

        subjectLayout = (LinearLayout) findViewById(R.id.ll_class_subject);
        // Kept unclickable until the detail arrives, because onClick for this row dereferences
        // classDetail.
        subjectLayout.setOnClickListener(null);

        subjectText = (TextView) findViewById(R.id.tv_class_subject);

        memberCountLayout = (LinearLayout) findViewById(R.id.ll_member_count);
        viewAllIcon = (ImageView) findViewById(R.id.iv_view_all);
        // Enabled only once the student list holds more than six members, since with six or fewer
        // there is nothing more to reveal.
        memberCountLayout.setOnClickListener(null);

        memberCountText = (TextView) findViewById(R.id.tv_member_count);
        memberGrid = (BaseGridView) findViewById(R.id.gv_class_member);
        memberGrid.setOnItemClickListener(this);

        memberAdapter = new MemberAdapter(this);
        memberGrid.setAdapter(memberAdapter);

        // Both share handlers read shareClass, so their rows are only made clickable when it was
        // parsed.
        if (shareClass != null) {
            shareLayout = (LinearLayout) findViewById(R.id.ll_share_class);
            shareLayout.setOnClickListener(this);

            qrCodeLayout = (LinearLayout) findViewById(R.id.ll_send_qrcode);
            qrCodeLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so it can complete a share flow started from this
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 100 is the request code used when starting SelectSubjectActivity; for example
                // grade "Grade 3" and sbjct "Math" display as "Grade 3-Math".
                case 100:
                    String gradeName = data.getStringExtra("grade");
                    data.getIntExtra("gradeId", -1);

                    String sbjct = data.getStringExtra("sbjct");
                    subjectText.setText(gradeName + "-" + sbjct);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_class_subject:
                TCAgent.onEvent(PocketClassDetailActivity.this, getString(R.string.class_detail_page_btnModifySbjt_click));
                // Guards against starting the picker twice from a double tap; the analytics event
                // above is still logged for each tap.
                if (!RapidClickGuard.isRapidClick()) {
                    Intent subject = new Intent(PocketClassDetailActivity.this, SelectSubjectActivity.class);
                    subject.putExtra("title", getString(R.string.select_class_subject));

                    // Current grade and subject are passed only when both are known, so the picker
                    // can show the existing choice; the course id is always sent.
                    if(classDetail.getGrade() != null && classDetail.getSbjct() != null) {
                        subject.putExtra("grade", CommonUtils.gradeName(classDetail.getGrade().intValue()));
                        subject.putExtra("gradeId", classDetail.getGrade().intValue());
                        subject.putExtra("sbjct", classDetail.getSbjct());
                    }
                    subject.putExtra("id", classDetail.getCourseId().intValue());
                    startActivityForResult(subject, 100);
                }
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_member_count:
                TCAgent.onEvent(PocketClassDetailActivity.this, getString(R.string.class_detail_page_btnViewAll_click));
                // The icon's selected state doubles as the expanded flag: selected means all
                // members are showing, so a tap collapses back to six, and otherwise it expands.
                if (viewAllIcon.isSelected()){
                    viewAllIcon.setSelected(false);
                    refreshMembers(false);
                } else {
                    viewAllIcon.setSelected(true);
                    refreshMembers(true);
                }

                break;
            case R.id.ll_share_class:
                TCAgent.onEvent(PocketClassDetailActivity.this, getString(R.string.class_detail_page_btnShareClass_click));
                // Repeated taps are dropped after the analytics event has been logged.
                if (RapidClickGuard.isRapidClick()) break;
                ShareHelper.shareClass(PocketClassDetailActivity.this, shareClass);
                break;
            case R.id.ll_send_qrcode:
                TCAgent.onEvent(PocketClassDetailActivity.this, getString(R.string.class_detail_page_btnShareQRCode_click));
                Intent qrcode = new Intent(PocketClassDetailActivity.this, ClassQRCodeActivity.class);
                qrcode.putExtra("id", shareClass.getClassId().intValue());
                qrcode.putExtra("title", getString(R.string.class_qrcode));
                qrcode.putExtra("name", shareClass.getClassNm());
                // The share URL is tagged with the QR event type before being handed to the QR
                // screen.
                qrcode.putExtra("url", ShareImageUtils.buildShareUrl(shareClass.getShareUrl(), ShareConfig.EventType.QRCODE));
                startActivity(qrcode);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(PocketClassDetailActivity.this, getString(R.string.class_detail_page));
        // A new service and callback are built on every resume; the callback is registered under
        // "detail", the same name as the service method called below, and it runs when the async
        // detail call returns.
        ITchrPocketClass detailSvc = (ITchrPocketClass) new TalrorelServiceBuilder(ITchrPocketClass.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true)
                .baseUrl("https://api2.teacher-app.example/api_tchr")
                .registerCallback(new ResponseCallback("detail", this) {
                    @Override
                    public void onResponse(Object response, int id) {
                        TchrPocketClassResponse result = (TchrPocketClassResponse) response;
                        PocketClassDetailActivity.this.dismissLoading();
                        classDetail = result;
                        ImageLoader.getInstance().displayImage(classDetail.getCoursePictr(), classAvatar, imageOptions);
                        className.setText(classDetail.getClassNm());
                        nickName.setText(classDetail.getNickNm());

                        // Grade and subject are shown only when both are present; otherwise the
                        // layout's default text stays.
                        if(classDetail.getGrade() != null && classDetail.getSbjct() != null) {
                            subjectText.setText(CommonUtils.gradeName(classDetail.getGrade().intValue()) + "-" + classDetail.getSbjct());
                        }
                        // The format string takes the current student count and the class limit,
                        // e.g. 12 and 50.
                        memberCountText.setText(String.format(PocketClassDetailActivity.this.getResources().getString(R.string.class_member_count),
                                classDetail.getStdntNmbr(), classDetail.getStdntNmbrLmttn()));

                        // Safe to enable now because classDetail has just been set.
                        subjectLayout.setOnClickListener(PocketClassDetailActivity.this);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        PocketClassDetailActivity.this.dismissLoading();
                        super.onError(call, e, id);
                    }
                }).build();

        // Without shareClass there is no class id, so neither request is sent and the service
        // built above goes unused.
        if (shareClass == null) return;
        PocketClassRequest detailReq = new PocketClassRequest();
        detailReq.setSession(UserSessionManager.getInstance().getSession());
        detailReq.setClassId(shareClass.getClassId());
        try {
            detailSvc.detail(detailReq);
        } catch (BusException e) {
            e.printStackTrace();
        }

        // listStudents is static; the created instance is not kept.
        new ClassApi2();
        ClassApi2.listStudents(shareClass.getClassId().intValue(), new JsonCallback() {

            @Override
            public void onResponse(Object response, int id) {
                JSONObject jsonObject = (JSONObject) response;
                // Only resultCode 0 with a "result" object holding "stdntList" updates the grid;
                // any other reply leaves the current members and grid unchanged.
                if (jsonObject != null && jsonObject.optInt("resultCode") == 0) {
                    JSONObject data = jsonObject.optJSONObject("result");
                    if (data != null) {
                        JSONArray memberArray = data.optJSONArray("stdntList");
                        if (memberArray != null) {
                            Gson gson = new Gson();
                            members = gson.fromJson(memberArray.toString(), new TypeToken<List<SdtMemberData>>(){}.getType());
                            // For example, with 8 students the row becomes clickable, six avatars
                            // show, and a tap reveals all eight; with 6 or fewer the toggle stays
                            // disabled.
                            if(members != null && members.size() > 6){
                               memberCountLayout.setOnClickListener(PocketClassDetailActivity.this);
                            } else {
                                memberCountLayout.setOnClickListener(null);
                            }
                            // Always starts collapsed after a reload, with the icon reset to
                            // match.
                            viewAllIcon.setSelected(false);
                            refreshMembers(false);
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

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page-timing span opened in onResume.
        TCAgent.onPageEnd(PocketClassDetailActivity.this, getString(R.string.class_detail_page));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TCAgent.onEvent(PocketClassDetailActivity.this, getString(R.string.class_detail_page_btnStdAvatarItem_click));
        // The item comes from the adapter, so the position indexes the displayed list, which in
        // collapsed mode is the first six members.
        SdtMemberData member = (SdtMemberData) parent.getAdapter().getItem(position);
        Intent intro = new Intent(PocketClassDetailActivity.this, StudentIntroDetailActivity.class);
        intro.putExtra("uuid", member.getStdntUuid());
        intro.putExtra("userId", member.getStdntId());
        startActivity(intro);
    }

    final class MemberViewHolder {
        public ImageView avatarView;
        public TextView nickNameView;
    }

    /**
     * In collapsed mode, up to six members are copied into a new list. When expanded, the members
     * list itself is passed to the adapter. A null or empty list is replaced with an empty one,
     * the grid is hidden and the adapter gets an empty list.
     */
    private void refreshMembers(boolean viewAll) {
        List<SdtMemberData> showMembers = new ArrayList<>();
        if(members != null && members.size() > 0){
            if(!viewAll){
                for (int i = 0; i < 6 && i < members.size(); i++) {
                    showMembers.add(members.get(i));
                }
            } else {
                showMembers = members;
            }

            memberGrid.setVisibility(View.VISIBLE);
        } else {
            members = new ArrayList<>();
            memberGrid.setVisibility(View.GONE);
        }

        memberAdapter.refreshData(showMembers);
    }

    /**
     * Holds whatever list refreshData last passed in and redraws the grid from it; it keeps no
     * copy of its own.
     */
    private final class MemberAdapter extends BaseAdapter {
        private List<SdtMemberData> members = new ArrayList<>();
        private LayoutInflater inflater;
        private final DisplayImageOptions imageOptions;

        public final void refreshData(List<SdtMemberData> memberData) {
            this.members = memberData;
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return members.size();
        }

        @Override
        public final Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Circle-cropped avatars that fall back to the default avatar while loading, on an empty
         * URI and on failure.
         */
        public MemberAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.avatar)
                    .showImageForEmptyUri(R.mipmap.avatar)
                    .showImageOnFail(R.mipmap.avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new CircleBitmapDisplayer()).build();
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            MemberViewHolder holder;
            // Inflates the cell only when there is no recycled view, and keeps its child views in
            // a holder stored in the tag so later binds skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.grid_item_member, null);
                holder = new MemberViewHolder();
                holder.avatarView = (ImageView) view.findViewById(R.id.iv_member_avatar);
                holder.nickNameView = (TextView) view.findViewById(R.id.nickName);
                view.setTag(holder);
            } else {
                holder = (MemberViewHolder) view.getTag();
            }

            ImageLoader.getInstance().displayImage(members.get(position).getAvatar(),
                    holder.avatarView, imageOptions);
            holder.nickNameView.setText(members.get(position).getNickName());
            return view;
        }

    }
}
