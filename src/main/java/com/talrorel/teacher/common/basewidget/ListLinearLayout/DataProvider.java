/*
 * ListLinearLayout.refresh asks getCount once, then calls getView for positions 0 to count minus
 * 1, passing the child already at that index.
 */
package com.talrorel.teacher.common.basewidget.ListLinearLayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * ListLinearLayout 的数据来源，用法同 Adapter：条目数、条目数据和条目视图。
 */
public abstract class DataProvider {

	public abstract int getCount();

	public abstract Object getItem(int position);

	/**
	 * convertView 为该位置上已有的条目视图，可复用；首次为 null
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
