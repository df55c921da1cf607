/*
 * Lets the user request a withdrawal of their balance to a payment account. The balance arrives as
 * the "point" intent extra and is shown with a 元 suffix. Pressing submit runs the form checks in
 * order, stops at the first failing one with a toast, and otherwise shows a confirmation dialog.
 * Confirming calls redeemLogAdd, which posts amount, account, name and description to
 * redeemlog/add and closes the screen on success.
 */
package com.talrorel.teacher.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.entity.ParameterEntity;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户提现页面
 *
 */
@SuppressWarnings({"deprecation", "rawtypes"}) 
public class UserDealActivity extends BaseTitleActivity implements  View.OnClickListener{

	private EditText userMoneyEditText;
	private EditText userNameEditText;
	private EditText userInfoEditText;
	private TextView userPointTextView,userZFBAcountTextView;
	private EditText userAccountEditText;
	// Balance as text from the intent; it is parsed as a float for the balance check on submit.
	private String point="";
	private LinearLayout zfbLayout;
	private ParameterEntity entity= new ParameterEntity();
	
	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_user_deal);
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
	public void initializeView() {
		super.initializeView(); 
		findViewById(R.id.activity_back).setOnClickListener(this);
		setTitleText("提现");
		point=getIntent().getStringExtra("point");
		userPointTextView=(TextView)findViewById(R.id.deal_point_text);
		userPointTextView.setText(point+"元");
		userMoneyEditText=(EditText)findViewById(R.id.deal_money_text);
		userInfoEditText=(EditText)findViewById(R.id.deal_info_text);
		zfbLayout=(LinearLayout)findViewById(R.id.deal_zfb_layout);
		findViewById(R.id.deal_submit_btn).setOnClickListener(this);
		userNameEditText=(EditText)findViewById(R.id.deal_zfb_username_text);
		userAccountEditText=(EditText)findViewById(R.id.deal_zfb_account_text);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.activity_back:
			finish();
			break;
		case R.id.deal_submit_btn:
			// Checks run in this order: amount present, amount numeric, at least 100, not above
			// point, account present.
			if(userMoneyEditText.getText().length()==0){
				showToast("请填写提现金额");
				return;
			}
			float money;
			try {
				money=Float.parseFloat(""+userMoneyEditText.getText());
			} catch (NumberFormatException e) {
				showToast("请填写提现金额");
				return;
			}
			// Example: 99.5 stops here, while 100 passes.
			if(money<100){
				showToast("填写金额请不要少于100元");
				return;
			}
			// Example: with point "150", an amount of 200 is refused with 余额不足; 150 passes because
			// the check is strictly greater.
			if(Float.parseFloat(""+userMoneyEditText.getText())>Float.parseFloat(point)){
				showToast("余额不足");
				return;
			}
			// Only the account is required; name and description may be left empty.
			if(userAccountEditText.getText().length()==0){
				showToast("请填写提现账号");
				return;
			}
			// Nothing is sent until the user confirms; 取消 only closes the dialog.
			new AlertDialog.Builder(this).setTitle("核对信息").setMessage("支付宝用户名:"+userNameEditText.getText()+" 支付宝账号为："+userAccountEditText.getText()+" 提现金额为："+userMoneyEditText.getText()+"元")  
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					redeemLogAdd();
				}  
			}).setNegativeButton("取消", null).show(); 
			break;
		default:
			break;
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1008:
				userZFBAcountTextView.setText("账号："+data.getStringExtra("results"));
				entity.put("cardnumber",data.getStringExtra("results"));
				break;
			default:
				break;
			}
		}
	}
	
	
	private void redeemLogAdd() {
		task =new AsyncTask<String, String, Map<String, Object>>() {
	   		 
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();  
				map.put("money", userMoneyEditText.getText());
				// cardsite is always the same fixed label; the form offers no other choice.
				map.put("cardsite","支付宝");
				map.put("cardnumber", userAccountEditText.getText());
				map.put("description", userInfoEditText.getText());
				map.put("cardname", userNameEditText.getText());
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"redeemlog/add", 0,
							map, null);
				} catch (JsonTransformException e) {
				// A failure becomes a result map, so onPostExecute handles it through the same
				// errorCode check.
				return	ErrorToastUtils.errorString2map(e.getMessage());
				}
			}

			@SuppressWarnings("unchecked")
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// On success the screen closes; otherwise it stays open with the form filled so
				// the user can submit again.
				if ("0".equals(""+result.get("errorCode"))){
					
					Map<String, Object>map= (Map<String, Object>) result.get("results");
				 	showToast("提现成功");
				 	finish(); 
				} else{
					showToast(""+result.get("errorStr"));
				}
				// This runs for both outcomes, after finish() on success.
				dg.dismiss();
			};
		}; 
		task.execute("");
	}
	
}
