/*
 * Fragment base that finds activity_title under the root passed to initializeView; setTitleText
 * keeps the current title when given null.
 */
package com.talrorel.teacher.base;

import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;

public abstract class BaseTitleFragment extends BaseFragment {
	private TextView titleTextView;
	
	@Override
	public void initializeView(View mainView) {
		super.initializeView(mainView);
		titleTextView = (TextView) mainView.findViewById(R.id.activity_title);
	}

	public void setTitleText(String title) {
		if (title != null){
			titleTextView.setText(title);
		} 
	}
}
