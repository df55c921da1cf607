/*
 * Tests the aids screens: the home aids tab's launchers, the class picker that shares FAQs or
 * materials, the favourites list with its type filter, and the lecture page. A @Before logs in as
 * tchr-7 and tearDown stops the server; each test starts the server with canned responses for the
 * paths it needs, builds the activity, waits with awaitRequest for the request the screen sends
 * and checks its parameters, then uses idleUntil until the list shows the expected rows. rows and
 * clickRow translate between data rows and adapter positions, because the pull-to-refresh lists
 * add header and footer rows around the data.
 */
package com.talrorel.teacher.home.aids;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.aids.faq.FAQActivity;
import com.talrorel.teacher.home.aids.favor.FavoriteActivity;
import com.talrorel.teacher.home.aids.material.AidMaterialActivity;
import com.talrorel.teacher.home.aids.studymtd.StudyMethodActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AidsJobsTest {

    /**
     * Two classes in the order 25 then 40; the share tests expect class 40 at row 0 and 25 at row
     * 1, so the screen shows them in reverse of the response order.
     */
    private static final String CLASSES = "{\"resultCode\":0,\"resultMsg\":\"ok\",\"result\":{\"netClsList\":["
            + "{\"clsId\":25,\"classNm\":\"初二物理\",\"courseNm\":\"浮力\"},{\"clsId\":40,\"classNm\":\"初三物理\",\"courseNm\":\"电路\"}]}}";
    /**
     * Success body with a numeric resultCode and null result, used as the FAQ share reply.
     */
    private static final String OK = "{\"resultCode\":0,\"resultMsg\":\"ok\",\"result\":null}";

    private StandInServer server;

    @Before
    public void logIn() {
        // Every list and lecture request is expected to carry this uuid as tchrUuid.
        TestBackend.logIn(null, "tchr-7", 0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Data rows only: for example an adapter count of 4 with one header and one footer gives 2
     * rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Row 0 is the first data row whatever the header count; the item view is built fresh with
     * getView, and the position is also passed as the item id.
     */
    private static void clickRow(ListView list, int row) {
        int pos = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The Aids tab (home tab 0) opens each aids screen with the extras it reads. */
    @Test
    public void aidsTabOpensTheAidsScreens() throws Exception {
        // No routes are registered; this test only checks which screens are started.
        server = TestBackend.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs work queued during setup so any activities started by it are recorded before they
        // are drained below.
        shadowOf(Looper.getMainLooper()).idle();
        Object[][] entries = {
                {R.id.tv_faq, FAQActivity.class}, {R.id.tv_material, AidMaterialActivity.class},
                {R.id.tv_study_method, StudyMethodActivity.class}, {R.id.tv_favor, FavoriteActivity.class},
                {R.id.tv_lecture, LectureActivity.class}};
        // Drains intents started during setup so each getNextStartedActivity below returns the one
        // started by that click.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // Only the FAQ screen's extra is checked: type 0.
            if (entry[1] == FAQActivity.class) {
                assertEquals(0, started.getIntExtra("type", -1));
            }
        }
    }

    /** D3: my in-progress classes are listed (newest first); sharing with no class picked is refused; FAQs are shared
     *  to the picked class and the picker returns OK. */
    @Test
    public void shareFaqsToMyClasses() throws Exception {
        server = TestBackend.start("talrorel_api/api/teacher/netCls/list", CLASSES, "talrorel_api/api/teacher/aidTool/faq/share", OK);
        ChooseClassesActivity activity = Robolectric.buildActivity(ChooseClassesActivity.class,
                new Intent().putExtra("faqIds", "13,14").putExtra("faqCmmnts", "位移怎么算,浮力和什么有关")).setup().get();
        // The picker asks for in-progress classes only.
        StandInServer.Request list = awaitRequest(server, "/talrorel_api/api/teacher/netCls/list", 1);
        assertEquals("1", list.params.get("inProgress"));
        assertEquals("tchr-7", list.params.get("tchrUuid"));
        final ListView classes = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_classes)).getRefreshableView();
        idleUntil(() -> rows(classes) == 2);

        Thread.sleep(600); // the share button ignores a tap within 500 ms of the last one, in any screen
        activity.findViewById(R.id.btn_share).performClick();
        // Sharing with no class chosen shows a toast and sends no share request.
        assertEquals(activity.getString(R.string.please_select_class), ShadowToast.getTextOfLatestToast());

        // Row 0 is class 40, matching the classIds asserted below.
        clickRow(classes, 0);
        Thread.sleep(600); // the share button ignores rapid repeated taps
        activity.findViewById(R.id.btn_share).performClick();
        StandInServer.Request share = awaitRequest(server, "/talrorel_api/api/teacher/aidTool/faq/share", 1);
        assertEquals("13,14", share.params.get("faqIds"));
        assertEquals("40", share.params.get("classIds"));
        // After a successful share the picker finishes with RESULT_OK.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** D3 (materials): picked materials are shared to the picked classes through the aid-tool share service. */
    @Test
    public void shareMaterialsToMyClasses() throws Exception {
        // Materials go to a different service path, whose reply gives resultCode as the string
        // "0".
        server = TestBackend.start("talrorel_api/api/teacher/netCls/list", CLASSES,
                "eduapp_api_common/aidToolShare/insert", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":null}");
        // The materials extra is a JSON array; the tool id 5 is what the share request sends as
        // toolIds.
        ChooseClassesActivity activity = Robolectric.buildActivity(ChooseClassesActivity.class, new Intent().putExtra("materials",
                "[{\"id\":5,\"toolNm\":\"浮力讲义\",\"mimeType\":\"text/plain\",\"size\":1536}]")).setup().get();
        final ListView classes = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_classes)).getRefreshableView();
        awaitRequest(server, "/talrorel_api/api/teacher/netCls/list", 1);
        idleUntil(() -> rows(classes) == 2);
        clickRow(classes, 0);
        // Both rows are picked, and classIds lists them in row order, which here is also click
        // order: 40 then 25.
        clickRow(classes, 1);
        Thread.sleep(600);
        activity.findViewById(R.id.btn_share).performClick();
        StandInServer.Request share = awaitRequest(server, "/eduapp_api_common/aidToolShare/insert", 1);
        assertEquals("5", share.params.get("toolIds"));
        assertEquals("40,25", share.params.get("classIds"));
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** D15: my favourites are listed newest first; a tap opens the detail; the filter returns the chosen type. */
    @Test
    public void favouritesListWithFilter() throws Exception {
        // Two favourites in the order 3 then 8; the screen shows id 8 at row 0, as the detail
        // extra below shows.
        server = TestBackend.start("talrorel_api/api/teacher/aidTool/faq/list", "{\"resultCode\":0,\"result\":["
                + "{\"id\":3,\"title\":\"浮力\",\"abstrat\":\"阿基米德\",\"type\":\"物理\"},{\"id\":8,\"title\":\"电路\",\"abstrat\":\"串并联\",\"type\":\"电学\"}]}");
        FavorListActivity activity = Robolectric.buildActivity(FavorListActivity.class).setup().get();
        StandInServer.Request req = awaitRequest(server, "/talrorel_api/api/teacher/aidTool/faq/list", 1);
        // The first page is requested with action 1 from id 0.
        assertEquals("1", req.params.get("action"));
        assertEquals("0", req.params.get("startId"));
        final ListView favors = ((PullToRefreshListView) activity.findViewById(R.id.lv_favor_items)).getRefreshableView();
        idleUntil(() -> rows(favors) == 2);
        clickRow(favors, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavorsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(8, detail.getIntExtra("id", 0));
        // Building the detail screen from the started intent checks it sets up with the extras
        // given.
        Robolectric.buildActivity(FavorsDetailActivity.class, detail).setup();

        activity.findViewById(R.id.rl_right).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterListActivity.class.getName(), filter.getComponent().getClassName());
        FilterListActivity filters = Robolectric.buildActivity(FilterListActivity.class, filter).setup().get();
        // The filter screen sends a second request on the same path and gets the same body; row 1
        // yields the type of item 3, so the types are in the same reversed order as the
        // favourites.
        awaitRequest(server, "/talrorel_api/api/teacher/aidTool/faq/list", 2);
        final ListView types = ((PullToRefreshListView) filters.findViewById(R.id.lv_filter_items)).getRefreshableView();
        idleUntil(() -> rows(types) == 2);
        clickRow(types, 1);
        // Tapping a type finishes the filter and returns that type under key.
        assertTrue(filters.isFinishing());
        assertEquals("物理", shadowOf(filters).getResultIntent().getStringExtra("key"));
    }

    /** D16: the lecture page asks for the lecture list, shows the account it answers and drops its loading dialog. */
    @Test
    public void lecturePageLoads() throws Exception {
        // The lecture page reads the same path; the empty result list is paired with a resultObj
        // holding the account fields shown on screen.
        server = TestBackend.start("talrorel_api/api/teacher/aidTool/faq/list", "{\"resultCode\":0,\"result\":[],"
                + "\"resultObj\":{\"certNo\":\"pay@example.cn\",\"realNm\":\"王老师\",\"mobile\":\"13800000000\"}}");
        LectureActivity activity = Robolectric.buildActivity(LectureActivity.class).setup().get();
        StandInServer.Request req = awaitRequest(server, "/talrorel_api/api/teacher/aidTool/faq/list", 1);
        assertEquals("tchr-7", req.params.get("tchrUuid"));
        // The page size sent is 15.
        assertEquals("15", req.params.get("length"));
        // The progress dialog fragment is removed once the response is handled, so the fields
        // below are filled by then.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("ProgressDialogFragment") == null);
        assertEquals("pay@example.cn", ((TextView) activity.findViewById(R.id.tv_cert_no)).getText().toString());
        assertEquals("王老师", ((TextView) activity.findViewById(R.id.tv_real_name)).getText().toString());
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.tv_mobile)).getText().toString());
    }
}
