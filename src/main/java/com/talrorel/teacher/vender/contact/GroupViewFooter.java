/*
 * Inflates the group list's footer layout once, at construction, and exposes its root view through
 * getView.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;

/**
 * 群组列表的底部视图
 */
public class GroupViewFooter {

	/**
	 * Public so the owner can attach the add button's click handler; set in initView.
	 */
	public TextView addText;

	private View footerView;

	private Context context;

	public GroupViewFooter(Context context) {
		this.context = context;
		initView();
	}

	public View getView() {
		return footerView;
	}

	private void initView() {
		footerView = LayoutInflater.from(context).inflate(R.layout.group_footer, null);
		addText = (TextView) footerView.findViewById(R.id.add_btn);
	}
}
