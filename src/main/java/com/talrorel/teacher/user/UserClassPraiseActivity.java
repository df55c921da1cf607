/*
 * Builds a grouped list of the logged-in user's classes, each followed by its comments. loadData()
 * fetches the classes once and appends one section item (type 1, class title) per class to the
 * shared items list. Right after adding each section it starts loadData(id), a separate request
 * for that class's first ten comments. Each comment reply inserts type-0 items right after its
 * class's section and hands the whole list to the adapter, so the screen fills in as replies
 * arrive.
 */
package com.talrorel.teacher.user;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.hb.views.PinnedSectionListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户评论页面
 *
 */
@SuppressWarnings({"deprecation", "rawtypes"})
public class UserClassPraiseActivity extends BaseTitleActivity implements  View.OnClickListener{

	private PinnedSectionListView listView;
	private ClassPraiseAdapter adapter;
	// Shared, ordered model for the adapter: each class section followed by its comments. It is
	// only changed from onPostExecute, which runs on the UI thread.
	ArrayList<ClassPraiseAdapter.Item> items=new ArrayList<ClassPraiseAdapter.Item>();
	public LinearLayout listViewStatus;

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_user_class_praise);
	}

	@Override
	public void initializeView() {
		super.initializeView(); 
		setTitleText("班级评论");
		findViewById(R.id.activity_back).setOnClickListener(this);
		listView = (PinnedSectionListView) findViewById(R.id.list);
		adapter=new ClassPraiseAdapter(this);
		listView.setAdapter(adapter);
 
		listViewStatus = (LinearLayout) findViewById(R.id.listview_status);
		loadData();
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
		switch (v.getId()){
		case R.id.activity_back:
			finish();
			break;
		default:
			break;
			
		}
	}

	
	public void loadData() {
		task =new AsyncTask<String, String, Map<String, Object>>() {
	   		 
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();  
				// Page 1 with size 999 asks for all of the user's classes in one request; no
				// further pages are fetched here.
				map.put("page", "1");
				map.put("size", "999");
				map.put("userid", UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"internetclass/list", 1,
							map, null);
				} catch (JsonTransformException e) {
				return	ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// errorCode is compared as text, so both a numeric 0 and the string "0" count as
				// success.
				if ("0".equals(""+result.get("errorCode"))){
					List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
					for (int i=0;i<list.size();i++){
						ClassPraiseAdapter.Item section=new ClassPraiseAdapter.Item(1, ""+list.get(i).get("title"), list.get(i));
						items.add(section);
						// This runs straight after the add, so the new request's section snapshot,
						// the last item, is this class.
						loadData(""+list.get(i).get("id"));
					}
					// The empty view depends only on the class count; a class with no comments
					// still shows its section.
					if (list.size()==0){
						listViewStatus.setVisibility(View.VISIBLE);
					}else{
						listViewStatus.setVisibility(View.GONE);
					}
				} else{
					showToast(""+result.get("errorStr"));
				} 
			};
		}; 
		task.execute("");
	}

	public void loadData(final String id) { 
		// The section is taken now, before the reply arrives, because later classes will have been
		// appended by then.
		final ClassPraiseAdapter.Item section = items.isEmpty() ? null : items.get(items.size()-1);
		task =new AsyncTask<String, String, Map<String, Object>>() {
	   		 
			protected void onPreExecute() {
				super.onPreExecute();
			};
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();  
				map.put("page", "1");
				map.put("size", "10");
				map.put("internetclassid", id);
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"commentclass/list", 1,
							map, null);
				} catch (JsonTransformException e) {
				// A failure becomes a result map and reaches onPostExecute like a reply; there a
				// non-zero code is passed over without a toast.
				return	ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if ("0".equals(""+result.get("errorCode"))){
				    List<Map<String, Object>>list=	(List<Map<String, Object>>) result.get("results");
				    // The position is looked up on arrival, since replies can come back in any
				    // order and earlier inserts shift indexes. Example: items [A, B]; B's two
				    // comments arrive first and go to 2 and 3, giving [A, B, b1, b2]; then A's
				    // comment lands at indexOf(A)+1 = 1, giving [A, a1, B, b1, b2].
				    int pos = items.indexOf(section)+1;
				    for (int j=0;list!=null&&j<list.size();j++){
				        items.add(pos++, new ClassPraiseAdapter.Item(0, ""+list.get(j).get("content"), list.get(j)));
				    }
				}
				// This runs whether or not this reply succeeded, so the adapter always gets the
				// current list.
				adapter.setList(items);
			};
		}; 
		task.execute("");
	}

}
