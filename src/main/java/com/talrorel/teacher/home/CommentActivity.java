/*
 * Shows a class's evaluation comments in a pull-to-refresh list, newest id first. onStart and
 * pull-down fetch records newer than the top item, and pull-up fetches records older than the
 * bottom one. Each response is merged into the comments list, sorted by descending evId and copied
 * into CommentAdapter. The list starts with pull-down only and allows pulling from both ends once
 * a newer-records request returns at least 15 items. The classId and classNm extras select the
 * class and set the title.
 */
package com.talrorel.teacher.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.CommentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	
	PullToRefreshListView listView;
	CommentAdapter adapter;
	private DisplayImageOptions displayOptions;
	private int classId;
	private String className;
	
	/**
	 * Sorted by descending evId after each merge, so index 0 is the newest and the last index the
	 * oldest; the pull handlers and onStart rely on this.
	 */
	List<CommentData> comments = new ArrayList <CommentData>();
	
	int loadMode; // '1'加载新数据; '2'加载更旧的记录
	
	/**
	 * Becomes false as soon as any response arrives, before the adapter is refilled, and is also
	 * cleared in onAfter.
	 */
	boolean initialLoad = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        // A missing classId extra yields 0, which is passed to the API unchanged.
        classId = getIntent().getIntExtra("classId", 0);
        className = getIntent().getStringExtra("classNm");
        setTitle(className);
        initTitleBar();
        
        // Avatars show the default avatar while loading, on failure and for empty URIs; they are
        // cropped to circles and cached in memory and on disk, and RGB_565 uses half the memory of
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(R.mipmap.avatar)
	        .showImageOnLoading(R.mipmap.avatar)
	        .showImageOnFail(R.mipmap.avatar)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .displayer(new CircleBitmapDisplayer())
	        .build();
        
        listView = (PullToRefreshListView) findViewById(R.id.lv_comment_items);
        // Only pull-down is enabled until a newer-records response brings at least 15 items.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (comments.size() > 0) {
					CommentData cd = comments.get(0);
					// Asks for records above the newest one, e.g. a top evId of 120 sends 121; how
					// the boundary is applied is up to the API.
					loadComments(1, cd.getEvId() + 1);
				} else {
					loadComments(1, 0);
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (comments.size() > 0 ) {
					CommentData cd = comments.get(comments.size() - 1);
					// A bottom evId of 0 ends the pull at once without a request; otherwise one
					// below it is sent, e.g. 80 sends 79.
					if(cd.getEvId() != 0){
						loadComments(2, cd.getEvId() - 1);
					} else {
						listView.onRefreshComplete();
					}
				} else {
					// With no comments yet, pull-up falls back to a newer-records load with
					// boundary 0.
					loadComments(1, 0);
				}

			}
		});
        
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
	}
	
	
	@Override
    protected void onStart() {
	    super.onStart();
	    
	    // Runs on first show and on every return to the screen, fetching records newer than the
	    // current top.
	    if (comments.size() > 0) {
	    	loadComments(1, comments.get(0).getEvId() + 1);
	    } else {
	    	loadComments(1, 0);
	    }
    }


	/**
	 * mode 1 loads newer records, mode 2 older ones; lastEvId is the boundary id. The mode is kept
	 * in a field too; the callback merges by the mode of its own request.
	 */
	private void loadComments(final int mode, int lastEvId){
		// Balanced by hideLoading in onAfter.
		showLoading();
		loadMode = mode;
		
		ClassApi2 api = new ClassApi2();
		api.listClassEvals(classId, mode, lastEvId, new JsonCallback() {
			@Override
			public void onResponse(Object response, int id) {
				JSONObject json = (JSONObject) response;
				if (initialLoad) {
					initialLoad = !initialLoad;
				}
				
				// Each early return below leaves both the comments list and the adapter untouched.
				if (json == null) {
					return;
				}
				
				Gson gson = new Gson();
				
				// optInt returns 0 for a missing resultCode, so a response without one counts as
				// success; -1 only covers a null json.
				int resultCode = -1;
				if (json != null) {
					resultCode = json.optInt("resultCode");
				}
				
				if (resultCode != 0 || json == null) {
					return;
				}
				
				JSONObject result = json.optJSONObject("result");
				if (result == null) {
					return;
				}
				
				// This local shadows the comments field, which is therefore reached through
				// CommentActivity.this.
				JSONArray comments = result.optJSONArray("evalList");
				if (null == comments) {
					return;
				}
				
				List<CommentData> commentArray = gson.fromJson(comments.toString(), 
						new TypeToken<List<CommentData>>() {}.getType());
				
				// An empty page changes nothing; only an older-records request tells the user
				// there is no more data.
				if (commentArray.size() == 0) {
					if (mode == 2) {
						showMessage(R.string.no_more_data);
					}
					return;
				}
				
				if (mode == 1) {
					// A page of 15 or more replaces the whole list and enables pulling from both
					// ends, e.g. 20 new records drop everything loaded before.
					if (commentArray.size() >= 15) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
						
						CommentActivity.this.comments.clear();
						CommentActivity.this.comments.addAll(commentArray);
					} else {
						// A shorter page is merged with the current list; the HashSet drops
						// duplicates as CommentData's equals and hashCode define them and loses
						// the order, which the sort below restores.
						commentArray.addAll(CommentActivity.this.comments);
						Set<CommentData> ts = new HashSet<CommentData>(commentArray);
						CommentActivity.this.comments.clear();
						CommentActivity.this.comments.addAll(ts);
					}
				} else {
					// Older records are appended without removing duplicates.
					CommentActivity.this.comments.addAll(commentArray);
				}
				
				class SortByID implements Comparator {

					@Override
                    public int compare(Object lhs, Object rhs) {
						CommentData pd1 = (CommentData) lhs;
						CommentData pd2 = (CommentData) rhs;
						// Descending by evId: comparing 120 with 80 gives 80 - 120 = -40, so 120
						// comes first.
						return pd2.getEvId() - pd1.getEvId();
                    }

				}
				Collections.sort(CommentActivity.this.comments, new SortByID());

				
				// The adapter is refilled from the whole sorted list, so it holds the same items
				// in the same order as comments.
				if (false == initialLoad) {
					adapter.clear();
				}
				for (CommentData cd: CommentActivity.this.comments) {
					adapter.addItem(cd);
				}
				
				
			}
			
			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				// Also clears the flag when onResponse returned early.
				if (initialLoad) {
					initialLoad = !initialLoad;
				}
				
				// Stops the pull indicator and hides the loading shown at the start of
				// loadComments.
				listView.onRefreshComplete();
				
				hideLoading();
			}
		});
	}


	/**
	 * Keeps its own items list, filled by addItem and emptied by clear.
	 */
	final class CommentAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<CommentData> items = new ArrayList<CommentData>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int index) {
			return items.get(index);
		}


		@Override
		public long getItemId(int index) {
			// The position doubles as the id, so ids change when the list is reloaded.
			return index;
		}

		public CommentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void addItem(CommentData item){
			items.add(item);
			// Every add notifies the list, so refilling n items triggers n refreshes.
			notifyDataSetChanged();
		}

		public void clear() {
			// No notification is sent here; the view updates on the next addItem.
			this.items.clear();
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			CommentViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.widget_comment_item, null);
				
				holder = new CommentViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_thumb);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				
				// Stars are added in order one to five, so index i is star i + 1.
				holder.stars.add(convertView.findViewById(R.id.iv_star1));
				holder.stars.add(convertView.findViewById(R.id.iv_star2));
				holder.stars.add(convertView.findViewById(R.id.iv_star3));
				holder.stars.add(convertView.findViewById(R.id.iv_star4));
				holder.stars.add(convertView.findViewById(R.id.iv_star5));
				
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			
			holder.name.setText(items.get(index).getNicknm());
			ImageLoader.getInstance().displayImage(items.get(index).getAvatar(), holder.avatar, displayOptions);
			
			// recycled views may still show stars of a previous item
			for (int i = 0; i < holder.stars.size(); i++) {
				// Star i is selected while i is below the rating, e.g. a rating of 3 selects the
				// first three and clears the last two; this also resets stars left from a recycled
				// row.
				holder.stars.get(i).setSelected(i < items.get(index).getStar());
			}
			return convertView;
		}
	}
	
	final class CommentViewHolder {
		public ImageView avatar;
		public TextView name;
		public List<View> stars = new ArrayList<View>(); 
	}
}
