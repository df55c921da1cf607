/*
 * Single-field text editor configured entirely by intent extras; on confirm it returns the trimmed
 * text to the caller under "results". The edittype extra picks the check run on confirm. Type 5
 * validates a referral code, looks it up on "teacher/QueryAgentByCD" and returns only after the
 * user confirms the owner shown in a dialog. Type 10 posts a new school with the area id from
 * "current" to "school/add" and returns the server's id and the typed name instead of "results".
 * The back button finishes without setting a result.
 */
package com.talrorel.teacher.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.CheckUtils;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.customview.ExitDialogView;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑界面
 * 
 */
public class InfoEditActiviy extends BaseTitleActivity implements
		View.OnClickListener {
	private String title;
	private String hint;
	private String ori;
	private String type;
	private int keyboardType;
	private EditText editText;
	private ExitDialogView exitDialog;
	/**
	 * 0：教师号, 1：个性签名, 2：适合人群, 3：班级名称, 4：昵称, 5：推荐码, 6：真实姓名, 7：职位, 10：添加学校
	 */
	private int editType = -1;
	/**
	 * Area id from the "current" extra, sent as aroundofareaid when adding a school.
	 */
	private String current = "";

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_info_edit);
	}

	@Override
	public void initializeView() {
		super.initializeView();
		ori = getIntent().getStringExtra("ori");
		type = getIntent().getStringExtra("type");
		keyboardType = getIntent().getIntExtra("kb", 0);
		title = getIntent().getStringExtra("title");
		hint = getIntent().getStringExtra("hint");
		editText = (EditText) findViewById(R.id.info_edit_text);
		editType = getIntent().getIntExtra("edittype", -1);
		current = getIntent().getStringExtra("current");
	      // Only type "multi" gives a multi-line field of at least three lines; any other value,
	      // including null, gives a single line.
	      if(type!=null&&type.equals("multi"))
         {
	    	  editText.setMinLines(3);
			  editText.setSingleLine(false);
         }
         else
         {
       	   editText.setMaxLines(1);
			  editText.setSingleLine(true);
         }
		//以下几种固定为单行
		if(editType==1)
		{
			// Type 1 is forced back to a single line even when the "multi" type asked for several
			// lines.
			editText.setMaxLines(1);
			  editText.setSingleLine(true);
		}
		// Only kb = 1 switches to numeric input; any other value keeps the layout's input type.
		if (keyboardType == 1) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if (hint != null) {
			editText.setHint(hint);
		}
		if (ori != null) {
			editText.setText(ori);
		}
		if (title != null) {
			setTitleText(title);
		}
		findViewById(R.id.activity_back).setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.activity_right_text);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString(R.string.sure));
		textView.setOnClickListener(this);
		// Tapping the area around the field hides the soft keyboard through the edit_layout case
		// in onClick.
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

	@Override
	public void onClick(View view) {
		// Every click, including back and confirm, first takes focus off the text field.
		editText.clearFocus();
		switch (view.getId()) {
		case R.id.edit_layout:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden only while the input method reports active.
			boolean isOpen = imm.isActive();
			if (isOpen) {
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_right_text:
			// An else-if chain in edittype order: the first failing check shows a toast and
			// returns nothing. Lengths count characters before trimming, so with type 4 an
			// 11-character nickname is refused and a 10-character one is returned.
			if(editType==0&&editText.length()==0)   //教师号
			{
				showToast("您尚未填写");
			}
			else if(editType==0&&!CheckUtils.isTeacherNO(""+editText.getText()))
			{
				showToast("教师号需要6-12位的数字或字母");
			}
			else if(editType==1&&editText.length()>20)   //个性签名
			{
				showToast("个性签名不要超过20个字");
			}
			else if(editType==2&&editText.length()>200)  //适合人群
			{
				showToast("适合人群不要超过200个字");
			}
			else if(editType==3&&editText.length()>15)  //班级名称
			{
				showToast("班级名称不要超过15个字");
			}
			else if(editType==4&&editText.length()>10)  //昵称
			{
				showToast("昵称不要超过10个字");
			}
			else if(editType==5)  //邀请码
			{
				// A valid code is never returned directly; queryAgent and the confirm dialog in
				// showNotice decide whether the text is sent back.
				if(!CheckUtils.isTuijianNO(""+editText.getText()))
				{
					showToast("请填写正确的推荐码");
				}
				else
				{
					queryAgent(""+editText.getText());
				}
				
			}
			else if(editType==6&&editText.length()>5)  //真实姓名
			{
				showToast("真实姓名不要超过5个字");
			}
			else if(editType==7&&editText.length()>10)  //职位
			{
				showToast("职位不要超过10个字");
			}
			else if(editType==10)  //添加新学校的时候
			{
				// An empty name is refused; otherwise the result is set later in addSchool's
				// onPostExecute, not here.
				if(editText.length()==0)
				{
					showToast("请先填写学校名称");
				}
				else
				{
					addSchool(editText.getText().toString());
				}
			}
			else
			{
			// Reached by every type whose check passed and by any unlisted edittype, such as the
			// default -1; "  abc  " is returned as "abc".
			Intent intent = new Intent();
			intent.putExtra("results", editText.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			}
			break;
		}
	}
	
	/**
	 * Sends the typed name with the stored area id to "school/add" and, on success, returns the
	 * new school's id and the locally typed name, then closes the editor.
	 */
	private void addSchool(final String name)
	{
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", name);
				map.put("aroundofareaid", current);
				Map<String, Object> tmp;
				try {
					tmp = JsonUtils
							.getMapForUrlWithDefaultHeader(Constant.APPURL + "school/add",
									0 , map, null);
				} catch (JsonTransformException e) {
					tmp = ErrorToastUtils.errorString2map(e
							.getMessage());
				}
				return tmp;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					// Only the id is taken from the server's results map; the returned name is the
					// text that was submitted.
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					Intent intent = new Intent();
					intent.putExtra("id", map.get("id").toString());
					intent.putExtra("name", name);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast("" + result.get("errorStr"));
				}
			}

		};
		task.execute("");

	}
	
	/**
	 *  查询邀请码
	 * @param authCode
	 */
	private void queryAgent(final String authCode)
	{
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("authcode", authCode);
				Map<String, Object> tmp;
				try {
					tmp = JsonUtils
							.getMapForUrlWithDefaultHeader(Constant.APPURL + "teacher/QueryAgentByCD",
									1, map, null);
				} catch (JsonTransformException e) {
					tmp = ErrorToastUtils.errorString2map(e
							.getMessage());
				}
				return tmp;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					showNotice(map);
				} else {
					showToast("" + result.get("errorStr"));
				}
			}

		};
		task.execute("");

	}
	/**
	 * Shows the owner's name and mobile for the code; a missing field prints as "null". Cancel
	 * only closes the dialog, and confirm returns the field's trimmed text and finishes.
	 */
	private void showNotice(Map<String, Object> map) {
		exitDialog = new ExitDialogView(InfoEditActiviy.this);
		exitDialog.show();
		exitDialog.getTvTitle().setText("温馨提示");
		exitDialog.getTvTips().setText("请核实邀请码所属信息\n姓名:"+map.get("name")+"\n电话:"+map.get("mobile"));
		exitDialog.getTvTips().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		exitDialog.getTvTips().setTextColor(getResources().getColor(R.color.darkGray));
		exitDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitDialog.dismiss();
			}
		});
		exitDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("results", editText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				exitDialog.dismiss();
				finish();
			}
		});
	}

}
