/*
 * Chat screen opened through a conversation URI. The URI path picks the layout: a group
 * conversation whose intent carries pass=true gets the list layout, and group conversations also
 * show a class-detail button. Title and target id come from the URI query, and analytics sessions
 * follow resume and pause.
 */
package com.talrorel.teacher.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleFragmentActivity;
import com.talrorel.teacher.home.course.ClassDetailActivity;
import com.tendcloud.tenddata.TCAgent;

@SuppressLint("NewApi")
public class ChatActivity extends BaseTitleFragmentActivity implements OnClickListener {
	private String name;
	private String classId;
	private int type = 0;

	@Override
	public void initContentView() {
		super.initContentView();

		// getData() must not be null; only the exact path /conversation/group counts as a group
		// chat.
		if(getIntent().getData().getPath().equals("/conversation/group")) {
			boolean canchat = getIntent().getBooleanExtra("pass", false);
			if(canchat)
				setContentView(R.layout.activity_chat_list);
			else
				setContentView(R.layout.activity_chat);
		} else {
			setContentView(R.layout.activity_chat);
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		name = getIntent().getStringExtra("title");
		classId = getIntent().getStringExtra("id");
		// the conversation URI takes precedence over the extras
		classId = getIntent().getData().getQueryParameter("targetId");
		name = getIntent().getData().getQueryParameter("title");
		type = getIntent().getIntExtra("type", 0);
		findViewById(R.id.activity_back).setOnClickListener(this);
		setTitleText(name);

		if(getIntent().getData().getPath().equals("/conversation/group")) {
			TextView rightTextView = (TextView) findViewById(R.id.activity_right_text);
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setOnClickListener(this);
			rightTextView.setText(getResources().getString(R.string.classdetail));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent tracking is paired: resumed here, paused in onPause.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_back:
				finish();
				break;
			case R.id.activity_right_text:
				Intent intent = new Intent(this, ClassDetailActivity.class);
				// targetId must be a decimal integer, so "42" becomes 42; parseInt throws on null
				// or non-numeric text.
				intent.putExtra("classId", Integer.parseInt(classId));
				startActivity(intent);
				break;
		}
	}
}
