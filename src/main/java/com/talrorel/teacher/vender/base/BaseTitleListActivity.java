/*
 * Base for list screens built on a PullToRefreshListView. initViews binds the list and allows
 * pulling at both ends. A pull down calls loadData(false) and a pull up calls loadData(true);
 * subclasses implement loadData. While the list scrolls, the loading labels are rewritten to
 * refresh wording at the top of the list and to load-more wording elsewhere, each stamped with the
 * current date and time. pageNum starts at 1 and is left to subclasses.
 */
package com.talrorel.teacher.vender.base;

import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;

public abstract class BaseTitleListActivity extends BaseTitleActivity {

	public int pageNum = 1;

	public PullToRefreshListView pullListView;
	public LinearLayout statusLayout;
	public TextView statusText;

	@Override
	public void initViews() {
		super.initViews();
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables the header pull and the footer pull; with a single mode one of the two
		// callbacks below would never fire.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			@Override
			public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The timestamp is rebuilt on every scroll callback, as a numeric date and time
				// without noon wording, so the "last" label shows when the user last scrolled.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_NOON);
				// firstVisibleItem 0 means the top row is showing, so the next pull is treated as
				// a refresh; any other position means the user is further down and a pull loads
				// more.
				if (firstVisibleItem == 0) {
					pullListView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					pullListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
					pullListView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));
					pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime) + label);
				} else {
					pullListView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					pullListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
					pullListView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime) + label);
				}
			}
		});
		statusLayout = (LinearLayout) findViewById(R.id.ll_contact_status);
		statusText = (TextView) findViewById(R.id.tv_status);
	}

	abstract public void loadData(boolean isLoadMore);

}
