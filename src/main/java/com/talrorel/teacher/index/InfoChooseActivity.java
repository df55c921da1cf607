/*
 * Lets the user pick from a string list passed in the "list" extra and returns the pick to the
 * caller under "results". When choosetype is 0, tapping a row returns that string at once. With
 * any other value, a save button appears instead. It collects the rows the ChooseAdapter marks
 * selected and returns them joined by commas.
 */
package com.talrorel.teacher.index;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择界面
 * 
 */
public class InfoChooseActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private String title;
	private ListView listView;
	private ChooseAdapter adapter;
	private List<String> list;
	/**
	 * Any value other than 0 takes the multiple-choice path in initializeView.
	 */
	private int chooseType = 0 ;  // 0:单选   1：多选

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_info_choose);
	}

	@Override
	public void initializeView() {
		super.initializeView();
		title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitleText(title);
		}
		chooseType = getIntent().getIntExtra("choosetype", 0);
		findViewById(R.id.activity_back).setOnClickListener(this);
		// The same list feeds the adapter and is indexed again on save, so index i in
		// getIsSelected matches list.get(i).
		list = getIntent().getStringArrayListExtra("list");
		listView = (ListView) findViewById(R.id.info_listview);
		adapter = new ChooseAdapter(this,chooseType);
		listView.setAdapter(adapter);
		adapter.setData(list);
		// Only single-choice mode registers the row click listener; multiple-choice mode relies on
		// the save text button instead.
		if(chooseType==0)
			listView.setOnItemClickListener(this);
		else
		{
			TextView rightTextView = (TextView) findViewById(R.id.activity_right_text);
			rightTextView.setText("保存");
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long arg3) {
		// The adapter item is the row's string, returned unchanged.
		String result = (String) ((Adapter) (adapterView.getAdapter()))
				.getItem(pos);
		Intent intent = new Intent();
		intent.putExtra("results", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_right_text:
			Intent intent = new Intent();
			List<String> listTemps = new ArrayList<String>();
			// Keeps selected rows in list order: for [A, B, C] with rows 0 and 2 selected,
			// listTemps is [A, C].
			for(int i=0;i<list.size();i++)
			{
				if(adapter.getIsSelected().get(i))
				{
					listTemps.add(list.get(i));
				}
			}
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<listTemps.size();i++)
			{
				sb.append(listTemps.get(i));
				// Adds a comma only between items, so [A, C] yields "A,C" and an empty selection
				// yields "".
				if(i!=listTemps.size()-1)
					sb.append(",");
			}
			intent.putExtra("results", sb.toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

}
