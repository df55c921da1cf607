/*
 * Searches users by keyword and opens a profile for the tapped result. The text watcher stores
 * each non-empty input in keyword and loads the first page, and the keyboard search action reloads
 * it. loadData queries user/list ten rows at a time for genres 11 and 21. It replaces the list on
 * a fresh load and appends on load-more, tracking the inherited pageNum. A tap sends genre 11 rows
 * to the student detail screen and all other rows to the teacher detail screen.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.talrorel.teacher.home.TeacherIntroDetailActivity;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleListActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAddActivity extends BaseTitleListActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private PullToRefreshListView listView;
    private UserAdapter adapter;
    private EditText searchText;

    /**
     * Current search term. It starts empty, and requestData only sends it when it is non-empty.
     */
    private String keyword = "";

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_contact_add);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setTitle("添加联系人");

        showBackButton();

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new UserAdapter(this);

        listView.setAdapter(adapter);

        searchText = (EditText) findViewById(R.id.choose_search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves text triggers a new first-page search. Clearing the field
                // only hides the status message and keeps the old results in the list.
                if (searchText.getText().length() != 0) {
                    keyword = searchText.getText() + "";
                    loadData(false);
                } else {
                    statusLayout.setVisibility(View.GONE);
                }
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the search IME action or an Enter key event. event can be null, so it is
                // checked first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // The search action does not copy the text into keyword itself; it relies on
                    // afterTextChanged having already stored it.
                    if(searchText.getText().length() > 0 ) {
                        loadData(false);
                    } else {
                        statusLayout.setVisibility(View.GONE);
                    }

                    //隐藏输入法

                    //先隐藏键盘
                    ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                            InputMethodManager.RESULT_UNCHANGED_SHOWN,
                            InputMethodManager.HIDE_NOT_ALWAYS);

                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        listView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen when the rl_left view reports a click to this listener.
            case R.id.rl_left:
                finish();
                break;
        }
    }
    @Override
    public void loadData(final boolean loadMore) {
        // Load-more asks for the page after pageNum and a fresh load asks for page 1. For example,
        // pageNum 2 with loadMore gives page 3.
        final int page = loadMore ? pageNum + 1 : 1;

        loadTask = new AsyncTask<String,Void,Map<String,Object>>(){
            @Override
            protected Map<String, Object> doInBackground(String... params) {
                return requestData();
            }

            @Override
            protected void onPostExecute(Map<String, Object> results) {
                super.onPostExecute(results);
                // Called on success and failure alike, so the pull-to-refresh indicator always
                // stops.
                listView.onRefreshComplete();

                String errorCode = results.get("errorCode") + "";
                if ("0".equals(errorCode)) {
                    List<Map<String, Object>> listData = (List<Map<String,Object>>)results.get("results");
                    // pageNum only advances once a page has arrived. If loading page 3 fails,
                    // pageNum stays 2 and the next pull asks for page 3 again.
                    if(loadMore) {
                        adapter.addData(listData);
                        pageNum = page;
                    }
                    else {
                        adapter.setData(listData);
                        pageNum = 1;

                        // A fresh search with zero rows shows the status text, and any rows hide
                        // it.
                        if (listData.size() == 0) {
                            statusText.setText("没有查询结果");
                            statusLayout.setVisibility(View.VISIBLE);
                        } else {
                            statusLayout.setVisibility(View.GONE);
                        }
                    }

                } else {
                    showToast(results.get("errorStr") + "");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            private Map<String,Object> requestData() {
                Map<String,Object> keyValues = new HashMap<String, Object>();
                // page is the value computed when loadData was called and captured for the
                // background thread. size is sent as the string "10".
                keyValues.put("page",page);
                keyValues.put("size","10");

                if(keyword.length() > 0 )
                    keyValues.put("keyword", keyword);

                // Both genres are requested in one call, and onItemClick later tells the rows
                // apart.
                keyValues.put("genre", "11,21");

                Map<String,Object> results;

                try {
                    results = JsonParser.requestByMode(ApiConfig.BASE_URL + "user/list",
                            1,
                            keyValues);

                } catch (ApiException e) {
                    results = ErrorResults.buildErrorMap(e.getMessage());
                }

                return  results;
            }
        };
        loadTask.execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> rowData = (Map<String, Object>) parent.getAdapter().getItem(position);
        // Rows need numeric genre and id values, because both are parsed with Integer methods that
        // throw on anything else.
        int genre = Integer.parseInt(rowData.get("genre") + "");

        Intent intent;
        // Only genre 11 opens the student screen; 21 and any other value open the teacher screen.
        // Both screens receive the integer userId and the uuid string.
        if (genre == 11) {
            intent = new Intent(this, StudentIntroDetailActivity.class);
            intent.putExtra("userId", Integer.valueOf(rowData.get("id") + ""));
            intent.putExtra("uuid", rowData.get("uuid") + "");
            this.startActivity(intent);
        } else {
            intent = new Intent(this, TeacherIntroDetailActivity.class);
            intent.putExtra("userId", Integer.valueOf(rowData.get("id") + ""));
            intent.putExtra("uuid", rowData.get("uuid") + "");
            this.startActivity(intent);
        }

    }
}
