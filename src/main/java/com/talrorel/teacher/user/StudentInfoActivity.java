/*
 * Shows one student's profile page for the id passed in the launching intent's "id" extra.
 * initializeView binds the views and listeners once. Each onResume starts three background
 * requests: the profile with the viewer's follow relation, the student's classes, and weekly study
 * figures. Each request fills its own views from a result map whose errorCode "0" marks success. A
 * radio group switches between the profile scroll view and the class list. The title-bar button
 * toggles following and redraws itself from the returned follow type, which also decides whether
 * the chat button shows.
 */
package com.talrorel.teacher.user;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.CircularImage;
import com.talrorel.teacher.common.ClassUtils;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.TextUtils;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.index.ClassInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生个人主页
 */
public class StudentInfoActivity extends BaseTitleActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Class list on the second tab. Pull gestures are disabled, so only loadUserInternetClass
     * fills it, on each resume.
     */
    private PullToRefreshListView infoStudentClassListView;
    /**
     * 数据适配器
     */
    private ClassDetailAdapter adapter;
    /**
     * Id of the student shown. initializeView replaces the "" default with the intent extra, which
     * is null if the extra is absent. The value is sent in every request and used as the chat
     * target.
     */
    private String userId = "";
    /**
     * Nickname from the last successful profile load. It stays "" until then and is passed as the
     * chat screen's title.
     */
    private String nickName = "";

    /**
     * 用户头像ImageView
     */
    private CircularImage headCircularImage;

    /**
     * 学生信息/班级切换
     */
    private RadioGroup infoGroup;
    /**
     * 用户昵称
     */
    private TextView infoStudentNickNameTextView;

    /**
     * 学号
     */
    private TextView infoStudentNoTextView;

    /**
     * 用户签名
     */
    private TextView infoSignTextView;

    /**
     * 粉丝人数
     */
    private TextView infoFansTextView;

    /**
     * 关注人数
     */
    private TextView infoAttentionNumtTextView;

    /**
     * 学习时长
     */
    private TextView infoStudyTimeTextView;

    /**
     * 排名率
     */
    private TextView infoRateTextView;

    /**
     * 性别
     */
    private TextView infoStudentgenderTextView;

    /**
     * 年龄
     */
    private TextView infoStudentAgeTextView;

    /**
     * 居住地
     */
    private TextView infoStudentCityTextView;

    /**
     * 学校
     */
    private TextView infoStudentSchoolTextView;

    /**
     * 年级
     */
    private TextView infoStudentSubjectTextView;

    /**
     * 喜欢
     */
    private TextView infoStudentLikesTextView;
    /**
     * 学习信息
     */
    private TextView infoStudentTimeDescTextView;
    /**
     * These four views and infoStudentTimeDescTextView are filled by loadUserStudyInfo with the
     * response values as they arrive, without passing through TextUtils.
     */
    private TextView infoStudentfailedTimeTextView;
    private TextView infoStudentReviewTextView;
    private TextView infoStudentWrongsDescTextView;
    private TextView infoStudentNotesDescTextView;

    /**
     * 学生主页
     */
    private ScrollView infoLayout;

    /**
     * Title-bar follow toggle. loadData and userfollowDoit set its text to 关注 or 取消关注 from the
     * follow type, and each click sends a toggle request.
     */
    private TextView rightTextView;

    /**
     * Calls the base version first, then inflates this screen's own layout.
     */
    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_student_info);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        // The id is read before any request can run, because onResume follows initializeView and
        // every request uses userId.
        userId = getIntent().getStringExtra("id");
        findViewById(R.id.activity_back).setOnClickListener(this);

        headCircularImage = ((CircularImage) findViewById(R.id.info_head_imageview));
        infoStudentNickNameTextView = (TextView) findViewById(R.id.info_username_text);
        infoStudentNoTextView = (TextView) findViewById(R.id.info_studentno_text);
        infoSignTextView = (TextView) findViewById(R.id.info_sign_text);
        infoFansTextView = (TextView) findViewById(R.id.info_fans_num);
        infoAttentionNumtTextView = (TextView) findViewById(R.id.info_attention_num);

        infoStudyTimeTextView = (TextView) findViewById(R.id.info_studytime_text);
        infoRateTextView = (TextView) findViewById(R.id.info_rate_text);
        infoStudentgenderTextView = (TextView) findViewById(R.id.info_student_gender);
        infoStudentAgeTextView = (TextView) findViewById(R.id.info_student_age_text);
        infoStudentCityTextView = (TextView) findViewById(R.id.info_student_city);
        infoStudentSchoolTextView = (TextView) findViewById(R.id.info_student_school);
        infoStudentSubjectTextView = (TextView) findViewById(R.id.info_student_subject);
        infoStudentLikesTextView = (TextView) findViewById(R.id.info_student_likes);
        infoStudentTimeDescTextView = (TextView) findViewById(R.id.info_student_time_desc);
        infoStudentfailedTimeTextView = (TextView) findViewById(R.id.info_student_failedtime_desc);
        infoStudentReviewTextView = (TextView) findViewById(R.id.info_student_review_desc);
        infoStudentWrongsDescTextView = (TextView) findViewById(R.id.info_student_wrongs_desc);
        infoStudentNotesDescTextView = (TextView) findViewById(R.id.info_student_notes_desc);

        infoStudentClassListView = (PullToRefreshListView) findViewById(R.id.classlistview);
        adapter = new ClassDetailAdapter(this);
        infoStudentClassListView.setAdapter(adapter);
        // Refresh gestures are off. The list changes only when onResume reloads it.
        infoStudentClassListView.setMode(PullToRefreshBase.Mode.DISABLED);
        infoStudentClassListView.setOnItemClickListener(this);
        infoLayout = (ScrollView) findViewById(R.id.info_student_layout);

        infoGroup = (RadioGroup) findViewById(R.id.info_group);
        // The listener is registered before check(), so the initial check reaches onCheckedChanged
        // and the profile tab starts visible with the list hidden.
        infoGroup.setOnCheckedChangeListener(this);
        infoGroup.check(R.id.info_studentinfo_radio);

        setTitleText("学生主页");

        rightTextView = (TextView) findViewById(R.id.activity_right_text);
        rightTextView.setOnClickListener(this);
        // The follow toggle is shown at once, but its label comes only from the profile response.
        rightTextView.setVisibility(View.VISIBLE);

        findViewById(R.id.info_send_btn).setOnClickListener(this);

    }

    /**
     * Runs on every resume, including the return from the chat or class screen, so follow state,
     * classes and study figures are refetched each time. The three tasks run independently. Each
     * one assigns the task field, so the field ends up holding only the last one started,
     * loadUserStudyInfo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();

        loadUserInternetClass();
        loadUserStudyInfo();

        // Paired with TCAgent.onPause in onPause, so each visible period of this screen is
        // reported as a start and an end.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_send_btn:
                // 打开与该学生的私聊会话
                Uri uri = Uri.parse("rong://"
                        + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", userId + "").build();

                Intent intent = new Intent("android.intent.action.VIEW");

                intent.setData(uri);
                // The extras repeat the target id and add nickName as the title. If the profile
                // load has not succeeded yet, the title is "".
                intent.putExtra("id", "" + userId);
                intent.putExtra("title", nickName);
                intent.putExtra("type", 1);

                startActivity(intent);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_right_text:
                //关注TA
                userfollowDoit();
                break;
            default:
                break;
        }
    }

    /**
     * The two tabs are exclusive: each choice shows one of infoLayout and the class list and hides
     * the other. Any other id changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.info_studentinfo_radio:
                infoLayout.setVisibility(View.VISIBLE);
                infoStudentClassListView.setVisibility(View.GONE);
                break;
            case R.id.info_studentclass_radio:
                infoLayout.setVisibility(View.GONE);
                infoStudentClassListView.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Fetches user/detail and fills the profile views. The response's follow type also sets
        // the toggle label and whether the chat button shows.
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", userId);
                // 用来查询是否有关注他
                map.put("followinfoofuserid",
                        UserInfoUtils.getLoginInfo(getApplicationContext())
                                .getUserid());
                try {
                    return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL
                            + "user/detail", 1, map, null);
                } catch (JsonTransformException e) {
                    // A failed request is turned into a result map instead of an exception, so it
                    // still reaches onPostExecute. There, dg is dismissed and errorStr is shown as
                    // a toast.
                    return ErrorToastUtils.errorString2map(e.getMessage());
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                // Prefixing "" turns the code into text first, so a numeric 0 and a string "0"
                // both count as success.
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> map = (Map<String, Object>) result
                            .get("results");
                    ImageLoader.getInstance().displayImage("" + map.get("avatar"),
                            headCircularImage);
                    infoStudentNickNameTextView.setText("昵称："
                            + TextUtils.valueToString("" + map.get("nicknameLocal")));
                    nickName = map.get("nicknameLocal") + "";
                    infoSignTextView.setText("个性签名:"
                            + TextUtils.valueToString("" + map.get("feeling")));

                    // Student-specific fields such as number, counts, rank, area and school come
                    // from this nested map, while avatar, nickname, sex and birthday come from the
                    // outer results map.
                    Map<String, Object> genreLocalModel = (Map<String, Object>) map
                            .get("genreLocalModel");

                    infoStudentNoTextView.setText("学号:"
                            + TextUtils.valueToString("" + genreLocalModel.get("studentNO")));

                    infoFansTextView.setText(TextUtils
                            .valueToString("" + genreLocalModel.get("fansCount")));
                    infoAttentionNumtTextView.setText(TextUtils
                            .valueToString("" + genreLocalModel.get("followCount")));
                    // Unlike its neighbours, the raw value goes to valueToString and the "" is
                    // appended to the result.
                    infoStudyTimeTextView.setText(TextUtils
                            .valueToString(genreLocalModel.get("studyTotalLocal"))+"");
                    infoRateTextView.setText(TextUtils
                            .valueToString(genreLocalModel.get("rateRank"))
                            + "%");

                    // Gender codes from user/detail: 1 shows 男, 2 shows 女, any other number shows
                    // 未知, as does a missing one.
                    if ("1".equals("" + map.get("sex"))) {
                        infoStudentgenderTextView.setText("男");
                    } else {
                        if ("2".equals("" + map.get("sex"))) {
                            infoStudentgenderTextView.setText("女");
                        } else {
                            infoStudentgenderTextView.setText("未知");
                        }
                    }

                    infoStudentAgeTextView.setText(TextUtils
                            .valueToString("" + map.get("birthday")));
                    infoStudentCityTextView.setText(TextUtils
                            .valueToString("" + genreLocalModel.get("currentAreaIDLocalName")));

                    infoStudentSchoolTextView.setText(TextUtils
                            .valueToString("" + genreLocalModel.get("schoolIDLocalName")));
                    // The grade code is parsed and mapped by ClassUtils.getGrade, for example "3"
                    // becomes getGrade(3). If parsing or lookup throws, the exception is swallowed
                    // and the subject view keeps its earlier text.
                    try {
                        infoStudentSubjectTextView
                                .setText(ClassUtils.getGrade(Integer.parseInt( ""
                                        + genreLocalModel.get("studentClass"))));
                    } catch (Exception e) {
                    }

                    infoStudentLikesTextView.setText(TextUtils
                            .valueToString("" + map.get("feeling")));

                    // Follow type 2 shows the chat button and sets 取消关注. Type 1 also sets 取消关注 but
                    // hides the chat button. Any other number hides the button and sets 关注.
                    Map<String, Object> followInfoOfUserIDLocal = (Map<String, Object>) map
                            .get("followInfoOfUserIDLocal");
                    if (Integer.parseInt( "" + followInfoOfUserIDLocal.get("followType")) == 2
                            || Integer.parseInt("" + followInfoOfUserIDLocal.get("followType")) == 1) {
                        if (Integer.parseInt("" + followInfoOfUserIDLocal.get("followType")) == 2) {
                            findViewById(R.id.info_send_btn).setVisibility(
                                    View.VISIBLE);
                        } else {
                            findViewById((R.id.info_send_btn)).setVisibility(
                                    View.GONE);
                        }
                        rightTextView.setText("取消关注");
                    } else {
                        findViewById((R.id.info_send_btn)).setVisibility(
                                View.GONE);
                        rightTextView.setText("关注");
                    }

                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        // The "" argument is ignored, because doInBackground builds its own request map.
        task.execute("");
    }

    /**
     * 加载用户的网络班级
     */
    private void loadUserInternetClass() {
        // Loads the classes the student belongs to. The viewer's id is also sent so the response
        // can relate each class to the viewer.
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dg.show();

            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {

                Map<String, Object> map = new HashMap<String, Object>();
                // 查询谁的班级
                map.put("memberuserid", userId);
                // A single page of up to 999 rows is fetched. No further pages are requested,
                // because the list has no refresh or load-more gesture.
                map.put("page", "1");
                map.put("size", "999");
                // 用来关系查询
                map.put("useridshowifjoined",
                        UserInfoUtils.getLoginInfo(getApplicationContext())
                                .getUserid());

                try {
                    return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL
                            + "internetclass/list", 1, map, null);
                } catch (JsonTransformException e) {
                    return ErrorToastUtils.errorString2map(e.getMessage());
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result
                            .get("results");
                    // Replaces the adapter's rows with this response. On failure the earlier rows
                    // stay and only a toast appears.
                    adapter.setData(list);
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    /**
     * 取消或者关注用户
     */
    private void userfollowDoit() {
        // Sends only the target id to a single toggle endpoint. The server decides whether this
        // follows or unfollows, and the UI is redrawn from the followType it returns rather than
        // from the old label.
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("targetid", userId);
                try {
                    return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL
                            + "userfollow/doit", 0, map, null);
                } catch (JsonTransformException e) {
                    return ErrorToastUtils.errorString2map(e.getMessage());
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> map = (Map<String, Object>) result
                            .get("results");
                    // Type 0 means no longer following: label 关注, chat hidden. Type 1 means
                    // following one way: label 取消关注, chat hidden. Type 2 means mutual: label 取消关注,
                    // chat shown. Any other value toasts nothing and leaves the views as they
                    // were.
                    switch (Integer.parseInt("" + map.get("followType"))) {
                        case 0:
                            showToast("取消关注成功");
                            rightTextView.setText("关注");
                            findViewById((R.id.info_send_btn)).setVisibility(
                                    View.GONE);
                            break;
                        case 1:
                            showToast("关注成功");
                            rightTextView.setText("取消关注");
                            findViewById((R.id.info_send_btn)).setVisibility(
                                    View.GONE);
                            break;
                        case 2:
                            showToast("互相关注成功");
                            rightTextView.setText("取消关注");
                            findViewById((R.id.info_send_btn)).setVisibility(
                                    View.VISIBLE);
                            break;
                        default:
                            break;
                    }

                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    /**
     * 加载学生的学习信息
     */
    private void loadUserStudyInfo() {
        // Unlike the other three tasks, this one never calls dg.show() or dg.dismiss(), so it runs
        // without touching dg. A failure is still reported by toast.
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", userId);
                try {
                    return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL
                            + "student/LoadStudentHeroInfo", 0, map, null);
                } catch (JsonTransformException e) {
                    return ErrorToastUtils.errorString2map(e.getMessage());
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> map = (Map<String, Object>) result
                            .get("results");
                    // Each weekly figure is shown as the response value concatenated with "", so
                    // it is displayed exactly as the server sends it.
                    infoStudentTimeDescTextView.setText(map
                            .get("timerNearestWeekLocal") + "");
                    infoStudentfailedTimeTextView.setText(map
                            .get("timerSuccessLocal") + "");
                    infoStudentReviewTextView.setText(map
                            .get("planWeekSuccessLocal") + "");
                    infoStudentWrongsDescTextView
                            .setText(map
                                    .get("MistakePageNewThisWeekLocal")
                                    + "");
                    infoStudentNotesDescTextView.setText(map
                            .get("studyPageNewThisWeekLocal") + "");
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    /**
     * Opens ClassInfoActivity for the tapped class, passing the class's id as the "id" extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The guard skips taps when no class rows have loaded yet, so nothing starts before
        // loadUserInternetClass has delivered data.
        if (adapter.list != null && adapter.list.size() > 0) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
                    .getItem(position);
            // The row map is read through the adapter that the list view itself reports, at the
            // position the click gives, rather than by indexing adapter.list directly.
            Intent intent = new Intent(StudentInfoActivity.this,
                    ClassInfoActivity.class);
            intent.putExtra("id", "" + map.get("id"));
            startActivity(intent);
        }

    }
}
