/*
 * Tints the status and navigation bars by adding two full-width views to the window's decor view.
 * One view is pinned to the top and one to the bottom, and each is as tall as the platform
 * dimension for its bar. The constructor creates both views hidden. Callers then switch on
 * translucency, enable a tint view and give it a color.
 */
package com.talrorel.teacher.talrorel.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏、导航栏着色：窗口设为半透明后，在 DecorView 的顶部、底部各放一块与系统栏等高的色块。
 */
public class SystemBarTintManager {

	private final Activity mActivity;
	private final View mStatusBarTintView;
	private final View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
		// The cast assumes the decor view is a ViewGroup. The tint views added to it overlay the
		// content from the top and bottom edges.
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

		mStatusBarTintView = new View(activity);
		// mActivity must already be assigned here, because getBarHeight reads resources through
		// it.
		FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getBarHeight("status_bar_height"));
		statusParams.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(statusParams);
		// Starts GONE, so the view takes no space and draws nothing until
		// setStatusBarTintEnabled(true).
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);

		mNavBarTintView = new View(activity);
		FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getBarHeight("navigation_bar_height"));
		navParams.gravity = Gravity.BOTTOM;
		mNavBarTintView.setLayoutParams(navParams);
		mNavBarTintView.setVisibility(View.GONE);
		decorView.addView(mNavBarTintView);
	}

	/**
	 * 系统栏高度（像素），取不到时为 0
	 */
	private int getBarHeight(String name) {
		Resources res = mActivity.getResources();
		// Looks up the platform's own dimen resource by name. An unknown name yields id 0, which
		// the next line turns into a zero-height bar.
		int resourceId = res.getIdentifier(name, "dimen", "android");
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 状态栏半透明，布局延伸到状态栏下
	 */
	public void setTranslucentStatusbar(boolean on) {
		Window win = mActivity.getWindow();
		if (on) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 状态栏半透明，内容让出系统栏的位置
	 */
	public void setTranslucentStatusbarAndAdjustContent(boolean on) {
		setTranslucentStatusbar(on);
		// Only the first child of the content frame, the layout the activity set, gets
		// fitsSystemWindows. When on, that layout is padded clear of the system bars. If no layout
		// has been set yet, nothing changes.
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			content.getChildAt(0).setFitsSystemWindows(on);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}

	public void setNavigationBarTintColor(int color) {
		mNavBarTintView.setBackgroundColor(color);
	}

	/**
	 * 状态栏、导航栏同色
	 */
	public void setTintColor(int color) {
		setStatusBarTintColor(color);
		setNavigationBarTintColor(color);
	}
}
