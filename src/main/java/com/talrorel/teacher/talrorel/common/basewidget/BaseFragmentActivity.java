/*
 * Base activity that registers itself with ActivityStackManager from onCreate to onDestroy, hides
 * the title and action bar, and wraps every layout passed to setContentView(int) in a FrameLayout
 * with a hidden loading overlay on top. Fragments drive that overlay through
 * OnFragmentLoadingData. isOnShowing is true only between onResume and onPause, and dialog
 * fragments check it before showing. One static Toast is shared by all instances, so each new
 * message replaces the previous one. mTintManager is created in onCreate and configured on every
 * onStart, so the status bar helpers need onCreate to have run.
 */
package com.talrorel.teacher.talrorel.common.basewidget;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.ActivityStackManager;
import com.talrorel.teacher.talrorel.common.Constant;
import com.talrorel.teacher.talrorel.common.util.SystemBarTintManager;
import com.tendcloud.tenddata.TCAgent;

public class BaseFragmentActivity extends FragmentActivity implements OnFragmentLoadingDataListener {

	/**
	 * Loading overlay, null until setContentView(int) runs, so setProgressBarVisibility and
	 * OnFragmentLoadingData need a layout set first.
	 */
	private FrameLayout progressBar;

	private Boolean isOnShowing=false;
	
	/**
	 * Static, so it is shared by every activity instance; a new message cancels whatever toast is
	 * still showing, even one raised by another activity.
	 */
	private static Toast mToast;// 提示用户
	protected SystemBarTintManager mTintManager;//状态栏色值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		// Window features must be requested before any content is set, so this has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFullScreen(false);
		mTintManager = new SystemBarTintManager(this);
		if (getActionBar() != null) {                                                       
			getActionBar().hide();
		}
	}
	

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Content is added first and the overlay second, so the overlay draws over the whole
		// layout; it starts GONE.
		FrameLayout main = new FrameLayout(this);
		View view = View.inflate(this,layoutResID, null);
		main.addView(view);
		progressBar = (FrameLayout) View.inflate(this,R.layout.widgit_loading, null);
		main.addView(progressBar);
		progressBar.setVisibility(View.GONE);
		// Resolves to the setContentView(View) overload, not this int overload, so it does not
		// recurse.
		setContentView(main);
	}
	
	protected void setProgressBarVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}
	
	protected void addProgressView(ViewGroup view, String progressBarTag){
		
	}
	
	public void toastNetworkDisconnect(){
		if(mToast != null){
			mToast.cancel();
		}
		mToast = Toast.makeText(this, getString(R.string.network_disconnect), Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	/**
	 * 设置全屏/非全屏
	 * @param fullscreen.true全屏,flase非全屏
	 */
	protected void setFullScreen(boolean fullscreen) {
		if (fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * 标题栏   左侧按钮
	 */                                                          
	protected void setupTitleleft() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		View iv_left = (View) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		// With no listener given, the back arrow simply finishes the activity.
		if (iv_left != null) {
			iv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	protected void setupTitleleft(View.OnClickListener listener) {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		View iv_left = (View) findViewById(R.id.iv_left);
		if (iv_left != null) {
			iv_left.setOnClickListener(listener);
		}
	}
	
	@Override
	public void setTitle(int id) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(id);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
	}

	public void showMessage(int textId) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(this, textId, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	public void showMessage(String txt) {
		if (txt != null) {
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(this, txt,Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	public boolean isOnShowing(){
		return isOnShowing;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pause and resume are reported to TCAgent in matching pairs with the isOnShowing updates.
		TCAgent.onResume(this);
		isOnShowing=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		isOnShowing=false;

	}

	/**
	 * Diagonal gradient, top-left to bottom-right, from Constant.APP_BG_START_COLOR to opaque
	 * black, placed behind the whole window.
	 */
	public void setDecorBackground(){
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
				new int[] {Constant.APP_BG_START_COLOR, 0xFF000000});
		getWindow().getDecorView().setBackgroundDrawable(gd);
	}
	/**
	 * Applies the same color to both status and navigation bars; needs mTintManager from onCreate.
	 */
	public void setStatusBarColor(int color){
		mTintManager.setStatusBarTintColor(color);
		mTintManager.setNavigationBarTintColor(color);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, calling setTintColor with title_bg after any earlier
		// setStatusBarColor call.
		mTintManager.setTranslucentStatusbarAndAdjustContent(true);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(true);
		mTintManager.setTintColor(getResources().getColor(R.color.title_bg));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("","");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a touch-down that reaches the activity, hides the soft keyboard of the focused view;
		// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if ( getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null ) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void OnFragmentLoadingData(boolean isLoadSuccess) {
		if(isLoadSuccess) {
			setProgressBarVisibility(View.GONE);
		}else {
			setProgressBarVisibility(View.VISIBLE);
		}
	}
}
