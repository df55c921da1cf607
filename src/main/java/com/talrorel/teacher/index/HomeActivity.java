/*
 * The app's home screen. A bottom RadioGroup swaps one fragment at a time into a single container,
 * and the home, message and contact tabs are blocked until the stored profile is complete.
 * onResume checks the saved login, fetches a RongIM token and connects with it, and handles any
 * push-notification click. onCreate copies the bundled area database in the background and
 * registers for push. When push registration finishes, a Handler message uploads the device token.
 * A connection listener watches for the account being used elsewhere, then clears the saved login
 * and reopens LoginActivity.
 */
package com.talrorel.teacher.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.account.LoginActivity;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.ActivityGoto;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.FileUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.TextUtils;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contact.ContactFragment;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.message.MessageFragment;
import com.talrorel.teacher.model.UserInfoResult;
import com.talrorel.teacher.user.UserFragment;
import com.talrorel.teacher.user.UserInfoActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends FragmentActivity implements  RadioGroup.OnCheckedChangeListener, RongIMClient.ConnectionStatusListener {
	
	/**
	 * Set in onCreate after the views exist. onDestroy clears it only while it still points at
	 * this instance, so an older instance's teardown cannot clear a newer one.
	 */
	private static HomeActivity mInstance = null;

	private RadioGroup group;//tab
	
	private HomeFragment homeFragment;//首页

	private UserFragment userFragment; //个人中心
	
	private MessageFragment messageFragment;//消息
	
	private ContactFragment contactFragment;
	
	/** fragment管理者 */
	public FragmentManager fm;
	
	/**
	 * Gates the home, message and contact tabs; the user tab is never gated. initializeView sets
	 * it true and onResume recomputes it from the profile.
	 */
	private boolean flag = false;//为true时才能看联系人和消息
	
	/**
	 * Makes onResume auto-select the home tab only the first time the profile is complete, so
	 * later resumes keep whichever tab the user chose.
	 */
	private boolean isInit = false;
	
	/**
	 * When non-null, the message tab reuses this fragment instead of building a new conversation
	 * list.
	 */
	private Fragment mConversationFragment = null;
	
	/**
	 * Static and shared by getMyToken and HandlerExtension. Each assignment replaces the
	 * reference; a task already started keeps running.
	 */
	private static AsyncTask<String, String, Map<String, Object>> task;
	
	private final int LOGIN = 1;
	
	public TextView titleTextView;
	
	public Button rightBtn;
	
	public TextView rightTextView;
	
	public RelativeLayout titleLayout;
	
	/**
	 * Set true only by the connect success callback and reset in login(). It decides whether the
	 * message tab shows the RongIM list or MessageFragment, and whether onResume asks for a token.
	 */
	public boolean isSuccessConnect = false;
	
	/**
	 * Empty means no token yet; connectToRongyun does nothing until getMyToken fills it.
	 */
	private String rongyunToken = "";
	
	private String DB_PATH;
	private String DB;
	AsyncTask<String, Void, Boolean> datatask;
	
	/**
	 * Prebuilt messages. m is sent when push registration finishes. mLogout serves as a template
	 * that onChanged copies with Message.obtain.
	 */
	Message m = null;
	Message mLogout = null;
	
	/**
	 * Missing profile field labels joined with "、", built in onResume and shown in the gate
	 * dialog.
	 */
	private String notice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TeacherApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		
		// Must run before anything touches group, fm or the title views, which onResume and
		// onCheckedChanged use.
		initializeView();//初始化变量
		
		mInstance = this;
		
		initDatabase();
		
		// The handler is created on the main thread, so HandlerExtension.handleMessage runs there
		// and can start its AsyncTask even though the push callback may arrive elsewhere.
		Handler handler = new HandlerExtension(this);
		m = handler.obtainMessage();
		
		Handler logouthandler = new HandlerLogoutExtension(this);
		mLogout = logouthandler.obtainMessage();
		
		//注册信鸽推送
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			
			// Success and failure both send m, so a device-token upload is attempted either way.
			@Override
			public void onSuccess(Object arg0, int arg1) {
				m.sendToTarget();
			}
			
			@Override
			public void onFail(Object arg0, int arg1, String arg2) {
				m.sendToTarget();
			}
		});
		
		RongIM.getInstance().getRongIMClient();
		// Registers this activity so onChanged can react to being kicked offline.
		RongIMClientWrapper.setConnectionStatusListener(this);
	}
	
	public static HomeActivity getInstance(){
		return mInstance;
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
			RongIMClientWrapper.setConnectionStatusListener(null);
		}
		super.onDestroy();
	}

	@SuppressLint("SdCardPath")
	private void initDatabase(){
		// Hard-coded private databases directory, created if missing, so the copy below has a
		// target folder.
		DB_PATH = "/data/data/com.talrorel.teacher/databases/";
        DB = DB_PATH+"zipArea.db";
        
        File filedb = new File(DB_PATH);
        if (!filedb.exists()) {
			filedb.mkdirs();
		}
        
        //1.异步加载地区列表
        loadingData();
	}
	
	/**
	 * Copies the bundled area database only when the file is absent. An IOException is printed and
	 * swallowed, and the next creation checks for the file again.
	 */
	private void loadingData(){
		datatask = new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... vals) {
				try {
					File file = new File(DB);
					if (!file.exists()) {
						FileUtils.copyDataBase(HomeActivity.this, DB_PATH);//复制数据库
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The result is not used; onPostExecute adds nothing.
				return null;
			}
			
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		};
		datatask.execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With no saved login, LoginActivity opens with request code LOGIN, but the push-click
		// handling and title update below still run.
		if(UserInfoUtils.getLoginInfo(this)==null){//重登陆
			startActivityForResult(new Intent(this, LoginActivity.class), LOGIN);
		}else{
			// The token fetch repeats on every resume until a connection succeeds.
			if(isSuccessConnect==false){
				getMyToken();
			}
			//可以开放登录
			UserInfoResult infoUtils = UserInfoUtils.getUserInfo(this);
			//保存userID
			TeacherApplication.getInstance().setUserId(UserInfoUtils.getLoginInfo(this).getUserid());
					
			// Any missing nickname, school, grade, subject or area makes the profile incomplete.
			// For example, a null school sets flag false, selects the user tab and yields the
			// notice "学校".
			if(TextUtils.valueToString(infoUtils.getNickname()).equals("") || infoUtils.getSchoolIDLocalName()==null || infoUtils.getSchoolIDLocalName().equals("未知") || infoUtils.getTeacherClass()==null || infoUtils.getTeacherClass().equals("null") || infoUtils.getTeacherSubject()==null || infoUtils.getTeacherSubject().equals("") || infoUtils.getCurrentAreaIDLocalName()==null || infoUtils.getCurrentAreaIDLocalName().equals("")){
				flag = false;
				// Checking the user tab fires onCheckedChanged, which shows UserFragment.
				group.check(R.id.home_user_radio);
				notice = "";
				// Each missing field appends its label, with "、" added only when notice is
				// non-empty. For example, an empty nickname and an empty subject give "昵称、科目".
				if(infoUtils.getNickname()==null || infoUtils.getNickname().equals("") || infoUtils.getNickname().equals("未知")){
					notice += "昵称";
				}
				if(infoUtils.getCurrentAreaIDLocalName()==null || infoUtils.getCurrentAreaIDLocalName().equals("") || infoUtils.getCurrentAreaIDLocalName().equals("null")){
					if(notice.length()>0){
						notice += "、";
					}
					notice += "地区";
				}
				if(infoUtils.getSchoolIDLocalName()==null || infoUtils.getSchoolIDLocalName().equals("") || infoUtils.getSchoolIDLocalName().equals("未知")){
					if(notice.length()>0){
						notice += "、";
					}
					notice += "学校";
				}
				if(infoUtils.getTeacherClass()==null || infoUtils.getTeacherClass().equals("") || infoUtils.getTeacherClass().equals("null")){
					if(notice.length()>0){
						notice += "、";
					}
					notice += "年级";
				}
				if(infoUtils.getTeacherSubject()==null || infoUtils.getTeacherSubject().equals("") || infoUtils.getTeacherSubject().equals("未知")){
					if(notice.length()>0){
						notice += "、";
					}
					notice += "科目";
				}
			}else{
				//开放登录
				flag = true;
				// Auto-selects the home tab only the first time the profile is complete.
				if(!isInit){
					isInit = true;
					group.check(R.id.home_class_radio);
				}
			}
		}
		
		/**
		 * 处理推送通知点击后的跳转
		 */
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		// The click's custom content is JSON with a target type under "t" and a value under "v".
		// For example, t "3" and v "42" call activitygoto(this, 3, "42"). A missing "t" becomes
		// the string "null", and the resulting NumberFormatException is printed and ignored.
		if (click!=null) {
			try {
				Map<String, Object> json = JsonUtils.string2map(click.getCustomContent());
				ActivityGoto.activitygoto(this, Integer.parseInt(""+json.get("t")), ""+json.get("v"));
			} catch (JsonTransformException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} 
		
		titleTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化变量
	 */
	public void initializeView(){
		titleTextView = (TextView) findViewById(R.id.activity_title);
		rightBtn = (Button) findViewById(R.id.activity_right_btn);
		// The back button, right button and right text start hidden. Each gated tab hides the
		// right-side views again when it is shown.
		rightBtn.setVisibility(View.GONE);
		Button backBtn = (Button) findViewById(R.id.activity_back);
		backBtn.setVisibility(View.GONE);
		rightTextView = (TextView) findViewById(R.id.activity_right_text);
		rightTextView.setVisibility(View.GONE);
		
		titleLayout = (RelativeLayout) findViewById(R.id.activity_title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		
		// Starts true; the first onResume recomputes it from the saved profile.
		flag = true;
		
		fm = getSupportFragmentManager();
		//底部按钮点击
		group = (RadioGroup) findViewById(R.id.home_group);
		// The listener is set after fm so that showFragment has a manager when a tab is checked.
		group.setOnCheckedChangeListener(this);
	}
	
	/**
	 * 跳转到详情页面
	 */
	private void goToUserDetail(){
		Intent intent = new Intent(HomeActivity.this, UserInfoActivity.class);
		// The detail screen's title is the locally stored nickname.
		intent.putExtra("title", UserInfoUtils.getUserInfo(getApplicationContext()).getNicknameLocal());
		startActivity(intent);
	}
	
	/**
	 * 改变
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// On a gated tab with flag false, a dialog lists the missing fields, its OK button opens
		// UserInfoActivity, and the user tab is re-selected so the blocked tab does not stay
		// checked.
		switch (checkedId) {
		case R.id.home_class_radio://首页
				if(flag){
					rightBtn.setVisibility(View.GONE);
					rightTextView.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
					homeFragment = HomeFragment.getInstance();
					showFragment(homeFragment);
					titleTextView.setText(getResources().getString(R.string.classname));
				}else{
					new AlertDialog.Builder(HomeActivity.this)
					.setTitle("温馨提示")
					.setMessage("您当前的"+notice+"没有填写，请先完善资料!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							goToUserDetail();
						}
					})
					.show();
					group.check(R.id.home_user_radio);
				}
			break;
		case R.id.home_message_radio://消息
			if(flag){
				rightBtn.setVisibility(View.GONE);
				rightTextView.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
				titleTextView.setText(getResources().getString(R.string.messagename));
			try {
				// When connected, the tab shows the RongIM conversation list; otherwise it falls
				// back to MessageFragment.
				if(isSuccessConnect){
					
					Fragment fragment;
					if(mConversationFragment == null){
						
						ConversationListFragment listFragment = ConversationListFragment.getInstance();
					    
						Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
					    						.appendPath("conversationlist")
					    						.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合
					    						.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话是否聚合
					    						.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话是否聚合
					    						.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话是否聚合
					    						.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置订阅号会话是否聚合
					    						.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话，非聚合显示
					    						.build();
						
						listFragment.setUri(uri);
						fragment = listFragment;
					}else{
						fragment = mConversationFragment;
					}
					
					showFragment(fragment);
				}else{
					messageFragment = MessageFragment.getInstance();
					showFragment(messageFragment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}else{
				new AlertDialog.Builder(HomeActivity.this)
				.setTitle("温馨提示")
				.setMessage("您当前的"+notice+"没有填写，请先完善资料!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						goToUserDetail();
					}
				})
				.show();
				
				group.check(R.id.home_user_radio);
			}
			break;
		case R.id.home_contact_radio://联系人
				if(flag){
					rightBtn.setVisibility(View.GONE);
					rightTextView.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
					contactFragment = ContactFragment.getInstance();
					showFragment(contactFragment);
					titleTextView.setText(getResources().getString(R.string.contactname));
				}else{
					new AlertDialog.Builder(HomeActivity.this)
					.setTitle("温馨提示")
					.setMessage("您当前的"+notice+"没有填写，请先完善资料!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							goToUserDetail();
						}
					})
					.show();
					group.check(R.id.home_user_radio);
				}
			break;
		// The user tab is never gated and hides the whole title bar; the other tabs make it
		// visible again.
		case R.id.home_user_radio:
				userFragment = UserFragment.getInstance();
				showFragment(userFragment);
				titleLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 显示fragment
	 * @param fragment
	 */
	private void showFragment(Fragment fragment){
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// replace removes whatever fragment was in the container, so only one tab's fragment is
		// attached at a time.
		transaction.replace(R.id.fragment, fragment);
		transaction.commit();
	}
	
	/**
	 * Does nothing while the token is empty. onError leaves isSuccessConnect false, so the next
	 * onResume fetches a token and retries. onTokenIncorrect fetches a fresh token, which calls
	 * this method again.
	 */
	private void connectToRongyun(){
		if(rongyunToken.length()>0){
			RongIM.connect(rongyunToken, new RongIMClient.ConnectCallback() {
				
				@Override
				public void onSuccess(String userId) {
					isSuccessConnect = true;
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
				
				@Override
				public void onTokenIncorrect() {
					getMyToken();
				}
			});
		}
		
	}
	
	/**
	 * 获取融云TOKEN
	 */
	private void getMyToken(){
		task = new AsyncTask<String, String, Map<String, Object>>() {

			protected void onPreExecute() {
				// 任务启动，可以在这里显示一个对话框，这里简单处理
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... vals) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> params = null;
				try {
					// The request carries an empty parameter map.
					params = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "rongcloud/GetMyToken" , 1, map, null);
				} catch (JsonTransformException e) {
					// A failure is turned into the same map shape, so onPostExecute reads
					// errorCode either way.
					params = ErrorToastUtils.errorString2map(e.getMessage());
				}
				
				return params;
			}

			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Concatenating with "" turns a missing code into "null", so only an exact "0"
				// proceeds to read the token from "results". A cast or null failure is caught
				// below.
				String errCode = ""+ result.get("errorCode");
				if ("0".equals(errCode)) {
					Map<String, Object> map = (Map<String, Object>)result.get("results");
					try {
						rongyunToken = ""+map.get("token");
						connectToRongyun();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		task.execute("");
	}

	/**
	 * 被踢下线
	 */
	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		// Only a kick by another client triggers logout; other statuses are ignored.
		// Message.obtain copies mLogout so the template can be sent again on later kicks.
		if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
			Message.obtain(mLogout).sendToTarget();
		} 
	}
	
	@SuppressLint("HandlerLeak")
	private class HandlerLogoutExtension extends Handler {
		WeakReference<HomeActivity> mActivity;

		HandlerLogoutExtension(HomeActivity activity) {
			mActivity = new WeakReference<HomeActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HomeActivity theActivity = mActivity.get();
			
			if (theActivity == null) {
				new HomeActivity();
			}
			// Any non-null message clears the login and shows the kick-off toast.
			if (msg != null) {
				showDialog();
			}
		}
	} 
	
	/**
	 * login() runs first: it clears the saved data and opens LoginActivity, and the toast then
	 * tells the user why.
	 */
	private void showDialog(){
		login();
		
		Toast.makeText(this, "您的账号在别的设备登录了，您被迫下线", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Clearing both stores makes onResume's null login check send the user back to LoginActivity
	 * until a new login is saved.
	 */
	private void login(){
		UserInfoUtils.clearLoginInfo(this);
	
		UserInfoUtils.clearUserInfo(this);
		isSuccessConnect = false;
		//重登陆
		startActivityForResult(new Intent(this, LoginActivity.class), LOGIN);
	}
	
	/**
	 * Static, holding the activity through a WeakReference, so a queued message does not keep the
	 * activity alive. It uploads the push device token and the device model to device/update.
	 */
	static class HandlerExtension extends Handler {
		WeakReference<HomeActivity> mActivity;

		HandlerExtension(HomeActivity activity) {
			mActivity = new WeakReference<HomeActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HomeActivity theActivity = mActivity.get();
			
			if (theActivity == null) {
				theActivity = new HomeActivity();
			}
			if (msg != null) {
				// The token is read on the main thread and captured as a final string, so the
				// background work only uses that copy.
				final String deviceToken = XGPushConfig.getToken(theActivity);
				task = new AsyncTask<String, String, Map<String, Object>>() {
					
					@Override
					protected Map<String, Object> doInBackground(String... arg0) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("devicetoken", deviceToken);
						params.put("deviceinfo", android.os.Build.MODEL);
						Map<String, Object> returnData = null;
						try {
							returnData = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"device/update", 0, params, null);
						} catch (Exception e) {
							returnData = ErrorToastUtils.errorString2map(e.getMessage());
						}
						return returnData;
					}
					
					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						String curCode = ""+result.get("errorCode");
						// Concatenation turns a missing code into "null". Any code other than "0"
						// shows errorStr as a toast.
						if(!"0".equals(curCode)){
							Toast.makeText(mActivity.get(), ""+result.get("errorStr"), Toast.LENGTH_SHORT).show();
						}
		            }
				};
				task.execute("");
			}
		}
	}
}
