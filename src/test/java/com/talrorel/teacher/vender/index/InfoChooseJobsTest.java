/*
 * Tests InfoChooseActivity's pick-from-a-list screen. Each test builds the activity from an intent
 * made by list() and lays the list out with listOf so its rows exist as child views. It then taps
 * rows and reads the result that the activity sets before finishing. In single choice the first
 * item click finishes the screen. With "choosetype" 1, taps toggle rows, a fourth pick is refused
 * with a dialog, and the right-hand title button returns the picks.
 */
package com.talrorel.teacher.vender.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** C7 pick from a list: one tap returns the item; multi-select returns up to three, comma-joined. */
@RunWith(RobolectricTestRunner.class)
public class InfoChooseJobsTest {

    /**
     * Callers append "choosetype" to this intent to switch the screen into multi-choice mode.
     */
    private static Intent list(String... items) {
        return new Intent().putExtra("title", "选择学科")
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(items)));
    }

    private static ListView listOf(Activity activity) {
        ListView view = (ListView) activity.findViewById(R.id.info_listview);
        // Pending main-looper work runs first so the adapter is populated. Without the explicit
        // measure and layout, the ListView would have no children and getChildAt would return
        // null. A height of 2000 leaves room for the tests' five rows.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(0, 0);
        view.layout(0, 0, 480, 2000);
        return view;
    }

    /**
     * Clicks the title view inside the row rather than the row itself. The child index equals the
     * list position only while the list is unscrolled.
     */
    private static void tapRow(ListView list, int position) {
        list.getChildAt(position).findViewById(R.id.adapter_content_title).performClick();
    }

    @Test
    public void singleChoiceReturnsTappedItem() {
        InfoChooseActivity activity = Robolectric.buildActivity(InfoChooseActivity.class,
                list("小学", "初中", "高中", "大学")).setup().get();
        assertEquals("选择学科", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = listOf(activity);
        assertEquals(4, list.getAdapter().getCount());
        // Position 2 with id 2 selects the third item, "高中", which is what the result must carry.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("高中", shadowOf(activity).getResultIntent().getStringExtra("results"));
    }

    @Test
    public void multiChoiceTogglesAllowsThreeAndJoinsInListOrder() {
        InfoChooseActivity activity = Robolectric.buildActivity(InfoChooseActivity.class,
                list("数学", "语文", "外语", "化学", "物理").putExtra("choosetype", 1)).setup().get();
        ListView list = listOf(activity);
        // Trace: rows 3 and 0 go on, row 1 goes on and off, and row 4 goes on. That leaves 化学, 数学
        // and 物理, which is exactly three.
        tapRow(list, 3);
        tapRow(list, 0);
        tapRow(list, 1);
        tapRow(list, 1); // unselect again
        tapRow(list, 4);
        // A second layout pass refreshes the row views so their selected state can be read.
        listOf(activity);
        assertTrue(list.getChildAt(0).findViewById(R.id.adapter_content_title).isSelected());
        // a fourth one is refused
        tapRow(list, 2);
        // The refusal shows as an AlertDialog, so its message is read from the most recent one.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不能超过3个", shadowOf(refused).getMessage().toString());

        // 化学 was tapped first, yet the joined result follows list order (数学, 化学, 物理), not tap
        // order.
        activity.findViewById(R.id.rl_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("数学,化学,物理", shadowOf(activity).getResultIntent().getStringExtra("results"));
    }
}
