/*
 * Base for list screens: initializeView finds a pull-to-refresh list, sends both pull directions
 * to the subclass's loadData, and keeps the pull labels matched to the list position while it
 * scrolls. The subclass layout must contain listview, activity_title and listview_status views.
 * setTitleText works only after initializeView has run. page is a public counter that subclasses
 * read and advance themselves.
 */
package com.talrorel.teacher.vender.base;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;

public abstract class BaseListFragment extends BaseFragment {
	public PullToRefreshListView listView;
	public LinearLayout listViewStatus;
	private TextView titleTextView;
	/**
	 * Starts at 1 and is never changed in this class, so subclasses own the paging.
	 */
	public int page = 1;

	@Override
	public void initializeView(View view) {
		super.initializeView(view);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// BOTH enables pulling from the top and from the bottom, so either callback below can
		// fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down passes false, asking for a fresh load rather than the next page.
				loadData(false);
			}

			// 上积加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up passes true, asking the subclass to append more rows.
				loadData(true);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// 判断是否能下拉刷新，时间显示逻辑
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The date is rebuilt on every scroll event, so the last-updated label shows the
				// time of the latest scroll rather than of the last load.
				String date = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_NUMERIC_DATE
								| DateUtils.FORMAT_NO_NOON);
				// With the first row visible a pull is taken as a refresh, so refresh wording is
				// set; anywhere further down the labels switch to load-more wording.
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources()
									.getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ date);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime)
									+ date);
				}
			}
		});
		titleTextView = (TextView) view.findViewById(R.id.activity_title);
		listViewStatus = (LinearLayout) view
				.findViewById(R.id.listview_status);
	}

	/**
	 * A null text leaves the current title unchanged.
	 */
	public void setTitleText(String text) {
		if (text != null) {
			titleTextView.setText(text);
		}
	}

	/**
	 * isUpload is true for a pull-up (load more) and false for a pull-down refresh.
	 */
	public abstract void loadData(boolean isUpload);
}
