package com.talrorel.teacher.vender.chat;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Step 10: the vender message list, started only by the host (no screen of the program opens it). */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobsTest {

    @Test
    public void messageListStartsAndStaysOpen() {
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        assertFalse(list.isFinishing());
    }
}
