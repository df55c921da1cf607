/*
 * Opens the chat screen from view intents whose URI carries the conversation type, a target id and
 * a percent-encoded title. It checks the top bar's right-hand button for a group conversation and
 * its absence for a private one.
 */
package com.talrorel.teacher.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.home.course.ClassDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Step 10 E3: the V1 chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityJobsTest {

    private static Intent conversation(String type) {
        // For a group, targetId 31 becomes the classId of the detail screen; the id extra is 99.
        return new Intent("android.intent.action.VIEW", Uri.parse("rong://com.talrorel.teacher/conversation/" + type
                + "?targetId=31&title=%E4%B8%89%E5%B9%B4%E7%BA%A7%E4%B8%80%E7%8F%AD")).putExtra("id", "99");
    }

    @Test
    public void groupChatTakesTargetFromUriAndOpensClassDetailPrivateHasNoButton() {
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class, conversation("group")).setup().get();
        TextView right = (TextView) group.findViewById(R.id.activity_right_text);
        // Only a group conversation shows the right-hand text, which opens the class detail.
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        Intent detail = shadowOf(group).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The URI's target id arrives as an int extra; the 0 default would show up here if it were
        // missing.
        assertEquals(31, detail.getIntExtra("classId", 0));

        ChatActivity single = Robolectric.buildActivity(ChatActivity.class, conversation("private")).setup().get();
        // assertNotEquals accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, single.findViewById(R.id.activity_right_text).getVisibility());
        single.findViewById(R.id.activity_back).performClick();
        assertEquals(true, single.isFinishing());
    }
}
