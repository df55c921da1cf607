/*
 * Activity for editing one text value, passed in the "ori" extra, where the "edittype" extra picks
 * a validation rule and the confirm button returns the trimmed text in the "results" extra. Types
 * 0 to 4 and 6 to 8 check length or format locally and show a toast when a check fails. Type 5
 * checks a six-character code, asks AccountManager for the agent it belongs to, and returns only
 * after the user confirms that agent's name and phone in a dialog. Type 10 sends a new school with
 * the area id from the "current" extra on a background task and returns the server's id together
 * with the name.
 */
package com.talrorel.teacher.vender.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.dialog.ExitDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class InfoEditActiviy extends BaseTitleActivity implements View.OnClickListener {
	private String originalText; 
	private String inputMode;
	private int keyboardType;
	private String title;
	private String hint;
	private int editType = -1;
	EditText editText;
	ExitDialog messageDialog;
	@Override
	public final void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_info_edit);
	}

	@Override
	public final void initViews() {
		super.initViews();
		originalText = getIntent().getStringExtra("ori");
		inputMode = getIntent().getStringExtra("type");
		keyboardType = getIntent().getIntExtra("kb",0);
		title = getIntent().getStringExtra("title");
		hint = getIntent().getStringExtra("hint");
		editText = (EditText) findViewById(R.id.info_edit_text);
		// Defaults to -1 when the extra is absent, which matches no rule, so the text is returned
		// without checks.
		editType = getIntent().getIntExtra("edittype",-1);
		currentAreaId = getIntent().getStringExtra("current");
		if(inputMode !=null&& inputMode.equals("multi")){
			editText.setMinLines(3);
			editText.setSingleLine(false);
		}else{
			editText.setMaxLines(1);
			editText.setSingleLine(true);
		}
		// Type 1 stays single-line even when the "type" extra asks for multi-line input.
		if(editType == 1){  //个性签名特殊处理
			editText.setMaxLines(1);
			editText.setSingleLine(true);
		}
		if(keyboardType == 1){
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if(hint != null){
			editText.setHint(hint);
		}
		if(originalText!=null){
			editText.setText(originalText);
		}
		if(title != null){
			setTitle(title);
		}
		initTitleBar();
		setRightButton(R.string.sure, 0, this);
		findViewById(R.id.edit_layout).setOnClickListener(this);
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
	String  currentAreaId = "";
	@Override
	public void onClick(View v) {
		// The text is trimmed once here, so every branch checks and returns it without leading or
		// trailing spaces.
		editText.clearFocus();
		final String  text = editText.getText().toString().trim();
		switch(v.getId()){
		case R.id.rl_left:
			finish();
			break;
		case R.id.edit_layout:  //输入法隐藏
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			if(imm.isActive()){  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    } 
			break;
		case R.id.rl_right:
			// A passing check falls through to the next else-if, so a type whose check passes
			// reaches the final else and returns the text; for example, type 1 with 18 characters
			// is returned.
			if(editType == 0 && text.length() == 0){
				showToast("您尚未填写");
			}else if(editType ==0 && !Pattern.compile("^[0-9A-Za-z]{6,12}$").matcher(text).matches()){
				showToast("教师号需要6-12位的数字或字母");
			}else if((editType == 1) && (text.length()>20)){
				showToast("个性签名不要超过20个字");
			}else if(editType == 2 && text.length() >200){
				showToast("适合人群不要超过200个字");
			}else if(editType ==3 && text.length() >15){
				showToast("班级名称不要超过15个字");
			}else if(editType ==4 && text.length()>10){
				showToast("昵称不要超过10个字");
			}else if(editType == 5){
                // Exactly six ASCII letters or digits are required, and only a matching code is
                // sent to the server.
                if(!Pattern.compile("^[0-9A-Za-z]{6}$").matcher(text).matches()){
                    showToast("请填写正确的推荐码");
                }else{
                    AccountManager.getInstance().queryAgentByCode(text,new JsonCallback() {
                        @Override
                        public void onResponse(Object response,int index) {
                            JSONObject obj = (JSONObject) response;
                            // A resultCode of 0 with a missing result or agentInfo object does
                            // nothing, so the screen stays open without any message.
                            if(obj.optInt("resultCode") == 0){
                                JSONObject json = obj.optJSONObject("result");
                                if(json !=null){
                                    JSONObject agentInfo = json.optJSONObject("agentInfo");
                                    if(agentInfo !=null){
                                        final String mobile = agentInfo.optString("mobile");
                                        final String name = agentInfo.optString("name");
                                        // Only the confirm button finishes the activity; cancel
                                        // closes the dialog and leaves the text open for editing.
                                        messageDialog = new ExitDialog(InfoEditActiviy.this);
                                        messageDialog.show();
                                        messageDialog.getTvTitle().setText("温馨提示");
                                        messageDialog.getTvTips().setText("请核实邀请码所属信息\n姓名:"+name+"\n电话:"+mobile);
                                        messageDialog.getTvTips().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                                        messageDialog.getTvTips().setTextColor(getResources().getColor(R.color.darkGray));
                                        messageDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                            }
                                        });
                                        messageDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                // This returns the trimmed text that was checked.
                                                intent.putExtra("results",text);
                                                setResult(RESULT_OK,intent);
                                                messageDialog.dismiss();
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }else{
                                showToast(obj.optString("resultMsg"));
                            }
                        }
                    });
                }
            }else if(editType == 6 && text.length()>10){
				showToast("真实姓名不要超过10个字");
			}else if(editType ==7 && text.length() > 10){
				showToast("职位不要超过10个字");
			}else if( editType== 8){
				// Type 8 allows 10 characters, unlike type 3, and also rejects blank text.
				if(text.length() > 10){
					showToast("班级名称不要超过10个字");
				}else if(StringUtils.isBlank(text)){
					showToast("请输入班级名称");
				}else{
					Intent intent = new Intent();
					intent.putExtra("results",text);
					setResult(RESULT_OK,intent);
					finish();
				}
			}else if(editType == 10){ //新增学校
				if(text.length() == 0){
					showToast("请先填写学校名称");
				}else{
					// showLoading runs on the UI thread before the request, and dismissLoading
					// runs after it whatever the result.
					loadTask = new AsyncTask<String, Void, Map<String, Object>>() {
						@Override  
						protected void onPreExecute() {
							super.onPreExecute();
							showLoading();
						}
						@Override  
						protected Map<String, Object> doInBackground(String... params) {
							return requestAddSchool();
						}
						@Override
						protected void onPostExecute(Map<String, Object> resultMap) {
							super.onPostExecute(resultMap);
							dismissLoading();
							// errorCode is compared as a string, so both a numeric 0 and the
							// string "0" count as success; any other value shows errorStr.
							if("0".equals(""+resultMap.get("errorCode"))){
								Map<String,Object> map = (Map<String, Object>) resultMap.get("results");
								Intent intent = new Intent();
								// The new school's id is returned under "id" and the entered name
								// under "name", not under "results".
								intent.putExtra("id",map.get("id").toString());
								intent.putExtra("name",text);
								setResult(RESULT_OK,intent);
								finish();
							}else{
								showToast(""+resultMap.get("errorStr"));
							}
						}
						 private Map<String, Object> requestAddSchool() {
							 Map<String, Object> resultMap;
							 Map<String, Object> params = new HashMap<String, Object>();
							 params.put("name",text);
							 // currentAreaId comes from the "current" extra and is sent as
							 // aroundofareaid; it is null if that extra was absent.
							 params.put("aroundofareaid",currentAreaId);
							 try {
								 resultMap = JsonParser.requestByMode(ApiConfig.baseUrl + "school/add", 0,
										 params);
							 } catch(ApiException e) {
								 // An ApiException is turned into an error map built from its
								 // message, which onPostExecute reads in the same way as a server
								 // reply.
								 resultMap = ErrorResults.buildErrorMap(e.getMessage());
							 }
							 return resultMap;
						 }
					}.execute("");
				}
			}else{
				// Reached by types with no rule and by any type whose check passed.
				Intent intent = new Intent();
				intent.putExtra("results",text);
				setResult(RESULT_OK,intent);
				finish();
			}
			break;
		}
	}

}
