package com.talrorel.teacher.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.SchoolbagApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.CourseInfoData;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.GradeUtil;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.StringUtil;
import com.talrorel.teacher.vender.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师介绍详情
 */
public class TeacherIntroDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Built in onCreate: images are cached in memory and on disk, decoded as RGB_565 and drawn as
     * a circle. The default avatar shows for an empty URL, while loading and on failure.
     */
    DisplayImageOptions avatarOptions;
    ImageView headImageView;
    TextView usernameText;
    TextView teacherNoText;
    TextView signText;
    TextView studentCountText;
    TextView classCountText;
    TextView questionCountText;
    TextView pointCountText;

    private RadioGroup tabGroup;
    private int tabIndex;
    private TextView likesText;
    TextView genderText;
    TextView ageText;
    TextView cityText;
    TextView schoolText;
    TextView subjectText;
    TextView gradeText;

    /**
     * Filled from "nicknameLocal" by the detail reply and used as the chat title. Before that
     * reply arrives it is "".
     */
    String nickname = "";
    Button sendButton;

    private PullToRefreshListView infoListView;
    private PullToRefreshListView classListView;
    CourseAdapter infoAdapter;
    CourseAdapter classAdapter;

    /**
     * One list fed to both adapters; each course reply clears it and refills it.
     */
    List<CourseInfoData> courseList = new ArrayList<>();
    /**
     * Empty until the detail reply carries "avatarLocal". While empty, tapping the avatar does
     * nothing.
     */
    String avatarUrl = "";

    /**
     * Holds whichever AsyncTask was started last: the detail load from onResume or the follow
     * toggle from onClick.
     */
    private AsyncTask<String, String, Map<String, Object>> detailTask;

    /**
     * Teacher id from the "userId" extra, or -1 if the extra is absent. It is sent as "id" to
     * user/detail and as "targetid" to userfollow/doit, and used as the chat targetId.
     */
    int userId;
    private String teacherUuid;
    /**
     * Set by the detail reply: true when followType is 1 or 2, false otherwise.
     */
    boolean followed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_info);

        teacherUuid = getIntent().getStringExtra("uuid");
        userId = getIntent().getIntExtra("userId", -1);

        setTitle(R.string.teacher_index);
        initTitleBar();
        // Integer.valueOf throws NumberFormatException if the session's vendor user id is not
        // numeric. On the teacher's own profile the rl_right container is hidden, so no follow
        // button is offered to oneself.
        int myUserId = Integer.valueOf(UserSessionManager.getInstance().getSession().getVendorUserId());
        if (myUserId != this.userId)
            setRightButton(R.string.attention, 0, this);
        else {
            View view = findViewById(R.id.rl_right);
            view.setVisibility(View.GONE);
        }

        avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.avatar)
                .showImageOnLoading(R.mipmap.avatar).showImageOnFail(R.mipmap.avatar)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer()).build();

        //主页
        headImageView = (ImageView) findViewById(R.id.info_head_imageview);
        headImageView.setOnClickListener(this);
        usernameText = (TextView) findViewById(R.id.info_username_text);
        teacherNoText = (TextView) findViewById(R.id.info_teacherno_text);
        signText = (TextView) findViewById(R.id.info_sign_text);
        studentCountText = (TextView) findViewById(R.id.info_student_num);
        classCountText = (TextView) findViewById(R.id.info_class_num);
        questionCountText = (TextView) findViewById(R.id.info_question_num);
        pointCountText = (TextView) findViewById(R.id.info_point_num);

        //info
        infoListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The info fields live in a separately inflated layout that becomes the info list's
        // header, so they scroll together with the course rows below. The send button layout
        // becomes the footer.
        View contentView = LayoutInflater.from(this).inflate(R.layout.teacher_info_layout, null);
        genderText = (TextView) contentView.findViewById(R.id.info_teacher_gender);
        ageText = (TextView) contentView.findViewById(R.id.info_teacher_age_text);
        cityText = (TextView) contentView.findViewById(R.id.info_teacher_city);
        schoolText = (TextView) contentView.findViewById(R.id.info_teacher_school);
        subjectText = (TextView) contentView.findViewById(R.id.info_teacher_subject);
        gradeText = (TextView) contentView.findViewById(R.id.info_teacher_grade);
        likesText = (TextView) contentView.findViewById(R.id.info_teacher_likes);

        View bottomView = LayoutInflater.from(this).inflate(R.layout.teacher_info_btn_layout, null);
        sendButton = (Button) bottomView.findViewById(R.id.info_send_btn);
        sendButton.setOnClickListener(this);

        infoListView.getRefreshableView().addHeaderView(contentView);
        infoListView.getRefreshableView().addFooterView(bottomView);

        //class
        classListView = (PullToRefreshListView) findViewById(R.id.classlistview);
        classAdapter = new CourseAdapter(this);
        // Pull-to-refresh is off on both lists; data reloads only in onResume.
        classListView.setMode(PullToRefreshBase.Mode.DISABLED);
        infoListView.setMode(PullToRefreshBase.Mode.DISABLED);
        classListView.setAdapter(classAdapter);

        //tab
        tabGroup = (RadioGroup) findViewById(R.id.info_group);
        tabGroup.setOnCheckedChangeListener(this);
        // The check comes after the listener is registered, so onCheckedChanged runs and the info
        // list starts visible with the class list hidden.
        tabGroup.check(R.id.info_teacherinfo_radio);

        infoAdapter = new CourseAdapter(this);
        infoListView.setAdapter(infoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start, paired with the page end in onPause.
        TCAgent.onPageStart(this, getString(R.string.teacher_detail_page));

        //老师的基本信息
        detailTask = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading indicator shows before the request and is hidden first thing in
                // onPostExecute, whatever the result.
                showLoading();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                // loadDetail runs on the worker thread; the reply is applied to views only in
                // onPostExecute on the UI thread.
                return loadDetail();
            }

            @Override
            protected void onPostExecute(Map<String, Object> ret) {
                super.onPostExecute(ret);
                hideLoading();
                // errorCode is compared as text, so a numeric 0 and the string "0" both count as
                // success. A missing code becomes "null" and is handled as an error.
                if ("0".equals("" + ret.get("errorCode"))) {
                    Map<String, Object> userInfoMap = (Map<String, Object>) ret.get("results");
                    ImageLoader.getInstance().displayImage("" + userInfoMap.get("avatarLocal"),
                            headImageView, avatarOptions);
                    // The null check keeps avatarUrl empty when the key is missing; otherwise "" +
                    // null would yield the text "null" and enable the viewer.
                    avatarUrl = userInfoMap.get("avatarLocal") == null ? "" : "" + userInfoMap.get("avatarLocal");
                    usernameText.setText("昵称：" + StringUtil.toStringOrEmpty("" + userInfoMap.get("nicknameLocal")));
                    nickname = "" + userInfoMap.get("nicknameLocal");
                    signText.setText("个性签名：" + StringUtil.toStringOrEmpty("" + userInfoMap.get("feeling")));
                    Map<String, Object> genreMap = (Map<String, Object>) userInfoMap.get("genreLocalModel");

                    teacherNoText.setText("教师号：" + StringUtil.toStringOrEmpty("" + genreMap.get("teacherNO")));

                    // The catch ignores any exception, so a failure here leaves the later counters
                    // with their layout text while the rest of the page still fills.
                    try {
                        studentCountText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("studentCount")));
                        classCountText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("classCount")));
                        questionCountText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("answerCount")));
                        pointCountText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("rateScore")));
                    } catch (Exception e) {
                    }

                    // 1 shows male, 2 shows female, and a missing sex becomes 0 and shows nothing.
                    // A non-numeric value throws here, outside any try.
                    int sex = userInfoMap.get("sex") == null ? 0 : Integer.parseInt("" + userInfoMap.get("sex"));
                    if (sex == 1) {
                        genderText.setText("男");
                    } else if (sex == 2) {
                        genderText.setText("女");
                    } else {
                        genderText.setText("");
                    }
                    // One try covers age through subject, so an exception stops the remaining
                    // fields. For example, a missing teacherClass makes parseInt("null") throw and
                    // leaves the subject unset.
                    try {
                        ageText.setText(StringUtil.toStringOrEmpty("" + userInfoMap.get("birthday")));
                        // A blank currentAreaID is replaced by "0" before parsing, so
                        // getProvinceName receives 0. Any other value is parsed from its text, so
                        // "12" passes 12.
                        cityText.setText(UserSessionManager.getInstance().getProvinceName(Integer.valueOf(StringUtils.isBlank(StringUtil.toStringOrEmpty(genreMap.get("currentAreaID"))) ? "0" : "" + genreMap.get("currentAreaID"))));
                        schoolText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("schoolIDLocalName")));
                        //年级
                        gradeText.setText(GradeUtil.getStageName(Integer.parseInt("" + genreMap.get("teacherClass"))));
                        subjectText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("teacherSubjects")));
                    } catch (Exception e) {
                    }

                    //是否关注老师
                    Map<String, Object> followMap = (Map<String, Object>) userInfoMap.get("followInfoOfUserIDLocal");
                    // Both 1 and 2 switch the right button to its cancel text. Only 2 shows the
                    // send button, so chat is offered only when both sides follow each other.
                    if (Integer.parseInt("" + followMap.get("followType")) == 2
                            || Integer.parseInt("" + followMap.get("followType")) == 1) {
                        if (Integer.parseInt("" + followMap.get("followType")) == 2) {
                            //互相关注
                            sendButton.setVisibility(View.VISIBLE);
                        } else {
                            //已关注
                            sendButton.setVisibility(View.GONE);
                        }
                        TextView rightButton = (TextView) findViewById(R.id.tv_right);
                        rightButton.setText(R.string.cancel_attention);
                        followed = true;
                    } else {
                        sendButton.setVisibility(View.GONE);
                        TextView rightButton = (TextView) findViewById(R.id.tv_right);
                        rightButton.setText(R.string.attention);
                        followed = false;
                    }
                } else {
                    // On failure the server's errorStr, or the one built by
                    // ErrorResults.buildErrorMap, is shown.
                    showMessage("" + ret.get("errorStr"));
                }
            }

            // Sends the teacher id plus the session's vendor user id as "followinfoofuserid"; the
            // reply's followInfoOfUserIDLocal is read for the follow state. An ApiException
            // becomes an error map, so onPostExecute always gets a map with errorCode and
            // errorStr.
            private Map<String, Object> loadDetail() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("id", userId);
                params.put("followinfoofuserid", UserSessionManager.getInstance().getSession().getVendorUserId());
                try {
                    String url = ApiConfig.baseUrl + "user/detail";
                    return JsonParser.requestByMode(url, 1, params);
                } catch (ApiException e) {
                    return ErrorResults.buildErrorMap(e.getMessage());
                }
            }
        };
        // The string argument is not read by doInBackground.
        detailTask.execute("");

        //老师相关的课程
        // Course loading runs alongside the detail task. Whichever finishes last decides the class
        // count shown.
        SchoolbagApi.getTeacherCourses(teacherUuid, new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                // A null response is ignored and leaves the lists unchanged.
                JSONObject data = (JSONObject) response;
                if (data != null) {
                    // This API reports success as resultCode "0" with data under "result", unlike
                    // the detail API's errorCode/results.
                    String resultCode = data.optString("resultCode");
                    if ("0".equals(resultCode)) {
                        JSONArray jsonArray = data.optJSONArray("result");
                        if (jsonArray != null) {
                            // The TypeToken keeps the List<CourseInfoData> element type, so Gson
                            // builds CourseInfoData objects instead of maps.
                            List<CourseInfoData> dataList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CourseInfoData>>() {
                            }.getType());
                            courseList.clear();
                            // Only a non-empty list reaches the adapters, and its size replaces
                            // the class count: 3 courses show "3".
                            if (dataList.size() > 0) {
                                courseList.addAll(dataList);
                                //更新适配器
                                infoAdapter.updateData(courseList, userId);
                                classAdapter.updateData(courseList, userId);
                                classCountText.setText(courseList.size() + "");
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume.
        TCAgent.onPageEnd(this, getString(R.string.teacher_detail_page));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right:
                // Follow toggle: no local flag is consulted. The server flips the relation and the
                // returned followType alone drives the screen.
                detailTask = new AsyncTask<String, String, Map<String, Object>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoading();
                    }

                    @Override
                    protected Map<String, Object> doInBackground(String... params) {
                        return toggleFollow();
                    }

                    @Override
                    protected void onPostExecute(Map<String, Object> ret) {
                        super.onPostExecute(ret);
                        hideLoading();
                        if ("0".equals("" + ret.get("errorCode"))) {
                            Map<String, Object> followMap = (Map<String, Object>) ret.get("results");
                            // 0 restores the follow text and hides send, 1 shows the cancel text
                            // and hides send, and 2 shows the cancel text and send. Any other
                            // value changes nothing.
                            switch (Integer.parseInt("" + followMap.get("followType"))) {
                                case 0:
                                    //取消关注
                                    showMessage("取消关注成功");
                                    TextView rightButton = (TextView) findViewById(R.id.tv_right);
                                    rightButton.setText(R.string.attention);
                                    sendButton.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    //关注
                                    showMessage("关注成功");
                                    TextView rightButton1 = (TextView) findViewById(R.id.tv_right);
                                    rightButton1.setText(R.string.cancel_attention);
                                    sendButton.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    //互相关注
                                    showMessage("互相关注成功");
                                    TextView rightButton2 = (TextView) findViewById(R.id.tv_right);
                                    rightButton2.setText(R.string.cancel_attention);
                                    sendButton.setVisibility(View.VISIBLE);
                                    break;
                            }
                        } else {
                            showMessage("" + ret.get("errorStr"));
                        }
                    }

                    private Map<String, Object> toggleFollow() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        // Only the target id is sent; the reply's "results" map must carry
                        // followType for onPostExecute.
                        params.put("targetid", userId);
                        try {
                            String url = ApiConfig.baseUrl + "userfollow/doit";
                            return JsonParser.requestByMode(url, 0, params);
                        } catch (ApiException e) {
                            return ErrorResults.buildErrorMap(e.getMessage());
                        }
                    }
                };
                detailTask.execute("");
                break;
            case R.id.info_head_imageview:
                // Without a loaded avatar the tap is ignored. Otherwise ImagePagerActivity gets a
                // one-element URL array starting at index 0.
                if (avatarUrl.length() > 0) {
                    Intent imageIntent = new Intent(this, ImagePagerActivity.class);
                    String[] imgUrlss = new String[1];
                    imgUrlss[0] = avatarUrl;
                    imageIntent.putExtra("image_urls", imgUrlss);
                    imageIntent.putExtra("image_index", 0);
                    startActivity(imageIntent);
                }
                break;
            case R.id.info_send_btn:
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", "" + userId)
                        .appendQueryParameter("title", nickname).build();
                Intent chatIntent = new Intent("android.intent.action.VIEW");
                chatIntent.setData(uri);
                chatIntent.putExtra("id", "" + userId);
                chatIntent.putExtra("title", nickname);
                chatIntent.putExtra("type", 1);
                startActivity(chatIntent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only switches which list is visible. tabIndex becomes 1 for the info tab and 0 for the
        // class tab.
        switch (checkedId) {
            case R.id.info_teacherinfo_radio:
                infoListView.setVisibility(View.VISIBLE);
                classListView.setVisibility(View.GONE);
                tabIndex = 1;
                break;
            case R.id.info_teacherclass_radio:
                infoListView.setVisibility(View.GONE);
                classListView.setVisibility(View.VISIBLE);
                tabIndex = 0;
                break;
        }
    }
}
