/*
 * Base activity that registers itself with ActivityStack on create and removes itself on destroy.
 * It also gives subclasses one shared toast, title-bar helpers and a loading dialog. The title-bar
 * helpers look up fixed view ids in the subclass layout (rl_left, tv_title, rl_right, tv_right,
 * iv_right) and do nothing when that layout has no title bar. Many methods are other names that
 * just call initTitleBar, setRightButton, showLoading or hideLoading.
 */
package com.talrorel.teacher.common.basewidget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.ActivityStack;

/**
 * 页面基类：页面栈登记、提示、标题栏（布局中 include 的 common_title_bar）和加载进度框。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 所有页面共用一个 Toast，新的提示取消上一条
	 */
	private static Toast toast;

	/**
	 * 加载进度框，showLoading 时创建
	 */
	private ProgressDialogFragment loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题栏由页面布局自带
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Paired with popActivity in onDestroy.
		ActivityStack.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

	public void showMessage(int textId) {
		showMessage(getString(textId));
	}

	/**
	 * null 不提示
	 */
	public void showMessage(String text) {
		if (text == null) {
			return;
		}
		// Cancelling first makes a new message replace the one on screen instead of queueing
		// behind it.
		if (toast != null) {
			toast.cancel();
		}
		// Application context keeps the static toast from holding on to this activity.
		toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showNetworkError() {
		showMessage(R.string.network_disconnect);
	}

	/**
	 * Request and token errors show the same network-disconnect text.
	 */
	public void showRequestError() {
		showNetworkError();
	}

	public void onTokenError() {
		showNetworkError();
	}


	/**
	 * 标题栏：左侧返回键关闭页面
	 */
	public void initTitleBar() {
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 标题栏左侧返回键改由 listener 处理
	 */
	public void setBackClickListener(View.OnClickListener listener) {
		// findViewById returns null before setContentView or without the included title bar, and
		// then nothing changes.
		View left = findViewById(R.id.rl_left);
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(listener);
		}
	}

	/**
	 * These title-bar entry points all just install the back-to-finish listener.
	 */
	public void showBackButton() {
		initTitleBar();
	}

	public void setupTitleBar() {
		initTitleBar();
	}

	public void setupTitle() {
		initTitleBar();
	}

	public void findTitleBar() {
		initTitleBar();
	}

	public void initToolbar() {
		initTitleBar();
	}


	/**
	 * 隐藏标题栏左侧的返回键
	 */
	public void hideHomeButton() {
		View left = findViewById(R.id.rl_left);
		if (left != null) {
			left.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * 标题栏右侧按钮：textId、iconId 为 0 时不显示文字、图标
	 */
	public void setRightButton(int textId, int iconId, View.OnClickListener listener) {
		View right = findViewById(R.id.rl_right);
		if (right == null) {
			return;
		}
		// Once rl_right exists, tv_right and iv_right are used unchecked, so layouts must include
		// all three.
		TextView rightText = (TextView) findViewById(R.id.tv_right);
		ImageView rightIcon = (ImageView) findViewById(R.id.iv_right);
		// Resource ids are never 0, so 0 means "no text"; the same holds for iconId.
		if (textId != 0) {
			rightText.setText(textId);
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}
		if (iconId != 0) {
			rightIcon.setImageResource(iconId);
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			rightIcon.setVisibility(View.GONE);
		}
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	/**
	 * 标题栏右侧按钮显示给定文字
	 */
	public void setRightText(String text, View.OnClickListener listener) {
		View right = findViewById(R.id.rl_right);
		if (right == null) {
			return;
		}
		TextView rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		// Text-only button: the icon is hidden so an earlier setRightButton icon does not remain.
		findViewById(R.id.iv_right).setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		setRightText(text, listener);
	}

	public void addTitleBarButton(int textId, int iconId, View.OnClickListener listener) {
		setRightButton(textId, iconId, listener);
	}

	public void setTitleRightButton(int textId, int iconId, View.OnClickListener listener) {
		setRightButton(textId, iconId, listener);
	}

	public void setTitleBarButtons(int textId, int iconId, View.OnClickListener listener) {
		setRightButton(textId, iconId, listener);
	}

	/**
	 * 全屏显示，须在 setContentView 之前调用
	 */
	public void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示加载进度框，已显示时不重复显示
	 */
	public void showLoading() {
		// Calls while the dialog is showing do nothing. Otherwise a new fragment with no arguments
		// replaces the old reference.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = (ProgressDialogFragment) ProgressDialogFragment.instantiate(this,
					ProgressDialogFragment.class.getName(), null);
			loadingDialog.show(this);
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// Allowing state loss lets a request finishing after onSaveInstanceState close the
			// dialog without throwing.
			loadingDialog.dismissAllowingStateLoss();
		}
	}

	public void showProgressDialog() {
		showLoading();
	}

	public void dismissProgressDialog() {
		hideLoading();
	}

	public void dismissLoading() {
		hideLoading();
	}

	public void showLoadingDialog() {
		showLoading();
	}

	public void dismissLoadingDialog() {
		hideLoading();
	}

	public void showProgress() {
		showLoading();
	}

	public void dismissProgress() {
		hideLoading();
	}

	public void hideProgress() {
		hideLoading();
	}



	/**
	 * 显示并返回加载进度框，交给请求在结束时关闭
	 */
	public ProgressDialogFragment getProgressDialog() {
		// If a dialog was already showing, that same instance is returned rather than a new one.
		showLoading();
		return loadingDialog;
	}
}
