/*
 * Hosts one web page in the io.dcloud runtime in WEBVIEW integration mode; the page URL comes from
 * the launching intent's "url" extra. onCreate passes a WebViewLoader to EntryProxy.init. The
 * loader sets up the SDK in onCoreReady and creates the webview in onCoreInitEnd, attaching it
 * hidden to the fl_web frame and showing it once its state callback reports that loading has
 * ended. Lifecycle, key, menu, configuration and activity-result events are forwarded to the same
 * EntryProxy, so those callbacks depend on onCreate having set entryProxy.
 */
package com.talrorel.teacher.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.umeng.socialize.UMShareAPI;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class WebViewActivity2 extends BaseActivity {
    private EntryProxy entryProxy;	

    /**
	 * 处理内核状态事件，创建并显示webview。
	 */
	final class WebViewLoader implements ICore.ICoreStatusListener {
		/**
		 * rootView receives the webview, and webview stays null until onCoreInitEnd creates it.
		 */
		LinearLayout container = null;
		BaseActivity activity = null;
		ViewGroup rootView = null;
		IWebview webview = null;
		String url = null;
		/**
		 * @param act
		 * @param root 用来显示webview的容器
		 * @param url 要加载的地址
		 */
		public WebViewLoader(final BaseActivity act, final ViewGroup root, String url) {
			activity = act;
			rootView = root;
			this.url = url;
			container = new LinearLayout(activity);
			rootView.setBackgroundColor(Color.WHITE);
			// The listener is registered before the webview exists, hence the null check. After
			// creation, every layout pass of the root is passed on to the webview.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public final void onGlobalLayout() {
							if (webview != null) {
								webview.onRootViewGlobalLayout(rootView);
							}
							
						}

		            });
			

		}
	
		public final void onCoreInitEnd(ICore coreHandler) {
			// The state callback acts on four codes: -1 hides the newly created view and attaches
			// it to rootView; 0 shows the activity's loading indicator; 1 hides the indicator and
			// makes the webview visible; 4 uses pArgs as the activity title. Other codes are
			// ignored, and the callback returns null in all cases.
			webview = SDK.createWebview(activity, url, "banner",
					new IWebviewStateListener() {
						@Override
						public final Object onCallBack(int pType, Object pArgs) {
							switch (pType) {
							case -1:
								// 先隐藏视图，再添加到父容器中
								IWebview view = (IWebview) pArgs;
								view.obtainFrameView().obtainMainView()
										.setVisibility(View.INVISIBLE);
								SDK.attach(rootView, view);
								break;
							case 0:
								showLoading();
								break;
							case 1:
								hideLoading();
								webview.obtainFrameView().obtainMainView()
										.setVisibility(View.VISIBLE);
								break;

							case 4:
								activity.setTitle((String) pArgs);
								break;

							}
							return null;
						}
					});

			WebView obtainWebview = webview.obtainWebview();
			obtainWebview.setOnKeyListener(new View.OnKeyListener() {
				/* (non-Javadoc)
				 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
				 */
				public final boolean onKey(View v, int keyCode, KeyEvent event) {
					// When the page has history, BACK is consumed on both down and up so the
					// activity does not handle it, but goBack runs only on ACTION_UP, giving one
					// step back per press. With no history, returning false lets the key through.
					if(keyCode == KeyEvent.KEYCODE_BACK && obtainWebview.canGoBack()) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							obtainWebview.goBack();
						}
						return true;
					}
					return false;
				}
			});

			WebSettings webSettings = obtainWebview.getSettings();
			// Wide viewport together with overview mode lays a page out at its declared viewport
			// width and zooms out so it fits the screen.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}

		@Override
		public final void onCoreReady(ICore coreHandler) {
		  
			try {
				// Any exception from SDK setup is printed and not rethrown.
				SDK.initSDK(coreHandler);
				SDK.requestAllFeature();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/* (non-Javadoc)
		 * @see io.dcloud.common.DHInterface.ICore.ICoreStatusListener#onCoreStop()
		 */
		public final boolean onCoreStop() {
			return false;
		}		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		initViews();
		String url = getIntent().getStringExtra("url");

		FrameLayout fl = null;
		if(entryProxy == null) {
		    fl = (FrameLayout) findViewById(R.id.fl_web);
            entryProxy = EntryProxy.init(this, new WebViewLoader(this, fl, url));
            entryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
		}
	}

	private void initViews() {
		initTitleBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		entryProxy.onPause(this);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		entryProxy.onResume(this);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is forwarded unless its flags equal exactly NEW_TASK + BROUGHT_TO_FRONT +
		// RESET_TASK_IF_NEEDED. These are distinct bits, so the sum is their OR, and any extra or
		// missing flag means the intent is forwarded.
		if(intent.getFlags() != Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT + Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED){
			entryProxy.onNewIntent(this, intent);
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		entryProxy.onStop(this);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The runtime sees the key first, and the default activity handling runs only when the
		// runtime reports it unhandled.
		boolean ret = entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode,event});
		if(!ret){
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode,event});
		if(!ret){
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean ret = entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode,event});
		if(!ret){
			ret = super.onKeyLongPress(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The orientation is read from the current resources, not from newConfig. Any
			// exception is printed, so it does not escape this callback.
			int requestedOrientation = getResources().getConfiguration().orientation;
			if (entryProxy != null) {
				entryProxy.onConfigurationChanged(this, requestedOrientation);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the runtime, then the base class, then the Umeng share API, so each
		// of the three receives every result.
		entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
