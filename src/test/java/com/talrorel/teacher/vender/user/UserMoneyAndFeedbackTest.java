/*
 * Checks the money and feedback screens of the Me tab, each built by Robolectric against a local
 * server that TestBackend.start loads with canned replies for the paths a test needs. Each test
 * runs logged in as user 42, then reads views, clicks buttons and inspects what the server logged
 * to check parameters and the formatting of amounts, times and ratings. firstRow waits for list
 * rows to load and text reads their labels. The server from each test is stopped afterwards.
 */
package com.talrorel.teacher.vender.user;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.requestsTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Me tab, vender screens: balance and income (C9), withdrawal (C10), income and withdrawal records
 * (C11), rating and evaluations (C12), class comments (C13, C14) and feedback (C15).
 */
@RunWith(RobolectricTestRunner.class)
public class UserMoneyAndFeedbackTest {

    private StandInServer server;

    @Before
    public void logIn() {
        // 42 is the userid that the record list request is expected to carry.
        TestBackend.logIn(null, "tchr-uuid-1", 42);
    }

    @After
    public void stopBackend() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void incomeShowsBalanceAndOpensWithdrawalAndRecords() throws Exception {
        // GetMyDetail returns the balance as the string "123.4" in its gold field.
        server = TestBackend.start("teacher_api/user/GetMyDetail",
                "{\"errorCode\":0,\"results\":{\"gold\":\"123.4\"}}");
        UserIncomeActivity activity = Robolectric.buildActivity(UserIncomeActivity.class,
                new Intent().putExtra("point", 250.5)).setup().get();
        TextView balance = (TextView) activity.findViewById(R.id.moneyText);
        // The loaded balance is shown with two decimals, so 123.4 appears as 123.40 once the reply
        // is handled.
        idleUntil(() -> "123.40".equals(balance.getText().toString()));
        // The point extra 250.5 is shown with two decimals and the yuan unit.
        assertEquals("250.50元", ((TextView) activity.findViewById(R.id.income_point_text)).getText().toString());

        activity.findViewById(R.id.income_point_layout).performClick();
        Intent deal = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDealActivity.class.getName(), deal.getComponent().getClassName());
        // The withdrawal screen receives the loaded balance 123.4 as its point extra, not the
        // 250.5 it was given.
        assertEquals(123.4, deal.getDoubleExtra("point", 0), 0.001);

        activity.findViewById(R.id.income_out_layout).performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserIncomeListActivity.class.getName(), records.getComponent().getClassName());
        // type 1 selects the withdrawal records; with no type the same screen lists income.
        assertEquals(1, records.getIntExtra("type", 0));
    }

    @Test
    public void withdrawalChecksAmountThenSendsAfterConfirm() throws Exception {
        server = TestBackend.start("teacher_api/redeemlog/add", "{\"errorCode\":0,\"results\":{}}");
        UserDealActivity activity = Robolectric.buildActivity(UserDealActivity.class,
                new Intent().putExtra("point", 300.0)).setup().get();
        EditText money = (EditText) activity.findViewById(R.id.deal_money_text);
        View submit = activity.findViewById(R.id.deal_submit_btn);
        ((EditText) activity.findViewById(R.id.deal_zfb_account_text)).setText("alipay@example.com");
        ((EditText) activity.findViewById(R.id.deal_zfb_username_text)).setText("张老师");

        // 50 is below the 100 minimum, so submit stops at a toast.
        money.setText("50");
        submit.performClick();
        assertEquals("填写金额请不要少于100元", ShadowToast.getTextOfLatestToast());
        // 400 passes the minimum but exceeds the balance of 300.0 given as the point extra.
        money.setText("400");
        submit.performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // Neither rejected amount reached the server.
        assertEquals(0, server.requests().size());

        // 150 lies between 100 and 300, so a confirm dialog appears instead of a toast.
        money.setText("150");
        submit.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server has logged the redeemlog/add request and returns it.
        StandInServer.Request sent = awaitRequest(server, "/teacher_api/redeemlog/add", 1);
        assertEquals("150", sent.params.get("money"));
        // cardsite is a fixed label, while cardnumber and cardname come from the two account
        // fields.
        assertEquals("支付宝", sent.params.get("cardsite"));
        assertEquals("alipay@example.com", sent.params.get("cardnumber"));
        assertEquals("张老师", sent.params.get("cardname"));
        // The activity finishes once the reply is handled, and only then is the success toast
        // checked.
        idleUntil(activity::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordListsAskByTypeAndShowTimeToTheMinute() throws Exception {
        server = TestBackend.start(
                "teacher_api/goldlog/list",
                "{\"errorCode\":0,\"results\":[{\"gold\":\"20\",\"goldName\":\"答疑收入\",\"createTime\":\"2016-03-01 08:30:45\"}]}",
                "teacher_api/redeemlog/list",
                "{\"errorCode\":0,\"results\":[{\"money\":\"150\",\"redeemStatusLocal\":\"处理中\",\"createTime\":\"2016-12-31 23:59:59\"}]}");
        UserIncomeListActivity income = Robolectric.buildActivity(UserIncomeListActivity.class, new Intent())
                .setup().get();
        // With no type extra the screen asks goldlog/list for page 1 of user 42's records.
        StandInServer.Request sent = awaitRequest(server, "/teacher_api/goldlog/list", 1);
        assertEquals("1", sent.params.get("page"));
        assertEquals("42", sent.params.get("userid"));
        View row = firstRow(income.pullListView);
        assertEquals("20", text(row, R.id.income_text));
        assertEquals("答疑收入", text(row, R.id.info_text));
        // createTime is cut to the minute: "2016-03-01 08:30:45" shows as "2016-03-01 08:30".
        assertEquals("2016-03-01 08:30", text(row, R.id.time_text));

        // type 1 switches the same activity to redeemlog/list, whose money and redeemStatusLocal
        // fill the same row views.
        UserIncomeListActivity redeem = Robolectric.buildActivity(UserIncomeListActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        awaitRequest(server, "/teacher_api/redeemlog/list", 1);
        row = firstRow(redeem.pullListView);
        assertEquals("150", text(row, R.id.income_text));
        assertEquals("处理中", text(row, R.id.info_text));
        assertEquals("2016-12-31 23:59", text(row, R.id.time_text));
    }

    @Test
    public void ratingRoundsStarsUpAndListsEvaluations() throws Exception {
        server = TestBackend.start("talrorel_api/api/teacher/cls/eval/listByTeacher",
                "{\"resultCode\":0,\"result\":{\"evalList\":[{\"evId\":1,\"nicknm\":\"小明\",\"courseName\":\"数学\","
                        + "\"evDate\":\"1456790400000\",\"star\":4.5}]}}");
        ActivityController<UserRatingActivity> controller = Robolectric.buildActivity(UserRatingActivity.class,
                new Intent().putExtra("level", 3.2)).setup();
        UserRatingActivity activity = controller.get();
        // The text rounds the level up, so 3.2 becomes 4 stars.
        assertEquals("当前综合评级：4星", ((TextView) activity.findViewById(R.id.user_rate_text)).getText().toString());
        // The bar is only checked to within half a star of 3.2.
        assertEquals(3.2f, ((RatingBar) activity.findViewById(R.id.user_rate_ratingbar)).getRating(), 0.5f);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // coming back fetches the evaluations again and lists each once
        int[] refreshed = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        // Pausing and resuming makes the screen fetch the evaluations again; a count still at 1
        // shows the list was replaced, not appended to.
        controller.pause().resume();
        idleUntil(() -> refreshed[0] > 0);
        assertEquals(1, list.getAdapter().getCount());

        UserRatingActivity noLevel = Robolectric.buildActivity(UserRatingActivity.class, new Intent()).setup().get();
        // With no level extra the text shows 1 star.
        assertEquals("当前综合评级：1星", ((TextView) noLevel.findViewById(R.id.user_rate_text)).getText().toString());
    }

    @Test
    public void classCommentsShowEachClassAndOpenItsCommentList() throws Exception {
        // One class with one comment; the screen shows them as a section row followed by a comment
        // row.
        server = TestBackend.start(
                "teacher_api/internetclass/list", "{\"errorCode\":0,\"results\":[{\"id\":7,\"title\":\"数学提高班\"}]}",
                "teacher_api/commentclass/list", "{\"errorCode\":0,\"results\":[{\"content\":\"讲得很清楚\"}]}");
        UserClassPraiseActivity activity = Robolectric.buildActivity(UserClassPraiseActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter may only be set after the replies, so the wait checks for null first; 2
        // counts the section row and the comment row.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View section = list.getAdapter().getView(0, null, list);
        assertEquals("数学提高班", text(section, R.id.top_title_text));
        assertEquals("讲得很清楚", text(list.getAdapter().getView(1, null, list), R.id.content_text));
        // The section's bottom view opens the full comment list for class id 7, passed as a
        // string.
        section.findViewById(R.id.section_bottom).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserClassPraiseListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("7", more.getStringExtra("id"));

        UserClassPraiseListActivity comments = Robolectric.buildActivity(UserClassPraiseListActivity.class, more)
                .setup().get();
        // The first commentclass/list request came from the section screen, and the second from
        // the comment list screen.
        idleUntil(() -> requestsTo(server, "/teacher_api/commentclass/list") == 2);
        // The last logged request is that second call.
        StandInServer.Request sent = server.requests().get(server.requests().size() - 1);
        assertEquals("7", sent.params.get("internetclassid"));
        assertEquals("讲得很清楚", text(firstRow(comments.pullListView), R.id.content_text));
    }

    @Test
    public void feedbackNeedsATitleThenIsSent() throws Exception {
        server = TestBackend.start("teacher_api/feedback/add", "{\"errorCode\":0,\"results\":{}}");
        UserAdviceActivity activity = Robolectric.buildActivity(UserAdviceActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.advice_content_text)).setText("希望增加夜间模式");
        // Content alone is not enough: with an empty title, submit stops at a toast and sends
        // nothing.
        activity.findViewById(R.id.advice_submit_btn).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests().size());

        ((EditText) activity.findViewById(R.id.advice_title_text)).setText("建议");
        activity.findViewById(R.id.advice_submit_btn).performClick();
        StandInServer.Request sent = awaitRequest(server, "/teacher_api/feedback/add", 1);
        assertEquals("建议", sent.params.get("title"));
        // title and description come from the two fields as typed.
        assertEquals("希望增加夜间模式", sent.params.get("description"));
        idleUntil(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits until the list holds more items than its header and footer views, then builds the
     * first data row.
     */
    private View firstRow(PullToRefreshListView pull) throws Exception {
        ListView list = pull.getRefreshableView();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        ListAdapter adapter = list.getAdapter();
        // Starting at position getHeaderViewsCount skips the pull-to-refresh headers; with one
        // header, the first data row is at 1.
        return adapter.getView(list.getHeaderViewsCount(), null, list);
    }

    /**
     * Reads the label of a TextView inside a row or section view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
