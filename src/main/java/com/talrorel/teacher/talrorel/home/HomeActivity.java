/*
 * Hosts the main five-tab screen and ties it to login, profile completeness, push and chat. Each
 * bottom tab's label and icon sit in viewList, and the fragment for the same index sits in
 * fragmentList: 0 aids, 1 network classes, 2 institution classes, 3 circle, 4 me. Tabs are
 * switched by setting lastIndex and currentIndex and then calling updateNavigate. onCreate builds
 * the views, then the fragments, then initActivity. onResume re-checks login and profile on every
 * return and forces the "me" tab while the profile is incomplete. It also fetches a RongIM token
 * and connects, uploads the XG push device token, copies a bundled area database on first run, and
 * on a kick-offline status logs out and reopens login.
 */
package com.talrorel.teacher.talrorel.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseFragmentActivity;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.CommonHttpClient;
import com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.talrorel.teacher.talrorel.home.InstClass.InstClassesFragment;
import com.talrorel.teacher.talrorel.home.NetworkClass.NetworkClassesFragment;
import com.talrorel.teacher.talrorel.home.aids.AidsFragment;
import com.talrorel.teacher.talrorel.home.circle.CircleFragment;
import com.talrorel.teacher.talrorel.home.me.MeFragment;
import com.talrorel.teacher.vender.account.LoginActivity;
import com.talrorel.teacher.vender.common.ActivityGoto;
import com.talrorel.teacher.vender.common.Definedtypes;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.FileUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.TextUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;
import com.talrorel.teacher.vender.model.UserInfoResult;
import com.talrorel.teacher.vender.user.UserInfoActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the RongIM connection-status, incoming-message and push-message listener in
 * initActivity, and clears those registrations in onDestroy.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener {

    private static final String TAG = "HomeActivity";

    /**
     * Assigned in initFragments; updateNavigate depends on it, so initFragments must run before
     * any tab switch.
     */
    private FragmentManager fragmentManager;

    /**
     * Parallel to viewList: index i in both lists is the same tab, so the add order in initView
     * and in initFragments must match.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private ArrayList<ViewHolder> viewList = new ArrayList<>();

    /**
     * Index of the tab shown now; lastIndex is the tab being left. lastIndex stays -1 until the
     * first switch, and updateNavigate reads viewList.get(lastIndex), so every caller copies
     * currentIndex into lastIndex before changing it.
     */
    private int currentIndex = 0;
    private int lastIndex = -1;
    /**
     * Static handle returned by getInstance; set in initActivity and cleared in onDestroy only
     * when it still points at the instance being destroyed.
     */
    private static HomeActivity mInstance = null;
    /**
     * True when the profile fields checked in onResume are all filled. While false, tabs 0 to 3
     * open the completion dialog instead of switching.
     */
    private boolean flag = false;
    /**
     * Makes initData and the jump to tab 0 run only once per activity instance, the first time
     * onResume finds the profile complete.
     */
    private boolean isInit = false;
    /**
     * Static slot overwritten by both the device-token upload and the logout task; only the latest
     * task is kept.
     */
    private static AsyncTask<String, String, Map<String, Object>> task;

    AsyncTask<String, Void, Boolean> datatask;
    private String DB;
    private String DB_PATH;
    /**
     * Request code used whenever LoginActivity is started; onActivityResult acts only on request
     * code 1010.
     */
    private final int LOGIN = 1;
    /**
     * Set by a successful RongIM connect and reset in login(); onResume requests a new token only
     * while it is false.
     */
    public boolean isSuccessConnect = false;

    /**
     * m is taken from HandlerExtension and sent when XG registration finishes; mLogout is the
     * template copied for HandlerLogoutExtension when the account is kicked offline.
     */
    Message m = null, mLogout = null, mReceive = null;//推送消息相关

    private TextView noticeText;
    /**
     * Rebuilt in onResume from the missing profile fields and placed into the gotoCertification
     * dialog text.
     */
    private String notice = ""; //填写个人资料未填写的提示 昵称、年级、学校、区县、科目；

    /**
     * Filled from the launching intent's "push" extra when "ispush" is true; pushActivity reads
     * its "t" and "v" entries.
     */
    private Map<String, Object> pushData;
    private boolean isPush = false;

    /**
     * The order matters: initView highlights tab 0, initFragments shows fragment 0, and
     * initActivity finds noticeText, which onClick and getMsg use later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        initFragments();
        initActivity();
        TeacherCacheManager.getInstance().cityAreaInfo();
    }

    /**
     * Removing rongyunToken stops a pending token retry from firing after destroy. The static
     * listeners are cleared only if this instance is still mInstance, so a newer HomeActivity
     * keeps its registrations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewList.clear();
        fragmentList.clear();

        pushHandler.removeCallbacks(rongyunToken);
        if (mInstance == this) {
            mInstance = null;
            RongIMClientWrapper.setConnectionStatusListener((RongIMClient.ConnectionStatusListener) null);
            RongIM.setOnReceiveMessageListener((RongIMClient.OnReceiveMessageListener) null);
            RongIM.setOnReceivePushMessageListener((RongIMClient.OnReceivePushMessageListener) null);
        }
    }

    /**
     * Called from onResume at most once per instance, guarded by isInit.
     */
    private void initData() {
        //检查是否绑定
        getBindStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns the profile-complete flag that onResume computes.
     */
    public boolean getFlag() {

        return flag;
    }

    //检查是否绑定
    private void getBindStatus() {

        // Reachability is kept as a string; the value "false", in any letter case, means offline,
        // so the request is skipped and only a warning toast is shown.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            //显示无网络的警告
            toastNetworkDisconnect();
            return;
        }

        //检查登录状态
        if (UserManager.getInstance().isUserInfoEmpty()) {
            // With no cached user info there is no one to query, so the user is sent to login and
            // no request is made.
            TeacherApplication.getApplication().gotoLogin();
            return;
        }

        // Every callback below hides the progress bar again, on success and on each failure
        // overload.
        setProgressBarVisibility(View.VISIBLE);
        NetworkClassesHttpClient httpClient = new NetworkClassesHttpClient();
        httpClient.getTeacherStatus(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only HTTP 200 with resultCode 0 reaches the parse; bindInst and bindAgent are
                // read with optInt, so a missing key stores 0 in UserManager.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (response != null) {
                        int re = response.optInt("resultCode");
                        if (re == 0) {
                            JSONObject result = response.optJSONObject("result");
                            if (result != null) {
                                JSONObject bindStatus = result.optJSONObject("bindStatus");
                                if (bindStatus != null) {
                                    int bindInst = bindStatus.optInt("bindInst");
                                    UserManager.getInstance().setBindInst(bindInst);
                                    int bindAgent = bindStatus.optInt("bindAgent");
                                    UserManager.getInstance().setBindAgent(bindAgent);
                                }
                            }
                        } else {
                            // A nonzero resultCode shows the server's resultMsg and leaves the
                            // stored bind flags unchanged.
                            showMessage(response.optString("resultMsg"));
                        }
                    }
                }
                setProgressBarVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setProgressBarVisibility(View.GONE);
                // A status of 0 means no HTTP response arrived, so a network warning is shown;
                // other failure codes only hide the progress bar.
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                setProgressBarVisibility(View.GONE);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setProgressBarVisibility(View.GONE);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }
        });
    }

    /**
     * 初始化界面
     */

    public void initView() {
        // For each tab, the clickable RelativeLayout routes taps to onClick, and the icon and
        // label are wrapped in a ViewHolder. Adding them in this order fixes the indices 0 to 4
        // used everywhere else.
        RelativeLayout rl0 = (RelativeLayout) findViewById(R.id.rl_aids);
        rl0.setOnClickListener(this);
        ImageView iv0 = (ImageView) findViewById(R.id.btn_aids);
        TextView tv0 = (TextView) findViewById(R.id.tv_aids);
        viewList.add(new ViewHolder(tv0, iv0));

        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_classes);
        rl1.setOnClickListener(this);
        ImageView iv1 = (ImageView) findViewById(R.id.btn_classes);
        TextView tv1 = (TextView) findViewById(R.id.tv_classes);
        viewList.add(new ViewHolder(tv1, iv1));

        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_lessons);
        rl2.setOnClickListener(this);
        ImageView iv2 = (ImageView) findViewById(R.id.btn_lessons);
        TextView tv2 = (TextView) findViewById(R.id.tv_lessons);
        viewList.add(new ViewHolder(tv2, iv2));

        RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl_circle);
        rl3.setOnClickListener(this);
        ImageView iv3 = (ImageView) findViewById(R.id.btn_circle);
        TextView tv3 = (TextView) findViewById(R.id.tv_circle);
        viewList.add(new ViewHolder(tv3, iv3));

        RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.rl_me);
        rl4.setOnClickListener(this);
        ImageView iv4 = (ImageView) findViewById(R.id.btn_me);
        TextView tv4 = (TextView) findViewById(R.id.tv_me);
        viewList.add(new ViewHolder(tv4, iv4));

        // currentIndex is still 0 here, so the first tab starts highlighted to match the fragment
        // that initFragments shows.
        viewList.get(currentIndex).setSelected(true);
    }

    /**
     * 初始化Fragment实例并显示默认页面
     */

    public void initFragments() {
        // All five fragments are created once with empty arguments and reused for every switch;
        // the first one is placed without an animation.
        fragmentManager = getSupportFragmentManager();

        AidsFragment aidsFragment = AidsFragment.newInstance("", "");
        NetworkClassesFragment classesFragment = NetworkClassesFragment.newInstance("", "");
        InstClassesFragment lessonsFragment = InstClassesFragment.newInstance("", "");
        CircleFragment circleFragment = CircleFragment.newInstance("", "");
        MeFragment meFragment = MeFragment.newInstance("", "");
        fragmentList.add(aidsFragment);
        fragmentList.add(classesFragment);
        fragmentList.add(lessonsFragment);
        fragmentList.add(circleFragment);
        fragmentList.add(meFragment);
        currentIndex = 0;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.contentPanel, fragmentList.get(currentIndex));
        fragmentTransaction.commit();
    }

    /**
     * Does nothing, not even a highlight change, when the target fragment is already added. The
     * slide direction comes from comparing indices: going from tab 1 to tab 3 gives 3 > 1, so the
     * new page slides in from the right; going from 3 to 0 slides it in from the left.
     */
    private void updateNavigate() {
        if (!fragmentList.get(currentIndex).isAdded()) {
            // 开启一个Fragment事务
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            //设置切屏动画
            if (currentIndex > lastIndex) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            // replace removes whatever fragment currently fills contentPanel, so only one tab's
            // fragment is attached at a time.
            fragmentTransaction.replace(R.id.contentPanel, fragmentList.get(currentIndex));
            fragmentTransaction.commit();

            // lastIndex must already be a valid index (0 to 4); callers set it just before
            // calling.
            viewList.get(lastIndex).setSelected(false);
            viewList.get(currentIndex).setSelected(true);

        }
    }

    @Override
    public void onBackPressed() {

        // Sends the whole task to the background instead of finishing, so the home screen and its
        // state survive a back press.
        if (moveTaskToBack(true)) {
            Log.e(TAG, "onBackPressed ");
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs 0 to 3 are guarded by flag; tab 4 is always reachable because it is where the
        // profile gets completed. Tapping the tab that is already shown does nothing.
        switch (v.getId()) {
            case R.id.rl_aids://资源商城
                if (!flag) {//未填写个人资料，回到我
                    gotoCertification();
                } else if (currentIndex != 0) {
                    lastIndex = currentIndex;
                    currentIndex = 0;
                    updateNavigate();
                }
                break;
            case R.id.rl_classes://网络班
                if (!flag) {//未填写个人资料，回到我
                    gotoCertification();
                } else if (currentIndex != 1) {
                    lastIndex = currentIndex;
                    currentIndex = 1;
                    updateNavigate();
                }
                break;
            case R.id.rl_lessons://机构班
                if (!flag) {//未填写个人资料，回到我
                    gotoCertification();
                } else if (currentIndex != 2) {
                    lastIndex = currentIndex;
                    currentIndex = 2;
                    updateNavigate();
                }
                break;
            case R.id.rl_circle://教师圈
                if (!flag) {//未填写个人资料，回到我
                    gotoCertification();
                } else {
                    // Tapping the circle tab hides the new-message badge that getMsg shows.
                    noticeText.setVisibility(View.INVISIBLE);
                    if (currentIndex != 3) {
                        lastIndex = currentIndex;
                        currentIndex = 3;
                        updateNavigate();
                    }
                }
                break;
            case R.id.rl_me://我
                if (currentIndex != 4) {
                    lastIndex = currentIndex;
                    currentIndex = 4;
                    updateNavigate();
                }
                break;
        }
    }

    /**
     * flag is set true here only provisionally; onResume runs right after and recomputes it from
     * the stored user info.
     */
    private void initActivity() {
        noticeText = (TextView) findViewById(R.id.notice_text);
        flag = true;
        // getInstance returns the most recently created HomeActivity until it is destroyed.
        mInstance = this;
        initDatabase();

        // Each handler's Message is obtained once here and fired later: m when XG registration
        // finishes, mLogout when the account is kicked offline.
        Handler handler = new HandlerExtension(this);
        m = handler.obtainMessage();
        Handler logouthandler = new HandlerLogoutExtension(this);
        mLogout = logouthandler.obtainMessage();

        // Both the success and the failure callback send m, so the device-token upload in
        // HandlerExtension is attempted either way.
        TeacherCacheManager.getInstance().startXGService("", new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                m.sendToTarget();
                Log.e("", "onSuccess");
            }

            @Override
            public void onFail(Object data, int errorCode, String msg) {
                m.sendToTarget();
                Log.e("", "onFail");
            }
        });

        RongIM.getInstance().getRongIMClient();
        // These static registrations point at this instance until onDestroy clears them.
        RongIMClientWrapper.setConnectionStatusListener(this);
        RongIM.setOnReceiveMessageListener(HomeActivity.this);
        RongIM.setOnReceivePushMessageListener(HomeActivity.this);


        // Starts the Umeng update check each time the activity is created.
        UmengUpdateAgent.update(this);

        try {


            // Any exception while reading the push extras, such as missing extras, is swallowed;
            // pushData may then stay null, and pushActivity catches the failure.
            isPush = getIntent().getBooleanExtra("ispush", false);
            if (isPush) {
                Definedtypes d = (Definedtypes) getIntent().getExtras().getSerializable("push");
                pushData = d.getMap();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 跳转到个人资料详情
     */
    public void gotoCertification() {
        // The message inserts notice, so with notice "昵称、学校" the user is told those two fields are
        // missing. Confirming opens the profile editor, while the switch to tab 4 below happens at
        // once, whatever the user taps.
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您当前的" + notice + "没有填写，请先完善资料!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                goToUserDetail();
            }

        }).show();
        if (currentIndex != 4) {
            lastIndex = currentIndex;
            currentIndex = 4;
            updateNavigate();
        }
    }

    /**
     * Passes the locally stored nickname to UserInfoActivity as its "title" extra.
     */
    private void goToUserDetail() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("title", UserInfoUtils.getUserInfo(getApplicationContext()).getNicknameLocal());
        startActivity(intent);
    }

    /**
     * Returns null before any instance has run initActivity and after that instance is destroyed.
     */
    public static HomeActivity getInstance() {
        return mInstance;
    }

    /**
     * Uses a fixed path inside the app's data directory and creates the databases folder if
     * needed, before the background copy runs.
     */
    private void initDatabase() {
        DB_PATH = "/data/data/com.talrorel.teacher/" + "databases/";
        DB = DB_PATH + "zipArea.db";
        File file = new File(DB_PATH);

        if (!file.exists()) {
            file.mkdirs();
        }
        loadingData();
    }

    private void loadingData() {
        datatask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {


                // The bundled database is copied only when zipArea.db is absent, so an existing
                // file is never overwritten; a failed copy is only logged and is tried again on
                // the next launch.
                File f = new File(DB);

                if (!f.exists()) {
                    try {
                        FileUtils.copyDataBase(HomeActivity.this, DB_PATH);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The Boolean result is not used; onPostExecute adds nothing beyond the
                // superclass.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);


            }
        };
        datatask.execute("");
    }

    /**
     * Three outcomes: no login info opens LoginActivity; stored user info with a blank uuid forces
     * a logout; otherwise chat connects and the profile is checked. The pending push is handled
     * last in every case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserHeaderInfoResult info = UserInfoUtils.getLoginInfo(this);
        UserInfoResult userinfo = UserInfoUtils.getUserInfo(this);
        if (info == null) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, LOGIN);
        } else if (null != userinfo && StringUtils.isBlank(userinfo.getUuid())) {
            logout();
        } else {

            // Skips the token request once a RongIM connect has succeeded, so each resume does not
            // reconnect.
            if (!isSuccessConnect) {
                getRongyunToken();
            }
            TeacherApplication.getInstance().setUserId(UserInfoUtils.getLoginInfo(this).getUserid());
            // A profile counts as complete when the nickname is non-empty, the school name is
            // neither null nor the placeholder, the class is neither null nor the string "null",
            // and the subject and area names are non-empty.
            if (userinfo != null && !TextUtils.valueToString(userinfo.getNickname()).equals("") && userinfo.getSchoolIDLocalName() != null && !userinfo.getSchoolIDLocalName().equals("未知")
                    && userinfo.getTeacherClass() != null && !userinfo.getTeacherClass().equals("null") && userinfo.getTeacherSubject() != null && !userinfo.getTeacherSubject().equals("") && userinfo.getCurrentAreaIDLocalName() != null && !userinfo.getCurrentAreaIDLocalName().equals("")) {
                flag = true;
                // Example: the user comes back from the profile editor with every field filled, so
                // flag becomes true, and because isInit is still false the bind status is fetched
                // and the view moves from tab 4 to tab 0.
                if (!isInit) {
                    isInit = true;
                    initData();
                    if (currentIndex != 0) {
                        lastIndex = currentIndex;
                        currentIndex = 0;
                        updateNavigate();
                    }
                }

            } else {
                // An incomplete profile locks the user on tab 4 and rebuilds notice from scratch
                // so names from an earlier pass do not pile up.
                flag = false;
                if (currentIndex != 4) {
                    lastIndex = currentIndex;
                    currentIndex = 4;
                    updateNavigate();
                }
                // Each missing field appends its name, with the separator added only when notice
                // already has text. Example: nickname set, area "null", school "", class set,
                // subject set gives "地区、学校".
                notice = "";
                //昵称、年级、学校、区县、科目；
                if (userinfo == null || userinfo.getNickname() == null || userinfo.getNickname().equals("") || userinfo.getNickname().equals("未知")) {
                    notice += "昵称";
                }
                if (userinfo == null || userinfo.getCurrentAreaIDLocalName() == null || userinfo.getCurrentAreaIDLocalName().equals("") || userinfo.getCurrentAreaIDLocalName().equals("null")) {
                    if (notice.length() > 0) {
                        notice += "、";
                    }
                    notice += "地区";
                }
                if (userinfo == null || userinfo.getSchoolIDLocalName() == null || userinfo.getSchoolIDLocalName().equals("") || userinfo.getSchoolIDLocalName().equals("未知")) {
                    if (notice.length() > 0) {
                        notice += "、";
                    }
                    notice += "学校";
                }
                if (userinfo == null || userinfo.getTeacherClass() == null || userinfo.getTeacherClass().equals("") || userinfo.getTeacherClass().equals("null")) {
                    if (notice.length() > 0) {
                        notice += "、";
                    }
                    notice += "年级";
                }
                if (userinfo == null || userinfo.getTeacherSubject() == null || userinfo.getTeacherSubject().equals("") || userinfo.getTeacherSubject().equals("未知")) {
                    if (notice.length() > 0) {
                        notice += "、";
                    }
                    notice += "科目";
                }
                gotoCertification();

            }
        }

        // isPush is cleared before dispatching so the same push opens its target only once, even
        // if onResume runs again.
        if (isPush) {
            isPush = false;
            pushActivity();
        }

    }

    //融云initToken
    private void getRongyunToken() {

        // Requests a chat token from the server; on resultCode 0 the token goes to
        // connectToRongyun, and failures are handled as in getBindStatus.
        CommonHttpClient httpClient = new CommonHttpClient();
        httpClient.rongYunGetToken("", "", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (response != null) {
                        int re = response.optInt("resultCode");
                        if (re == 0) {
                            JSONObject result = response.optJSONObject("result");
                            if (result != null) {
                                // optString returns an empty string when "token" is missing, which
                                // connectToRongyun then ignores.
                                String token = result.optString("token");
                                connectToRongyun(token);
                            }
                        } else {
                            showMessage(response.optString("resultMsg"));
                        }
                    }
                }
                setProgressBarVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setProgressBarVisibility(View.GONE);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                setProgressBarVisibility(View.GONE);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setProgressBarVisibility(View.GONE);
                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }
        });

    }


    private void connectToRongyun(String token) {
        // An empty token is skipped, so no connect is tried and isSuccessConnect stays false until
        // a later onResume.
        if (token.length() > 0) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    //token 异常时只做重连
                    pushHandler.postDelayed(rongyunToken, 500);
                }

                @Override
                public void onSuccess(String userId) {
                    // Stops onResume from fetching further tokens until login() clears this flag.
                    isSuccessConnect = true;
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    /**
     * Posted on pushHandler by the token-rejected callback; it simply re-runs getRongyunToken.
     */
    private Runnable rongyunToken = new Runnable() {
        @Override
        public void run() {
            getRongyunToken();
        }
    };

    /**
     * Opens the push target only for what == 1000 and only while isPush is still set; it also
     * serves as the queue for rongyunToken.
     */
    private Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000 && isPush) {
                pushActivity();
            }
        }
    };

    /**
     * Reads "t" as an int and "v" as a string. Example: {t=3, v="abc"} calls activitygoto(this, 3,
     * "abc"). A missing or non-numeric "t", or a null pushData, ends in the catch and nothing is
     * opened.
     */
    private void pushActivity() {
        try {
            ActivityGoto.activitygoto(this, Integer.parseInt("" + pushData.get("t")), "" + pushData.get("v"));
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    /**
     * Holds the activity weakly. On a message it reads the XG device token and, off the main
     * thread, sends that token together with the device model to device/update.
     */
    private class HandlerExtension extends Handler {
        WeakReference<HomeActivity> mActivity;

        HandlerExtension(HomeActivity activity) {
            mActivity = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeActivity theActivity = mActivity.get();
            if (theActivity == null) {
                theActivity = new HomeActivity();
            }
            if (msg != null) {
                final String deviceToken = XGPushConfig.getToken(theActivity);
                Log.e("", "deviceToken received");
                task = new AsyncTask<String, String, Map<String, Object>>() {
                    @Override
                    protected Map<String, Object> doInBackground(String... params) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("devicetoken", deviceToken);
                        map.put("deviceinfo", Build.MODEL);
                        Map<String, Object> result;
                        try {
                            result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "device/update", 0, map, null);
                        } catch (Exception e) {
                            // A failed call is turned into a result map by
                            // ErrorToastUtils.errorString2map instead of failing the task.
                            result = ErrorToastUtils.errorString2map(e.getMessage());
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Map<String, Object> result) {
                        super.onPostExecute(result);

                        // errorCode is compared as text, so an Integer 0 or the string "0" both
                        // count as success; a missing key yields "null" and the errorStr toast is
                        // shown.
                        if (!String.valueOf(0).equals("" + result.get("errorCode"))) {
                            Toast.makeText(mActivity.get(), "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                task.execute("");
            }
        }
    }

    /**
     * Despite its name, shows no dialog: it starts the logout and toasts that the account was
     * signed in on another device.
     */
    private void showDialog() {
        logout();
        Toast.makeText(HomeActivity.this, "您的账号在别的设备登录了，您被迫下线", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only a kick by another client is acted on. Message.obtain(mLogout) sends a copy, so the
        // template stays usable if the status arrives again.
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            Message.obtain(mLogout).sendToTarget();
        }
    }

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int i) {

        // Every incoming chat message ends in getMsg on the UI thread, because the badge view may
        // only be touched there; returning true reports the message as handled.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMsg();
                    }
                });
            }
        }.start();

        return true;
    }


    /**
     * On the circle tab the badge stays hidden, since those messages are shown there. On any other
     * tab it is shown, and clearing the animation before setting a new one restarts it for each
     * message.
     */
    private void getMsg() {
        if (currentIndex == 3) {
            noticeText.setVisibility(View.INVISIBLE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.clearAnimation();
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.notice_anim);
            noticeText.setAnimation(mAnimation);
            mAnimation.start();
        }
    }

    private void logout() {
        // Calls user/LogOut on a background thread. The result is ignored and login() always
        // follows in onPostExecute, so the local session is cleared even when the server call
        // fails.
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> result;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/LogOut", 1, map, null);
                } catch (JsonTransformException e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                login();
            }
        };
        task.execute("");
    }

    /**
     * Holds the activity weakly; any message triggers the outer instance's showDialog, which
     * performs the logout.
     */
    private class HandlerLogoutExtension extends Handler {
        WeakReference<HomeActivity> mActivity;

        HandlerLogoutExtension(HomeActivity activity) {
            mActivity = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeActivity theActivity = mActivity.get();
            if (theActivity == null) {
                theActivity = new HomeActivity();
            }
            if (msg != null) {
                HomeActivity.this.showDialog();
            }
        }
    }

    /**
     * Clears the stored login and user info and resets isSuccessConnect before opening login, so
     * the next onResume requests a new chat token. The RongIM client is logged out only when both
     * the instance and its client exist.
     */
    private void login() {
        UserInfoUtils.clearLoginInfo(HomeActivity.this);
        UserInfoUtils.clearUserInfo(HomeActivity.this);
        isSuccessConnect = false;
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().getRongIMClient().logout();
        }
        Intent i = new Intent(HomeActivity.this, LoginActivity.class);
        startActivityForResult(i, LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 1010 switches to the circle tab.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            if (currentIndex != 3) {
                lastIndex = currentIndex;
                currentIndex = 3;
                updateNavigate();
            }
        }
    }

    /**
     * Pairs a tab's label and icon so that both change their selected state together.
     */
    class ViewHolder {
        TextView tv;
        ImageView iv;

        public ViewHolder(TextView tv, ImageView iv) {
            this.tv = tv;
            this.iv = iv;
        }

        public void setSelected(boolean selected) {
            tv.setSelected(selected);
            iv.setSelected(selected);
        }
    }
}
