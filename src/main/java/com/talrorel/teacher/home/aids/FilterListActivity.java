/*
 * Lists filter entries in a pull-to-refresh list and returns the one the user taps to the caller.
 * Loading works the same way as the favorites list. onStart and pull-down request entries newer
 * than the top id (type 1), and pull-up requests older ones below the bottom id (type 2). Each
 * reply is merged into filterList, sorted by descending id and copied into the adapter. A tap puts
 * the entry's type under "key" in a RESULT_OK intent and finishes, which FavorListActivity reads
 * in onActivityResult.
 */
package com.talrorel.teacher.home.aids;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.talrorel.teacher.common.bean.FilterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据过滤列表
 */
public class FilterListActivity extends BaseActivity implements
		OnItemClickListener {
	/** 列表视图 */
	PullToRefreshListView listView;
	/** 适配器实例 */
	FilterAdapter adapter;

	/** 下拉刷新请求 1, 下拉记载新数据 (ID +1 ，最新0) 上拉刷新请求 2, 上拉记载更多(ID-1) */
	int requestType;

	/* 列表数据 */
	List<FilterData> filterList = new ArrayList<FilterData>();

	/** 是否第一次加载 */
	boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_list);
		// 设置Activity标题
		setTitle(R.string.filter);

		hideHomeButton();

		listView = (PullToRefreshListView) findViewById(R.id.lv_filter_items);
		// 仅支持下拉刷新
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The first entry has the largest id, so id + 1 asks only for newer entries. For
				// example, a top id of 40 requests from 41, and an empty list requests from 0.
				if (filterList.size() > 0) {
					FilterData entry = filterList.get(0);
					loadFilters(1, entry.getId() + 1);
				} else {
					loadFilters(1, 0);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (filterList.size() > 0) {
					FilterData entry = filterList.get(filterList.size() - 1);
					// A bottom id of 0 marks the end of the data. The user is told there is no
					// more, and the spinner is stopped here since no request is sent.
					if (entry.getId() != 0) {
						loadFilters(2, entry.getId() - 1);
					} else {
						showMessage(R.string.no_more_data);
						listView.onRefreshComplete();
					}
				} else {
					loadFilters(1, 0);
				}
			}
		});

		adapter = new FilterAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (filterList.size() > 0) {
			// Runs each time the screen becomes visible, so newer entries are fetched again on
			// return.
			loadFilters(1, filterList.get(0).getId() + 1);
		} else {
			loadFilters(1, 0);
		}
	}

	/**
	 * 过滤列表获取
	 * 
	 * @param type
	 *            1- 下拉获取新数据 (ID +1 2- 上拉获取老数据(ID-1)
	 * @param filterId 请求的起始ID
	 */
	private void loadFilters(final int type, int filterId) {
		// The loading indicator is shown only while firstLoad is still true, that is, for the
		// first request.
		if (firstLoad) {
			showLoading();
		}
		this.requestType = type;
		new FaqApi();
		FaqApi.loadFaqList(type, filterId, new JsonCallback() {

			@Override
			public void onResponse(Object response, int id) {
				JSONObject resultJObj = (JSONObject) response;
				// Cleared in both onResponse and onAfter so that whichever runs first ends the
				// first-load phase.
				if (firstLoad) {
					firstLoad = !firstLoad;
				}
				if (resultJObj != null
						&& resultJObj.optInt("resultCode") == 0) {
					JSONArray resultJSONArr = resultJObj.optJSONArray("result"); // 获取数据列表
					if (resultJSONArr != null) {
						List<FilterData> subList = new Gson().fromJson(
								resultJSONArr.toString(),
								new TypeToken<List<FilterData>>() {
								}.getType());
						if (subList.size() != 0) {
							if (type == 1) {
								// A page of 15 or more items replaces filterList outright and
								// enables pull-up. A shorter page is merged with what is already
								// shown.
								if (subList.size() >= 15) {
									listView.setMode(PullToRefreshBase.Mode.BOTH);
									filterList.clear();
									filterList.addAll(subList);
								} else {
									// The HashSet drops duplicates only as far as FilterData's
									// equals and hashCode match them, and it scrambles order,
									// which the sort below restores.
									subList.addAll(filterList);
									HashSet<FilterData> set = new HashSet<FilterData>(
											subList);
									filterList.clear();
									filterList.addAll(set);
								}
							} else {
								filterList.addAll(subList);
							}
							// Sorting by id descending turns ids 5, 9, 2 into 9, 5, 2, keeping the
							// newest entry at index 0 for the next pull-down.
							Collections.sort(filterList,
									new Comparator<FilterData>() {
										@Override
										public int compare(FilterData lhs,
												FilterData rhs) {
											return rhs.getId() - lhs.getId();
										}
									});
							// firstLoad is already false here, so the adapter is emptied and then
							// refilled from filterList in sorted order.
							if (!firstLoad) {
								adapter.clear();
							}

							for (FilterData data : filterList) {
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
							// Only an empty type-2 page tells the user there is no more data.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FilterData data = (FilterData) parent.getAdapter().getItem(position); // 由AdapterView中获取相应ViewItem对应的实体数据对象
		Intent intent = new Intent(this,
				FavorsDetailActivity.class);
		// The intent only carries the chosen type back through setResult; it is never started, so
		// the class set on it plays no part.
		intent.putExtra("key", data.getType());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 列表适配器
	 */
	final class FilterAdapter extends BaseAdapter {

		private ArrayList<FilterData> items = new ArrayList<FilterData>();
		private LayoutInflater inflater;

		public FilterAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		public void addItem(final FilterData item) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterViewHolder holder;
			// A row is inflated only when no recycled view is passed in; otherwise the holder kept
			// in the view's tag is reused.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.widget_filter_item, null);
				holder = new FilterViewHolder();
				holder.filterView = (TextView) convertView
						.findViewById(R.id.tv_filter);
				convertView.setTag(holder);
			} else {
				holder = (FilterViewHolder) convertView.getTag();
			}

			holder.filterView.setText(items.get(position).getType());
			return convertView;
		}

	}

	final class FilterViewHolder {
		public TextView filterView;
	}
}
