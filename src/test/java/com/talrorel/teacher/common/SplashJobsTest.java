package com.talrorel.teacher.common;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.requestsTo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.TestBackend;
import com.talrorel.api.common.response.UpgradeInfoResponse;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.download.TalrorelDownloadService;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.UserGuideActivity;
import com.talrorel.teacher.home.WebViewActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A1 splash ad, A3 upgrade check, A4 APK download, A5 user guide, A6 auto-login (+A12 push registration): from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    private StandInServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshInstall() throws Exception {
        resetStartState();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setAccount("");
        prefs.setPassword("");
        prefs.setDirectLogin(false);
        prefs.setVersionCode(CommonUtils.getVersionCode());
        UserSessionManager.getInstance().setSession(null);
        UserSessionManager.getInstance().setTeacherUserInfo(null);
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        resetStartState();
        if (server != null) {
            server.stop();
        }
    }

    /** The ad and the last upgrade answer are kept in process-wide holders: start each test without them. */
    static void resetStartState() throws Exception {
        AdInfoHolder.Holder.INSTANCE.adInfo = null;
        AppPreferences.getInstance().setAdUrl("");
        AppPreferences.getInstance().setAdWebUrl("");
        Field last = UpgradeChecker.class.getDeclaredField("upgradeInfo");
        last.setAccessible(true);
        last.set(null, new UpgradeInfoResponse());
    }

    /** As await, letting the screen's clock run too (its delayed steps). */
    static void awaitRunning(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** Lets the splash run (its timers included) until it starts the next screen; null after 10 s of its clock. */
    static Intent nextScreen(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    SplashActivity launch() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        screens.add(c);
        return c.get();
    }

    StandInServer.Request request(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    static void put(Path data, String path, byte[] body) throws Exception {
        Path file = data.resolve(path + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, body);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The next screen started anywhere in the app with this action (others, like the home the splash goes on to, are passed over). */
    static Intent nextStarted(String action) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction())) {
                    return next;
                }
            }
        }
        return null;
    }

    static DialogFragment upgradeDialog(Activity splash) {
        return (DialogFragment) splash.getFragmentManager().findFragmentByTag("ConfirmDialogFragment");
    }

    @Test
    public void cachedAdCountsDownAndSkipRunsTheUpgradeCheckThenHome() throws Exception {
        String picture = "http://files.example/ad/a1.png";
        ImageLoader.getInstance().getDiskCache().save(picture, new ByteArrayInputStream(png()), null);
        server = TestBackend.start("api_common/appStartupInfo/adInfo",
                "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"adPctrUrl\":\"" + picture + "\",\"adRedirectUrl\":\"\"}}");

        SplashActivity splash = launch();
        idleUntil(() -> AdInfoHolder.Holder.INSTANCE.getAdInfo() != null);
        assertNotNull(request("/api_common/appStartupInfo/adInfo"));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);

        View ad = splash.findViewById(R.id.iv_ad);
        View skip = splash.findViewById(R.id.rl_skip);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        String countdown = ((TextView) splash.findViewById(R.id.tv_skip)).getText().toString();
        assertTrue(countdown, countdown.matches("[0-3]s " + splash.getString(R.string.skip)));
        // an ad without a page to open: tapping the picture does nothing
        assertFalse(ad.isClickable());
        assertEquals(0, requestsTo(server, "/api_common/upgradeInfo/info"));

        assertTrue(skip.performClick());
        Intent home = nextScreen(splash);
        assertEquals(1, requestsTo(server, "/api_common/upgradeInfo/info"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("ispush", true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adWithPageOpensItAndNoAdGoesStraightOn() throws Exception {
        String picture = "http://files.example/ad/a2.png";
        ImageLoader.getInstance().getDiskCache().save(picture, new ByteArrayInputStream(png()), null);
        server = TestBackend.start("api_common/appStartupInfo/adInfo",
                "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"adPctrUrl\":\"" + picture
                        + "\",\"adRedirectUrl\":\"http://www.example/ad/2.html\"}}");
        SplashActivity splash = launch();
        idleUntil(() -> AdInfoHolder.Holder.INSTANCE.getAdInfo() != null);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        View ad = splash.findViewById(R.id.iv_ad);
        assertTrue(ad.isClickable());
        assertTrue(ad.performClick());
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.example/ad/2.html", page.getStringExtra("url"));
        // the countdown stopped: no upgrade check while the ad page is open
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(0, requestsTo(server, "/api_common/upgradeInfo/info"));

        // no ad at all (the server has none, nothing cached): no countdown, on to the upgrade check and home
        server.stop();
        resetStartState();
        server = TestBackend.start();
        SplashActivity plain = launch();
        Intent home = nextScreen(plain);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(View.GONE, plain.findViewById(R.id.rl_skip).getVisibility());
        assertEquals(1, requestsTo(server, "/api_common/upgradeInfo/info"));
    }

    @Test
    public void oldCachedAdWithPageOpensItWhenNoFreshAdCame() throws Exception {
        // no fresh ad from the server; last start's ad picture is cached and had a page
        String picture = "http://files.example/ad/old.png";
        ImageLoader.getInstance().getDiskCache().save(picture, new ByteArrayInputStream(png()), null);
        AppPreferences.getInstance().setAdUrl(picture);
        AppPreferences.getInstance().setAdWebUrl("http://www.example/ad/old.html");
        server = TestBackend.start();
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);

        View ad = splash.findViewById(R.id.iv_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.performClick());
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.example/ad/old.html", page.getStringExtra("url"));
    }

    @Test
    public void optionalUpgradeOffersLaterAndLaterGoesOn() throws Exception {
        server = TestBackend.start("api_common/upgradeInfo/info",
                "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"isUpgrade\":true,\"isMndtry\":false,\"ver\":\"2.2.0\","
                        + "\"url\":\"http://files.example/teacher_2.2.0.apk\",\"memo\":\"修复了若干问题\"}}");
        SplashActivity splash = launch();
        awaitRunning(() -> upgradeDialog(splash) != null);
        View dialog = upgradeDialog(splash).getView();
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(splash.getString(R.string.update_later), ((TextView) dialog.findViewById(R.id.left_button)).getText().toString());
        assertEquals(splash.getString(R.string.update_immediate), ((TextView) dialog.findViewById(R.id.right_button)).getText().toString());
        assertTrue(dialog.findViewById(R.id.left_button).performClick());
        Intent home = nextScreen(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(upgradeDialog(splash));
    }

    @Test
    public void mandatoryUpgradeCannotBeWavedAwayAndExitEndsTheApp() throws Exception {
        server = TestBackend.start("api_common/upgradeInfo/info",
                "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"isUpgrade\":true,\"isMndtry\":true,\"ver\":\"3.0.0\","
                        + "\"url\":\"http://files.example/teacher_3.0.0.apk\",\"memo\":\"必须更新\"}}");
        SplashActivity splash = launch();
        awaitRunning(() -> upgradeDialog(splash) != null);
        View dialog = upgradeDialog(splash).getView();
        assertEquals(splash.getString(R.string.exit), ((TextView) dialog.findViewById(R.id.left_button)).getText().toString());
        assertEquals(splash.getString(R.string.version_update), ((TextView) dialog.findViewById(R.id.right_button)).getText().toString());
        // a tap beside the dialog does not close a mandatory upgrade
        assertTrue(dialog.findViewById(R.id.dlg_empty_area_btn).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(upgradeDialog(splash));

        assertTrue(dialog.findViewById(R.id.left_button).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertNull("no way past a mandatory upgrade", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void updateDownloadsTheApkAndInstallsItWhenSignedLikeTheApp() throws Exception {
        Path data = Files.createTempDirectory("backend");
        server = TestBackend.startOn(data.toString());
        byte[] apk = ("PK\u0003\u0004 teacher 2.2.0 " + new String(new char[20000]).replace('\0', 'x')).getBytes(StandardCharsets.ISO_8859_1);
        put(data, "files/teacher_2.2.0.apk", apk);
        String url = server.url() + "/files/teacher_2.2.0.apk";
        put(data, "api_common/upgradeInfo/info", ("{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"isUpgrade\":true,"
                + "\"isMndtry\":false,\"ver\":\"2.2.0\",\"url\":\"" + url + "\",\"memo\":\"新版本\"}}").getBytes(StandardCharsets.UTF_8));

        SplashActivity splash = launch();
        awaitRunning(() -> upgradeDialog(splash) != null);
        assertTrue(upgradeDialog(splash).getView().findViewById(R.id.right_button).performClick());
        Intent start = shadowOf(splash).getNextStartedService();
        assertEquals(TalrorelDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("2.2.0", start.getStringExtra("ver"));
        assertEquals(url, start.getStringExtra("url"));

        // the device: this app is installed signed with one certificate, and the downloaded file parses as an
        // archive signed with the same one
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Signature cert = new Signature("3082016a30820113a0030201020204");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{cert};
        File dest = new File(CommonUtils.getDownloadDir(), splash.getString(R.string.apk_name) + "_2.2.0.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{cert};
        shadowOf(pm).setPackageArchiveInfo(dest.getAbsolutePath(), archive);

        Robolectric.buildService(TalrorelDownloadService.class, start).create().startCommand(0, 1);
        Intent install = nextStarted(Intent.ACTION_VIEW);
        assertNotNull("installer not opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(dest.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(dest.toPath()));
        assertEquals("identity", request("/files/teacher_2.2.0.apk").headers.get("accept-encoding"));

        // the next update of the same version installs the kept file without downloading it again
        Robolectric.buildService(TalrorelDownloadService.class, start).create().startCommand(0, 2);
        Intent again = nextStarted(Intent.ACTION_VIEW);
        assertNotNull(again);
        assertEquals(dest.getAbsolutePath(), again.getData().getPath());
        assertEquals(1, requestsTo(server, "/files/teacher_2.2.0.apk"));
    }

    @Test
    public void downloadServiceRestartedWithoutIntentStopsItself() {
        // after the system killed the process, a sticky service is restarted with a null intent
        ServiceController<TalrorelDownloadService> c = Robolectric.buildService(TalrorelDownloadService.class).create();
        assertEquals(Service.START_NOT_STICKY, c.get().onStartCommand(null, 0, 3));
        assertEquals(3, shadowOf(c.get()).getStopSelfId());
        c.destroy();
    }

    @Test
    public void newVersionShowsTheGuideOnceThenHome() throws Exception {
        server = TestBackend.start();
        AppPreferences.getInstance().setVersionCode(0);
        SplashActivity splash = launch();
        Intent guide = nextScreen(splash);
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(CommonUtils.getVersionCode(), AppPreferences.getInstance().getVersionCode());

        ActivityController<UserGuideActivity> c = Robolectric.buildActivity(UserGuideActivity.class, guide).setup();
        screens.add(c);
        Intent home = null;
        for (int i = 0; i < 12 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            home = shadowOf(c.get()).getNextStartedActivity();
        }
        assertNotNull("the guide pages never reached home", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(c.get().isFinishing());

        // the same version again: no guide
        SplashActivity second = launch();
        assertEquals(HomeActivity.class.getName(), nextScreen(second).getComponent().getClassName());
    }

    @Test
    public void savedPhoneAndPasswordLogInBeforeHome() throws Exception {
        server = TestBackend.start(
                "api_common/account/login", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"token\":\"tok-a6\",\"uuid\":\"u-a6\",\"vendorUserId\":100001}}",
                "api_common/user/query", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"uuid\":\"tchr-a6\",\"userBasic\":{\"nicknm\":\"王老师\"}}}",
                "learn_api_common/waterMarkImage/get", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"watermarkParams\":\"watermark/1/a6\"}}");
        AppPreferences.getInstance().setAccount("13800000006");
        AppPreferences.getInstance().setPassword("secret66");
        AppPreferences.getInstance().setDirectLogin(true);

        SplashActivity splash = launch();
        Intent home = nextScreen(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        StandInServer.Request login = request("/api_common/account/login");
        assertNotNull(request("/api_common/handshake/hello"));
        assertTrue(login.params.toString(), login.params.toString().contains("13800000006"));
        assertFalse("the password is not sent as typed", login.params.toString().contains("secret66"));
        assertNotNull(request("/api_common/user/query"));
        assertEquals("tok-a6", UserSessionManager.getInstance().getSession().getToken());
        assertEquals("tchr-a6", UserSessionManager.getInstance().getTeacher().getUuid());
        idleUntil(() -> "watermark/1/a6".equals(UserSessionManager.getInstance().getStrWaterMark()));
        // A12: push is registered with the teacher's id
        boolean registered = false;
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tencent.android.tpush.PUSH".equals(b.getAction()) && b.getExtras() != null
                    && String.valueOf(b.getExtras().get("xg.data")).contains("account=tchr-a6")) {
                registered = true;
            }
        }
        assertTrue("push not registered for the teacher", registered);

        // a phone without a saved password: no login attempt, home at once
        UserSessionManager.getInstance().setSession(null);
        AppPreferences.getInstance().setPassword("");
        SplashActivity second = launch();
        assertEquals(HomeActivity.class.getName(), nextScreen(second).getComponent().getClassName());
        assertEquals(1, requestsTo(server, "/api_common/handshake/hello"));
        assertNull(UserSessionManager.getInstance().getSession());
    }
}
