/*
 * Receives push SDK callbacks and turns two of them into app data. A shown notification is saved
 * through XGNotificationController with a local timestamp and rebroadcast as an intent. A
 * pass-through message's custom content is parsed by Gson into XGCustomMessageData, saved through
 * XGCustomMsgController and announced on the default EventBus as an UpdateEvent. The register,
 * unregister, tag and click callbacks mostly just write log lines under the TPushReceiver tag. No
 * state is kept between calls, so each callback stands on its own.
 */
package com.talrorel.teacher.common.xg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.teacher.common.database.XGCustomMessageData;
import com.talrorel.teacher.common.database.XGCustomMsgController;
import com.talrorel.teacher.common.database.XGNotificationController;
import com.talrorel.teacher.common.database.XGNotificationData;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
		
	/**
	 * Stores a notification record stamped with the local time, then rebroadcasts the custom
	 * content for in-app listeners.
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
		// Either argument being null drops the callback, so nothing is stored or broadcast.
		if (context == null || message == null) {
			return;
		}

		XGNotificationData data = new XGNotificationData();
		data.setMsg_id(message.getMsgId());
		data.setTitle(message.getTitle());
		data.setContent(message.getContent());
		data.setNotificationActionType(message.getNotificationActionType());
		data.setActivity(message.getActivity());

		// 获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The time uses the device's default time zone, formatted as year-month-day
		// hour:minute:second on a 24-hour clock.
		data.setUpdate_time(sdf.format(Calendar.getInstance().getTime()));
		XGNotificationController.addOrUpdate(data);
		// Listeners must register for exactly this action string; it does not follow this
		// package's name.
		Intent intent = new Intent("com.talrorel.student.XG_NOTIFICATION");
		// The custom content is passed as the raw string without parsing, and it may be null or
		// empty.
		intent.putExtra("customContent", message.getCustomContent());
		context.sendBroadcast(intent);

		StringBuilder sb = new StringBuilder();
		
		sb.append("您有1条新消息, ");
		sb.append("通知被展示 ， ");
		sb.append(message.toString());
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Zero means success in each result callback here; any other value is the SDK error code,
		// which is appended to the log text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than 0 and 2 leave the text empty, so an empty line is logged.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击啦。。。。。 
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			//通知被清除啦。。。。 
			text = "通知被清除 :" + message;
		}

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Only non-empty content is parsed; malformed JSON is printed and otherwise ignored, so
		// the click is still logged.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// isNull is true both for a missing key and for an explicit JSON null, so
				// getString is reached only with a value present.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d("TPushReceiver", "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Blank content (null, empty or whitespace only) skips parsing, and then nothing is stored
		// or posted.
		if (!StringUtils.isBlank(customContent)) {
			Gson gson = new Gson();
			XGCustomMessageData data = null;
			try {
				// A syntax error leaves data null, which skips both storing and the event.
				data = gson.fromJson(customContent,
						XGCustomMessageData.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (data != null) {
				XGCustomMsgController.addOrUpdate(data);
				// notify subscribers that an update is needed.
				UpdateEvent updateEvent = new UpdateEvent(true);
				// Subscribers on the default bus get an event with needUpdate set to true, posted
				// after the message has been stored.
				EventBus.getDefault().post(updateEvent);
			}
		}
		// Logged for every pass-through message, whether or not its content was stored.
		Log.d("TPushReceiver", text);
	}
}
