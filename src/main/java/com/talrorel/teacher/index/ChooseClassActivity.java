/*
 * Presents a screen of class buttons and returns the chosen one's code to whichever screen started
 * it for a result. The layout is installed in initContentView, and initViews fills the
 * teacher-number label from stored user info and routes every button's clicks to onClick. onClick
 * either finishes on back with no result, or maps the pressed button to a two-digit string and
 * finishes with RESULT_OK and that string under "resultsID". TCAgent is paired with the activity
 * lifecycle through onResume and onPause.
 */
package com.talrorel.teacher.index;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.tendcloud.tenddata.TCAgent;

public class ChooseClassActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Label at the top that shows the logged-in teacher's number.
     */
    private TextView userTextView;

    @Override
    public void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_choose_class);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The text is a fixed prefix followed by getTeacherNO() from the user info that
        // UserInfoUtils reads through the application context.
        userTextView = (TextView) findViewById(R.id.choose_userid_text);
        userTextView.setText("教师号:"
                + UserInfoUtils.getUserInfo(getApplicationContext()).getTeacherNO());
        setTitleText("选择班级");
        // The back view and all sixteen class buttons share this activity as their listener, so
        // every tap ends up in onClick.
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.radio_primary_one).setOnClickListener(this);
        findViewById(R.id.radio_primary_two).setOnClickListener(this);
        findViewById(R.id.radio_primary_three).setOnClickListener(this);
        findViewById(R.id.radio_primary_four).setOnClickListener(this);
        findViewById(R.id.radio_primary_five).setOnClickListener(this);
        findViewById(R.id.radio_primary_six).setOnClickListener(this);
        findViewById(R.id.radio_junior_one).setOnClickListener(this);
        findViewById(R.id.radio_junior_two).setOnClickListener(this);
        findViewById(R.id.radio_junior_three).setOnClickListener(this);
        findViewById(R.id.radio_senior_one).setOnClickListener(this);
        findViewById(R.id.radio_senior_two).setOnClickListener(this);
        findViewById(R.id.radio_senior_three).setOnClickListener(this);
        findViewById(R.id.radio_college_one).setOnClickListener(this);
        findViewById(R.id.radio_college_two).setOnClickListener(this);
        findViewById(R.id.radio_college_three).setOnClickListener(this);
        findViewById(R.id.radio_college_four).setOnClickListener(this);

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
    public void onClick(View v) {
        // Back finishes without calling setResult, so the caller receives the default cancelled
        // result and no "resultsID".
        if (v.getId() == R.id.activity_back) {
            finish();
            return;
        }
        Intent intent = new Intent();
        // Starts empty; only a view not covered by the cases below would leave it empty when it is
        // returned.
        String resultID = "";
        // Codes are grouped per row of buttons: the first digit is shared within a group (primary
        // 1, junior 2, senior 3, college 4) and the second is the position in it, e.g.
        // radio_junior_two gives "22".
        switch (v.getId()) {
        case R.id.radio_primary_one:
            resultID = "11";
            break;
        case R.id.radio_primary_two:
            resultID = "12";
            break;
        case R.id.radio_primary_three:
            resultID = "13";
            break;
        case R.id.radio_primary_four:
            resultID = "14";
            break;
        case R.id.radio_primary_five:
            resultID = "15";
            break;
        case R.id.radio_primary_six:
            resultID = "16";
            break;
        case R.id.radio_junior_one:
            resultID = "21";
            break;
        case R.id.radio_junior_two:
            resultID = "22";
            break;
        case R.id.radio_junior_three:
            resultID = "23";
            break;
        case R.id.radio_senior_one:
            resultID = "31";
            break;
        case R.id.radio_senior_two:
            resultID = "32";
            break;
        case R.id.radio_senior_three:
            resultID = "33";
            break;
        case R.id.radio_college_one:
            resultID = "41";
            break;
        case R.id.radio_college_two:
            resultID = "42";
            break;
        case R.id.radio_college_three:
            resultID = "43";
            break;
        case R.id.radio_college_four:
            resultID = "44";
            break;

        default:
            break;
        }
        // The caller reads the code under "resultsID", the same key that ChooseSchoolActivity uses
        // for its school id.
        intent.putExtra("resultsID", resultID);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
