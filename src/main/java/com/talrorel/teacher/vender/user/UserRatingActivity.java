/*
 * Shows the teacher's overall star rating and the list of class evaluations. The rating comes from
 * the "level" intent extra and is drawn both on a RatingBar and as a whole-star text. Every resume
 * asks ClassEvalApi.listByTeacher for evaluations. The callback parses result.evalList with Gson
 * into UserRatingData objects, replaces the shared ratings list, refreshes the adapter and resizes
 * the ListView to fit its rows. The ratings list is created in initContentView and the adapter in
 * initViews, and both must exist before the callback runs.
 */
package com.talrorel.teacher.vender.user;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.api.ClassEvalApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.bean.UserRatingData;
import com.talrorel.teacher.home.me.UserRatingAdapter;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 评级
 * 
 */
public class UserRatingActivity extends BaseTitleActivity implements
		View.OnClickListener {
	
	UserRatingAdapter adapter;
	ListView listView;

	private RatingBar ratingBar;
	private TextView ratingText;
	private double level;
	List<UserRatingData> ratings ;
	public UserRatingActivity() {

	}

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_user_rating);
		// The same list instance is cleared and refilled on each response and is handed to the
		// adapter each time.
		ratings = new ArrayList<UserRatingData>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		TCAgent.onPageStart(this, getString(R.string.me_comment_page));
		
		ClassEvalApi api = new ClassEvalApi();
		api.listByTeacher(new JsonCallback() {  
	        @Override  
	        public void onResponse(Object obj, int id) {  
	            JSONObject json = (JSONObject) obj;  
	            // A null response is ignored without any message.
	            if (null != json) {  
	                if (json.optInt("resultCode") == 0) {  
	                    JSONObject result = json  
	                            .optJSONObject("result");  
	                    if (null != result) {  
	                    	JSONArray jArr = result.optJSONArray("evalList"); 
	                    	if (jArr != null) {
	                    		Gson gson = new Gson();
	                    		List<UserRatingData> uRates = gson.fromJson(jArr.toString(), new TypeToken<List<UserRatingData>>() {}.getType());
	                    		// Clearing first makes each response replace the previous list
	                    		// instead of adding to it. An empty evalList leaves the list
	                    		// empty.
	                    		ratings.clear();
	                    		 if(uRates.size()!=0){
	     	                    	 ratings.addAll(uRates);
	     	                     }
								adapter.refreshUserRatingData(ratings);
								// Recomputes the ListView height from its rows after the data
								// changes.
								CommonUtils.setListViewHeightBasedOnChildren(listView);
							}
	                    	
	                    }  
	                } else {
                		// A non-zero resultCode shows resultMsg, or the network-disconnect string
                		// when the message is empty.
                		String msg = json.optString("resultMsg");
                		if (msg.length() == 0){
                			Toast.makeText(TeacherApplication.getInstance(), getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                		}
                		else{
                			Toast.makeText(TeacherApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                		}
                		
                    }  
	            }  
	            
	        }  
	    });  
			
	}

	

	@Override
		protected void onPause() {
			super.onPause();
			TCAgent.onPageEnd(this,getString(R.string.me_comment_page));
	}



	@SuppressLint("NewApi")
	@Override
	public void initViews() {
		super.initViews();
		setTitle("我的评级");
		showBackButton();

		level = getIntent().getDoubleExtra("level", 0.0);

		ratingBar = (RatingBar) findViewById(R.id.user_rate_ratingbar);
		ratingText = (TextView) findViewById(R.id.user_rate_text);
		// The bar shows the level with its fraction, while the text rounds up. For example, 3.2
		// shows 4 stars, 4.0 stays at 4, and 0.0 becomes 0 and is shown as 1.
		ratingBar.setRating((float) level);
		int rate = (int) Math.ceil(level);// 向上取整，0.0的时候默认为1星
		ratingText.setText("当前综合评级：" + (rate == 0 ? 1 : rate) + "星");
		
		adapter = new UserRatingAdapter(this);
		listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
