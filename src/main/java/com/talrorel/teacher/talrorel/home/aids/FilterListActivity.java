/*
 * Shows a pull-to-refresh list of filter entries fetched page by page through
 * AidsHttpClient.getFAQList, and returns the tapped entry's type to the caller. Each request goes
 * through initData, which checks network reachability and login before calling the server. The
 * success callback merges results into filterDatas, sorts it by id descending, and rebuilds
 * FiltersAdapter from it. The refresh listeners and onStart read the first or last id of that
 * sorted list to choose where the next page starts. The firstRefresh flag ties the progress bar to
 * the first request only.
 */
package com.talrorel.teacher.talrorel.home.aids;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.FilterData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.AidsHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilterListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = FilterListActivity.class.getSimpleName();

    private PullToRefreshListView pullToRefreshListView;

    private FiltersAdapter adapter;

    /**
     * Master list of loaded entries, kept sorted by id descending, so index 0 holds the highest id
     * and the last index the lowest.
     */
    private List<FilterData> filterDatas = new ArrayList<FilterData>();

    private int actionStatus;

    /**
     * True until the first response of any kind arrives; while true, initData shows the progress
     * bar.
     */
    private boolean firstRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        setTitle(R.string.filter);
        setupTitleLeft();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen and asks for entries newer than the top one; for
        // example, a top id of 40 requests action 1 from 41, and an empty list requests from 0.
        if (filterDatas.size() > 0) {
            FilterData filterData = filterDatas.get(0);
            initData(1, filterData.getId() + 1, 15);
        } else {
            initData(1, 0, 15);
        }
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_filter_items);
        // Pull-up stays disabled until a newer-items load returns a full page of 15 or more, which
        // switches the mode to BOTH.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (filterDatas.size() > 0) {
                    FilterData filterData = filterDatas.get(0);
                    initData(1, filterData.getId() + 1, 15);
                } else {
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (filterDatas.size() > 0) {
                    FilterData filterData = filterDatas.get(filterDatas.size() - 1);
                    // An id of 0 is treated as the oldest possible entry; otherwise the request
                    // starts one below it, e.g. last id 12 requests action 2 from 11.
                    if (filterData.getId() != 0) {
                        initData(2, filterData.getId() - 1, 15);
                    } else {
                        showMessage(R.string.no_more_data);
                        // The refresh must be completed by hand here, because no request is made
                        // and no callback will do it.
                        pullToRefreshListView.onRefreshComplete();
                    }
                } else {
                    // With nothing loaded, pull-up falls back to the same first-page load as
                    // pull-down.
                    initData(1, 0, 15);
                }
            }
        });
        adapter = new FiltersAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
    }

    // action 1 loads newer items (pull down), action 2 loads older items (pull up)
    private void initData(final int action, int start, int length) {
        // Reachability is stored as a string; only "false" (any case) stops the request, and any
        // other value lets it proceed.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
            pullToRefreshListView.onRefreshComplete();
        } else {
            // Without stored user info the pull indicator is stopped and the user is sent to login
            // instead of requesting.
            if (UserManager.getInstance().isUserInfoEmpty()) {
                pullToRefreshListView.onRefreshComplete();
                TeacherApplication.getApplication().gotoLogin();
            } else {
                if (firstRefresh) {
                    showProgressBar();
                }
                // This field records the most recently started request. The callback reads the
                // argument of its own request.
                actionStatus = action;
                AidsHttpClient client = new AidsHttpClient();
                client.getFAQList(action, start, length, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (firstRefresh) {
                            // Once cleared here, firstRefresh stays false for the rest of this
                            // callback, so the later !firstRefresh check always calls refreshData.
                            firstRefresh = !firstRefresh;
                        }
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            if (response != null) {
                                // A missing resultCode reads as 0; any other code skips the update
                                // but still falls through to complete the refresh.
                                int re = response.optInt("resultCode");
                                if (re == 0) {
                                    JSONArray result = response.optJSONArray("result");
                                    if (result != null) {
                                        List<FilterData> antitoneData = gson.fromJson(result.toString(), new TypeToken<List<FilterData>>() {}.getType());
                                        if (antitoneData.size() != 0) {
                                            if (action == 1) {
                                                // A full page replaces the whole list and enables
                                                // pull-up; a short page is merged into the existing
                                                // entries.
                                                if (antitoneData.size() >= 15) {
                                                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                                    filterDatas.clear();
                                                    filterDatas.addAll(antitoneData);
                                                } else {
                                                    antitoneData.addAll(filterDatas);
                                                    // Duplicates are removed through FilterData's equals
                                                    // and hashCode; the HashSet loses order, which the
                                                    // sort below restores.
                                                    HashSet<FilterData> hs = new HashSet<>(antitoneData);
                                                    filterDatas.clear();
                                                    filterDatas.addAll(hs);
                                                }
                                            } else {
                                                // Older entries are appended without de-duplication.
                                                filterDatas.addAll(antitoneData);
                                            }
                                            // Descending id order is what the listeners depend on;
                                            // for example, ids 7, 12 and 9 become 12, 9 and 7.
                                            Collections.sort(filterDatas, new Comparator<FilterData>() {
                                                @Override
                                                public int compare(FilterData lhs, FilterData rhs) {
                                                    return rhs.getId() - lhs.getId();
                                                }
                                            });

                                            if (!firstRefresh) {
                                                // The adapter's own list is emptied so that updateUI
                                                // can rebuild it from filterDatas without doubling
                                                // entries.
                                                adapter.refreshData();
                                            }
                                            updateUI();
                                        } else {
                                            // An empty page on pull-up means nothing older is
                                            // left; an empty page on pull-down changes nothing and
                                            // shows nothing.
                                            if (action == 2) {
                                                showMessage(R.string.no_more_data);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached on every success path, so the pull indicator and progress bar
                        // stop even when the body is skipped.
                        pullToRefreshListView.onRefreshComplete();
                        dismissProgressBar();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (firstRefresh) {
                            firstRefresh = !firstRefresh;
                        }
                        pullToRefreshListView.onRefreshComplete();
                        dismissProgressBar();
                        // A status of 0 means no HTTP response arrived, so it is reported as a
                        // lost connection; other failure codes end silently.
                        if (statusCode == 0) {
                            toastNetworkDisconnect();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        if (firstRefresh) {
                            firstRefresh = !firstRefresh;
                        }
                        pullToRefreshListView.onRefreshComplete();
                        dismissProgressBar();
                        if (statusCode == 0) {
                            toastNetworkDisconnect();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (firstRefresh) {
                            firstRefresh = !firstRefresh;
                        }
                        pullToRefreshListView.onRefreshComplete();
                        dismissProgressBar();
                        if (statusCode == 0) {
                            toastNetworkDisconnect();
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies filterDatas into the adapter one entry at a time, and each addItem call notifies the
     * list.
     */
    private void updateUI() {
        for (FilterData filterData : filterDatas) {
            adapter.addItem(filterData);
        }
    }

    /**
     * Holds a separate copy of the entries, filled only through addItem, which backs the rows and
     * item lookups.
     */
    class FiltersAdapter extends BaseAdapter {

        private ArrayList<FilterData> filterItems;
        private LayoutInflater mInflater;

        public FiltersAdapter(Context context) {
            filterItems = new ArrayList<>();
            mInflater = LayoutInflater.from(context);
        }

        public void addItem(FilterData item) {
            filterItems.add(item);
            notifyDataSetChanged();
        }

        /**
         * Clears without notifying; the addItem calls that follow in updateUI trigger the redraw.
         */
        public void refreshData() {
            filterItems.clear();
        }

        @Override
        public int getCount() {
            return filterItems.size();
        }

        @Override
        public FilterData getItem(int position) {
            return filterItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // New rows are inflated only when no recycled view is passed in; the holder caches
                // the TextView in the row's tag.
                convertView = mInflater.inflate(R.layout.widget_filter_item, null);
                holder = new ViewHolder();
                holder.tvFilter = (TextView) convertView.findViewById(R.id.tv_filter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvFilter.setText(filterItems.get(position).getType());
            return convertView;
        }
    }

    class ViewHolder {
        public TextView tvFilter;
    }

    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is read through the clicked view's adapter rather than the field.
        FilterData filterData = (FilterData) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, FavorsDetailActivity.class);
        // The chosen entry's type travels under the "key" extra, and setResult hands it to
        // whichever activity started this one for a result.
        intent.putExtra("key", filterData.getType());
        setResult(RESULT_OK, intent);
        finish();
    }
}
