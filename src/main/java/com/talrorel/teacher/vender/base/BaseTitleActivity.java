/*
 * Gives empty initContentView and initViews, plus two static AsyncTask fields that every subclass
 * shares.
 */
package com.talrorel.teacher.vender.base;

import android.os.AsyncTask;

import java.util.Map;

public class BaseTitleActivity extends BaseActivity {
	public static AsyncTask<String, ?, ?> loadTask;

	public static AsyncTask<String, String, Map<String, Object>> task;

	@Override
	public void initContentView() {
	}

	@Override
	public void initViews() {
	}
}
