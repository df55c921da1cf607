/*
 * Lists MtdData items in a pull-to-refresh view and loads them in pages through
 * AidsHttpClient.getFAQList, with page size and actions taken from Constant. Starting the screen
 * or pulling from the top requests items newer than the highest id held, using
 * Constant.ACTION_PULL_DOWN. Pulling from the bottom requests items older than the lowest id,
 * using Constant.ACTION_PULL_UP. Each successful page is merged into teachMtdDatas, which is
 * re-sorted from the highest id down and then copied into TeachMthsAdapter for display. The
 * title's right button opens FilterListActivity and expects a "key" string in the result.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.api.internal.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.home.aids.FilterListActivity;
import com.talrorel.teacher.talrorel.common.Constant;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.MtdData;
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

public class TeachMethodActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = TeachMethodActivity.class.getSimpleName();

    /**
     * 过滤入口
     */
    private static final int REQUEST_FILTER = 0;
    
    private EditText etSearch;
    private ImageView ivDelete;
    private Button btnSearch;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Source list for the adapter. After each successful load it is sorted from the highest id
     * down, so the first entry bounds newer requests and the last entry bounds older ones.
     */
    private List<MtdData> teachMtdDatas = new ArrayList<MtdData>();
    /**
     * Stays true until the first response of any outcome. Only that first request shows the
     * progress bar.
     */
    private boolean firstRefresh = true;
    private TeachMthsAdapter adapter;
    /**
     * Action of the most recent request: 1 for newer, 2 for older. The callback reads the action
     * parameter rather than this field.
     */
    private int actionStatus;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_method);
        setTitle(R.string.teach_method);
        setupTitleLeft();
        // The request code passed here is the literal 0, the same value as REQUEST_FILTER.
        setupTitleRight(R.string.filter, 0, this);
        
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start, including a return from the filter screen, asks only for newer items. With
        // ids 30 down to 12 loaded, the start sent is 31. With an empty list, it is 0.
        if (teachMtdDatas.size() > 0) {
            MtdData teachMthData = teachMtdDatas.get(0);
            initData(Constant.ACTION_PULL_DOWN, teachMthData.getId() + 1, Constant.MAX_PAGE_SIZE);
        } else {
            initData(Constant.ACTION_PULL_DOWN, 0, Constant.MAX_PAGE_SIZE);
        }
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        btnSearch = (Button) findViewById(R.id.btn_search);
        ivDelete.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_teach_mtd_items);
        // Pulling from the bottom is off until a pull-down page of at least Constant.MAX_PAGE_SIZE
        // items arrives, which switches the mode to BOTH.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(teachMtdDatas.size() > 0) {
                    MtdData teachMthData = teachMtdDatas.get(0);
                    initData(Constant.ACTION_PULL_DOWN, teachMthData.getId()+1, Constant.MAX_PAGE_SIZE);
                } else {
                    initData(Constant.ACTION_PULL_DOWN, 0, Constant.MAX_PAGE_SIZE);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(teachMtdDatas.size() > 0) {
                    MtdData teachMthData = teachMtdDatas.get(teachMtdDatas.size() - 1);
                    // A lowest id of 0 leaves nothing older to request. No callback will end the
                    // spinner, so it is ended here.
                    if(teachMthData.getId() == 0) {
                       pullToRefreshListView.onRefreshComplete();
                       return; 
                    } else {
                        // Requests items just below the oldest id held. If the last id is 12, the
                        // start sent is 11.
                        initData(Constant.ACTION_PULL_UP, teachMthData.getId() - 1, Constant.MAX_PAGE_SIZE);
                    }
                    
                } else {
                    // With no items there is no bound to page from, so the first page is loaded as
                    // a pull-down.
                    initData(Constant.ACTION_PULL_DOWN, 0, Constant.MAX_PAGE_SIZE);
                }
            }
            
        });
        adapter = new TeachMthsAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
    }
    
    private void initData(final int action, int start, int length) {
        // Both guard returns end the refresh themselves, because no response handler will run to
        // stop the spinner.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase(
                "false")) {
            toastNetworkDisconnect();
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        
        if (firstRefresh) {
            showProgressBar();
        }
        
        actionStatus = action;
        AidsHttpClient client = new AidsHttpClient();
        // The handler reads the final action parameter, so each request merges its own page even
        // when requests overlap.
        client.getFAQList(action, start, length, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Any response clears the flag, successful or not, so the progress bar is shown
                // for one request only.
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (response != null) {
                        int re = response.optInt("resultCode");
                        // Only resultCode 0 with a result array changes the list. Other bodies
                        // still reach the refresh-ending calls below.
                        if (re == 0) {
                            JSONArray result = response.optJSONArray("result");
                            if (result != null) {
                                List<MtdData> antitoneData = gson.fromJson(result.toString(),
                                        new TypeToken<List<MtdData>>() {}.getType());
                                if (antitoneData.size() != 0) {
                                    if (action == Constant.ACTION_PULL_DOWN) {
                                        // A full pull-down page replaces everything and enables
                                        // the bottom pull. A partial page is merged with the items
                                        // already held.
                                        if (antitoneData.size() >= Constant.MAX_PAGE_SIZE) {
                                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                            teachMtdDatas.clear();
                                            teachMtdDatas.addAll(antitoneData);
                                        } else {
                                            // New and held items pass through a HashSet, which
                                            // drops those that MtdData's equals and hashCode treat
                                            // as the same and discards their order. The sort below
                                            // restores the order.
                                            antitoneData.addAll(teachMtdDatas);
                                            HashSet<MtdData> hs = new HashSet<MtdData>(antitoneData);
                                            teachMtdDatas.clear();
                                            teachMtdDatas.addAll(hs);
                                        }
                                    } else {
                                        // A pull-up page is appended directly, without the set
                                        // step.
                                        teachMtdDatas.addAll(antitoneData);
                                    }
                                    // Sorts from the highest id down: ids 14, 17, 15 become 17,
                                    // 15, 14. The pull handlers depend on this order for their
                                    // first and last entries, so it must run after every merge.
                                    Collections.sort(teachMtdDatas, new Comparator<MtdData>(){
                                    
                                        @Override
                                        public int compare(MtdData lhs, MtdData rhs) {
                                            return rhs.getId() - lhs.getId();
                                        }
                                    
                                    });
                                    // The flag was cleared at the top of this handler, so this
                                    // branch runs on every success. The adapter's list is emptied
                                    // before updateUI copies the sorted items back.
                                    if(!firstRefresh) {
                                        adapter.refreshData();
                                    }
                                    updateUI();
                                } else if (action == Constant.ACTION_PULL_UP) {
                                    showMessage(R.string.no_more_data);
                                }
                            }
                        }
                    }
                }
                // Ends the pull spinner and progress bar for every status that reaches onSuccess,
                // including bodies that were not applied.
                pullToRefreshListView.onRefreshComplete();
                dismissProgressBar();
            }

            // The three failure overloads, for an array body, a text body and an object body,
            // behave identically. Each clears the first-load flag, stops both spinners, and shows
            // the lost-connection toast when the status is 0.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }
                pullToRefreshListView.onRefreshComplete();
                dismissProgressBar();
                if(statusCode == 0) {
                    toastNetworkDisconnect();
                } 
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }
                pullToRefreshListView.onRefreshComplete();
                dismissProgressBar();
                if(statusCode == 0) {
                    toastNetworkDisconnect();
                } 
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }
                pullToRefreshListView.onRefreshComplete();
                dismissProgressBar();
                if(statusCode == 0) {
                    toastNetworkDisconnect();
                } 
            }
            
        });
    }
    
    /**
     * Copies teachMtdDatas into the adapter one item at a time, and each add notifies the
     * ListView. The adapter must be emptied first, or rows would be duplicated.
     */
    private void updateUI() {
        for (MtdData teachMtdData : teachMtdDatas) {
            adapter.addItem(teachMtdData);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the filter case uses this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_delete:
                etSearch.setText("");
                break;
            case R.id.btn_search:
                searchTeachMtd(etSearch.getText().toString());
                break;
            // Launches the filter screen. Its answer arrives in onActivityResult.
            case R.id.rl_right:
                intent.setClass(this, FilterListActivity.class);
                startActivityForResult(intent, REQUEST_FILTER);
                break;
            default:
                break;
        }
    }

    private void searchTeachMtd(String key) {

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK reply is read. A null or empty "key"
        // is skipped.
        if (resultCode == RESULT_OK) {
            String key = data.getStringExtra("key");
            if(!StringUtils.isEmpty(key)) {
                filterTeachMtd(key);
            }
        }
    }

    private void filterTeachMtd(String key) {
        
    }

    /**
     * Backs the ListView with its own copy of the items, filled by updateUI. The row position is
     * returned as the item id.
     */
    class TeachMthsAdapter extends BaseAdapter {

        private ArrayList<MtdData> teachMthItems = new ArrayList<MtdData>();
        private LayoutInflater mInflater;

        public TeachMthsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addItem(MtdData item) {
            teachMthItems.add(item);
            notifyDataSetChanged();
        }
        
        /**
         * Empties the list without a change notice. The addItem calls that follow notify the
         * ListView.
         */
        public void refreshData() {
            teachMthItems.clear();
        }

        @Override
        public int getCount() {
            return teachMthItems.size();
        }

        @Override
        public MtdData getItem(int position) {
            return teachMthItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when none is available to recycle. The ViewHolder stored in
            // the tag lets reused rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_favor_item, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvAbstract = (TextView) convertView.findViewById(R.id.tv_abstract);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the title text is set; the abstract view is not touched here.
            holder.tvTitle.setText(teachMthItems.get(position).getTitle());
            return convertView;
        }
    }
    
    /**
     * Holds one row's child views, attached to the row through its tag.
     */
    class ViewHolder {
        public ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvAbstract;
    }
    
    
    /**
     * Shows the progress bar for true and removes it with GONE for false.
     */
    public void setIsLoadingData(boolean isLoading) {
        if(isLoading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
}
