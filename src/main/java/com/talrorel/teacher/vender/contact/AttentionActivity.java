/*
 * Shows either the users the current user follows (type 0) or the user's followers (type 1) as one
 * list sorted by letter, with a side bar for jumping to a letter. Each onResume starts a new
 * background request to "userfollow/list" that fetches everything in one page. The request turns
 * each follow record into a ContactModel whose sort letter comes from the pinyin of the nickname.
 * The sorted list is then handed to the adapter. Tapping a row opens a student or a teacher detail
 * screen, depending on that contact's genre.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.talrorel.teacher.home.TeacherIntroDetailActivity;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.CharacterParser;
import com.talrorel.teacher.vender.common.ContactComparator;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.model.ContactModel;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的关注 / 我的粉丝
 * 
 */
public class AttentionActivity extends BaseTitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView listView;
	/**
	 * Rebuilt from scratch on each successful load and then handed to the adapter.
	 */
	List<ContactModel> contacts;
	ContactAdapter adapter;
	private SideBar sideBar;
	private TextView tipsText;
	
	public LinearLayout emptyLayout;
	public TextView statusText;
    /**
     * 汉字转换成拼音的类
     */
    CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    ContactComparator pinyinComparator;
    
	/**
	 * Read from the "type" intent extra in initViews; it selects both the request filter and which
	 * side of each follow record is shown.
	 */
	int contactType = 0;//0 关注，1 粉丝
	
	@Override
	public void initContentView() {
		super.initContentView();
		this.setContentView(R.layout.activity_attention);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this); 
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		// A missing extra falls back to 0, so the screen shows followed users unless the caller
		// passes 1, as AttentionFragment does for its fans row.
		contactType = getIntent().getIntExtra("type", 0);
		if(contactType == 0)	
			setTitle("我的关注");
		else
			setTitle("我的粉丝");
		
		initTitleBar();
		emptyLayout = (LinearLayout)findViewById(R.id.ll_contact_status);
		statusText = (TextView) findViewById(R.id.tv_status);

		characterParser = CharacterParser.getInstance();
       
        pinyinComparator = new ContactComparator();
        contacts = new ArrayList<ContactModel>();
		
		listView = (ListView)this.findViewById(R.id.lv_contact);
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		sideBar = (SideBar) this.findViewById(R.id.sdb_contact);
        tipsText = (TextView) this.findViewById(R.id.tv_tips);
        sideBar.setTextView(tipsText);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no contact is filed under the touched letter, so the list keeps its
                // current scroll position.
                if(position != -1){
                    listView.setSelection(position);
                }
                
            }
        });
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this); 
		// A new task is built on every resume, so the list is fetched again when the user returns
		// from a detail screen. An AsyncTask instance can only be executed once, so it cannot be
		// reused here.
		attentionTask = new AsyncTask<String, String, Map<String, Object>>() {  
			  
            @Override  
            protected Map<String, Object> doInBackground(String... params) {  
            	 Map<String, Object> map = new HashMap<String, Object>();
                 map.put("page", "1");
                 // Page 1 with size 999 asks for the whole list in a single request, since this
                 // screen never loads further pages.
                 map.put("size", "999");

                 // Both branches send the same follow types and differ only in where the user's
                 // own id goes: as userid to list whom the user follows, or as targetid to list
                 // who follows the user.
                 if(contactType == 0){
                 	map.put("followtype", "1,2");
                 	map.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
                 }
                 else{
                 	map.put("followtype", "1,2");
                 	map.put("targetid", UserSessionManager.getInstance().getSession().getVendorUserId());
                 }
                Map<String, Object> result = null;
				try {
					result = JsonParser.requestByMode(ApiConfig.baseUrl+"userfollow/list", 1, map);
				} catch (ApiException e) {
					result = ErrorResults.buildErrorMap(e.getMessage());
				}
				return result;
            }  
          
            @Override  
            protected void onPreExecute() {
                super.onPreExecute();  
                showLoading();
            }  
          
            @Override  
            protected void onPostExecute(Map<String, Object> result) {  
                super.onPostExecute(result);  
                //汇聚结果
                hideLoading();
                // Prefixing "" turns a missing errorCode into the text "null", which fails the "0"
                // test and leads to the toast branch.
                String errorCode = "" + result.get("errorCode");
				if ("0".equals(errorCode)) {
					List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("results");

					// Clearing first keeps repeated resumes from appending duplicate contacts.
					contacts.clear();
					for (int i=0; i<data.size(); i++){
						ContactModel model = new ContactModel();
						Map<String, Object> userIDLocal = null;
						// Each follow record holds both users, and the one shown is the other
						// side: targetIDLocal when listing followed users, userIDLocal when
						// listing followers.
						if(contactType == 0)
							userIDLocal = (Map<String, Object>) data.get(i).get("targetIDLocal");
						else
							userIDLocal = (Map<String, Object>) data.get(i).get("userIDLocal"); 
						// Concatenating with "" turns a missing value into the text "null" instead
						// of null.
						model.setName(""+userIDLocal.get("nicknameLocal"));
						model.setAvatar(""+userIDLocal.get("avatarLocal"));
						// The genre stored here later decides, in onItemClick, which detail screen
						// opens.
						model.setGennre(Integer.parseInt(""+userIDLocal.get("genre")));
						model.setId(""+userIDLocal.get("id"));
						model.setUuid(""+userIDLocal.get("uuid"));
						String pinyin = characterParser.getPinyin(""+userIDLocal.get("nicknameLocal"));
						// An empty pinyin puts the contact under "#". A pinyin of
						// "zhang" gives "Z"; a first character outside A–Z puts the contact under
						// "#".
						String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
						if(sortString.matches("[A-Z]"))
						{
							// 正则表达式，判断首字母是否是英文字母
							model.setSortLetters(sortString.toUpperCase());
						}
						else
						{
							model.setSortLetters("#");
						}
						contacts.add(model);
					}
					// An empty result shows the status layout with a hint message, and any other
					// result hides it.
					if(data.size() == 0){
						emptyLayout.setVisibility(View.VISIBLE);
						statusText.setText("还没有联系人哦，赶紧去添加吧！");
					}else
						emptyLayout.setVisibility(View.GONE);
					// Sorting runs only once the whole list is built; the sorted list then
					// replaces the adapter's data in one call.
					Collections.sort(contacts, pinyinComparator);
					adapter.setData(contacts);
				} else {
					showToast("" + result.get("errorStr"));
				}
            }  
              
        };
        attentionTask.execute("");
	}

	/**
	 * Holds the task built in the most recent onResume; it is replaced on every resume.
	 */
	private AsyncTask<String, String, Map<String, Object>> attentionTask;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactModel selectItem = (ContactModel)parent.getAdapter().getItem(position);
		// Genre 11 opens the student detail screen and every other genre opens the teacher one.
		// Both screens receive the id as an Integer plus the uuid.
		if(selectItem.getGennre() == 11){
			Intent intent = new Intent(this, StudentIntroDetailActivity.class);
			intent.putExtra("userId", Integer.valueOf(selectItem.getId()));
			intent.putExtra("uuid", selectItem.getUuid());
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, TeacherIntroDetailActivity.class);
			intent.putExtra("userId", Integer.valueOf(selectItem.getId()));
			intent.putExtra("uuid", selectItem.getUuid());
			startActivity(intent);
		}
	}
}
