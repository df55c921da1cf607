package com.talrorel.teacher.talrorel.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.CourseInfoData;
import com.talrorel.teacher.talrorel.common.network.talrorel.CourseHttpClient;
import com.talrorel.teacher.vender.common.ClassUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.TextUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.image.ImagePagerActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师个人信息详情页
 *
 */
public class TeacherIntroDetailActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    private TextView nickNametextTextView; //昵称
    private TextView teacherNoTextView;//教师号
    private TextView signTextView;//个性签名
    private TextView studentNumTextView;//学生数
    private TextView classNumtTextView;//教学班级
    private TextView questionNumTextView;//答疑次数
    private TextView pointNumTextView;//教学评分

    private TextView teacherGenderTextView; //性别
    private TextView teacherAgeTextView; //年龄
    private TextView teacherCityTextView; //所在地
    private TextView teacherSchoolTextView; //所在学校
    private TextView teacherSubjectTextView; //擅长科目
    private TextView teacherGradeTextView; //教授年级
    private TextView teacherLikesTextView; //个人爱好
    /**
     * Chat button in the info list footer. It is shown only when the follow relation is mutual
     * (followType 2) and hidden for 0 or 1.
     */
    private Button sendBtn;
    private CircleImageView headImageView;
    private RadioGroup infoGroup;
    private PullToRefreshListView listView;
    private PullToRefreshListView classListView;
    private TeacherCourseAdapter adapter;
    private TeacherCourseAdapter classAdapter;
    /**
     * Teacher id from the intent, or -1 when the extra is missing. It is the target of the detail
     * request, the follow request and the chat.
     */
    private int userId;
    private String uuid;
    /**
     * Set from nicknameLocal once the detail loads and used as the chat title. It stays empty
     * until then.
     */
    private String nickName = "";
    private String avatarStr = ""; //头像地址
    /**
     * A single list instance that both adapters receive. Each successful course response clears it
     * and refills it in place.
     */
    private List<CourseInfoData> courseInfoData = new ArrayList<>();
    private int type;
    private boolean attentionFlag;

    /**
     * Avatar loading options that show R.mipmap.avatar for an empty URI, while loading and on
     * failure, and cache in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * Holds whichever AsyncTask started most recently. loadData and userfollowDoit both overwrite
     * it, so onDestroy cancels only the latest one.
     */
    private AsyncTask<String, String, Map<String, Object>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_info);

        uuid = getIntent().getStringExtra("uuid");
        userId = getIntent().getIntExtra("userId", -1);
        setTitle(R.string.teacher_index);
        setupTitleLeft();
        // The logged-in user id is parsed to an int and compared with the teacher id. For example,
        // a logged-in "42" on teacher 42's page hides the follow button, because no one follows
        // themselves. A missing userId extra (-1) always shows the button.
        if (Integer.valueOf(UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid()) != userId) {
            // Passes this activity as the listener, and onClick sends the rl_right id to
            // userfollowDoit.
            setupTitleRight(R.string.attention, 0, this);
        } else {
            findViewById(R.id.rl_right).setVisibility(View.GONE);
        }

        initView();
    }

    /**
     * Binds the views and attaches the inflated info header and the send-button footer to the info
     * list. It then sets up the adapters and selects the info tab.
     */
    public void initView() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.avatar)
                .showImageOnLoading(R.mipmap.avatar)
                .showImageOnFail(R.mipmap.avatar).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        headImageView = (CircleImageView) findViewById(R.id.info_head_imageview);
        headImageView.setOnClickListener(this);
        nickNametextTextView = (TextView) findViewById(R.id.info_username_text);
        teacherNoTextView = (TextView) findViewById(R.id.info_teacherno_text);
        signTextView = (TextView) findViewById(R.id.info_sign_text);
        studentNumTextView = (TextView) findViewById(R.id.info_student_num);
        classNumtTextView = (TextView) findViewById(R.id.info_class_num);
        questionNumTextView = (TextView) findViewById(R.id.info_question_num);
        pointNumTextView = (TextView) findViewById(R.id.info_point_num);
        listView = (PullToRefreshListView) findViewById(R.id.listview);

        View view = LayoutInflater.from(this).inflate(
                R.layout.teacher_info_layout, null);
        teacherGenderTextView = (TextView) view.findViewById(R.id.info_teacher_gender);
        teacherAgeTextView = (TextView) view.findViewById(R.id.info_teacher_age_text);
        teacherCityTextView = (TextView) view.findViewById(R.id.info_teacher_city);
        teacherSchoolTextView = (TextView) view.findViewById(R.id.info_teacher_school);
        teacherSubjectTextView = (TextView) view.findViewById(R.id.info_teacher_subject);
        teacherGradeTextView = (TextView) view.findViewById(R.id.info_teacher_grade);
        teacherLikesTextView = (TextView) view.findViewById(R.id.info_teacher_likes);

        View footView = LayoutInflater.from(this).inflate(
                R.layout.teacher_info_btn_layout, null);
        sendBtn = (Button) footView.findViewById(R.id.info_send_btn);
        sendBtn.setOnClickListener(this);
        // The header and footer are added before setAdapter on the info list further down, which
        // older ListView versions require.
        listView.getRefreshableView().addHeaderView(view);
        listView.getRefreshableView().addFooterView(footView);
        classListView = (PullToRefreshListView) findViewById(R.id.classlistview);
        classAdapter = new TeacherCourseAdapter(this);
        // Pull-to-refresh is off on both lists. Their contents change only through the requests
        // made in onResume.
        classListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        classListView.setAdapter(classAdapter);
        infoGroup = (RadioGroup) findViewById(R.id.info_group);
        // The listener is registered before the check call, so the initial selection runs
        // onCheckedChanged and sets which list is visible.
        infoGroup.setOnCheckedChangeListener(this);
        infoGroup.check(R.id.info_teacherinfo_radio);
        adapter = new TeacherCourseAdapter(this);
        listView.setAdapter(adapter);

    }
    @Override
    protected void onResume() {
        // Both requests run again on every resume, so coming back from the image viewer or the
        // chat reloads the profile, follow state and courses.
        super.onResume();
        loadData();
        teacherCourseDetail(uuid);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background work, and a cancelled AsyncTask skips
        // onPostExecute. That stops it from updating views after the activity is gone.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_head_imageview:
                Intent intent = new Intent(this, ImagePagerActivity.class);
                // Opens the image pager on a single-item array at index 0. Before the detail loads
                // avatarStr is empty, and if avatarLocal was absent it holds the string "null".
                String[] strings = {avatarStr};
                intent.putExtra("image_urls", strings);
                intent.putExtra("image_index", 0);
                startActivity(intent);
                break;
            case R.id.info_send_btn:
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", userId + "").appendQueryParameter("title", nickName)// 传递会话的title
                        .build();

                // An implicit ACTION_VIEW intent opens the chat: whatever activity handles this
                // URI receives it, along with the id and title repeated as extras.
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(uri);
                intent1.putExtra("id", userId + "");
                intent1.putExtra("title", nickName);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
            case R.id.rl_right:
                userfollowDoit();
                break;
            default:
                break;
        }
    }

    /**
     * Only one of the two lists is visible at a time, and the info list carries the personal
     * details header and the chat footer.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.info_teacherinfo_radio:
                listView.setVisibility(View.VISIBLE);
                classListView.setVisibility(View.GONE);
                type = 1;
                break;
            case R.id.info_teacherclass_radio:
                listView.setVisibility(View.GONE);
                classListView.setVisibility(View.VISIBLE);
                type = 0;
                break;
            default:
                break;
        }
    }
    /**
     * Sends the teacher id together with the viewer's own id as followinfoofuserid, so the detail
     * response also carries the follow relation between the two.
     */
    private void loadData() {
        task=new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressBar();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> getMap = new HashMap<String, Object>();
                Map<String, Object> map = null;
                getMap.put("id", userId);
                getMap.put("followinfoofuserid",
                        UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
                try {
                    map = JsonUtils.getMapForUrlWithDefaultHeader(
                            Constant.APPURL + "user/detail", 1, getMap, null);
                } catch (JsonTransformException e) {
                    // A JSON transform failure becomes an error map here, so onPostExecute still
                    // receives a result carrying errorCode and errorStr.
                    map = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgressBar();
                // errorCode is compared as text, so both Integer 0 and "0" count as success. A
                // missing code becomes "null" and falls through to the error message.
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> map = (Map<String, Object>) result.get("results");
                    ImageLoader.getInstance().displayImage(
                            "" + map.get("avatarLocal"),
                            headImageView, options);
                    // String concatenation turns a missing avatarLocal into the text "null", which
                    // is then stored and passed to the image loader.
                    avatarStr = "" + map.get("avatarLocal");
                    nickNametextTextView.setText("昵称：" + TextUtils.valueToString("" + map.get("nicknameLocal")));
                    nickName = "" + map.get("nicknameLocal");
                    signTextView.setText("个性签名：" + TextUtils.valueToString("" + map.get("feeling")));
                    Map<String, Object> genreLocalModel = (Map<String, Object>) map.get("genreLocalModel");
                    teacherNoTextView.setText("教师号：" + TextUtils.valueToString("" + genreLocalModel.get("teacherNO")));
                    try {
                        // The class count set here is replaced by the course list size when the
                        // course response brings at least one course.
                        studentNumTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("studentCount")));
                        classNumtTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("classCount")));
                        questionNumTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("answerCount")));
                        pointNumTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("rateScore")));
                    } catch (Exception e) {
                    }
                    // 1 shows male, 2 shows female, and any other value, including a missing one,
                    // shows unknown.
                    if ("1".equals("" + map.get("sex"))) {
                        teacherGenderTextView.setText("男");
                    } else if ("2".equals("" + map.get("sex"))) {
                        teacherGenderTextView.setText("女");
                    } else {
                        teacherGenderTextView.setText("未知");
                    }
                    // Fields are set in order and one exception skips the rest. A teacherClass
                    // that is not an integer leaves the grade unset.
                    try {
                        teacherAgeTextView.setText(TextUtils.valueToString("" + map.get("birthday")));
                        teacherCityTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("currentAreaIDLocalName")));
                        teacherSchoolTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("schoolIDLocalName")));
                        teacherSubjectTextView.setText(TextUtils.valueToString("" + genreLocalModel.get("teacherSubjects")));
                        teacherGradeTextView.setText(ClassUtils.getSchoolType(Integer.parseInt("" + genreLocalModel.get("teacherClass"))));
                    } catch (Exception e) {
                    }
                    // The follow relation decides both the title-right label and whether chatting
                    // is offered.
                    Map<String, Object> followInfoOfUserIDLocal = (Map<String, Object>) map.get("followInfoOfUserIDLocal");
                    // followType: 1 = 已关注对方, 2 = 互相关注
                    if (Integer.parseInt("" + followInfoOfUserIDLocal.get("followType")) == 2 || Integer.parseInt("" + followInfoOfUserIDLocal.get("followType")) == 1) {
                        // Only the mutual state (2) shows the chat button. A one-way follow (1)
                        // still shows the "cancel attention" label but keeps chat hidden.
                        if (Integer.parseInt("" + followInfoOfUserIDLocal.get("followType")) == 2) {
                            sendBtn.setVisibility(View.VISIBLE);
                        } else {
                            sendBtn.setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.tv_right)).setText(R.string.cancel_attention);
                        attentionFlag = true;
                    } else {
                        sendBtn.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tv_right)).setText(R.string.attention);
                        attentionFlag = false;
                    }
                } else {
                    showMessage("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }
    /**
     * Asks for the course list of the teacher with this uuid. The response is handled in the
     * JsonHttpResponseHandler callbacks, which the loopj client runs on the main thread, so they
     * may touch views directly.
     */
    private void teacherCourseDetail(String uuid) {
        CourseHttpClient teacherInfoHttpClient = new CourseHttpClient();
        teacherInfoHttpClient.teacherCourseDetail(uuid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only status 200 with a resultCode of "0" is handled. If the result array is
                // missing, the method returns before clearing, so the earlier list stays.
                if (statusCode == 200) {
                    Gson gson = new Gson();

                    String resultCode = response.optString("resultCode");
                    if ("0".equals(resultCode)) {
                        JSONArray result = response.optJSONArray("result");
                        if (result == null) return;

                        // Gson maps each element of the result array onto CourseInfoData through
                        // the generic TypeToken.
                        List<CourseInfoData> course = gson.fromJson(result.toString(),
                                new TypeToken<List<CourseInfoData>>() {
                                }.getType());
                        courseInfoData.clear();
                        // The shared list is cleared first. When the server returns an empty
                        // array, both adapters are still refreshed, so earlier rows are removed,
                        // and the class count keeps its earlier value.
                        if (course.size() > 0) {
                            courseInfoData.addAll(course);
                            classNumtTextView.setText(courseInfoData.size() + "");
                        }
                        // Both adapters receive the same list and the teacher id, so the info tab
                        // and the class tab always show the same courses.
                        adapter.refreshTeacherCourseListData(courseInfoData, userId);
                        classAdapter.refreshTeacherCourseListData(courseInfoData, userId);
                    }
                }
            }

            // All three failure overloads only call super, so a failed course request leaves the
            // lists and counts unchanged and shows no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Posts only the target id. The server's reply reports the new follow relation as followType,
     * and the title-right label and chat button are set from that reply.
     */
    private void userfollowDoit() {
      task=new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressBar();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> getMap = new HashMap<String, Object>();
                Map<String, Object> map = null;
                // The key is targetid, unlike the id key used by the detail request.
                getMap.put("targetid", userId);
                try {
                    map = JsonUtils
                            .getMapForUrlWithDefaultHeader(
                                    Constant.APPURL + "userfollow/doit",
                                    0, getMap, null);
                } catch (JsonTransformException e) {
                    map = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgressBar();
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> map = (Map<String, Object>) result.get("results");
                    // Case 0 means the viewer no longer follows the teacher, 1 means a one-way
                    // follow and 2 means a mutual follow. An unexpected value hits the default and
                    // leaves the label and button as they were.
                    switch (Integer.parseInt("" + map.get("followType"))) {
                        case 0: //NEITHER (0),
                            showMessage("取消关注成功");
                            ((TextView) findViewById(R.id.tv_right)).setText(R.string.attention);
                            sendBtn.setVisibility(View.GONE);
                            break;
                        case 1: //SOMEONE (1),
                            showMessage("关注成功");
                            ((TextView) findViewById(R.id.tv_right)).setText(R.string.cancel_attention);
                            sendBtn.setVisibility(View.GONE);
                            break;
                        case 2: //BOTH (2);
                            showMessage("互相关注成功");
                            ((TextView) findViewById(R.id.tv_right)).setText(R.string.cancel_attention);
                            // Chat becomes available right away when the reply is 2, for example
                            // when the teacher already followed the viewer.
                            sendBtn.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                } else {
                    // The same errorStr path as the detail request, so a transform failure is
                    // reported through showMessage.
                    showMessage("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

}
