/*
 * Tests that TeachMethodActivity asks for the first page of the faq list and shows the entries
 * with the highest id first. It saves a user, answers the list request with ids 26 and 40 in that
 * order, and reads the items through the adapter behind the pull-to-refresh list's headers.
 */
package com.talrorel.teacher.talrorel.home.aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.bean.MtdData;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.model.UserInfoResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Step 10 D17: the V2 teaching methods list. */
@RunWith(RobolectricTestRunner.class)
public class TeachMethodJobsTest {

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listAsksForTheFirstPageAndShowsNewestFirst() throws Exception {
        UserInfoResult info = new UserInfoResult();
        info.setId(42);
        info.setUuid("u-42");
        UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), info);
        // The answer lists id 26 before id 40, so a list showing 40 first must have reordered the
        // entries.
        server = TestBackend.start("talrorel_api/api/teacher/aidTool/faq/list",
                "{\"resultCode\":0,\"result\":[{\"id\":26,\"title\":\"旧方法\"},{\"id\":40,\"title\":\"新方法\"}]}");
        TeachMethodActivity screen = Robolectric.buildActivity(TeachMethodActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_teach_mtd_items)).getRefreshableView();
        // The count comes from the wrapped adapter, so header and footer rows do not count toward
        // the two items.
        TestBackend.idleUntil(() -> items(list).getCount() >= 2);
        // The most recent request is checked, the one that produced these rows.
        StandInServer.Request sent = server.requests().get(server.requests().size() - 1);
        assertEquals("/talrorel_api/api/teacher/aidTool/faq/list", sent.path);
        // The first page is expected as action 1, startId 0 and length 15.
        assertEquals("1", sent.params.get("action"));
        assertEquals("0", sent.params.get("startId"));
        assertEquals("15", sent.params.get("length"));
        assertEquals("u-42", sent.params.get("tchrUuid"));
        assertEquals(2, items(list).getCount());
        assertEquals(40, ((MtdData) items(list).getItem(0)).getId());
        assertTrue(((MtdData) items(list).getItem(1)).getId() < 40);
    }

    /**
     * Unwraps a HeaderViewListAdapter, so index 0 is the first data item and not a header row.
     */
    private static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
