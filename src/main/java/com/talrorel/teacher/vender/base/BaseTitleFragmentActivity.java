/*
 * Activity base that creates a progress dialog in initContentView and looks up the title view in
 * initViews, so setTitleText works only after initViews. The static task field is shared by every
 * instance of every subclass.
 */
package com.talrorel.teacher.vender.base;

import android.os.AsyncTask;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.customview.MyProgressDialog;

import java.util.Map;

public class BaseTitleFragmentActivity extends BaseFragmentActivity{
	public static AsyncTask<String, String, Map<String, Object>> task;
	public MyProgressDialog dg;
	private TextView titleTextView;

	@Override
	public void initContentView() {
		dg = new MyProgressDialog(this);
	}

	@Override
	public void initViews() {
		titleTextView = (TextView) findViewById(R.id.activity_title);
	}

	/**
	 * A null text is ignored. initViews must have run first.
	 */
	public void setTitleText(String text) {
		if (text != null) {
			titleTextView.setText(text);
		}
	}

}
