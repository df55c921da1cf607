package com.talrorel.teacher.vender.user;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;
import com.talrorel.teacher.vender.common.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * Each row shows a student's avatar and name, an unread count, and an optional status tag whose
 * colours come from the data.
 */
public final class InfoGroupAdapter extends MapListAdapter {
	public InfoGroupAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		InfoHolder holder;
		if (convertView == null) {
			holder = new InfoHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_info_group, null);
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.info_head);
			holder.numText = (TextView) convertView
					.findViewById(R.id.info_num_text);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.info_status_text);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.info_name_text);
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
		}

		// studentUserIDLocal must hold a map; if it is absent, the next line throws a
		// NullPointerException.
		Map map = (Map) data.get(position).get("studentUserIDLocal");
		ImageLoader.getInstance().displayImage("" + map.get("avatar"),
				holder.avatar);

		// A missing count is shown as the text "null".
		holder.numText.setText(""
				+ data.get(position).get("trickUnreadCount"));
		holder.nameText.setText("" + map.get("nicknameLocal"));
		Map lastTimer = (Map) data.get(position).get("lastStudentTimerLocal");
		// Color.parseColor throws IllegalArgumentException on malformed colour text; the exception
		// stops here, after the status text may already be set.
		try {
			if (lastTimer != null) {
				Map timerTitle = (Map) lastTimer.get("timerTitleLocal");
				if (timerTitle != null) {
					holder.statusText.setText("" + timerTitle.get("text"));
					holder.statusText.setTextColor(Color.parseColor(""
							+ timerTitle.get("color")));
					holder.statusText.setBackgroundColor(Color.parseColor(""
							+ timerTitle.get("bgColor")));
					holder.statusText.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the tag's space, so the row layout does not
					// shift.
					holder.statusText.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.statusText.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}

		return convertView;
	}

	final class InfoHolder {
		CircularImage avatar;
		TextView numText;
		TextView nameText;
		TextView statusText;
	}

}
