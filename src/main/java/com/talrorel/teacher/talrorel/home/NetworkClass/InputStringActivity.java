/*
 * A text-entry screen that returns what the user typed to the activity that started it for a
 * result. The "input_type" extra picks either the single-line or the multi-line field. Tapping the
 * title-right button checks the length, then returns the text in the "result" extra with RESULT_OK
 * and finishes. The delete icon clears the single-line field.
 */
package com.talrorel.teacher.talrorel.home.NetworkClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;

public class InputStringActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llSingleInput, llMultipleInput;
	private ImageView ivDelete;
	private EditText etSingle, etMultiple;
	private int inputType; //输入类型

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_string);
		setupTitleLeft();
		setupTitleRight(R.string.finish, 0, this);
		initView();
	}

	 private void initView() {
		 // A missing extra defaults to 1000, which selects the single-line field.
		 inputType = getIntent().getIntExtra("input_type", 1000);
		 llSingleInput = (LinearLayout) findViewById(R.id.ll_single_line);
		 llMultipleInput = (LinearLayout) findViewById(R.id.ll_multiple_line);
		 etSingle = (EditText) findViewById(R.id.et_single);
		 ivDelete = (ImageView) findViewById(R.id.iv_delete);
		 ivDelete.setOnClickListener(this);
		 etMultiple = (EditText) findViewById(R.id.et_multiple);

		 // Values other than 1000 to 1004 match no case, so both layouts keep the visibility set
		 // in the XML.
		 switch (inputType) {
		 case 1000:
		 case 1002:
			 llSingleInput.setVisibility(View.VISIBLE);
			 llMultipleInput.setVisibility(View.INVISIBLE);
			 break;
		 case 1001:
		 case 1003:
		 case 1004:
			 llMultipleInput.setVisibility(View.VISIBLE);
			 llSingleInput.setVisibility(View.INVISIBLE);
			 break;
		 }

	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String content="";
		switch (v.getId()) {
		// Clears only the single-line field; the multi-line field has no delete action here.
		case R.id.iv_delete:
			etSingle.setText("");
			break;
		case R.id.rl_right:
			// For an inputType outside these cases, content stays "" and an empty result is
			// returned.
			switch (inputType) {
			 case 1000:
			 case 1002:
				 content = etSingle.getText().toString();
				 // The limit counts the trimmed text, so "  abcd  " counts as 4 characters. The
				 // returned content keeps its spaces. Over the limit, a message is shown and the
				 // screen stays open.
				 if(content.trim().length() >15){
					 showMessage(R.string.please_input_less_than_15);
					 return;
				 }
				 break;
			 case 1001:
			 case 1003:
			 case 1004:
				 content = etMultiple.getText().toString();
				 if(content.trim().length() > 200){
					 showMessage(R.string.please_input_less_than_200);
					 return;
				 }
				 break;
			}
			// Text made only of whitespace is returned as "".
			if(content.trim().length() ==0){
				content="";
			}
			Intent intent = new Intent();
			intent.putExtra("result", content);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		}
	}
}
