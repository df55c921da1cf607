/*
 * Base class for screens. It keeps each activity in ActivityStack from onCreate to onDestroy and
 * reports resume and pause to TCAgent, and it tracks whether the page is in the foreground.
 * setContentView(int) wraps the page layout with a hidden loading overlay, which the progress
 * methods toggle. The title-bar helpers look up rl_left, rl_right, tv_right, iv_right and tv_title
 * in the page layout. One static Toast is shared by all pages, so a new message replaces the last.
 */
package com.talrorel.teacher.talrorel.common.basewidget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

/**
 * 页面基类：页面栈登记、标题栏（rl_left/tv_title/rl_right）、加载进度条和提示。
 */
public class BaseActivity extends FragmentActivity {

	private FrameLayout progressBar;

	/**
	 * onResume 与 onPause 之间为 true，对话框据此不在后台页面上显示
	 */
	private boolean isOnShowing = false;

	/**
	 * 所有页面共用一个 Toast，新的提示取消上一条
	 */
	private static Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature below must run before any content view is set, so subclasses have
		// to call super.onCreate before setting their layout.
		ActivityStack.getInstance().pushActivity(this);
		// 标题栏由页面布局自带
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().popActivity(this);
		super.onDestroy();
	}

	/**
	 * 布局外包一层，加载进度条盖在布局上，初始隐藏
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The page is added first and the overlay second, so the overlay draws on top and covers
		// the page while it is visible.
		FrameLayout main = new FrameLayout(this);
		main.addView(View.inflate(this, layoutResID, null));
		progressBar = (FrameLayout) View.inflate(this, R.layout.widgit_loading, null);
		main.addView(progressBar);
		progressBar.setVisibility(View.GONE);
		// This calls the View overload, not this int overload, so it does not recurse.
		setContentView(main);
	}

	protected void setProgressBarVisibility(int visibility) {
		// progressBar is set only in setContentView(int); a page that sets its content some other
		// way leaves it null, and this call would throw.
		progressBar.setVisibility(visibility);
	}

	public void showProgressBar() {
		setProgressBarVisibility(View.VISIBLE);
	}

	public void dismissProgressBar() {
		setProgressBarVisibility(View.GONE);
	}

	public void toastNetworkDisconnect() {
		showMessage(R.string.network_disconnect);
	}

	public void showMessage(int textId) {
		// Cancelling the shared toast first stops rapid messages from queuing up one after
		// another.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(this, textId, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * null 不提示
	 */
	public void showMessage(String txt) {
		// A null text shows nothing and leaves any current toast on screen.
		if (txt != null) {
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	/**
	 * 标题栏左侧返回键关闭页面
	 */
	protected void setupTitleLeft() {
		// The layout must contain rl_left; if it does not, findViewById returns null and the next
		// line throws.
		View rl_left = findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		rl_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 标题栏右侧按钮：textId、iconId 为 0 时不显示文字、图标；点击由 listener 按 rl_right 处理
	 */
	protected void setupTitleRight(int textId, int iconId, View.OnClickListener listener) {
		View rl_right = findViewById(R.id.rl_right);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		// Example: passing a string id with iconId 0 shows only the text and hides the icon;
		// passing 0 for both leaves an empty but clickable right area.
		if (textId != 0) {
			tv_right.setText(textId);
			tv_right.setVisibility(View.VISIBLE);
		} else {
			tv_right.setVisibility(View.GONE);
		}
		if (iconId != 0) {
			iv_right.setImageResource(iconId);
			iv_right.setVisibility(View.VISIBLE);
		} else {
			iv_right.setVisibility(View.GONE);
		}
		rl_right.setVisibility(View.VISIBLE);
		// The listener is set on the whole rl_right area, so a tap on the text or the icon reaches
		// it through that one view.
		rl_right.setOnClickListener(listener);
	}

	@Override
	public void setTitle(int id) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Unlike the setup methods, this one quietly does nothing when there is no tv_title; it
		// never calls the framework's setTitle.
		if (tv_title != null) {
			tv_title.setText(id);
		}
	}

	public boolean isOnShowing() {
		return isOnShowing;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Set after super.onResume and cleared in onPause, so it is true only while the page is in
		// the foreground.
		isOnShowing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		isOnShowing = false;
	}
}
