/*
 * A grade picker that returns the chosen grade as an int code to the activity that started it for
 * a result. initView registers this activity as the click listener for fifteen buttons. onClick
 * maps the tapped button's id to a code, puts it in the "grade" extra, sets RESULT_OK and
 * finishes. The tens digit picks the button group (0 primary, 1 junior, 2 senior, 3 freshman to
 * senior) and the units digit the position within it.
 */
package com.talrorel.teacher.talrorel.home.NetworkClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;

public class ChooseGradeActivity extends BaseActivity implements View.OnClickListener  {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_grade);
		setTitle(R.string.choose_grade);
		setupTitleLeft();
		initView();
	}

	 /**
	  * Every button must be wired here, because onClick only runs for views registered with this
	  * listener; a button left out does nothing when tapped.
	  */
	 private void initView() {
		 Button btn = (Button) findViewById(R.id.btn_primary_1);
		 btn.setOnClickListener(this);
		 Button btn1 = (Button) findViewById(R.id.btn_primary_2);
		 btn1.setOnClickListener(this);
		 Button btn2 = (Button) findViewById(R.id.btn_primary_3);
		 btn2.setOnClickListener(this);
		 Button btn3 = (Button) findViewById(R.id.btn_primary_4);
		 btn3.setOnClickListener(this);
		 Button btn4 = (Button) findViewById(R.id.btn_primary_5);
		 btn4.setOnClickListener(this);
		 Button btn5 = (Button) findViewById(R.id.btn_primary_6);
		 btn5.setOnClickListener(this);

		 Button btn6 = (Button) findViewById(R.id.btn_junior_1);
		 btn6.setOnClickListener(this);
		 Button btn7 = (Button) findViewById(R.id.btn_junior_2);
		 btn7.setOnClickListener(this);
		 Button btn8 = (Button) findViewById(R.id.btn_junior_3);
		 btn8.setOnClickListener(this);

		 Button btn9 = (Button) findViewById(R.id.btn_senior_1);
		 btn9.setOnClickListener(this);
		 Button btn10 = (Button) findViewById(R.id.btn_senior_2);
		 btn10.setOnClickListener(this);
		 Button btn11 = (Button) findViewById(R.id.btn_senior_3);
		 btn11.setOnClickListener(this);


		 Button btn12 = (Button) findViewById(R.id.btn_freshman);
		 btn12.setOnClickListener(this);
		 Button btn13 = (Button) findViewById(R.id.btn_sophomore);
		 btn13.setOnClickListener(this);
		 Button btn14 = (Button) findViewById(R.id.btn_junior);
		 btn14.setOnClickListener(this);
		 Button btn15 = (Button) findViewById(R.id.btn_senior);
		 btn15.setOnClickListener(this);

	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Stays 0 when the clicked id matches no case, so an unmapped view still finishes the
		// screen with RESULT_OK and grade 0.
		int grade = 0;
		switch (v.getId()) {
		case  R.id.btn_primary_1:
			grade = 1;
			break;
		case  R.id.btn_primary_2:
			grade = 2;
			break;
		case  R.id.btn_primary_3:
			grade = 3;
			break;
		case  R.id.btn_primary_4:
			grade = 4;
			break;
		case  R.id.btn_primary_5:
			grade = 5;
			break;
		case  R.id.btn_primary_6:
			grade = 6;
			break;
	  // Junior buttons use the tens digit 1: junior_2 gives 12.
	  case  R.id.btn_junior_1:
		  grade = 11;
		  break;
	  case  R.id.btn_junior_2:
		  grade = 12;
		  break;
	  case  R.id.btn_junior_3:
		  grade = 13;
		  break;
	  // Senior buttons use the tens digit 2: senior_3 gives 23.
	  case  R.id.btn_senior_1:
		  grade = 21;
		  break;
	  case  R.id.btn_senior_2:
		  grade = 22;
		  break;
	  case  R.id.btn_senior_3:
		 grade = 23;
		  break;
	  // The freshman, sophomore, junior and senior buttons use the tens digit 3 and count from 1,
	  // so sophomore gives 32.
	  case  R.id.btn_freshman:
		  grade = 31;
		  break;
	  case  R.id.btn_sophomore:
		  grade = 32;
		  break;
	  case  R.id.btn_junior:
		  grade = 33;
		  break;
	  case  R.id.btn_senior:
		  grade = 34;
		  break;
		default:
			break;
		}
		// The caller reads the int extra "grade"; any click, mapped or not, ends the activity
		// here.
		Intent intent = new Intent();
		intent.putExtra("grade", grade);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
}
