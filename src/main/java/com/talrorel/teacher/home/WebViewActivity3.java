/*
 * Runs a packaged web app from /apps/talrorel_mobile in the io.dcloud runtime's WEBAPP integration
 * mode, inside the fl_web frame of the activity_webview2 layout. onCreate passes a WebAppLoader to
 * EntryProxy.init. The loader sets up the SDK in onCoreReady and starts the app in onCoreInitEnd,
 * keeping the returned IApp in webApp. The app's root view is added to the container hidden, shown
 * when the state callback reports that loading has ended or when the splash closes, and removed
 * when the app stops. Lifecycle, key, menu, configuration and result events are forwarded to the
 * EntryProxy in the same way as in WebViewActivity2.
 */
package com.talrorel.teacher.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.umeng.socialize.UMShareAPI;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity3 extends BaseActivity {
    boolean enabled = true;
    EntryProxy entryProxy = null;
    
    /**
         * 处理内核状态事件，启动并显示应用。
     */
    final class WebAppLoader implements ICore.ICoreStatusListener,
            IOnCreateSplashView {
        /**
         * Set from startWebApp's return value, and read by the state callback, the status listener
         * and onCloseSplash.
         */
        IApp webApp = null;
        Activity activity;
        ViewGroup container;
        /**
         * @param act
         *            启动应用的Activity
         * @param root
               用来显示应用视图的容器
         */
        public WebAppLoader(Activity act, ViewGroup root) {
            activity = act;
            container = root;
        }

        public final void onCoreInitEnd(ICore icore) {
            // The start arguments are a JSON object whose urlAlias is "shareSms". If put throws,
            // the exception is printed and an empty object is sent.
            JSONObject json = new JSONObject();
            try {
                json.put("urlAlias", "shareSms");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The loader is also passed as the IOnCreateSplashView, so the runtime calls
            // onCreateSplash and onCloseSplash on it.
            webApp = SDK.startWebApp(activity, "/apps/talrorel_mobile",
                    json.toString(), new IWebviewStateListener() {
                        public final Object onCallBack(int pType, Object pArgs) {
                            switch (pType) {
                            case -1:
                                // 隐藏应用视图，尚未添加时加入容器
                                IWebview view = (IWebview) pArgs;
                                View obtainAppRootView = view.obtainApp().obtainWebAppRootView().obtainMainView();
                                obtainAppRootView.setVisibility(View.INVISIBLE);
                                // A View can have only one parent, so the root view is added only
                                // while it is detached, and a repeated -1 callback just hides it
                                // again. Index 0 places it beneath any other children of the
                                // frame.
                                if (obtainAppRootView.getParent() == null) {
                                    container.addView(obtainAppRootView, 0);
                                }
                                break;
                            case 0:
                                showLoading();
                                break;
                            case 1:
                                hideLoading();
                                webApp.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
                                break;
                            }
                            return null;
                        }

                    }, this);

            webApp.setIAppStatusListener(new IApp.IAppStatusListener() {
                @Override
                public void onStart() {
                }

                @Override
                public boolean onStop() {
                    // Taking the root view out of the container on stop leaves it detached, so a
                    // later -1 callback can add it again.
                    container.removeView(webApp.obtainWebAppRootView()
                            .obtainMainView());
                    return false;
                }

                @Override
                public void onPause(IApp pSource, IApp pNew) {
                }

            });
        }

        public void onCoreReady(ICore icore) {

            // Not wrapped in try/catch, so an exception here propagates out of onCoreReady.
            SDK.initSDK(icore);
            SDK.requestAllFeature();
        }
        /* (non-Javadoc)
         * @see io.dcloud.common.DHInterface.ICore.ICoreStatusListener#onCoreStop()
         */
        public final boolean onCoreStop() {
        	
        	return false;
        }        

        public final Object onCreateSplash(Context context) {
            // 不自定义开屏界面
            return null;
        }

        public final void onCloseSplash() {
            // 开屏关闭后显示应用视图
             webApp.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		// entryProxy is assigned only here. The other callbacks, except onConfigurationChanged,
		// use it without a null check, and Android runs onCreate before them.
		if(entryProxy == null) {
		    FrameLayout fl = (FrameLayout) findViewById(R.id.fl_web);
            entryProxy = EntryProxy.init(this, new WebAppLoader(this, fl));
            entryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
		}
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
		// Forwarded unless the flags equal exactly the sum of the three listed flags. Because they
		// are distinct bits, any other combination is forwarded.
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
		// The runtime handles the key first, and the default handling runs only when it returns
		// false.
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
			// The orientation comes from the current resources, and exceptions are printed and not
			// rethrown.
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
		// The runtime, then the base class, then the Umeng share API each receive every activity
		// result, in that order.
		entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
