/*
 * Binds each map in the inherited data list to an income row showing an amount, a label and a
 * time, and the mode fixed at construction decides which keys are read. getView inflates the row
 * layout only when no recycled view is passed. It keeps the three text views in a holder stored as
 * the view's tag, so later calls only rebind text.
 */
package com.talrorel.teacher.vender.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;
import com.talrorel.teacher.vender.common.TimeFormatter;

public final class IncomeAdapter extends MapListAdapter {
	/**
	 * Mode 0 reads the gold and goldName keys; any other value reads money and redeemStatusLocal.
	 */
	private int mode = 0;

	public IncomeAdapter(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		IncomeHolder holder;
		if (convertView == null) {
			holder = new IncomeHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_income, null);
			holder.incomeText = (TextView) convertView
					.findViewById(R.id.income_text);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.info_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.time_text);
			convertView.setTag(holder);
		} else {
			holder = (IncomeHolder) convertView.getTag();
		}

		// Concatenating with an empty string turns the map value into text, so a missing amount
		// key shows the word null rather than an empty field.
		if (mode == 0) {
			holder.incomeText.setText("" + data.get(position).get("gold"));
		} else {
			holder.incomeText.setText("" + data.get(position).get("money"));
		}

		if (mode == 0) {
			// A missing label clears the text, so a recycled row does not keep the text it
			// showed before.
			if (data.get(position).get("goldName") != null) {
				holder.infoText.setText("" + data.get(position).get("goldName"));
			} else {
				holder.infoText.setText("");
			}
		} else {
			if (data.get(position).get("redeemStatusLocal") != null) {
				holder.infoText.setText(""
						+ data.get(position).get("redeemStatusLocal"));
			} else {
				holder.infoText.setText("");
			}
		}

		// A missing or unparseable createTime is swallowed here and clears the time text.
		try {
			holder.timeText.setText(TimeFormatter.format(TimeFormatter.parse(""
					+ data.get(position).get("createTime"))));
		} catch (Exception e) {
			holder.timeText.setText("");
		}

		return convertView;
	}

	/**
	 * Holds the row's text views so a recycled row skips the findViewById lookups.
	 */
	final class IncomeHolder {
		TextView incomeText;
		TextView infoText;
		TextView timeText;
	}
}
