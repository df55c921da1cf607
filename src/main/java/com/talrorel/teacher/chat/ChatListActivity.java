/*
 * Both base hooks are empty, so onCreate sets no layout and finds no views.
 */
package com.talrorel.teacher.chat;

import com.talrorel.teacher.base.BaseFragmentActivity;

public class ChatListActivity extends BaseFragmentActivity {

	@Override
	public void setContentView() {
	}

	@Override
	public void initializeView() {
	}
}
