/*
 * Fetches app upgrade information from the remote service and shows a confirm dialog describing an
 * upgrade. requestUpgradeInfo builds an asynchronous service proxy whose callback stores the
 * response in the shared static upgradeInfo and then posts that object on the default EventBus, so
 * listeners get the result as an event rather than as a return value. showUpgradeDialog is
 * separate: callers pass it a response, for instance one received from that event, plus listeners
 * for the buttons and for dismissal.
 */
package com.talrorel.teacher.common;

import android.os.Bundle;

import com.talrorel.api.common.interfaces.IUpgradeInfo;
import com.talrorel.api.common.request.UpgradeInfoRequest;
import com.talrorel.api.common.response.UpgradeInfoResponse;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;

import io.rong.eventbus.EventBus;

import okhttp3.Call;

/**
 * 版本检测
 * 
 */
public final class UpgradeChecker {

	/**
	 * Shared across requests; onAfter posts whatever this holds, so after a failed request
	 * subscribers get the previously stored response, or the instance created here when the class
	 * loads.
	 */
	private static UpgradeInfoResponse upgradeInfo = new UpgradeInfoResponse();


	/**
	 * 显示版本更新提示
	 */
	public static void showUpgradeDialog(BaseActivity activity, UpgradeInfoResponse upgradeInfo, ConfirmDialogFragment.ConfirmDialogListener clickListener, ConfirmDialogFragment.OnDismissListener dismissListener) {
		Bundle args = new Bundle();
		args.putString("title", activity.getString(R.string.find_new_version));
		args.putString("message", upgradeInfo.getMemo());
		// A mandatory upgrade offers only exit or update on its two buttons, so the user cannot
		// postpone it; an optional one offers later or now.
		if(upgradeInfo.getIsMndtry()){
			args.putString("left", activity.getString(R.string.exit));
			args.putString("right", activity.getString(R.string.version_update));
		} else {
			args.putString("left", activity.getString(R.string.update_later));
			args.putString("right", activity.getString(R.string.update_immediate));
		}
		// The listeners are set on the created fragment because they are not put in the argument
		// Bundle.
		ConfirmDialogFragment confirmDialog = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(activity, ConfirmDialogFragment.class.getName(), args);
		confirmDialog.setOpClickListener(clickListener);
		confirmDialog.setOnDismissListener(dismissListener);
		confirmDialog.show(activity);
	}

	public static void requestUpgradeInfo(){
		// The upgradeInfo(request) call below ignores any return value; the outcome is handled
		// only through the callback registered here.
		IUpgradeInfo iUpgradeInfo = (IUpgradeInfo) new TalrorelServiceBuilder(IUpgradeInfo.class)
				.handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
				.async(true)
				.baseUrl("https://api.teacher-app.example/api_common")
				.registerCallback(new ResponseCallback("upgradeInfo",TeacherApplication.getInstance().getApplicationContext()) {
					@Override
					public void onResponse(Object response, int id) {
						upgradeInfo = (UpgradeInfoResponse) response;
					}

					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
						// Posting here rather than in onResponse means an event goes out whenever
						// onAfter runs, including after onError, which leaves upgradeInfo
						// unchanged.
						EventBus.getDefault().post(upgradeInfo);
					}
				})
				.build();
		UpgradeInfoRequest request = new UpgradeInfoRequest();
		// getSession returns null when no session is stored, so the request is then sent without
		// one.
		request.setSession(UserSessionManager.Holder.INSTANCE.getSession());
		request.setAppSrc(AppSrc.TEACHER.getCode());
		request.setDevice(1);
		request.setPltfrm(1);
		request.setVer("2.1.3_44_20160721075111_tencent");
		iUpgradeInfo.upgradeInfo(request);
	}

	/**
	 * Only starts the request; the result arrives later as an EventBus event carrying an
	 * UpgradeInfoResponse.
	 */
	public static void checkUpgrade(){
		requestUpgradeInfo();
	}
}
