/*
 * Drives the launch screen: onResume sends an asynchronous advert request and, 500 ms later, the
 * runnable either shows an advert with a three-second skip countdown or goes straight to
 * UpgradeChecker.checkUpgrade(). An UpgradeInfoResponse delivered through the EventBus registered
 * in onCreate reaches onEventMainThread, which shows an upgrade dialog or moves on to
 * checkLoginStatus. checkLoginStatus opens the user guide for an unseen version code. Otherwise,
 * when a saved account, password and auto-login flag exist, it chains handshake, login and
 * user-query callbacks. Failures reported through those callbacks fall back to startHomeActivity,
 * which forwards any push payload captured in onResume.
 */
package com.talrorel.teacher.common;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IAppStartupInfo;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.interfaces.IUser;
import com.talrorel.api.common.request.GetAdInfoRequest;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.QueryUserRequest;
import com.talrorel.api.common.response.GetAdInfoResponse;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.api.common.response.UpgradeInfoResponse;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.enums.TalrorelRole;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.utils.SecurityUtil;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.download.TalrorelDownloadService;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.UserGuideActivity;
import com.talrorel.teacher.home.WebViewActivity2;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.statistics.StatisticsManager;
import com.talrorel.teacher.statistics.device.DeviceUtil;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.DataHolder;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.UserPrefs;
import com.talrorel.teacher.vender.model.UserInfoResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

/**
 * 启动页面
 *
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private TextView skipText;

    private RelativeLayout skipLayout;

    private ImageView adImage;

    private DisplayImageOptions options;
    /**
     * Used only to post the delayed runnable from onResume and to remove it in onDestroy;
     * handleMessage adds nothing to the default behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Stays null until a push click is parsed in onResume, and is not cleared by later resumes,
     * unlike ispush.
     */
    private Map<String, Object> pushData;
    private boolean ispush = false;
    /**
     * Set when the advert is tapped, so the next onResume skips the advert request and goes
     * straight to the upgrade check.
     */
    private boolean isClick = false;
    /**
     * Three-second advert countdown ticking every second; finishing it, like tapping skip, starts
     * the upgrade check.
     */
    private CountDownTimer cdt = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining, rounded down: at 2500 ms left the label reads "2s "
            // followed by the skip string.
            StringBuilder text = new StringBuilder().append(millisUntilFinished / 1000).append("s ").append(getResources().getString(R.string.skip));
            skipText.setText(text.toString());
        }

        @Override
        public void onFinish() {
            UpgradeChecker.checkUpgrade();
        }
    };

    /**
     * Chooses between the advert held in AdInfoHolder and the picture and link saved in
     * AppPreferences. The held advert is shown only if its picture is already in the disk cache;
     * otherwise a non-empty saved picture is shown instead. With no held advert, the saved picture
     * is shown only if cached. Every other case goes straight to the upgrade check with the advert
     * views still hidden.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            GetAdInfoResponse ainfo = AdInfoHolder.Holder.INSTANCE.getAdInfo();
            String adurl = AppPreferences.Holder.INSTANCE.getAdUrlOld();
            String adwebUrl = AppPreferences.Holder.INSTANCE.getAdWebUrlOld();
            if (ainfo != null) {
                // exists() on the file the disk cache maps this URL to tells whether the picture
                // was stored by an earlier load.
                File file = ImageLoader.getInstance().getDiskCache().get(ainfo.getAdPctrUrl());
                if (file.exists()) {
                    SplashActivity.this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                    ImageLoader.getInstance().displayImage(ainfo.getAdPctrUrl(), SplashActivity.this.adImage, options);
                    SplashActivity.this.cdt.start();
                    skipLayout.setVisibility(View.VISIBLE);
                    adImage.setVisibility(View.VISIBLE);
                    // Without a redirect link the picture is still shown, but tapping it does
                    // nothing.
                    if (TextUtils.isEmpty(ainfo.getAdRedirectUrl())) {
                        adImage.setClickable(false);
                    }
                } else {
                    // Loaded even though it may be replaced at once: with disk caching on in
                    // options, this load can store the picture so the exists() check above passes
                    // on a later launch; a non-empty saved picture then takes over the same view.
                    ImageLoader.getInstance().displayImage(ainfo.getAdPctrUrl(), SplashActivity.this.adImage, options);
                    if (!TextUtils.isEmpty(adurl)) {
                        SplashActivity.this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                        ImageLoader.getInstance().displayImage(adurl, SplashActivity.this.adImage, options);
                        SplashActivity.this.cdt.start();
                        skipLayout.setVisibility(View.VISIBLE);
                        adImage.setVisibility(View.VISIBLE);
                        // The saved link decides clickability here because the picture on screen
                        // is the saved one.
                        if (TextUtils.isEmpty(adwebUrl)) {
                            adImage.setClickable(false);
                        }
                    } else {
                        UpgradeChecker.checkUpgrade();
                    }
                }
            } else if (!TextUtils.isEmpty(adurl)) {
                File file = ImageLoader.getInstance().getDiskCache().get(adurl);
                if (file.exists()) {
                    SplashActivity.this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                    ImageLoader.getInstance().displayImage(adurl, SplashActivity.this.adImage, options);
                    SplashActivity.this.cdt.start();
                    skipLayout.setVisibility(View.VISIBLE);
                    adImage.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(adwebUrl)) {
                        adImage.setClickable(false);
                    }
                } else {
                    // The saved picture is not cached yet, so it is only loaded, and with disk
                    // caching on stored, while the views stay hidden and the launch moves on to
                    // the upgrade check.
                    ImageLoader.getInstance().displayImage(adurl, SplashActivity.this.adImage, options);
                    UpgradeChecker.checkUpgrade();
                }
            } else {
                UpgradeChecker.checkUpgrade();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        EventBus.getDefault().register(this);
        StatisticsManager.getInstance().captureDeviceInfo();
        // Disk caching is what lets the runnable's exists() checks find pictures from earlier
        // loads; RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        skipText = (TextView) this.findViewById(R.id.tv_skip);
        skipLayout = (RelativeLayout) this.findViewById(R.id.rl_skip);
        adImage = (ImageView) this.findViewById(R.id.iv_ad);
        skipLayout.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both advert views are hidden on every resume; only the runnable's advert branches make
        // them visible again.
        skipLayout.setVisibility(View.GONE);
        adImage.setVisibility(View.GONE);
        if (!isClick) {
            AdInfoHolder adInfoHolder = AdInfoHolder.Holder.INSTANCE;
            // The request is asynchronous, so it does not hold up the 500 ms delay below;
            // AdInfoCallback receives the same holder the runnable reads.
            IAppStartupInfo startupInfo = (IAppStartupInfo) new TalrorelServiceBuilder(IAppStartupInfo.class)
                    .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                    .async(true)
                    .baseUrl("http://api2.edu-app.example/api_common")
                    .registerCallback(new AdInfoCallback(adInfoHolder, "getAdInfo",
                            TeacherApplication.getInstance().getApplicationContext()))
                    .build();
            GetAdInfoRequest adRequest = new GetAdInfoRequest();
            adRequest.setAppSrc(AppSrc.TEACHER);
            startupInfo.getAdInfo(adRequest);
            handler.postDelayed(runnable, 500);
        } else {
            // Returning from the advert page: the picture stays visible and the launch continues
            // with the upgrade check instead of showing the advert again.
            SplashActivity.this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            adImage.setVisibility(View.VISIBLE);
            UpgradeChecker.checkUpgrade();
        }
        // Reset on each resume and set again only if the push client reports that a notification
        // click started this activity.
        ispush = false;
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            ispush = true;
            try {
                // A parse failure is only printed; ispush stays true and pushData keeps any
                // earlier value.
                pushData = JsonParser.parseJson(click.getCustomContent());
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable and cancelling the countdown keeps either from starting the
        // upgrade check after the activity is gone; unregistering matches the register in
        // onCreate.
        handler.removeCallbacks(runnable);
        cdt.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Third step of auto-login: queries the profile for the logged-in session. A non-null teacher
     * causes the profile and session to be stored and the push service to be started for the
     * teacher's uuid. onAfter then opens the home screen.
     */
    public void getUserQuery(final Session session) {

        ResponseCallback tc = new ResponseCallback("query", this) {

            @Override
            public void onResponse(Object response, int id) {
                Teacher teacher = (Teacher) response;
                if (teacher != null) {
                    // The session passed in already carries the md5 key set from the session key
                    // generated in checkLoginStatus.
                    AccountManager.getInstance().asyncWaterMark(session);
                    UserSessionManager.Holder.INSTANCE.setTeacherUserInfo(teacher);
                    UserSessionManager.Holder.INSTANCE.setSession(session);
                    UserInfoResult userInfo = new UserInfoResult();
                    UserPrefs.saveUserInfo(SplashActivity.this, userInfo);
                    UserSessionManager.Holder.INSTANCE.startXGService(teacher.getUuid());
                }
            }

            @Override
            public void onAfter(int id) {
                startHomeActivity();
            }
        };
        QueryUserRequest request = new QueryUserRequest();
        request.setSession(session);
        request.setMobile("");
        request.setRole(TalrorelRole.SELF);
        IUser iService = (IUser) new TalrorelServiceBuilder(IUser.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .baseUrl("https://api2.edu-app.example/api_common")
                .async(true)
                .responseClz(Teacher.class)
                .registerCallback(tc).build();
        try {
            iService.query(request);
        } catch (BusException e) {
        }
    }

    /**
     * 检测登录状态
     */
    private void checkLoginStatus() {
        // a version not seen before opens the user guide first
        int code = CommonUtils.getVersionCode();
        if (AppPreferences.Holder.INSTANCE.getVersionCode() != code) {
            Intent intent = new Intent();
            intent.putExtra("position", 1);
            intent.setClass(this, UserGuideActivity.class);
            startActivity(intent);
            // Stored only after the guide is started, so the guide appears once per version code;
            // finish and return skip every login step.
            AppPreferences.Holder.INSTANCE.setVersionCode(code);
            finish();
            return;
        }
        // 判断是否存在账号和密码
        String account = AppPreferences.Holder.INSTANCE.getAccount();
        String password = AppPreferences.Holder.INSTANCE.getPassword();
        boolean isAutoLogin = AppPreferences.Holder.INSTANCE.isDirectLogin();

        // Auto-login needs a non-blank saved account and password plus the direct-login flag;
        // otherwise the home screen opens without a session.
        if (!StringUtils.isBlank(account) && !StringUtils.isBlank(password)
                && isAutoLogin) {
            // Stored login and user info and any RongIM connection are cleared before logging in
            // again, so a failed login leaves no old session behind.
            UserPrefs.clearLoginInfo(this);
            UserPrefs.clearUserInfo(this);
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                RongIM.getInstance().getRongIMClient().logout();
            }
            // Both values are captured by the callbacks below: the greeting is checked against the
            // server's signed reply, and the key becomes the session's md5 key after login.
            final String sessionKey = SecurityUtil.genSessionKey();
            final String clentGree = SecurityUtil.genClientGreeting();
            final String userName = account;
            final String pwd = password;
            // Second step: a session with a non-empty token gets the session key and moves on to
            // getUserQuery; a null session, an empty token or an error opens home without logging
            // in.
            ResponseCallback tc = new ResponseCallback("login", this) {

                @Override
                public void onResponse(Object response, int id) {
                    final Session session = (Session) response;
                    if (session != null && !TextUtils.isEmpty(session.getToken())) {
                        session.setMd5key(sessionKey);
                        getUserQuery(session);
                    } else {
                        startHomeActivity();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    startHomeActivity();
                }
            };

            // First step: the login request is sent only if verifyServer accepts the server
            // greeting and signature for our greeting. The request carries a handshake code built
            // from the server greeting and the session key, and a password derived from the server
            // greeting.
            ResponseCallback handshakeCallback = new ResponseCallback("hello", this) {

                @Override
                public void onResponse(Object response, int id) {
                    final HandshakeResponse r = (HandshakeResponse) response;
                    String serverGreeting = r.getServerGreeting();
                    if (SecurityUtil.verifyServer(clentGree, serverGreeting, r.getServerSign())) {
                        LoginRequest request = new LoginRequest();
                        request.setAppSrc(AppSrc.TEACHER);
                        request.setHandshakeCode(SecurityUtil.genAndroidHandshakeCode(serverGreeting, sessionKey));
                        request.setMobile(userName);
                        request.setDeviceID(DeviceUtil.getM_cDeviceInfo().getM_strDeviceId());
                        request.setPassword(SecurityUtil.genAndroidClientPassword(pwd, serverGreeting));
                        IAccount iService = (IAccount) new TalrorelServiceBuilder(IAccount.class)
                                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                                .baseUrl("https://api2.edu-app.example/api_common")
                                .async(true)
                                .registerCallback(tc).build();
                        try {
                            iService.login(request);
                        } catch (BusException e) {
                        }
                    } else {
                        startHomeActivity();
                    }

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    startHomeActivity();
                }
            };

            // Sending the greeting starts the chain; handshakeCallback, then the login callback,
            // then getUserQuery run in that order.
            IHandshake iService = (IHandshake) new TalrorelServiceBuilder(IHandshake.class)
                    .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                    .baseUrl("https://api2.edu-app.example/api_common")
                    .async(true)
                    .registerCallback(handshakeCallback).build();
            HandshakeRequest request = new HandshakeRequest();
            request.setGreeting(clentGree);
            try {
                iService.hello(request);
            } catch (BusException e) {
            }
        } else {
            startHomeActivity();
        }
    }

    /**
     * Called on the main thread by EventBus for each posted UpgradeInfoResponse; a null or false
     * isUpgrade flag goes straight to the login check.
     */
    public void onEventMainThread(final UpgradeInfoResponse upgradeInfo) {
        if (upgradeInfo.getIsUpgrade() != null && upgradeInfo.getIsUpgrade()) {
            UpgradeChecker.showUpgradeDialog(SplashActivity.this, upgradeInfo, new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onEmptyAreaClicked(DialogFragment context) {
                    // For a mandatory upgrade, taps outside the buttons leave the dialog open.
                    boolean isMndtry = upgradeInfo.getIsMndtry();
                    if (!isMndtry) {
                        context.dismiss();
                    }
                }

                @Override
                public void onLeftClicked(DialogFragment context) {
                    context.dismiss();
                }

                @Override
                public void onRightClicked(DialogFragment context) {
                    context.dismiss();
                    // The download service receives the version and download URL of the offered
                    // upgrade.
                    Intent intent = new Intent(SplashActivity.this, TalrorelDownloadService.class);
                    intent.putExtra("ver", upgradeInfo.getVer());
                    intent.putExtra("url", upgradeInfo.getUrl());
                    startService(intent);
                }
            }, new ConfirmDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismissal, a mandatory upgrade closes the launch screen instead of
                    // continuing; an optional one proceeds to the login check.
                    if (upgradeInfo.getIsMndtry()) {
                        SplashActivity.this.finish();
                    } else {
                        checkLoginStatus();
                    }
                }
            });
        } else {
            checkLoginStatus();
        }
    }

    /**
     * Passes ispush and, when present, the push payload wrapped in a serializable DataHolder under
     * "push". It then fades to HomeActivity and finishes, so back does not return to the launch
     * screen.
     */
    final void startHomeActivity() {
        Intent intentHome = new Intent(this, HomeActivity.class);
        intentHome.putExtra("ispush", ispush);
        if (pushData != null) {
            DataHolder holder = new DataHolder(pushData);
            Bundle bd = new Bundle();
            bd.putSerializable("push", holder);
            intentHome.putExtras(bd);
        }
        startActivity(intentHome);
        SplashActivity.this.overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad:
                // Cancelling the countdown stops it from starting the upgrade check while the
                // advert page is open; isClick makes the next onResume go straight to that check.
                cdt.cancel();
                isClick = true;
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity2.class);
                GetAdInfoResponse ainfo = AdInfoHolder.Holder.INSTANCE.getAdInfo();
                // The held advert's redirect link wins when AdInfoHolder has one; otherwise the
                // saved link is used.
                intent.putExtra("url", ainfo != null ? ainfo.getAdRedirectUrl() : AppPreferences.Holder.INSTANCE.getAdWebUrlOld());
                startActivity(intent);
                break;
            case R.id.rl_skip:
                // Cancelling first means the upgrade check starts only once, from here, not again
                // when the countdown would have finished.
                cdt.cancel();
                UpgradeChecker.checkUpgrade();
                break;
            default:
                break;
        }
    }
}
