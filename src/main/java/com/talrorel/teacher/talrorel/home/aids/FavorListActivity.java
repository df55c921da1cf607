/*
 * Shows a pull-to-refresh list of favorites, ordered by descending id. onStart and pull-down send
 * action 1 with a start one past the newest id held, while pull-up sends action 2 with a start one
 * below the oldest id; each request asks for 15. Every successful non-empty response is merged
 * into favorDatas and sorted. The adapter is then cleared and refilled from that list, so
 * favorDatas is the master list and the adapter holds a copy. Pull-up is enabled only after a
 * refresh returns a full page, tapping a row opens the detail screen with its id, and the right
 * title button opens a filter screen.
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
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.FavorData;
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

/**我的收藏列表
 */
public class FavorListActivity extends BaseActivity implements View.OnClickListener,
                                AdapterView.OnItemClickListener{
    private static final String TAG = "FavorListActivity";
    private EditText etSearch; //搜索输入框
    private ImageView ivDelete; //删除搜索内容
    private Button btnSearch;  //搜索
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Holds its own copy of the rows, rebuilt from favorDatas after each successful load.
     */
    private FavorsAdapter adapter;
    /**
     * 操作状态 1:下拉刷新 2:上拉加载更多
     */
    private int actionStatus;
    /**
     * Merged result of all loads, kept sorted by descending id; the paging starts come from its
     * first and last entries.
     */
    private List<FavorData> favorDatas = new ArrayList<>();
    /**
     * 是否是第一次刷新
     */
    private boolean firstRefresh = true;

    private static final int REQUEST_FILTER = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favor);
        setTitle(R.string.my_favor);
        setupTitleLeft();
        // The right title button is labelled with the filter string, and its clicks go to onClick.
        setupTitleRight(R.string.filter, 0, this);
        initView();

    }

    @Override
    protected void onStart() {
        // Runs on every return to this screen, including coming back from the detail or filter
        // screens. For example, when the newest id held is 40 it asks with action 1 and start 41;
        // with nothing loaded it asks with start 0.
        super.onStart();
        if(favorDatas.size() >0){
            FavorData favorData = favorDatas.get(0);
            initData(1, favorData.getId()+1, 15);
        }else{
            initData(1, 0, 15);
        }
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        btnSearch = (Button) findViewById(R.id.btn_search);
        ivDelete.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_favor_items);
        // Starts with pull-down only; pull-up is switched on once a refresh returns a full page of
        // 15.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(favorDatas.size() >0){
                    FavorData favorData = favorDatas.get(0);
                    initData(1, favorData.getId()+1, 15);
                }else{
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(favorDatas.size() >0){
                    // Pages from the tail: an oldest id of 20 gives action 2 with start 19, while
                    // an oldest id of 0 ends paging and just closes the refresh spinner.
                    FavorData favorData = favorDatas.get(favorDatas.size()-1);
                    if(favorData.getId() != 0){
                        initData(2, favorData.getId()-1, 15);
                    }else{
                        pullToRefreshListView.onRefreshComplete();
                    }
                }else {
                    // With nothing loaded yet, pull-up falls back to a first refresh.
                    initData(1, 0, 15);
                }
            }
        });
        adapter = new FavorsAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);

    }

    /**
     * Every path closes the refresh spinner, either immediately when offline or logged out, or in
     * each response callback. The blocking progress bar is shown only until the first response of
     * any kind arrives.
     */
    private void initData(final int action, final int start, int length) {
        if(TeacherCacheManager.getInstance().getNetworkReachability().
                equalsIgnoreCase("false")){
            toastNetworkDisconnect();
            pullToRefreshListView.onRefreshComplete();
        }else if(UserManager.getInstance().isUserInfoEmpty()){
            TeacherApplication.getApplication().gotoLogin();
            pullToRefreshListView.onRefreshComplete();
        }else{
            if(firstRefresh){
                showProgressBar();
            }
            actionStatus = action;
            AidsHttpClient client = new AidsHttpClient();
            client.getFAQList(action, start, length, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Cleared by the first response, success or failure, so later loads skip the
                    // progress bar.
                    if(firstRefresh){
                        firstRefresh = !firstRefresh;
                    }
                    if(statusCode == 200){
                        Gson gson = new Gson();
                        if(response!= null){
                            int re = response.optInt("resultCode");
                            if(re == 0){
                                JSONArray result = response.optJSONArray("result");
                                if(result != null){
                                    List<FavorData> antitoneData = gson.fromJson(result.toString(), new TypeToken<List<FavorData>>() {
                                    }.getType());
                                    if(antitoneData.size() != 0){
                                        if(action == 1){
                                            // A full page of 15 from a refresh replaces the list
                                            // and enables pull-up; a shorter page is combined with
                                            // what is already held. For example, 15 new items
                                            // discard the old 30, while 4 new items give 34.
                                            if(antitoneData.size() >= 15){
                                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                                favorDatas.clear();
                                                favorDatas.addAll(antitoneData);
                                            }else {
                                                antitoneData.addAll(favorDatas);
                                                // Combining goes through a HashSet, so any removal
                                                // of duplicates depends on FavorData's equals and
                                                // hashCode; the set's order is lost, and the sort
                                                // below restores it.
                                                HashSet<FavorData> hs = new HashSet<FavorData>(antitoneData);
                                                favorDatas.clear();
                                                favorDatas.addAll(hs);
                                            }
                                        }else {
                                            // Pulled-up pages are appended as they are, then
                                            // sorted with the rest.
                                            favorDatas.addAll(antitoneData);
                                        }
                                        //id降序排序
                                        Collections.sort(favorDatas, new Comparator<FavorData>() {
                                            @Override
                                            public int compare(FavorData lhs, FavorData rhs) {
                                                // Subtracting lhs from rhs puts larger ids first:
                                                // compare with lhs id 7 and rhs id 3 returns -4, so
                                                // 7 sorts ahead of 3.
                                                return rhs.getId() - lhs.getId();
                                            }
                                        });
                                        // firstRefresh was already cleared above, so this test is
                                        // true on every success that reaches it. The adapter is
                                        // emptied before updateUI refills it from favorDatas.
                                        if(!firstRefresh){
                                            adapter.refreshData();
                                        }
                                        updateUI();
                                    }else if(action == 2) {
                                         showMessage(R.string.no_more_data);
                                    }
                                }
                            }
                        }


                    }
                    // Reached on every success, usable or not, so the spinner and the progress bar
                    // are always released.
                    pullToRefreshListView.onRefreshComplete();
                    dismissProgressBar();
                }

                // The three failure overloads match error bodies that are a JSON array, plain text
                // or a JSON object. They share one handling: release the first-refresh flag, the
                // spinner and the progress bar, and toast a lost connection only on status 0.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if(firstRefresh){
                        firstRefresh = !firstRefresh;
                    }
                    pullToRefreshListView.onRefreshComplete();
                    dismissProgressBar();
                    if(statusCode == 0){
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if(firstRefresh){
                        firstRefresh = !firstRefresh;
                    }
                    pullToRefreshListView.onRefreshComplete();
                    dismissProgressBar();
                    if(statusCode == 0){
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if(firstRefresh){
                        firstRefresh = !firstRefresh;
                    }
                    pullToRefreshListView.onRefreshComplete();
                    dismissProgressBar();
                    if(statusCode == 0){
                        toastNetworkDisconnect();
                    }
                }
            });

        }
    }

    /**
     * Appends each favorite to the adapter, which notifies the list once per item. This relies on
     * refreshData having emptied the adapter first, otherwise rows would appear twice.
     */
    private void updateUI(){
         for(FavorData favorData : favorDatas){
             adapter.addItem(favorData);
         }

    }

    @Override
    public void onClick(View v) {
        // Built for every click but used only by the filter case.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.iv_delete:
                etSearch.setText("");
                break;
            case R.id.btn_search:
                searchFavor(etSearch.getText().toString());
                break;
            // The title-bar button registered in onCreate; the filter result comes back through
            // onActivityResult.
            case R.id.rl_right:
                //筛选
                intent.setClass(this, FilterListActivity.class);
                startActivityForResult(intent, REQUEST_FILTER);
                break;
        }
    }

    private void searchFavor(String key){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with a non-empty "key" extra is passed on; a cancelled filter
        // screen leaves the list unchanged.
        if(resultCode == RESULT_OK){
            String key = data.getStringExtra("key");
            if(!StringUtils.isEmpty(key)){
                filterFavor(key);
            }

        }
    }

    private void filterFavor(String key) {

    }

    /**
     * 设置是否正在加载数据
     */
    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            this.setProgressBarVisibility(View.VISIBLE);
        } else {
            this.setProgressBarVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the adapter attached to the clicked list, then passes its id under
        // "id" to FavorsDetailActivity.
        FavorData favor = (FavorData) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, FavorsDetailActivity.class);
        intent.putExtra("id", favor.getId());
        startActivity(intent);
    }

    class FavorsAdapter extends BaseAdapter{
        /**
         * Separate from favorDatas; it is filled only through addItem and emptied by refreshData.
         */
        private ArrayList<FavorData> favorItems = new ArrayList<>();
        private LayoutInflater mInflater;
        public FavorsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public void addItem(FavorData item) {
            favorItems.add(item);
            notifyDataSetChanged();
        }
        //刷新数据
        public void refreshData(){
            // Does not notify the list itself; the addItem calls that follow do.
            favorItems.clear();
        }
        @Override
        public int getCount() {
            return favorItems.size();
        }

        @Override
        public FavorData getItem(int position) {
            return favorItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder as its tag, so the view lookups run
            // once per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_favor_item, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvAbstract = (TextView) convertView.findViewById(R.id.tv_abstract);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text comes from the adapter's copy at this position, not from favorDatas.
            holder.tvTitle.setText(favorItems.get(position).getTitle());
            holder.tvAbstract.setText(favorItems.get(position).getAbstrat());
            return convertView;
        }
    }
    /**
     * Caches a row's title and abstract views so that binding a recycled row skips findViewById.
     */
    class ViewHolder {
        public ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvAbstract;
    }



}
