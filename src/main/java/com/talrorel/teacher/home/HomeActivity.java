/*
 * Hosts the teacher app's four-tab home screen and ties the signed-in session to the Rong
 * instant-messaging connection and push-launched navigation. A radio group sets the current tab
 * index, and the matching fragment is shown in the content panel while the others are hidden. On
 * each resume the session is checked: with no session the login screen opens; a session without a
 * teacher is logged out; otherwise Rong is connected if it is not yet, and the teacher's bind
 * status is fetched. A background task copies the area database from assets, and logout clears
 * stored login data, disconnects Rong and returns to login.
 */
package com.talrorel.teacher.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.account.LoginActivity;
import com.talrorel.teacher.common.ActivityStack;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.SystemApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.LoadingListener;
import com.talrorel.teacher.home.aids.AidsFragment;
import com.talrorel.teacher.home.circle.CircleFragment;
import com.talrorel.teacher.home.course.ClassFragment;
import com.talrorel.teacher.home.me.MeFragment;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.DataHolder;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.IoUtil;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.UserPrefs;
import com.talrorel.teacher.vender.contact.BindAuthDetailActivity;
import com.tencent.android.tpush.XGPushManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        RongIMClient.ConnectionStatusListener, LoadingListener {
    /**
     * Tab fragments in fixed order (aids, class, circle, me); a position here is the same value
     * held in currentTab.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>(4);
    private final int defaultTab = 1;
    /**
     * Set only when a Rong connect succeeds and cleared by logout; while false, every onResume
     * tries to connect again.
     */
    public boolean connected = false;
    /**
     * True when the launching intent was marked as coming from a push; cleared before the push is
     * handled so it runs once.
     */
    private boolean fromPush = false;
    private int currentTab = 0;
    private static HomeActivity instance = null;
    private static AsyncTask<String, String, Map<String, Object>> logoutTask;//注销登录
    private Map<String, Object> pushParams;
    private TextView noticeText;

    String databaseDir;
    String zipAreaDbPath;
    AsyncTask<String, Void, Boolean> dbCopyTask;

    /**
     * Posted after Rong reports an incorrect token, so a fresh token is requested from the server;
     * onDestroy removes any pending run.
     */
    Runnable tokenRetryTask = new Runnable() {
        @Override
        public void run() {
            connectRongIM();
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1000 handles the push only if fromPush has not already been cleared by
            // onResume.
            if (msg.what == 1000) {
                if (fromPush)
                    handlePushMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Builds and attaches the tab fragments before the radio group is wired, because
        // onCheckedChanged indexes into the list.
        initFragments(savedInstanceState);

        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.rg_navigate);
        radiogroup.setOnCheckedChangeListener(this);
        // Selecting the aids button can fire onCheckedChanged, which sets currentTab to 0 and
        // shows that fragment.
        radiogroup.check(R.id.rbtn_aids);

        noticeText = (TextView) findViewById(R.id.tv_notice);

        instance = this;

        // The database directory is derived from where the app keeps "zipArea.db" and ends with a
        // slash so the file name can be appended; it is created if missing so the asset copy has a
        // target.
        databaseDir = getDatabasePath("zipArea.db").getParent() + "/";
        zipAreaDbPath = databaseDir + "zipArea.db";
        File dir = new File(databaseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dbCopyTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }

            private Boolean copyDatabaseFiles() {
                File file = new File(zipAreaDbPath);
                // Copies only when the file is absent, or, when it exists, only if the app's
                // version code equals 36, in which case the old file is deleted first.
                if (!file.exists()) {
                    try {
                        IoUtil.copyAssetDatabase(HomeActivity.this, databaseDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    int version = CommonUtils.getVersionCode();
                    if (version == 36) {
                        file.delete();
                        try {
                            IoUtil.copyAssetDatabase(HomeActivity.this, databaseDir);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Always returns null, so onPostExecute receives null whatever the copy did; IO
                // failures are only printed.
                return null;
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return copyDatabaseFiles();
            }

        };

        dbCopyTask.execute("");

        RongIM.getInstance().getRongIMClient();
        // Registers this activity so onChanged receives Rong connection status changes, including
        // being kicked offline.
        RongIMClientWrapper.setConnectionStatusListener(this);
        try {
            // Any exception here, such as a push intent without a "push" extra, is swallowed and
            // leaves pushParams null; handlePushMessage then catches the failure.
            fromPush = getIntent().getBooleanExtra("ispush", false);
            if (fromPush) {
                DataHolder dataHolder = (DataHolder) getIntent().getExtras().getSerializable("push");
                pushParams = dataHolder.getMap();
            }
        } catch (Exception E) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initFragments(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // putFragment requires the fragment to be attached to the manager, so only fragments
        // already added are saved; the keys must match those read in initFragments.
        if (fragments.get(0).isAdded()) {
            getSupportFragmentManager().putFragment(outState, AidsFragment.TAG, fragments.get(0));
        }

        if (fragments.get(1).isAdded()) {
            getSupportFragmentManager().putFragment(outState, "ClassFragment", fragments.get(1));
        }

        if (fragments.get(2).isAdded()) {
            getSupportFragmentManager().putFragment(outState, "CircleFragment", fragments.get(2));
        }

		if (fragments.get(3).isAdded()) {
			getSupportFragmentManager().putFragment(outState, "MeFragment", fragments.get(3));
		}

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tokenRetryTask);
        // instance itself is kept: SettingsActivity reads getInstance() without a null check.
        if (instance == this) {
            RongIMClientWrapper.setConnectionStatusListener(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initFragments(Bundle savedInstanceState) {
    	// Each branch below adds exactly one fragment, so the positional adds always use an index
    	// equal to the current size and never go out of range.
    	fragments.clear();

        if (savedInstanceState != null) {

            Fragment fragment0 = getSupportFragmentManager().getFragment(savedInstanceState, AidsFragment.TAG);
            if (fragment0 != null)
                fragments.add(0, fragment0);
            else
                fragments.add(AidsFragment.newInstance("", ""));

            Fragment fragment1 = getSupportFragmentManager().getFragment(savedInstanceState, "ClassFragment");
            if (fragment1 != null)
                fragments.add(1, fragment1);
            else
                fragments.add(ClassFragment.newInstance("", ""));

            Fragment fragment2 = getSupportFragmentManager().getFragment(savedInstanceState, "CircleFragment");
            if (fragment2 != null)
                fragments.add(2, fragment2);
            else
                fragments.add(CircleFragment.newInstance("", ""));

            Fragment fragment3 = getSupportFragmentManager().getFragment(savedInstanceState, "MeFragment");
            if (fragment3 != null)
                fragments.add(3, fragment3);
            else
                fragments.add(MeFragment.newInstance("", ""));

		} else {
			fragments.add(0, AidsFragment.newInstance("", ""));
			fragments.add(1, ClassFragment.newInstance("", ""));
			fragments.add(2, CircleFragment.newInstance("", ""));
            fragments.add(3, MeFragment.newInstance("", ""));
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only the current tab's fragment is added here; the other tabs are added later, when
		// first selected, through showCurrentFragment.
		for (int i = 0; i < fragments.size(); i++) {
			if (currentTab == i) {
				if (fragments.get(i).isAdded()) {
					ft.show(fragments.get(i));
				} else {
					ft.add(R.id.contentPanel, fragments.get(i));
				}
			} else {
				if (fragments.get(i).isAdded()) {
					ft.hide(fragments.get(i));
				}
			}
		}
		// Allowing state loss lets this run after the state is saved, and executing pending
		// transactions at once makes isAdded accurate for the next switch.
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Shows the fragment at currentTab, adding it on first use, and hides every other fragment
     * already added, so exactly one tab is visible.
     */
    private void showCurrentFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < fragments.size(); i++) {
            if (currentTab == i) {
                if (fragments.get(i).isAdded()) {
                    ft.show(fragments.get(i));
                } else {
                    ft.add(R.id.contentPanel, fragments.get(i));
                }
            } else {
                if (fragments.get(i).isAdded()) {
                    ft.hide(fragments.get(i));
                }
            }
        }
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this activity and its
        // fragments stay alive; the log line runs only when the move succeeded.
        if (moveTaskToBack(true)) {
            Log.e("HomeActivity", "onBackPressed ");
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the most recently created HomeActivity, or null before any has been created.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Request code 1 is the same one logout uses to open the login screen.
        if (UserSessionManager.getInstance().getSession() == null) {// 未登录过，跳转到登录页面
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        } else {
            if (UserSessionManager.getInstance().getTeacher() == null) {
                logout(false);//退出本机，回到登录页
            } else {
                AccountManager.getInstance().asyncWaterMark(UserSessionManager.getInstance().getSession());

                if (!connected) {
                    connectRongIM();
                }

                // A vendor user id of 0 is treated as not linked, so neither the status request
                // nor connectRongIM contacts the server.
                if (UserSessionManager.getInstance().getSession() != null &&
                        UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
                    ClassApi2 classApi = new ClassApi2();
                    classApi.getTeacherStatus(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int statusCode) {
                            JSONObject jsonObject = (JSONObject) response;
                            Gson gson = new Gson();
                            if (jsonObject != null) {
                                // optInt returns 0 for a missing key, so a reply with no
                                // resultCode counts as success; a null response is ignored.
                                int code = jsonObject.optInt("resultCode");
                                if (code == 0) {
                                    JSONObject jsonData = jsonObject.optJSONObject("result");
                                    if (jsonData != null) {
                                        JSONObject bindStatus = jsonData.optJSONObject("bindStatus");
                                        if (bindStatus != null) {
                                            // Missing bindInst or bindAgent fields are stored as
                                            // 0.
                                            int bindInst = bindStatus.optInt("bindInst");
                                            UserSessionManager.getInstance().setBindInst(bindInst);
                                            int bindAgent = bindStatus.optInt("bindAgent");
                                            UserSessionManager.getInstance().setBindAgent(bindAgent);
                                        }
                                    }
                                } else {
                                    showMessage(jsonObject.optString("resultMsg"));
                                }
                            }
                        }
                    });
                }
            }
        }

        // Runs whatever the session check decided above; fromPush is reset first so a later resume
        // does not repeat the push.
        if (fromPush) {
            fromPush = false;
            handlePushMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void connectRongIM() {
        if (UserSessionManager.getInstance().getSession() != null &&
                UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
            SystemApi api = new SystemApi();
            // Fetches a Rong token with two empty arguments; an empty or missing token skips the
            // connect without retrying.
            api.getRongToken("", "", new JsonCallback() {
                @Override
                public void onResponse(Object response, int statusCode) {
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject != null) {
                        int code = jsonObject.optInt("resultCode");
                        if (code == 0) {
                            JSONObject jsonData = jsonObject.optJSONObject("result");
                            if (jsonData != null) {
                                String token = jsonData.optString("token");
                                if (token.length() > 0) {
                                    RongIM.connect(token, new RongIMClient.ConnectCallback() {
                                        @Override
                                        public void onSuccess(String userid) {
                                            connected = true;
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }

                                        @Override
                                        public void onTokenIncorrect() {
                                            // Retries after 500 ms by running connectRongIM again,
                                            // which requests a new token.
                                            handler.postDelayed(tokenRetryTask, 500);
                                        }
                                    });
                                }
                            }
                        } else {
                            showMessage(jsonObject.optString("resultMsg"));
                        }
                    }
                }
            });
        }
    }

    private void handlePushMessage() {
        try {
            // For example, t "40" with v "17" opens BindAuthDetailActivity with id "17" under
            // request code 1010; a missing t becomes the text "null", and that parse failure, like
            // a null pushParams, is caught and printed.
            int type = Integer.parseInt("" + pushParams.get("t"));
            String param = "" + pushParams.get("v");
            Intent intent = null;
            switch (type) {
                case 40:
                    intent = new Intent(this, BindAuthDetailActivity.class);
                    intent.putExtra("id", param);
                    startActivityForResult(intent, 1010);
                    break;
                // Push types other than 40 are ignored.
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int rbtid) {

        switch (rbtid) {
            case R.id.rbtn_aids:
                currentTab = 0;
                showCurrentFragment();
                break;
            case R.id.rbtn_lessons:
                currentTab = 1;
                showCurrentFragment();
                break;
            case R.id.rbtn_circle:
                currentTab = 2;
                // Opening the circle tab hides the notice label with INVISIBLE, so it keeps its
                // space in the layout.
                noticeText.setVisibility(View.INVISIBLE);
                showCurrentFragment();
                break;
		    case R.id.rbtn_me:
			    currentTab = 3;
			    showCurrentFragment();
			    break;
            default:
                break;
        }
    }

    @Override
    public void OnFragmentLoadingData(boolean isLoadingDataComplate) {
        if (isLoadingDataComplate) {
            hideLoading();
        } else {
            showLoading();
        }
    }

    @Override
    public void onChanged(ConnectionStatus cs) {
        switch (cs) {
            // Only being kicked offline by another client logs out, with forceOut set; other
            // statuses are ignored.
            case KICKED_OFFLINE_BY_OTHER_CLIENT:// 踢出当前用户
                logout(true);
                break;
            default:
                //不处理
                break;
        }

    }

    /**
     *
     * @param forceOut 被其他设备踢下线时为 true，此时向登录页传递 loginOut 标记
     */
    private void logout(final Boolean forceOut) {
        // Clears pending push notifications and restarts the push service with "*" before the
        // server logout begins.
        XGPushManager.clearLocalNotifications(TeacherApplication.getInstance()
                .getApplicationContext());
        UserSessionManager.getInstance().startXGService("*");

        // Kept in a static field, so it holds only the most recently started logout task.
        logoutTask = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Map<String, Object> ret) {
                super.onPostExecute(ret);
                // The server's reply in ret is not inspected: local login and user data are
                // cleared whether or not the logout request succeeded.
                UserPrefs.clearLoginInfo(HomeActivity.this);
                UserPrefs.clearUserInfo(HomeActivity.this);

                connected = false;
                fromPush = false;

                // Rong is logged out and disconnected only if the client exists, since this can
                // run before any connection was made.
                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    RongIM.getInstance().getRongIMClient().logout();
                    RongIM.getInstance().getRongIMClient().disconnect();
                }
                // Closes every other activity but keeps HomeActivity, then opens login with
                // request code 1, the same code onResume uses.
                ActivityStack.getInstance().popAllActivityExceptOne(HomeActivity.class);
                Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                // forceOut is a boxed Boolean and is unboxed here, so it must not be null.
                if (forceOut)
                    i.putExtra("loginOut", "out");
                startActivityForResult(i, 1);
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                return requestLogout();
            }
        };

        logoutTask.execute("");

    }

    /**
     * Sends the logout request with an empty parameter map; an ApiException is turned into an
     * error map, so callers always receive a map rather than that exception.
     */
    private static Map<String, Object> requestLogout() {
        Map<String, Object> ret;

        Map<String, Object> param = new HashMap<>();
        try {
            ret = JsonParser.requestByMode(ApiConfig.BASE_URL + "user/LogOut", 1, param);
        } catch (ApiException e) {
            ret = ErrorResults.buildErrorMap(e.getMessage());
        }

        return ret;
    }

}
