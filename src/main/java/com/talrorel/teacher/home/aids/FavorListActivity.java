/*
 * Shows the user's saved items in a pull-to-refresh list, fetched through FaqApi.loadFaqList and
 * kept sorted by descending id. onStart and pull-down ask for entries newer than the top item
 * (type 1, from its id + 1, or from 0 when the list is empty). Pull-up asks for older ones below
 * the bottom item (type 2, from its id - 1). Each reply is merged into favorList, and the adapter
 * is then emptied and refilled from it, so rows follow favorList order. Tapping a row opens
 * FavorsDetailActivity with the item's id, and the filter button opens FilterListActivity for a
 * result.
 */
package com.talrorel.teacher.home.aids;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.api.FaqApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.FavorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏列表
 */
public class FavorListActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	/** 按钮视图 */
	private Button searchButton;
	/** 清除操作 */
	private ImageView deleteIcon;
	/** 搜索编辑 */
	private EditText searchEdit;
	/** 列表视图 */
	PullToRefreshListView listView;
	/** 适配器实例 */
	FavorAdapter adapter;

	/** 下拉刷新请求 1, 下拉记载新数据 (ID +1 ，最新0) 上拉刷新请求  2, 上拉记载更多(ID-1) */
	int requestType;

	/* 列表数据 */
	List<FavorData> favorList = new ArrayList<FavorData>();

	/** 是否第一次加载 */
	boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favor);
		// 设置Activity标题
		setTitle(R.string.my_favor);

		// 隐藏Home键
		hideHomeButton();
		// 显示右侧按钮 实现过滤功能
		setRightButton(R.string.filter, 0, this);
		// 相关事件绑定
		searchEdit = (EditText) findViewById(R.id.et_search);
		deleteIcon = (ImageView) findViewById(R.id.iv_delete);
		searchButton = (Button) findViewById(R.id.btn_search);
		deleteIcon.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.lv_favor_items);
		// 仅支持下拉刷新
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The top entry holds the largest id because favorList is sorted descending, so
				// asking from id + 1 fetches only newer items. For example, a top id of 40
				// requests from 41.
				if (favorList.size() > 0) {
					FavorData entry = favorList.get(0);
					loadFavors(1, entry.getId() + 1);
				} else {
					loadFavors(1, 0);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (favorList.size() > 0) {
					FavorData entry = favorList.get(favorList.size() - 1);
					// A bottom id of 0 is treated as the end of the data: no request is sent, so
					// the spinner has to be stopped here because no onAfter will follow.
					if (entry.getId() != 0) {
						loadFavors(2, entry.getId() - 1);
					} else {
						listView.onRefreshComplete();
					}
				} else {
					loadFavors(1, 0);
				}
			}
		});

		adapter = new FavorAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, including on return from the detail or filter
		// screen, so newer items are fetched again then.
		if (favorList.size() > 0) {
			loadFavors(1, favorList.get(0).getId() + 1);
		} else {
			loadFavors(1, 0);
		}
	}

	/**
	 * 收藏列表获取
	 * 
	 * @param type  1- 下拉记载新数据 (ID +1 ，最新0) 2- 上拉记载更多(ID-1)
	 * @param favorId 请求的起始ID
	 */
	private void loadFavors(final int type, int favorId) {
		// The loading indicator is shown only for the first request; later refreshes rely on the
		// list's own pull spinner.
		if (firstLoad) {
			showLoading();
		}
		// Kept in a field; the callback reads its own type, so each response is handled as the
		// type it was sent with.
		this.requestType = type;
		new FaqApi();
		FaqApi.loadFaqList(type, favorId, new JsonCallback() {

			@Override
			public void onResponse(Object response, int id) {
				JSONObject resultJObj = (JSONObject) response;
				if (firstLoad) {
					// Cleared here as well as in onAfter, so whichever callback runs first ends
					// the first-load phase; by the adapter check below it is already false.
					firstLoad = !firstLoad;
				}
				if (resultJObj != null
						&& resultJObj.optInt("resultCode") == 0) {
					JSONArray resultJSONArr = resultJObj.optJSONArray("result"); // 获取数据列表
					if (resultJSONArr != null) {
						List<FavorData> subList = new Gson().fromJson(
								resultJSONArr.toString(),
								new TypeToken<List<FavorData>>() {
								}.getType());
						if (subList.size() != 0) {
							if (type == 1) {
								// A page of 15 or more items replaces the whole list, dropping
								// older entries, and enables pull-up so the user can page back
								// down. For example, 15 items newer than id 40 leave only those 15
								// in the list.
								if (subList.size() >= 15) {
									listView.setMode(PullToRefreshBase.Mode.BOTH);
									favorList.clear();
									favorList.addAll(subList);
								} else {
									// A short page is merged with the existing entries. The
									// HashSet drops duplicates only as far as FavorData's equals
									// and hashCode match them, and it loses order, which the sort
									// below restores.
									subList.addAll(favorList);
									HashSet<FavorData> set = new HashSet<FavorData>(
											subList);
									favorList.clear();
									favorList.addAll(set);
								}
							} else {
								favorList.addAll(subList);
							}
							// Sorting by id descending turns ids 12, 30, 7 into 30, 12, 7. This
							// keeps the newest item at index 0, which the next pull-down request
							// reads.
							Collections.sort(favorList,
									new Comparator<FavorData>() {
										@Override
										public int compare(FavorData lhs,
												FavorData rhs) {
											return rhs.getId() - lhs.getId();
										}
									});
							// firstLoad is already false at this point, so the adapter is emptied
							// and then rebuilt from favorList. clear does not notify the list; the
							// addItem calls below do.
							if (!firstLoad) {
								adapter.clear();
							}

							for (FavorData data : favorList) {
								adapter.addItem(data);
							}

							if (adapter.getCount() > 0) { // 获取成功后切最少一条数据不为空
								findViewById(R.id.iv_no_content)
										.setVisibility(View.INVISIBLE);
							} else {
								findViewById(R.id.iv_no_content).setVisibility(
										View.VISIBLE);
							}
						} else {
							// An empty page only matters when paging older items; an empty type-1
							// reply leaves the list as it was.
							if (type == 2)
								showMessage(R.string.no_more_data);
						}
					}
				}

			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				if (firstLoad) {
					firstLoad = !firstLoad;
				}
				// Once the request finishes, the pull spinner is stopped and the loading indicator
				// hidden.
				listView.onRefreshComplete();
				hideLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_delete:
			searchEdit.setText("");
			break;
		case R.id.btn_search:
			String key = searchEdit.getText().toString();

			break;
		// The filter screen is opened for a result; a selection there comes back to
		// onActivityResult as the "key" extra.
		case R.id.rl_right:
			intent.setClass(this, FilterListActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is checked first because backing out of the filter screen returns without a
		// result intent, and data would then be null.
		if (resultCode == RESULT_OK) {
			String key = data.getStringExtra("key");
			if (StringUtils.isEmpty(key)) {

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reading the item through the parent's adapter resolves position against the adapter the
		// list view actually holds, including any header wrapper it adds.
		FavorData data = (FavorData) parent.getAdapter().getItem(position); // 由AdapterView中获取相应ViewItem对应的实体数据对象
		Intent intent = new Intent(this, FavorsDetailActivity.class);
		intent.putExtra("id", data.getId());
		startActivity(intent);
	}

	/**
	 * 列表适配器
	 */
	final class FavorAdapter extends BaseAdapter {

		private ArrayList<FavorData> items = new ArrayList<FavorData>();
		private LayoutInflater inflater;

		public FavorAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		public void addItem(final FavorData item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void clear() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavorViewHolder holder;
			// A row is inflated only when no recycled view is passed in. Recycled rows reuse the
			// holder stored in their tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.widget_favor_item, null);
				holder = new FavorViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.abstractView = (TextView) convertView
						.findViewById(R.id.tv_abstract);
				convertView.setTag(holder);
			} else {
				holder = (FavorViewHolder) convertView.getTag();
			}

			holder.titleView.setText(items.get(position).getTitle());
			holder.abstractView.setText(items.get(position).getAbstrat());
			return convertView;
		}

	}

	final class FavorViewHolder {
		public TextView titleView;
		public TextView abstractView;
	}
}
