/*
 * Base for fragments that show a pull-to-refresh list, built on BaseFragment's initializeView.
 * Pulls from either end go to the subclass's loadData, and a scroll listener rewrites the loading
 * labels by position. The list, title and status views are all found under the root view, so the
 * layout needs the listview, activity_title and listview_status ids.
 */
package com.talrorel.teacher.base;

import android.text.format.DateUtils;
import android.view.View;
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

public abstract class BaseListFragment extends BaseFragment {
	public PullToRefreshListView listView;
	public LinearLayout listViewStatus;

	private TextView titleTextView;
	public int page = 1;

	@Override
	public void initializeView(View mainView) {
		super.initializeView(mainView);
		listView = (PullToRefreshListView)mainView.findViewById(R.id.listview);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull reloads from the start, so isAfter is false; a footer pull asks
				// for the items after those shown, so isAfter is true.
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
				// Runs on every scroll event and takes the current time, so the last-updated text
				// shows when the list was last scrolled, not when data arrived.
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_NOON);
				// The no-argument proxy covers header and footer alike, so the wording is swapped
				// by position: firstVisibleItem 0 gives refresh wording, and any other value, such
				// as 5, gives load-more wording.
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
		titleTextView = (TextView) mainView.findViewById(R.id.activity_title);
		listViewStatus = (LinearLayout)mainView.findViewById(R.id.listview_status);
	}

	public void setTitleText(String title) {
		if (title != null){
			titleTextView.setText(title);
		}
	}
	
	public abstract void loadData(boolean isAfter);
}
