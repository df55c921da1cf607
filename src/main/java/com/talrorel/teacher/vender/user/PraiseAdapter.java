/*
 * Renders each map in the inherited data list as a single-text row with its content value. It
 * inflates the praise layout only when no recycled view is passed and otherwise reuses the holder
 * kept in the view's tag.
 */
package com.talrorel.teacher.vender.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;

public final class PraiseAdapter extends MapListAdapter {
	public PraiseAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PraiseHolder holder;
		if (convertView == null) {
			holder = new PraiseHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_praise, null);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.content_text);
			convertView.setTag(holder);
		} else {
			holder = (PraiseHolder) convertView.getTag();
		}
		// A missing content key prints as null through the string concatenation.
		holder.contentText.setText("" + data.get(position).get("content"));
		return convertView;
	}

	final class PraiseHolder {
		TextView contentText;
	}

}
