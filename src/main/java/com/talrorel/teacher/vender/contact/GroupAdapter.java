/*
 * Renders one row for each group map in the inherited list, showing the group name and a
 * start/stop class button, and sends the group's timer requests. A row whose lastTimerGroupLocal
 * has timerStatus 0 gets a stop button; after confirmation it calls the timergroup/stop endpoint.
 * Other rows get a start button that opens a duration popup and calls timergroup/add. Both
 * requests run as an AsyncTask held in the static task field and show the shared progress dialog
 * while they run. On errorCode "0" they notify the registered GroupChangeLisenter.
 */
package com.talrorel.teacher.vender.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseItemAdapter;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.user.GroupActivityInfo;

import java.util.HashMap;
import java.util.Map;

public class GroupAdapter extends BaseItemAdapter {
	/**
	 * Optional; while it is null, successful requests notify no one.
	 */
	private GroupChangeLisenter lisenter;
	private Activity activity;
	/**
	 * One progress dialog per adapter, shown by each request before it starts and dismissed when
	 * its result arrives.
	 */
	private ProgressDialog dg;
	/**
	 * Created on the first showDialog call and reused afterwards; each show replaces its content
	 * view.
	 */
	private PopupWindow popupTimeWindow;

	public GroupChangeLisenter getLisenter() {
		return lisenter;
	}

	public void setLisenter(GroupChangeLisenter lisenter) {
		this.lisenter = lisenter;
	}

	public GroupAdapter(Activity context) {
		super(context);
		dg = new ProgressDialog(context);
		this.activity = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled convertView reuses its ViewHolder, so the text, icon and listeners below are
		// set again on every call and a reused row never keeps another row's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_group, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.group_name_text);
			holder.startBtn = (TextView) convertView.findViewById(R.id.start_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String groupId = list.get(position).get("id") + "";

		// 0 means the group's timer is running and a click stops it; 1 means a click starts one.
		// It is final so the click listener can capture it.
		final int clickAction;
		// A row with no lastTimerGroupLocal map is treated the same as a stopped timer.
		if (list.get(position).get("lastTimerGroupLocal") != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> lastTimerGroupLocal = (Map<String, Object>) list.get(position).get(
					"lastTimerGroupLocal");
			if (Integer.parseInt(lastTimerGroupLocal.get("timerStatus") + "") == 0) {
				clickAction = 0;
				Drawable drawable = context.getResources().getDrawable(R.drawable.pause);
				// setCompoundDrawables draws with the bounds already set on the drawable, so they
				// are set to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.startBtn.setCompoundDrawables(null, null, drawable, null);
				holder.startBtn.setText("结束上课");
			} else {
				clickAction = 1;
				Drawable drawable = context.getResources().getDrawable(R.drawable.play);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.startBtn.setCompoundDrawables(null, null, drawable, null);
				holder.startBtn.setText("开始上课");
			}
		} else {
			clickAction = 1;
			Drawable drawable = context.getResources().getDrawable(R.drawable.play);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.startBtn.setCompoundDrawables(null, null, drawable, null);
			holder.startBtn.setText("开始上课");
		}
		
		holder.nameText.setText(list.get(position).get("groupName") + "");
		holder.startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//组id
				if (clickAction == 0) {
					showStopClass(groupId);
				} else {
					showDialog(v, groupId);
				}
			}
		});
		holder.nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//组id
				// id and groupName are read from the list at click time and passed as extras to
				// the group detail screen.
				Intent intent = new Intent(activity, GroupActivityInfo.class);
				intent.putExtra("groupId", list.get(position).get("id") + "");
				intent.putExtra("title", list.get(position).get("groupName") + "");
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	private void showStopClass(final String groupId) {
		// The confirm text sits on the negative button and runs stopTimer; the cancel text sits on
		// the positive button with no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定结束上课吗?")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopTimer(groupId);
					}
				}).setPositiveButton("取消", null).show();
	}

	private void showDialog(View view, final String groupId) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_time_select, null);
		LinearLayout firstLayout = (LinearLayout) contentView.findViewById(R.id.first_mode_btn);
		firstLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preset durations 2400, 2700 and 3000 are 40, 45 and 50 times 60, the same
				// scale as the custom entry's count * 60 below.
				addTimer(2400, groupId);
				if (popupTimeWindow != null) {
					popupTimeWindow.dismiss();
				}
			}
		});
		LinearLayout secondLayout = (LinearLayout) contentView.findViewById(R.id.second_mode_btn);
		secondLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTimer(2700, groupId);
				if (popupTimeWindow != null) {
					popupTimeWindow.dismiss();
				}
			}
		});
		LinearLayout thirdLayout = (LinearLayout) contentView.findViewById(R.id.third_mode_btn);
		thirdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTimer(3000, groupId);
				if (popupTimeWindow != null) {
					popupTimeWindow.dismiss();
				}
			}
		});
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.free_mode_btn);
		final EditText inputText = (EditText) contentView.findViewById(R.id.time_text);
		LinearLayout cancelLayout = (LinearLayout) contentView.findViewById(R.id.cancel_btn);
		// The cancel_btn handler reads the typed count. A positive whole number starts a timer of
		// count * 60 (e.g. "15" gives 900); empty, non-numeric, zero or negative input sends
		// nothing. The popup closes in every case.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputText.getText() != null && inputText.getText().length() > 0) {
					int count;
					try {
						count = Integer.parseInt(inputText.getText() + "");
					} catch (NumberFormatException e) {
						count = 0;
					}
					if (count > 0) {
						// The cast to long happens before the multiplication so large counts do
						// not overflow int; e.g. 40000000 * 60 = 2400000000 exceeds
						// Integer.MAX_VALUE.
						addTimer((long) count * 60, groupId);
					}
				}
				if (popupTimeWindow != null) {
					popupTimeWindow.dismiss();
				}
			}
		});
		// The window settings and the dismiss listener are set only once. The listener restores
		// full window alpha whenever the popup closes, including after an outside tap.
		if (popupTimeWindow == null) {
			popupTimeWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupTimeWindow.setFocusable(true);
			popupTimeWindow.setOutsideTouchable(true);
			popupTimeWindow.setBackgroundDrawable(new BitmapDrawable());
			popupTimeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params = activity.getWindow().getAttributes();
					params.alpha = 1f;
					activity.getWindow().setAttributes(params);
				}
			});
		}
		// Replaces the content so the buttons use this call's groupId even when the window is
		// reused.
		popupTimeWindow.setContentView(contentView);
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Dims the activity to 0.3 while the popup is open; onDismiss above sets it back to 1.
		params.alpha = 0.3f;
		activity.getWindow().setAttributes(params);
		popupTimeWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	class ViewHolder {
		TextView nameText;
		TextView startBtn;
	}

	@SuppressWarnings("unchecked")
	private void addTimer(final long time, final String groupId) {
		// Overwrites the shared static task; the request carries bindinggroupid and timelong.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("bindinggroupid", groupId + "");
				map.put("timelong", time);
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL
							+ "timergroup/add", 0, map, null);
				} catch (JsonTransformException e) {
					// errorString2map turns a JsonTransformException into a result map, so
					// onPostExecute also receives a map on failure.
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Clears the static field only if no newer request replaced it meanwhile;
				// otherwise a slower, earlier task would null out the newer one.
				if (task == this) {
					task = null;
				}
				// Success means errorCode prints as "0"; a missing errorCode becomes "null" and
				// counts as failure, so the listener is not called.
				if ("0".equals(result.get("errorCode") + "")) {
					if (lisenter != null) {
						lisenter.change();
					}
				}
			}
		};
		task.execute("");
	}

	/**
	 * Shared by all adapter instances; it holds the most recent add or stop request until that
	 * request completes.
	 */
	public static AsyncTask<String, String, Map<String, Object>> task;

	@SuppressWarnings("unchecked")
	private void stopTimer(final String groupId) {
		// Same flow as addTimer, except it calls the stop endpoint and sends issuccess 0 instead
		// of timelong.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("bindinggroupid", groupId + "");
				map.put("issuccess", 0);
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL
							+ "timergroup/stop", 0, map, null);
				} catch (JsonTransformException e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if (task == this) {
					task = null;
				}
				if ("0".equals(result.get("errorCode") + "")) {
					if (lisenter != null) {
						lisenter.change();
					}
				}
			}
		};
		task.execute("");
	}

}
