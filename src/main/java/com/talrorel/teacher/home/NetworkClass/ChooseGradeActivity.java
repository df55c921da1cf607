/*
 * Shows a grid of grade buttons and returns the tapped one to the calling screen as an integer
 * code. onCreate sends every button to the single onClick handler. That handler maps the view id
 * to a code, puts it in the result intent under "grade" with RESULT_OK and closes the screen. The
 * codes group by tens: the six primary buttons give 1 to 6, junior 11 to 13, senior 21 to 23, and
 * the last four buttons 31 to 34.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;

/**
 * The activity is itself the click listener, so all sixteen buttons share one handler and are told
 * apart only by view id.
 */
public class ChooseGradeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_grade);
        setTitle(R.string.choose_grade);
        showBackButton();

        ((Button) findViewById(R.id.btn_primary_1)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_primary_2)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_primary_3)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_primary_4)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_primary_5)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_primary_6)).setOnClickListener(this);

        ((Button) findViewById(R.id.btn_junior_1)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_junior_2)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_junior_3)).setOnClickListener(this);

        ((Button) findViewById(R.id.btn_senior_1)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_senior_2)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_senior_3)).setOnClickListener(this);

        ((Button) findViewById(R.id.btn_freshman)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_sophomore)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_junior)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_senior)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Stays 0 if the clicked view matches none of the cases, and that 0 is still sent back as
        // a successful result.
        int grade = 0;
        switch (v.getId()) {
            case R.id.btn_primary_1:
                grade = 1;
                break;
            case R.id.btn_primary_2:
                grade = 2;
                break;
            case R.id.btn_primary_3:
                grade = 3;
                break;
            case R.id.btn_primary_4:
                grade = 4;
                break;
            case R.id.btn_primary_5:
                grade = 5;
                break;
            case R.id.btn_primary_6:
                grade = 6;
                break;
            case R.id.btn_junior_1:
                // Junior years continue in the tens block starting at 11, so btn_junior_2 gives
                // 12.
                grade = 11;
                break;
            case R.id.btn_junior_2:
                grade = 12;
                break;
            case R.id.btn_junior_3:
                grade = 13;
                break;
            case R.id.btn_senior_1:
                grade = 21;
                break;
            case R.id.btn_senior_2:
                grade = 22;
                break;
            case R.id.btn_senior_3:
                grade = 23;
                break;
            case R.id.btn_freshman:
                // The four buttons without a year number take the 31 to 34 block, in the order
                // freshman, sophomore, junior, senior.
                grade = 31;
                break;
            case R.id.btn_sophomore:
                grade = 32;
                break;
            case R.id.btn_junior:
                grade = 33;
                break;
            case R.id.btn_senior:
                grade = 34;
                break;
        }

        Intent intent = new Intent();
        intent.putExtra("grade", grade);
        // The caller reads the code from the "grade" extra in its result callback; finishing
        // straight away means one tap both chooses and closes.
        setResult(RESULT_OK, intent);
        finish();
    }
}
