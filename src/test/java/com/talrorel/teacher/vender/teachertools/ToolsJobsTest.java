/*
 * Hosts the teacher tools fragment in a bare FragmentActivity and clicks its entries, checking
 * that only the materials entry starts ToolsListActivity. It then builds that activity from the
 * captured Intent and checks its edit label, its empty grid and its back button.
 */
package com.talrorel.teacher.vender.teachertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrorel.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Step 10 D18: teacher tools, the materials grid. */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    @Test
    public void materialsEntryOpensTheEmptyToolsGrid() {
        // Nothing in the program hosts ToolsFragment, so a plain FragmentActivity hosts it here.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ToolsFragment.getInstance())
                .commit();
        // commit only queues the transaction, so it is run at once here; otherwise the fragment's
        // views would not exist yet for findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        host.findViewById(R.id.tools_measure_layout).performClick();
        // getNextStartedActivity takes the Intent off the queue, so null here means the measure
        // click started nothing, and the next call sees only the materials Intent.
        assertNull("only the materials entry opens a screen", shadowOf(host).getNextStartedActivity());
        host.findViewById(R.id.tools_materials_layout).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ToolsListActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured Intent hands the new activity whatever extras the fragment
        // put into it.
        Activity tools = Robolectric.buildActivity(ToolsListActivity.class, open).setup().get();
        TextView edit = (TextView) tools.findViewById(R.id.activity_right_text);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        // getRefreshableView unwraps the pull-to-refresh container to its inner GridView, whose
        // adapter holds the items; a count of 0 means nothing is listed.
        assertEquals(0, ((PullToRefreshGridView) tools.findViewById(R.id.gridview)).getRefreshableView().getCount());
        tools.findViewById(R.id.activity_back).performClick();
        assertTrue(tools.isFinishing());
    }
}
