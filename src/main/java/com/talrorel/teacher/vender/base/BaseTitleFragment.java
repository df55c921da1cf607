/*
 * Fragment base that finds the activity_title view in initializeView so subclasses can set it.
 * setTitleText ignores null and needs initializeView to have run first.
 */
package com.talrorel.teacher.vender.base;

import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;

public abstract class BaseTitleFragment extends BaseFragment {
	private TextView titleTextView;

	@Override
	public void initializeView(View view) {
		super.initializeView(view);
		titleTextView = (TextView) view.findViewById(R.id.activity_title);
	}

	public void setTitleText(String text) {
		if (text != null) {
			titleTextView.setText(text);
		}
	}
}
