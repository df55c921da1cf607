/*
 * Shows one student's profile to the signed-in user, with a tab for profile details and a tab for
 * the student's enrolled courses. Each onResume starts three independent loads: the user-detail
 * AsyncTask fills the profile and follow state, a callback-based course request fills courseList
 * through courseAdapter, and a second AsyncTask fills the weekly study figures. Every request keys
 * off the userId or uuid intent extras read in onCreate, so onCreate must run before any of them.
 * The title-bar button toggles following through another AsyncTask. The send button opens a chat,
 * and it is only visible when both users follow each other.
 */
package com.talrorel.teacher.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.StudentCourseApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.EnrollCourseInfoData;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.GradeUtil;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.StringUtil;
import com.talrorel.teacher.vender.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentIntroDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Taken from the "userId" extra, defaulting to -1 when absent. It is the id sent to the
	 * detail, hero-info and follow requests, the chat target, and the value passed to
	 * courseAdapter.setCourses.
	 */
	int userId;
	ImageView headImageView;
	DisplayImageOptions avatarOptions;
	TextView fansNumText, attentionNumText, nicknameText, signText, genderText, ageText, cityText;
	TextView studyTimeText, rateText;
	TextView schoolText, subjectText, likesText, studentNoText;
	TextView nearestWeekTimeText, successTimeText, planWeekSuccessText, wrongPagesText, newNotesText;
	private ScrollView infoLayout;
	CourseListAdapter courseAdapter;
	private PullToRefreshListView listView;
	private RadioGroup tabGroup;
	List<EnrollCourseInfoData> courseList = new ArrayList<EnrollCourseInfoData>();
	/**
	 * Cached from the detail response so onClick can open the avatar viewer and the chat without
	 * another request. Both start empty, so an avatar tap does nothing until the detail has
	 * loaded.
	 */
	String nickname = "", avatarUrl = "";
	/**
	 * The course request uses this uuid, not userId.
	 */
	private String studentUuid;
	
	AsyncTask<String, String, Map<String, Object>> currentTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_student_info);
		userId = getIntent().getIntExtra("userId", -1);
		studentUuid = getIntent().getStringExtra("uuid");
		
		
		setTitle(R.string.student_index);
		initTitleBar();
		setRightButton(R.string.attention, 0, this);
		// Empty, loading and failed avatars all show the same placeholder. RGB_565 stores 2 bytes
		// per pixel instead of ARGB_8888's 4, and the circle displayer crops the avatar round.
		avatarOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.avatar)
			.showImageOnLoading(R.mipmap.avatar)
			.showImageOnFail(R.mipmap.avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new CircleBitmapDisplayer())
			.build();

		
		headImageView = (ImageView) this.findViewById(R.id.info_head_imageview);
		headImageView.setOnClickListener(this);
		
        nicknameText = (TextView) findViewById(R.id.info_username_text);
        studentNoText = (TextView) findViewById(R.id.info_studentno_text);
        signText = (TextView) findViewById(R.id.info_sign_text);
		fansNumText = (TextView) this.findViewById(R.id.info_fans_num);
		attentionNumText = (TextView) this.findViewById(R.id.info_attention_num);
		
		studyTimeText = (TextView) findViewById(R.id.info_studytime_text);
        rateText = (TextView) findViewById(R.id.info_rate_text);
        
        // 学生信息
        genderText = (TextView) findViewById(R.id.info_student_gender);
        ageText = (TextView) findViewById(R.id.info_student_age_text);
        cityText = (TextView) findViewById(R.id.info_student_city);
        schoolText = (TextView) findViewById(R.id.info_student_school);
        subjectText = (TextView) findViewById(R.id.info_student_subject);
        likesText = (TextView) findViewById(R.id.info_student_likes);
		
        // Field names do not match the view ids they bind to, for example successTimeText holds
        // the failedtime view. What each view shows is fixed only by the key timeTextFill reads
        // for it.
        nearestWeekTimeText = (TextView) findViewById(R.id.info_student_time_desc);
        successTimeText = (TextView) findViewById(R.id.info_student_failedtime_desc);
        planWeekSuccessText = (TextView) findViewById(R.id.info_student_review_desc);
        wrongPagesText = (TextView) findViewById(R.id.info_student_wrongs_desc);
        newNotesText = (TextView) findViewById(R.id.info_student_notes_desc);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);  
        courseAdapter = new CourseListAdapter(this);
        listView.setAdapter(courseAdapter);
        // With PULL_FROM_START only the pull-down gesture triggers a refresh. The pull-up handler
        // exists because OnRefreshListener2 requires both methods.
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// This only redraws the current courseList, and RefreshTask then just closes the
				// indicator. New courses arrive only from the request in onResume.
				courseAdapter.notifyDataSetChanged();
				new RefreshTask().execute();  
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				courseAdapter.notifyDataSetChanged();
				new RefreshTask().execute();  
			}
		});
        
        this.infoLayout = (ScrollView) findViewById(R.id.info_student_layout);
        this.tabGroup = (RadioGroup) findViewById(R.id.info_group);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check fires onCheckedChanged and the screen
        // opens on the info tab with the course list hidden.
        tabGroup.check(R.id.info_studentinfo_radio);
        
        findViewById(R.id.info_send_btn).setOnClickListener(this);
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page session that onResume starts, keeping the analytics start and end calls
		// paired.
		TCAgent.onPageEnd(this, getString(R.string.student_detail_page));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TCAgent.onPageStart(this, getString(R.string.student_detail_page));
		// onResume runs again each time the screen comes back, so follow state and figures are
		// re-fetched after returning from chat or elsewhere. The currentTask field is reassigned
		// further down, so afterwards it refers only to the hero-info task.
		currentTask = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Paired with hideLoading at the start of onPostExecute, on both the success and
				// error branches.
				showLoading();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				return fetchDetail();
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				
				hideLoading();
				// Concatenating with "" turns an Integer 0 or a String "0" into the same text, so
				// either form counts as success.
				if ("0".equals("" + result.get("errorCode"))) {

					Map<String, Object> data = (Map<String, Object>) result.get("results");
					
					ImageLoader.getInstance().displayImage("" + data.get("avatar"), headImageView, avatarOptions);
				
					// Stays empty when the response has no avatar, which keeps the avatar tap
					// inert.
					avatarUrl = data.get("avatar") == null ? "" : "" + data.get("avatar");
					nicknameText.setText("昵称：" + StringUtil.toStringOrEmpty("" + data.get("nicknameLocal")));
					nickname = "" + data.get("nicknameLocal");
					signText.setText("个性签名:" + StringUtil.toStringOrEmpty("" + data.get("feeling")));
					Map<String, Object> genreMap = (Map<String, Object>) data.get("genreLocalModel");
					studentNoText.setText("学号:" + StringUtil.toStringOrEmpty("" + genreMap.get("studentNO")));
					fansNumText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("fansCount")));
					attentionNumText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("followCount")));
					studyTimeText.setText(""+StringUtil.toStringOrEmpty(genreMap.get("studyTotalLocal")));
					// For example, a rateRank of 85 displays as "85%".
					rateText.setText(StringUtil.toStringOrEmpty(genreMap.get("rateRank"))+"%");
					
					// A missing sex becomes 0. Then 1 shows the male label, 2 the female label,
					// and any other value clears the text.
					int sex = data.get("sex") == null ? 0 : Integer.parseInt(""+data.get("sex"));
					if(sex==1){
						genderText.setText("男");
					}else if(sex==2){
						genderText.setText("女");
					}else{
						genderText.setText("");
					}
					ageText.setText(StringUtil.toStringOrEmpty(""+data.get("birthday")));
					// A blank area id is replaced by "0" before Integer.valueOf, so the province
					// lookup gets 0 instead of an unparseable string. Otherwise the raw map value
					// is used.
					String currentAreaID = StringUtil.toStringOrEmpty(genreMap.get("currentAreaID"));
					if (StringUtils.isBlank(currentAreaID))
					    currentAreaID = "0";
					else
					    currentAreaID = "" + genreMap.get("currentAreaID");
					cityText.setText(UserSessionManager.getInstance().getProvinceName(Integer.valueOf(currentAreaID)));
					
					schoolText.setText(StringUtil.toStringOrEmpty("" + genreMap.get("schoolIDLocalName")));
					// A missing studentClass is passed as grade 0.
					subjectText.setText(GradeUtil.getGradeName(Integer.parseInt(genreMap.get("studentClass")==null?"0":""+genreMap.get("studentClass"))));
					likesText.setText(StringUtil.toStringOrEmpty(""+data.get("feeling")));
					
					Map<String, Object> followData = (Map<String, Object>) data.get("followInfoOfUserIDLocal");
					// followType 2 (mutual) shows the send button, and 1 hides it. Both set the
					// right button to the unfollow label. Any other value shows the follow label
					// and hides the send button, so chat is offered only for a mutual follow.
					if (Integer.parseInt("" + followData.get("followType")) == 2 || Integer.parseInt("" + followData.get("followType")) == 1) {
						if (Integer.parseInt("" + followData.get("followType")) == 2)
						    findViewById(R.id.info_send_btn).setVisibility(View.VISIBLE);
						else
						    findViewById(R.id.info_send_btn).setVisibility(View.GONE);
						((TextView) findViewById(R.id.tv_right)).setText("取消关注");
					} else {
						findViewById(R.id.info_send_btn).setVisibility(View.GONE);
						((TextView) findViewById(R.id.tv_right)).setText("关注");
					}
					
				} else {
					showMessage("" + result.get("errorStr"));
				}
			}

			private Map<String, Object> fetchDetail() {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("id", userId);
				// Sending the signed-in user's vendor id makes followInfoOfUserIDLocal describe
				// the relation between the viewer and this student.
				data.put("followinfoofuserid", UserSessionManager.getInstance().getSession().getVendorUserId());
				Map<String, Object> map = null;
				try {
					// A failed request becomes an error map, so onPostExecute always receives a
					// map and shows errorStr on the failure branch.
					map = JsonParser.requestByMode(ApiConfig.baseUrl + "user/detail", 1, data);
				} catch (ApiException e) {
					map = ErrorResults.buildErrorMap(e.getMessage());
				}
				
				return map;
			}
		};
		
		currentTask.execute("");
		
		// The status list is sent exactly as written. Results are replaced in courseList and
		// handed to courseAdapter.
		new StudentCourseApi().listEnrolledCourses(studentUuid, "1,2,3,4,5,6", new JsonCallback() {
			
			@Override
			public void onResponse(Object o, int id) {
				JSONObject resultObject = (JSONObject) o;
				if (resultObject != null) {
					Gson gson = new Gson();
					// A null response, a resultCode other than "0", or a missing result or
					// enrollCourses leaves courseList and the adapter untouched.
					String resultCode = resultObject.optString("resultCode");
					if ("0".equals(resultCode)) {
						JSONObject resultJson = resultObject.optJSONObject("result");
						if (resultJson != null) {
							JSONArray dataJsonArray = resultJson.optJSONArray("enrollCourses");
							if (dataJsonArray != null) {
								// The TypeToken carries the generic List type, so Gson builds
								// EnrollCourseInfoData elements rather than maps.
								List<EnrollCourseInfoData> enrollCourses = gson.fromJson(dataJsonArray.toString(), new TypeToken<List<EnrollCourseInfoData>>() { } .getType());
								// The old list is always cleared. The adapter is handed the list
								// every time, including when the response has no courses.
								courseList.clear();
								if (enrollCourses.size() > 0) {
									courseList.addAll(enrollCourses);
								}
								courseAdapter.setCourses(courseList, userId);
							}
						}
					}
				}
			}
		});
		
		// This task never calls showLoading, so the loading indicator tracks only the detail
		// request.
		currentTask = new AsyncTask<String, String, Map<String, Object>>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				return fetchHeroInfo();
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> data = (Map<String, Object>) result.get("results");
					timeTextFill(data);
				} else {
					showMessage("" + result.get("errorStr"));
				}
			}
			
			// Every value is concatenated with "" before being set, so numbers from the response
			// display as plain text.
			private void timeTextFill(Map<String, Object> data) {
				nearestWeekTimeText.setText("" + data.get("timerNearestWeekLocal"));
				successTimeText.setText("" + data.get("timerSuccessLocal"));
				planWeekSuccessText.setText("" + data.get("planWeekSuccessLocal"));
				wrongPagesText.setText("" + data.get("MistakePageNewThisWeekLocal"));
				newNotesText.setText("" + data.get("studyPageNewThisWeekLocal"));
			}

			private Map<String, Object> fetchHeroInfo() {
				Map<String, Object> data = new HashMap<String, Object>();
				// This endpoint expects the key "userid", while the detail request sends "id".
				data.put("userid", userId);
				Map<String, Object> map = null;
				try {
					map = JsonParser.requestByMode(ApiConfig.baseUrl + "student/LoadStudentHeroInfo", 0, data);
				} catch (ApiException e) {
					map = ErrorResults.buildErrorMap(e.getMessage());
				}
				
				return map;
			}
		};
		currentTask.execute("");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.info_head_imageview:
				// The viewer receives a one-element URL array and starts at index 0.
				if (avatarUrl.length() > 0) {
					Intent pagerIntent = new Intent(this, ImagePagerActivity.class);
					pagerIntent.putExtra("image_urls", new String[]{avatarUrl});
					pagerIntent.putExtra("image_index", 0);
					startActivity(pagerIntent);
				}
			break;
			case R.id.info_send_btn:
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
	                    .appendPath("conversation")
	                    .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
	                    .appendQueryParameter("targetId", "" + userId)
	                    .appendQueryParameter("title", nickname)
	                    .build();
				 
				 Intent intent=new Intent(Intent.ACTION_VIEW); 
				 intent.setData(uri);
				 // The id and title are also passed as extras, as strings, along with type 1.
				 intent.putExtra("id", "" + userId);
		         intent.putExtra("title", nickname);
		         intent.putExtra("type", 1);
		         startActivity(intent);
			break;
			case R.id.rl_right:
				// The server decides the new relation and returns it as followType. The labels and
				// send-button visibility follow the same 0/1/2 mapping used for the detail
				// response.
				currentTask = new AsyncTask<String, String, Map<String, Object>>() {
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoading();
					}
					
					@Override
					protected Map<String, Object> doInBackground(String... params) {
						return followUser();
					}
					
					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						
						hideLoading();
						if ("0".equals("" + result.get("errorCode"))) {
							Map<String, Object> data = (Map<String, Object>) result.get("results");
							// 0 means no longer following, 1 means following and 2 means mutual.
							// Any other value matches no case and leaves the UI unchanged.
							switch (Integer.parseInt("" + data.get("followType"))) {
								case 0:
									showMessage("取消关注成功");
									((TextView) findViewById(R.id.tv_right)).setText("关注");
									findViewById(R.id.info_send_btn).setVisibility(View.GONE);
								break;
								case 1:
									showMessage("关注成功");
									((TextView) findViewById(R.id.tv_right)).setText("取消关注");
									findViewById(R.id.info_send_btn).setVisibility(View.GONE);
								break;
								case 2:
									showMessage("互相关注成功");
									((TextView) findViewById(R.id.tv_right)).setText("取消关注");
									findViewById(R.id.info_send_btn).setVisibility(View.VISIBLE);
								break;
							}
						} else {
							showMessage("" + result.get("errorStr"));
						}
					}
					private Map<String, Object> followUser() {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("targetid", userId);
						Map<String, Object> map = null;
						try {
							map = JsonParser.requestByMode(ApiConfig.baseUrl + "userfollow/doit", 0, data);
						} catch (ApiException e) {
							map = ErrorResults.buildErrorMap(e.getMessage());
						}
						
						return map;
					}
				};
				
				currentTask.execute("");
				
			break;
		}
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two tabs are ignored, leaving visibility as it was.
		switch (checkedId) {
			case R.id.info_studentinfo_radio:
				infoLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			break;
			case R.id.info_studentclass_radio:
				infoLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Drives only the pull-to-refresh indicator and touches no data.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
		    // Simulates a background job.
		    try {
		        Thread.sleep(1000);
		    } catch (InterruptedException e) {
		    }
		    return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the one-second pause and closes the indicator the pull
            // gesture opened.
            listView.onRefreshComplete();
        }
    }

}
