/*
 * Lets the teacher choose whether a class is free or paid and, if paid, its price, then returns
 * the choice through setResult as the extras "type" (0 free, 1 paid) and "price". Each start
 * enables or disables both radio buttons according to the stored auth status. Each resume with a
 * status other than 1 offers a dialog leading to UserInfoActivity, shown at most once per activity
 * instance. Radio changes set type and the price field, and the confirm button validates the input
 * before finishing.
 */
package com.talrorel.teacher.talrorel.home.NetworkClass;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.user.UserInfoActivity;

import org.apache.commons.lang3.StringUtils;

public class ChooseChargeActivity extends BaseActivity implements
        View.OnClickListener ,RadioGroup.OnCheckedChangeListener{
    private EditText etCharge;
    /**
     * Stays 0 until the paid button is checked; it is reset to 0 whenever free is checked.
     */
    private int type;
    private int price;
    /**
     * Flipped on the first showing and never reset, so repeated resumes cannot open the dialog
     * again.
     */
    private boolean hadShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_charge);
        setTitle(R.string.price);
        setupTitleLeft();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from UserInfoActivity; the hadShown flag
        // limits the dialog to one showing.
        if(UserInfoUtils.getUserInfo(this).getAuthStatus() !=1){
            showNeedAuthDialog(getString(R.string.dialog_tip_charge));
        }
    }

    private void initView(){
        Button btn=(Button)findViewById(R.id.btn_confirm);
        btn.setOnClickListener(this);
        RadioGroup radioGroup=(RadioGroup)findViewById(R.id.rg_class_type);
        radioGroup.setOnCheckedChangeListener(this);
        // setSelected changes the view's selected state, not the group's checked button, so
        // onCheckedChanged does not run here and type keeps its default 0.
        findViewById(R.id.rbrn_free).setSelected(true);
        if(UserInfoUtils.getUserInfo(this).getAuthStatus() ==1){
            findViewById(R.id.rbrn_free).setEnabled(true);
            findViewById(R.id.rbtn_charge).setEnabled(true);
        }else{
            findViewById(R.id.rbrn_free).setEnabled(false);
            findViewById(R.id.rbtn_charge).setEnabled(false);
        }

        etCharge=(EditText)findViewById(R.id.et_charge);
    }

    private void showNeedAuthDialog(String tip){
        //开启只显示一次的弹窗
        if(!hadShown){
            hadShown=!hadShown;
            Bundle data = new Bundle();
            data.putString("message", tip);
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)
                    ConfirmDialogFragment.instantiate(this, ConfirmDialogFragment.class.getName(), data);
            dialog.setOpClickListener(new ConfirmDialogFragment.OpClickListener() {
                @Override
                public void onEmptyAreaClicked(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                }

                @Override
                public void onLeftClicked(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                }

                @Override
                public void onRightClicked(DialogFragment dialogFragment) {
                    // The right button is the only one that leaves: it passes the stored nickname
                    // and auth status to UserInfoActivity.
                    dialogFragment.dismiss();
                    Intent intent=new Intent(ChooseChargeActivity.this,UserInfoActivity.class);
                    intent.putExtra("title", UserInfoUtils.getUserInfo(ChooseChargeActivity.this).getNicknameLocal());
                    intent.putExtra("authstatus",UserInfoUtils.getUserInfo(ChooseChargeActivity.this).getAuthStatus());
                    startActivity(intent);
                }
            });
            dialog.show(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the auth status on every start, so the buttons follow a status that changed
        // while another screen was in front.
        updateUI();
    }

    private void updateUI(){
        if(UserInfoUtils.getUserInfo(this).getAuthStatus() ==1){
            findViewById(R.id.rbrn_free).setEnabled(true);
            findViewById(R.id.rbtn_charge).setEnabled(true);
        }else{
            findViewById(R.id.rbrn_free).setEnabled(false);
            findViewById(R.id.rbtn_charge).setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_confirm:
                // Only a paid choice is checked: the trimmed text must be non-blank, parse as an
                // integer and be at least 5. For example, "4" clears the field, "abc" asks again
                // and "20" returns price 20. On success the case falls through into default.
                if(type==1){
                    String strPrice= etCharge.getText().toString().trim();
                    if(StringUtils.isBlank(strPrice)){
                        showMessage(R.string.please_input_price);
                        return;
                    }
                    try{
                        price=Integer.valueOf(strPrice);
                    }catch(NumberFormatException e){
                        showMessage(R.string.please_input_price);
                        return;
                    }
                    if(price<5){
                        etCharge.setText("");
                        showMessage(R.string.please_input_greater_than_5);
                        return;
                    }
                }
            // Any other clicked view also lands here and returns the current type and price
            // without validation.
            default:
                Intent intent=new Intent();
                intent.putExtra("type", type);
                intent.putExtra("price", price);
                setResult(RESULT_OK,intent);
                finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i){
            case R.id.rbrn_free:
                // Choosing free forces price to 0 and locks the field. Choosing paid leaves price
                // unchanged until confirm parses the field.
                type=0;
                price=0;
                etCharge.setEnabled(false);
                etCharge.setText("0");
                break;
            case R.id.rbtn_charge:
                type=1;
                etCharge.setEnabled(true);
                etCharge.setText("");
                break;
        }
    }
}
