/*
 * Shows a pull-to-refresh list of MtdData items, fetched page by page through
 * AidsHttpClient.getFAQList. onStart and a pull from the top ask for items newer than the first,
 * highest-id entry, using action 1. A pull from the bottom asks for items older than the last
 * entry, using action 2. The response handler merges each page into studyMtdDatas and sorts it by
 * id from high to low. It then copies the list into StudyMthsAdapter, which keeps its own list for
 * the ListView. The title's right button opens FilterListActivity and expects a result carrying a
 * "key" string.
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

public class StudyMethodActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = StudyMethodActivity.class.getSimpleName();
    
    /**
     * 过滤入口
     */
    private static final int REQUEST_FILTER = 0;
    
    private EditText etSearch;
    private ImageView ivDelete;
    private Button btnSearch;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Master copy of the loaded items. It is sorted by id from high to low after each successful
     * load, so index 0 is the newest item and the last index is the oldest. The paging calls below
     * depend on that order.
     */
    private List<MtdData> studyMtdDatas = new ArrayList<MtdData>();
    /**
     * True until the first response of any outcome arrives. While it is true, initData shows the
     * progress bar.
     */
    private boolean firstRefresh = true;
    private StudyMthsAdapter adapter;
    /**
     * Action of the latest request: 1 fetches newer items, 2 fetches older ones. Each response
     * handler reads its own request's action parameter instead of this field.
     */
    private int actionStatus;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_method);
        setTitle(R.string.study_method);
        setupTitleLeft();
        setupTitleRight(R.string.filter, REQUEST_FILTER, this);
        
        initView();
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start, including a return from the filter screen, asks only for newer items. With
        // ids 20 down to 6 loaded, it sends start 21. With nothing loaded, it sends start 0.
        if(studyMtdDatas.size() > 0) {
            MtdData studyMthData = studyMtdDatas.get(0);
            initData(1, studyMthData.getId()+1, 15);
        } else {
            initData(1, 0, 15);
        }
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        btnSearch = (Button) findViewById(R.id.btn_search);
        ivDelete.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_study_mtd_items);
        // Only pull-from-top is allowed until a pull-down response brings a full page of 15. That
        // response switches on pull-from-bottom as well.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(studyMtdDatas.size() > 0) {
                    MtdData studyMthData = studyMtdDatas.get(0);
                    initData(1, studyMthData.getId()+1, 15);
                } else {
                    initData(1, 0, 15);
                }
                
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(studyMtdDatas.size() > 0) {
                    MtdData studyMthData = studyMtdDatas.get(studyMtdDatas.size() - 1);
                    // An oldest id of 0 leaves no lower id to ask for. No request is made, so the
                    // spinner must be stopped here.
                    if(studyMthData.getId() == 0) {
                       pullToRefreshListView.onRefreshComplete();
                       return; 
                    } else {
                        // Asks for items below the oldest loaded id. If the last id is 6, this
                        // sends start 5.
                        initData(2, studyMthData.getId() - 1, 15);
                    }
                    
                } else {
                    // An empty list has no bound to page from, so a first page is fetched as a
                    // pull-down.
                    initData(1, 0, 15);
                }
            }
            
        });
        adapter = new StudyMthsAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
    }
    
    private void initData(final int action, int start, int length) {
        // Each early return must end the refresh itself, otherwise the pull spinner would keep
        // turning with no request running.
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
        // The callback captures action as a final parameter, so overlapping requests each handle
        // their own page.
        client.getFAQList(action, start, length, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Any response clears this flag, whether it succeeds or fails, so the progress bar
                // appears for the first request only.
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (response != null) {
                        int re = response.optInt("resultCode");
                        // The page is applied only when resultCode is 0 and a result array is
                        // present. Any other body leaves the list unchanged, but the refresh still
                        // ends below.
                        if (re == 0) {
                            JSONArray result = response.optJSONArray("result");
                            if (result != null) {
                                List<MtdData> antitoneData = gson.fromJson(result.toString(),
                                        new TypeToken<List<MtdData>>() {
                                        }.getType());
                                if (antitoneData.size() != 0) {
                                    if (action == 1) {
                                        // A pull-down page of 15 or more replaces the whole list
                                        // and enables paging from the bottom. A shorter page is
                                        // merged with the items already loaded.
                                        if (antitoneData.size() >= 15) {
                                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                            studyMtdDatas.clear();
                                            studyMtdDatas.addAll(antitoneData);
                                        } else {
                                            // New and old items are joined and passed through a
                                            // HashSet. The set drops entries that MtdData's equals
                                            // and hashCode treat as the same, and it loses their
                                            // order, so the sort below is required.
                                            antitoneData.addAll(studyMtdDatas);
                                            HashSet<MtdData> hs = new HashSet<MtdData>(antitoneData);
                                            studyMtdDatas.clear();
                                            studyMtdDatas.addAll(hs);
                                        }
                                    } else {
                                        // Older items from a pull-up are appended directly,
                                        // without going through the set.
                                        studyMtdDatas.addAll(antitoneData);
                                    }
                                    // Sorts by id from high to low: ids 7, 9, 8 become 9, 8, 7.
                                    // The pull handlers treat index 0 as newest and the last index
                                    // as oldest, so this sort must follow every merge.
                                    Collections.sort(studyMtdDatas, new Comparator<MtdData>(){
                                    
                                        @Override
                                        public int compare(MtdData lhs, MtdData rhs) {
                                            return rhs.getId() - lhs.getId();
                                        }
                                    
                                    });
                                    // firstRefresh was already cleared at the top of this handler,
                                    // so this test passes on every success. The adapter's copy is
                                    // therefore emptied before updateUI re-adds the whole sorted
                                    // list.
                                    if(!firstRefresh) {
                                        adapter.refreshData();
                                    }
                                    updateUI();
                                } else if (action == 2) {
                                    showMessage(R.string.no_more_data);
                                }
                            }
                        }
                    }
                }
                // Runs for every status reaching onSuccess, so both spinners end even when the
                // body is not used.
                pullToRefreshListView.onRefreshComplete();
                dismissProgressBar();
            }

            // The three failure overloads handle error bodies parsed as an array, as plain text,
            // or as an object. Each one does the same work: clears the first-load flag, ends both
            // spinners, and shows the lost-connection toast when the status is 0.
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
     * Appends every item of studyMtdDatas to the adapter in order, and each addItem call notifies
     * the ListView. The adapter must be emptied first, or items would appear twice.
     */
    private void updateUI() {
        for (MtdData studyMtdData : studyMtdDatas) {
            adapter.addItem(studyMtdData);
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
                searchStudyMtd(etSearch.getText().toString());
                break;
            // Opens the filter screen. Its reply comes back in onActivityResult under
            // REQUEST_FILTER.
            case R.id.rl_right:
                intent.setClass(this, FilterListActivity.class);
                startActivityForResult(intent, REQUEST_FILTER);
                break;
            default:
                break;
        }
    }

    private void searchStudyMtd(String key) {
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads any result marked RESULT_OK, whatever its request code. A null or empty "key" is
        // ignored.
        if (resultCode == RESULT_OK) {
            String key = data.getStringExtra("key");
            if(!StringUtils.isEmpty(key)) {
                filterStudyMtd(key);
            }
        }
    }

    private void filterStudyMtd(String key) {

    }

    /**
     * Keeps its own list, separate from studyMtdDatas, which updateUI fills one item at a time.
     * The row position doubles as the item id.
     */
    class StudyMthsAdapter extends BaseAdapter {

        private ArrayList<MtdData> studyMthItems = new ArrayList<MtdData>();
        private LayoutInflater mInflater;

        public StudyMthsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addItem(MtdData item) {
            studyMthItems.add(item);
            notifyDataSetChanged();
        }
        
        /**
         * Clears the list without notifying the ListView. The addItem calls that follow send the
         * change notice.
         */
        public void refreshData() {
            studyMthItems.clear();
        }

        @Override
        public int getCount() {
            return studyMthItems.size();
        }

        @Override
        public MtdData getItem(int position) {
            return studyMthItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and then reused. Its ViewHolder is kept in the view's tag,
            // so the findViewById lookups happen only at inflation.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_favor_item, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvAbstract = (TextView) convertView.findViewById(R.id.tv_abstract);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the title is bound here; the abstract view is left as it is.
            holder.tvTitle.setText(studyMthItems.get(position).getTitle());
            return convertView;
        }
    }
    
    /**
     * Caches the child views of one row so recycled rows skip the lookups.
     */
    class ViewHolder {
        public ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvAbstract;
    }
    
    
    /**
     * Maps the flag to VISIBLE or GONE for the progress bar.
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
