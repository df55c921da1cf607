package com.talrorel.teacher.message;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Step 10 H4: the V1 messages placeholder. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void messagesTabShowsItsPlaceholder() {
        // Nothing in the program hosts MessageFragment (its V1 host index/HomeActivity stays out of the
        // build), so a plain FragmentActivity hosts it here.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MessageFragment.getInstance())
                .commit();
        host.getSupportFragmentManager().executePendingTransactions();
        View root = MessageFragment.getInstance().getView();
        TextView text = (TextView) ((ViewGroup) root).getChildAt(0);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().equals(host.getString(R.string.s10_no_message)));
    }
}
