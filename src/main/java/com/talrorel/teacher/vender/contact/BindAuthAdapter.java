/*
 * Turns each map in the inherited data list into a row showing its request title and creation
 * time, inflating the row layout only when no recycled view is offered and otherwise reusing the
 * views cached in the row's tag.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;

/******************************************************************************* 
 * 信息列表适配器
 *******************************************************************************/
public final class BindAuthAdapter extends MapListAdapter {

	public BindAuthAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AuthViewHolder holder = null;
		// A null convertView means there is no row to reuse; the holder kept as the tag spares
		// recycled rows repeated findViewById lookups.
		if (convertView == null) {
			holder = new AuthViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bind_auth, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.info_content_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.info_time_text);
			convertView.setTag(holder);
		} else {
			holder = (AuthViewHolder) convertView.getTag();
		}

		holder.titleText.setText(data.get(position).get("requestTitleLocal")+"");
		holder.timeText.setText(data.get(position).get("createTime")+"");

		return convertView;
	}

	final class AuthViewHolder {
		TextView titleText;
		TextView timeText;
	}

}
