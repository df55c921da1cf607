/*
 * Activity counterpart of BaseListFragment: after the parent looks up the title, initializeView
 * wires a pull-to-refresh list. A header pull calls loadData(false), a footer pull calls
 * loadData(true), and the loading labels change with the scroll position. Views come from the
 * activity's own layout, which must already be set, so the listview, listview_status and
 * listview_status_text ids must exist there.
 */
package com.talrorel.teacher.base;

import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;

public abstract class BaseTitleListActivity extends BaseTitleActivity {
	public PullToRefreshListView listView;
	public int page = 1;
	public LinearLayout listViewStatus;
	public TextView listViewTextStatus;

	@Override
	public void initializeView() {
		super.initializeView();
		
		listView = (PullToRefreshListView)findViewById(R.id.listview);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// isHeaderShown tells which end was pulled: a top pull reloads from the start, and
				// a bottom pull fetches the items after those shown.
				if(refreshView.isHeaderShown())
					loadData(false);
				else
					loadData(true);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Formats with the application context; the timestamp is taken on every scroll
				// event, so the last-updated text records the latest scroll.
				String label = DateUtils.formatDateTime(getApplicationContext(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_NOON);
				// Example: at the top (firstVisibleItem 0) the proxy, which header and footer
				// share, gets refresh wording; scrolled to item 3, it gets load-more wording, with
				// pulltoloading for both pull and release.
				if(firstVisibleItem == 0){
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + label);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + label);
				}
			}
		});
		listViewStatus = (LinearLayout)findViewById(R.id.listview_status);
		listViewTextStatus = (TextView)findViewById(R.id.listview_status_text);
	}
	
	public abstract void loadData(boolean isAfter);
}
