/*
 * Shows a paged, searchable list of study methods and opens one in StudyMethodDetailActivity when
 * a row is tapped. initViews wires up the pull-to-refresh list and the adapter, then bindListeners
 * triggers the first load. Every load goes through loadData, which builds the request from the
 * page number, a fixed size of 10, the session user id and the shared filters map. The keyword
 * filter comes from the search box and the sharetype filter comes back from TypeListActivity
 * through onActivityResult; each change reloads from page one. currentPage only advances after a
 * next-page load succeeds.
 */
package com.talrorel.teacher.home.aids.studymtd;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyMethodActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private StudyMethodAdapter adapter;
    private Button searchButton;
    private EditText keywordEdit;
    private ImageView clearButton;

    private PullToRefreshListView listView;
    /**
     * Page numbers start at 1, and a reload always requests this page.
     */
    private final int firstPage = 1;
    /**
     * Extra request parameters merged into every list request; the code here stores only keyword
     * and sharetype, and removes each key rather than setting it to empty when cleared.
     */
    private Map<String, Object> filters = new HashMap<String, Object>();
    int currentPage = 1;
    AsyncTask<String, String, Map<String, Object>> loadTask;

    @Override
    public final void initContentView() {
        setContentView(R.layout.activity_studymethod_list);
    }

    @Override
    public final void initViews() {
        setTitle(R.string.study_method);
        showBackButton();
        setRightButton(R.string.filter, 0, this);

        searchButton = (Button) findViewById(R.id.btn_search);
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        clearButton = (ImageView) findViewById(R.id.iv_delete);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The pull-to-refresh list counts its refresh header as row 0, so the tapped
                // position is shifted down by one to index the adapter.
                Map<String, Object> itemMap = adapter.getItemMap(position - 1);
                Intent intent = new Intent(StudyMethodActivity.this,
                        StudyMethodDetailActivity.class);
                // Prefixing with an empty string turns any value, including a number or null, into
                // text, so the detail screen always receives a non-null id extra.
                intent.putExtra("id", "" + itemMap.get("id"));
                intent.putExtra("title", "" + itemMap.get("title"));
                startActivity(intent);
            }
        });

        adapter = new StudyMethodAdapter(
                StudyMethodActivity.this);
        listView.setAdapter(adapter);

        bindListeners();
    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Loading here means the first page is requested as soon as the listeners are bound, and
        // again whenever this method is re-run after a filter change.
        loadData(false);
    }

    /**
     * 加载列表数据
     *
     * @param nextPage 是否是下页
     */
    private void loadData(final boolean nextPage) {
        // Example: with currentPage 3, a pull from the end asks for page 4 and any other load asks
        // for page 1; currentPage itself changes only on success.
        final int page = nextPage ? currentPage + 1 : firstPage;
        loadTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return requestData();
            }

            private Map<String, Object> requestData() {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("page", page);
                dataMap.put("size", 10);
                dataMap.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
                // Filters are merged last, so a filter key equal to page, size or userid would
                // replace that value.
                dataMap.putAll(filters);
                Map<String, Object> map;
                try {
                    map = JsonParser.requestByMode(
                            ApiConfig.baseUrl + "studyshare/list", 1,
                            dataMap);
                } catch (Exception e) {
                    // Network or parse failures become an error-shaped map, so onPostExecute
                    // handles them the same way as a server error.
                    map = ErrorResults.buildErrorMap(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Object o) {
                Map<String, Object> retMap = (Map<String, Object>) o;
                super.onPostExecute(retMap);
                dismissLoading();
                // The code is compared as text, so an integer 0 and a string "0" are both
                // accepted.
                if ("0".equals("" + retMap.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) retMap.get("results");
                    if (nextPage) {
                        adapter.addData(list);
                        // Committing the page only after success means a failed next-page load
                        // retries the same page on the next pull.
                        currentPage = page;
                    } else {
                        adapter.setData(list);
                        currentPage = firstPage;
                        // The empty-state view is toggled only on first-page loads; appending an
                        // empty page leaves it as it was.
                        if (list.size() == 0) {
                            findViewById(R.id.ll_contact_status).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_contact_status).setVisibility(View.GONE);
                        }
                    }
                } else {
                    showToast("" + retMap.get("errorStr"));
                }
                // Runs on success and on failure alike, so the pull indicator always stops.
                listView.onRefreshComplete();
            }
        };
        loadTask.execute("do");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right:
                // 打开分享类型筛选列表
                Intent intent = new Intent(StudyMethodActivity.this, TypeListActivity.class);
                intent.putExtra("type", 6);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_search://搜索
                String keyword = keywordEdit.getText() + "";
                // An empty box with no keyword filter set does nothing, and an empty box with one
                // set drops it and reloads; any non-empty text is stored and reloaded on every
                // press, even if it is unchanged.
                if (keyword.length() == 0) {
                    if (filters.containsKey("keyword")) {
                        filters.remove("keyword");
                        loadData(false);
                    }
                } else {
                    filters.put("keyword", keywordEdit.getText() + "");
                    loadData(false);
                }
                break;
            case R.id.iv_delete://清除
                // Clears the typed text and the keyword filter, then reloads page one with the
                // remaining filters.
                keywordEdit.setText("");
                filters.remove("keyword");
                currentPage = firstPage;
                loadData(false);

                break;
        }
    }

    @Override
    public void onRefresh(
            PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(this,
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
        // 显示上次更新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最近更新：" + label);
        // Pulling down from the top reloads page one; the other direction, which Mode.BOTH allows,
        // appends the next page.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            loadData(false);
        } else {
            loadData(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the filter screen opened from the right button; its result carries the
        // chosen share type under name.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle bundle = intent.getExtras();
                        setRightText(bundle.getString("name"), this);
                        // This label means no filter: the sharetype key is removed and the button
                        // text goes back to its default, overriding the text set just above.
                        if ("全部".equals(bundle.getString("name"))) {
                            filters.remove("sharetype");
                            setRightText("筛选", this);
                        } else {
                            filters.put("sharetype", bundle.getString("name"));
                        }
                        // Re-binding also reloads page one with the updated filters.
                        bindListeners();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's resume to TCAgent, paired with the pause report in onPause.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
