/*
 * Fragment-activity twin of BaseTitleActivity: it creates the progress dialog in setContentView
 * and finds activity_title in initializeView.
 */
package com.talrorel.teacher.base;

import android.os.AsyncTask;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.customview.MyProgressDialog;

import java.util.Map;

public class BaseTitleFragmentActivity extends BaseFragmentActivity {
	private TextView titleTextView;
	
	/**
	 * Static, so one task slot is shared by every instance of this class and its subclasses.
	 */
	public static AsyncTask<String, String, Map<String, Object>> task = null;
	
	@Override
	public void setContentView() {
		dg = new MyProgressDialog(this);
	}

	@Override
	public void initializeView() {
		titleTextView = (TextView) findViewById(R.id.activity_title);
	}
	
	public void setTitleText(String title) {
		if (title != null){
			titleTextView.setText(title);
		} 
	}
}
