/*
 * A splash screen that opens the home screen after two seconds and tells it whether the app was
 * started by tapping a push notification. onResume asks the push library for the click result and
 * parses its custom content into a map. initViews posts a delayed message to the handler, which
 * reads the flag and map when the message fires. onDestroy drops the pending message so the home
 * screen is not launched after this activity is gone.
 */
package com.talrorel.teacher.vender.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrorel.teacher.R;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.talrorel.teacher.vender.common.DataHolder;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class WelcomeActivity  extends BaseActivity {
	/**
	 * Delayed message 0 opens HomeActivity with the push flag and, if a payload was parsed, the
	 * payload as "push" in a DataHolder.
	 */
	private Handler mHandler = new Handler() {	//欢迎界面待2s后跳转
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
				intent.putExtra("ispush", isPush);
				if(pushData != null){
					Bundle b = new Bundle();
					b.putSerializable("push", new DataHolder(pushData));
					intent.putExtras(b);
				}
				startActivity(intent);
				finish();
				break;
			}
			// The activity finishes after any message, even one that is not 0.
			finish();
		}

	};
	private boolean isPush = false;
	private Map<String, Object> pushData;
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared on every resume, so it is true only when this resume came from a
		// notification tap.
		isPush = false;
		TCAgent.onResume(this);
		/**
		 * 通过获取 XGPushClickedResult 判断是否由点击推送启动，
		 * 如果在 onresume中获取到，我们将其自定义内容转化为 Map 传到 homeactivity。
		 */
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click != null){
			isPush = true;
			try {
				pushData = JsonUtils.string2map(click.getCustomContent());
			} catch (JsonTransformException e) {
				// A parse failure is only logged: the push flag stays set, and pushData keeps
				// whatever it held before.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending message and callback, including the delayed launch.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void initContentView() {
		this.setContentView(R.layout.activity_welcome);
	}

	@Override
	public void initViews() {
		// 2000 ms is the two-second splash delay handled by message 0 above.
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
}
