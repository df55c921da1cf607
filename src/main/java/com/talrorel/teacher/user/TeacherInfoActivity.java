/*
 * Shows a teacher's profile page for the user ID passed in the intent's "id" extra, with a
 * teacher-info tab and a class-list tab switched by a radio group. initContentView and initViews
 * build the screen. Every onResume reloads the profile from user/detail and the teacher's classes
 * from internetclass/list, each in an AsyncTask that fills the views in onPostExecute on the UI
 * thread. The follow state returned with the profile sets the top-right text and whether the
 * send-message button shows, and userfollowDoit updates both from the follow response. The type
 * field, set by onCheckedChanged, tells onItemClick which tab is showing, and taps in either list
 * open ClassDetailActivity for the tapped class.
 */
package com.talrorel.teacher.user;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.course.ClassDetailActivity;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.CircularImage;
import com.talrorel.teacher.vender.common.ClassUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.TextUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.user.ClassDetailAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师主页
 */
public class TeacherInfoActivity extends BaseTitleActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	/** 头像 */
	private CircularImage headImageView;
	/** 昵称 */
	private TextView nickNametextTextView;
	/** 个性签名 */
	private TextView signTextView;
	/** 教师号 */
	private TextView teacherNoTextView;
	/** 学生数 */
	private TextView studentNumTextView;
	/** 班级数 */
	private TextView classNumtTextView;
	/** 问题 */
	private TextView questionNumTextView;
	/** 积分 */
	private TextView pointNumTextView;
	/** 右上角文字按钮 */
	private TextView rightTextView;
	/** 发送消息 */
	private Button sendBtn;
	/** 选择按钮 */
	private RadioGroup infoGroup;
	/** 教师信息 */
	private PullToRefreshListView listView;
	/** 班级列表 */
	private PullToRefreshListView classListView;
	
	/** 性别 */
	private TextView teacherGenderTextView;
	/** 地址 */
	private TextView teacherCityTextView;
	/** 年龄 */
	private TextView teacherAgeTextView;
	/** 学校 */
	private TextView teacherSchoolTextView;
	/** 擅长课程 */
	private TextView teacherSubjectTextView;
	/** 带班年级 */
	private TextView teacherGradeTextView;
	/** 帖子点赞数 */
	private TextView teacherLikesTextView;
	//用户ID
	private String userID = "";
	//老师昵称
	private String nickName = "";
	//关注 和取消关注的标示符 false:没有关注 可以显示关注 ; true：已经关注 可以显示取消关注 默认是false
	private boolean attentionFlag = false;
	//0:选中班级，1：选中教师
	private int type = 1;
	//班级列表
	private ClassDetailAdapter adapter;
	/**
	 * Backs classListView in the class tab and receives the same list as adapter, which backs
	 * listView below the teacher header.
	 */
	private ClassDetailAdapter classAdapter;
	
	
	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_teacher_info);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		//接收跳转ID
		userID = getIntent().getStringExtra("id");
		// 返回按钮
		findViewById(R.id.activity_back).setOnClickListener(this);
		//头像
		headImageView = (CircularImage)findViewById(R.id.info_head_imageview);
		//昵称
		nickNametextTextView  = (TextView) findViewById(R.id.info_username_text);
		//教师号
		teacherNoTextView  = (TextView) findViewById(R.id.info_teacherno_text);
		//个性签名
		signTextView  = (TextView) findViewById(R.id.info_sign_text);
		//学生数
		studentNumTextView  = (TextView) findViewById(R.id.info_student_num);
		//班级数
		classNumtTextView  = (TextView) findViewById(R.id.info_class_num);
		//问题
		questionNumTextView  = (TextView) findViewById(R.id.info_question_num);
		//积分
		pointNumTextView  = (TextView) findViewById(R.id.info_point_num);
		//list
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		
		// The detail rows are inflated as a separate view and added as the list header, so the
		// teacher details scroll with the class rows in listView. The send button goes in as a
		// footer below those rows.
		View view = LayoutInflater.from(TeacherInfoActivity.this).inflate(R.layout.teacher_info_layout, null);
		//性别
		teacherGenderTextView = (TextView) view.findViewById(R.id.info_teacher_gender);
		//年龄
		teacherAgeTextView = (TextView) view.findViewById(R.id.info_teacher_age_text);
		//地址
		teacherCityTextView = (TextView) view.findViewById(R.id.info_teacher_city);
		//学校
		teacherSchoolTextView  = (TextView) view.findViewById(R.id.info_teacher_school);
		//所教科目
		teacherSubjectTextView = (TextView) view.findViewById(R.id.info_teacher_subject);
		//带班年级
		teacherGradeTextView  = (TextView)view.findViewById(R.id.info_teacher_grade);
		//点赞
		teacherLikesTextView = (TextView) view.findViewById(R.id.info_teacher_likes);
		//发送消息按钮
		View bottomView = LayoutInflater.from(TeacherInfoActivity.this).inflate(R.layout.teacher_info_btn_layout, null);
		sendBtn = (Button) bottomView.findViewById(R.id.info_send_btn);
		sendBtn.setOnClickListener(this);
		// Header and footer are added before listView gets its adapter further down; older Android
		// releases require ListView headers to be added before setAdapter.
		listView.getRefreshableView().addHeaderView(view);
		listView.getRefreshableView().addFooterView(bottomView);
		//班级列表
		classListView = (PullToRefreshListView) findViewById(R.id.classlistview);
		classAdapter = new ClassDetailAdapter(TeacherInfoActivity.this);
		//禁用下拉刷新和加载更多
		classListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		//班级列表
		classListView.setAdapter(classAdapter);
		classListView.setOnItemClickListener(this);
		//选择
		infoGroup = (RadioGroup) findViewById(R.id.info_group);
		// The listener is registered before check() so that this first check runs
		// onCheckedChanged, which shows listView, hides classListView and sets type to 1.
		infoGroup.setOnCheckedChangeListener(this);
		infoGroup.check(R.id.info_teacherinfo_radio);
		//标题
		setTitleText("老师主页");
		adapter = new ClassDetailAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		rightTextView = (TextView) findViewById(R.id.activity_right_text);
		//判断用户ID 不可以关注自己
		if(String.valueOf(UserSessionManager.getInstance().getSession().getVendorUserId()).equals(userID)){
			rightTextView.setVisibility(View.GONE);
		}else{
			rightTextView.setOnClickListener(this);
			rightTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both requests run on every resume, not only on first start, so returning from
	 * ClassDetailActivity or a chat shows current follow state and class data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		loadUserInternetClass();
		//统计
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//统计
		TCAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_send_btn://发送消息
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()  
		            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())  
		            .appendQueryParameter("targetId", userID+"").build();
	        Intent intent = new Intent(Intent.ACTION_VIEW);  
	        intent.setData(uri);  
	        intent.putExtra("id", userID+"");
	        intent.putExtra("title", nickName);
	        intent.putExtra("type", 1);
	        startActivity(intent);
			
			break;
		case R.id.activity_back://返回键
			finish();
			break;
		case R.id.activity_right_text://关注按钮
			userfollowDoit();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// type 1 means the teacher tab (listView) is visible and type 0 means the class tab
		// (classListView) is visible. onItemClick reads this value.
		switch (checkedId) {
		//选择教师
		case R.id.info_teacherinfo_radio:
			listView.setVisibility(View.VISIBLE);
			classListView.setVisibility(View.GONE);
			type = 1;
			break;
		//选择班级
		case R.id.info_teacherclass_radio:
			listView.setVisibility(View.GONE);
			classListView.setVisibility(View.VISIBLE);
			type = 0;
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取老师、学生、班级相关信息
	 */
	private void loadData(){
		// Sends the viewed user's id together with the session user's ID under followinfoofuserid,
		// so the response can carry the session user's follow relation to this teacher.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> args = new HashMap<String, Object>();
				args.put("id", userID);
				args.put("followinfoofuserid", UserSessionManager.getInstance().getSession().getVendorUserId());
				Map<String,Object> data = null;
				try {
					data = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"user/detail", 1, args, null);
				} catch (JsonTransformException e) {
					// A failed request is turned into a map as well, so onPostExecute handles
					// success and failure through the same errorCode and errorStr keys.
					data = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return data;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Appending "" makes the check work whether errorCode arrives as a number or as a
				// string. A missing key becomes "null" and goes to the toast branch.
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String,Object> userInfoMap = (Map<String, Object>) result.get("results");
					ImageLoader.getInstance().displayImage(userInfoMap.get("avatarLocal")+"", headImageView);
					nickNametextTextView.setText("昵称："+TextUtils.valueToString(userInfoMap.get("nicknameLocal")+""));
					// Kept for the chat intent's title extra in onClick.
					nickName = userInfoMap.get("nicknameLocal")+"";
					signTextView.setText("个性签名："+TextUtils.valueToString(userInfoMap.get("feeling")+""));
					Map<String,Object> map = (Map<String, Object>) userInfoMap.get("genreLocalModel");
					teacherNoTextView.setText("教师号："+TextUtils.valueToString(map.get("teacherNO")+""));
					// If any setText in this block throws, the rest of the block is skipped and
					// the exception is ignored.
					try{
					studentNumTextView.setText(TextUtils.valueToString(map.get("studentCount")+""));
					classNumtTextView.setText(TextUtils.valueToString(map.get("classCount")+""));
					questionNumTextView.setText(TextUtils.valueToString(map.get("answerCount")+""));
					pointNumTextView.setText(TextUtils.valueToString(map.get("rateScore")+""));
					}catch(Exception e){}
					
					//性别
					if("1".equals(userInfoMap.get("sex")+"")){
						teacherGenderTextView.setText("男");
					}else if("2".equals(userInfoMap.get("sex")+"")){
						teacherGenderTextView.setText("女");
					}else{
						teacherGenderTextView.setText("未知");
					}
					// teacherClass must parse as an integer for ClassUtils.getSchoolType. A value
					// such as "null" throws inside this try, so the subject line after it is left
					// unset as well.
					try{
					//年龄
					teacherAgeTextView.setText(TextUtils.valueToString(userInfoMap.get("birthday")+""));
					//地址
					teacherCityTextView.setText(TextUtils.valueToString(map.get("currentAreaIDLocalName")+""));
					//学校
					teacherSchoolTextView .setText(TextUtils.valueToString(map.get("schoolIDLocalName")+""));
					//所带年级
					teacherGradeTextView.setText(ClassUtils.getSchoolType(Integer.parseInt(map.get("teacherClass")+"")));
					//所教科目
					teacherSubjectTextView.setText(TextUtils.valueToString(map.get("teacherSubjects")+""));
					}catch(Exception e){}
					// followType 1 means the session user follows this teacher and 2 means both
					// follow each other, matching the toasts in userfollowDoit. Here it is parsed
					// outside any try, so a non-numeric value throws.
					Map<String,Object> mapfollow = (Map<String, Object>) userInfoMap.get("followInfoOfUserIDLocal");
					// Both 1 and 2 show the unfollow text, but only mutual following (2) shows the
					// send-message button.
					if(Integer.parseInt(mapfollow.get("followType")+"")==2||Integer.parseInt(mapfollow.get("followType")+"")==1){
						if(Integer.parseInt(mapfollow.get("followType")+"")==2){
							sendBtn.setVisibility(View.VISIBLE);
						}else{
							sendBtn.setVisibility(View.GONE);
						}
						rightTextView.setText("取消关注");
						attentionFlag = true;
					}else{
						sendBtn.setVisibility(View.GONE);
						rightTextView.setText("关注");
						attentionFlag = false;
					}
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}
	
	/**
	 * 获取该老师下的所有班级
	 */
	private void loadUserInternetClass(){
		// Asks for page 1 with size 999 so that every class comes back in one request.
		// useridshowifjoined passes the session user's ID.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> args = new HashMap<String, Object>();
				args.put("userid", userID);
				args.put("page", "1");
				args.put("size", "999");
				args.put("useridshowifjoined", UserSessionManager.getInstance().getSession().getVendorUserId());
				Map<String,Object> data = null;
				try {
					data = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"internetclass/list", 1, args, null);
				} catch (JsonTransformException e) {
					data = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return data;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals(result.get("errorCode") + "")) {
					List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("results");
					// The same list feeds both tabs: below the header in listView, and alone in
					// classListView.
					adapter.setData(list);
					classAdapter.setData(list);
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The guard checks adapter.data, which holds the same list as classAdapter, so taps in
		// either tab are ignored until classes have loaded or when the list is empty.
		if(adapter.data!=null&&adapter.data.size()>0){
			//教师主页
			if(type==1){
				// position comes from the parent's adapter, which counts the header row. Only
				// positions above 1 are handled as class rows.
				if(position>1){
					Map<String,Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
					Intent intent = new Intent(this,ClassDetailActivity.class);
					// The class map's "id" must parse as an integer, because ClassDetailActivity
					// receives it as an int extra.
					intent.putExtra("classId", Integer.parseInt(map.get("id")+""));
					startActivity(intent);
				}
			//班级主页
			}else{
				Map<String,Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
				Intent intent = new Intent(this,ClassDetailActivity.class);
				intent.putExtra("classId", Integer.parseInt(map.get("id")+""));
				startActivity(intent);
			}
		}
	}
	
	
	
	/**
	 *老师关注  或取消关注   
	 */
	private void userfollowDoit() {
		// Only targetid is sent, so the new state is taken from the followType in the response
		// rather than from attentionFlag.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> args = new HashMap<String, Object>();
				args.put("targetid", userID);
				Map<String,Object> data = null;
				try {
					data = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"userfollow/doit", 0, args, null);
				}
				catch (JsonTransformException e) {
					data = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return data;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String,Object> map = (Map<String, Object>) result.get("results");
					// 0 means not following, 1 means following and 2 means following each other.
					// Any other value changes nothing on screen.
					switch (Integer.parseInt(map.get("followType")+"")) {
					case 0:
						showToast("取消关注成功");
						rightTextView.setText("关注");
						sendBtn.setVisibility(View.GONE);
						break;
					case 1:
						showToast("关注成功");
						rightTextView.setText("取消关注");
						sendBtn.setVisibility(View.GONE);
						break;
					case 2:
						showToast("互相关注成功");
						rightTextView.setText("取消关注");
						sendBtn.setVisibility(View.VISIBLE);
						break;
					}
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}
	
}
