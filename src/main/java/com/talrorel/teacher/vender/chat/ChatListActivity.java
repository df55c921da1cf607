/*
 * Activity for the message list whose two setup hooks do no work.
 */
package com.talrorel.teacher.vender.chat;

import com.talrorel.teacher.vender.base.BaseFragmentActivity;

/**
 * @Description: 消息列表
 */
public class ChatListActivity extends BaseFragmentActivity {
	@Override
	public void initContentView() {
	}

	@Override
	public void initViews() {

	}
}
