/*
 * Lets the user choose between a free class and a paid class with a whole-number fee, then returns
 * the choice to the calling activity with setResult, using the extras "type" and "results".
 * initViews starts a user-detail request that loads authStatus. Until that value is 1, choosing
 * the paid option only opens a dialog offering to go to UserInfoActivity for verification.
 * Choosing either option swaps the two selection images and enables or hides the fee field.
 */
package com.talrorel.teacher.vender.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.user.UserInfoActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 收费标准
 *
 */
public class PayRateActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * 0 means free and 1 means paid; the value is returned as "type". Because it starts at 0,
     * confirming without choosing returns a free class.
     */
    private int type = 0;
    private EditText payEditText;
    /**
     * Read from genreLocalModel.authStatus. It is 0 until the detail request succeeds, so the paid
     * option stays blocked until the server reports 1. It is also forwarded to UserInfoActivity as
     * "authstatus".
     */
    private int authStatus = 0;

    @Override
    public void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_pay_rate);
    }

    @Override
    public void initViews() {
        super.initViews();

        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.info_confirm_btn).setOnClickListener(this);
        setTitleText("收费标准");

        findViewById(R.id.fee_layout).setOnClickListener(this);
        findViewById(R.id.normol_layout).setOnClickListener(this);

        payEditText = (EditText) findViewById(R.id.info_fee_edit);
        // The fee field starts disabled; only choosing the paid option enables it.
        payEditText.setEnabled(false);
        loadUserData();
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

    /**
     * Opens UserInfoActivity titled with the user's nickname and passes the current authStatus.
     */
    private void goToConfirmView() {
        Intent intent = new Intent(PayRateActivity.this, UserInfoActivity.class);
        intent.putExtra("title", UserInfoUtils.getUserInfo(PayRateActivity.this).getNicknameLocal());
        intent.putExtra("authstatus", authStatus);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            // normol_layout selects the paid option (type 1), and only when authStatus is 1.
            case R.id.normol_layout:
                if (authStatus != 1) {
                    DialogInterface.OnClickListener confirmButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            goToConfirmView();
                        }
                    };
                    // "确定" is the negative button and leads to goToConfirmView; "取消" only closes
                    // the dialog.
                    new AlertDialog.Builder(PayRateActivity.this).setTitle("温馨提示").setMessage("您当前没有认证成功，您只能创建免费班级，是否现在去申请认证?(完善个人信息后，在页面右上角进入认证页面。)")
                            .setNegativeButton("确定", confirmButtonListener).setPositiveButton("取消", null).show();
                } else {
                    findViewById(R.id.fee_class_image).setBackgroundResource(R.drawable.btn_sel);
                    findViewById(R.id.normal_class_image).setBackgroundResource(R.drawable.btn_sel_c);
                    payEditText.setEnabled(true);
                    payEditText.setVisibility(View.VISIBLE);
                    type = 1;
                }
                break;
            // fee_layout selects the free option (type 0). The fee field is hidden but its text is
            // kept, so switching back to paid shows the earlier amount.
            case R.id.fee_layout:
                findViewById(R.id.fee_class_image).setBackgroundResource(R.drawable.btn_sel_c);
                findViewById(R.id.normal_class_image).setBackgroundResource(R.drawable.btn_sel);
                payEditText.setEnabled(false);
                payEditText.setVisibility(View.GONE);
                type = 0;
                break;
            // "results" holds the typed amount when type is 1 and the amount is at least 5, and
            // "0" for a free class. An empty amount with type 1 is rejected like one below 5.
            case R.id.info_confirm_btn:
                Intent intent = new Intent();
                intent.putExtra("type", type);
                if (type == 1) {
                    if (payEditText.getText().length() > 0) {
                        int fee;
                        try {
                            // Text that is not an int, such as "5.5" or a number beyond the int
                            // range, shows a toast and breaks out of the switch without finishing.
                            fee = Integer.parseInt("" + payEditText.getText());
                        } catch (NumberFormatException e) {
                            showToast("请输入有效的整数金额");
                            break;
                        }
                        // Example: "4" is rejected, while "5" and "120" pass.
                        if (fee < 5) {
                            showToast("收费班级最低不能少于5元");
                        } else {
                            // Returns the text exactly as typed rather than the parsed number, so
                            // "007" comes back as "007".
                            intent.putExtra("results", "" + payEditText.getText());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        showToast("收费班级最低不能少于5元");
                    }
                } else {
                    intent.putExtra("results", "0");
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Loads authStatus from user/GetMyDetail; dg.show() and dg.dismiss() bracket the request.
     */
    private void loadUserData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/GetMyDetail", 0, paramsMap, null);
                } catch (JsonTransformException e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                String errorCode = "" + result.get("errorCode");
                if ("0".equals(errorCode)) {
                    @SuppressWarnings("unchecked") Map<String, Object> data = (Map<String, Object>) result.get("results");
                    @SuppressWarnings("unchecked") Map<String, Object> results = (Map<String, Object>) data.get("genreLocalModel");
                    // The field is parsed from its text form, so it must be an integer in the
                    // response.
                    authStatus = Integer.parseInt("" + results.get("authStatus"));
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

}
