/*
 * Searches users by keyword and lists them ten per page, with pull-to-refresh. Editing the search
 * box, or pressing the keyboard's search or Enter key, calls loadData(false). That call requests
 * page 1 from user/list, limited to genres 11 and 21, and replaces the adapter's rows;
 * loadData(true) asks for the next page and appends it. page, task, listViewStatus and
 * listViewTextStatus are inherited from BaseTitleListActivity, and page only moves forward after a
 * successful response. Tapping a result opens a student or teacher profile according to its genre.
 */
package com.talrorel.teacher.contact;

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
import com.talrorel.teacher.base.BaseTitleListActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.user.StudentInfoActivity;
import com.talrorel.teacher.user.TeacherInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAddActivity extends BaseTitleListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private EditText searchEditText;
    /**
     * Holds the last non-empty text from the search box. It is never set back to "", so clearing
     * the box leaves the previous keyword in place for later loads.
     */
    private String keyword = "";
    private UserAdapter adapter;

    private PullToRefreshListView listView;

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_contact_add);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        findViewById(R.id.activity_back).setOnClickListener(this);
        setTitleText("添加联系人");
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new UserAdapter(this);
        listView.setAdapter(adapter);
        searchEditText = (EditText) findViewById(R.id.choose_search_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit starts a new search: typing "abc" fires three requests, one
                // per character, and each one replaces task. Clearing the box only hides the
                // status panel; the last results stay in the list.
                if (searchEditText.getText().length() != 0) {
                    keyword = "" + searchEditText.getText();
                    loadData(false);
                } else {
                    listViewStatus.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key. For IME actions the
                // event can be null, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 搜索功能
                    if (searchEditText.getText().length() > 0) {
                        // afterTextChanged has already stored this text in keyword, so this
                        // repeats the search with the same keyword.
                        loadData(false);
                    } else {
                        listViewStatus.setVisibility(View.GONE);
                    }
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法
                }
                // Returning false leaves the action unconsumed, so the default handling for it
                // still runs.
                return false;
            }
        });

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData(final boolean more) {
        // p is the page to request: 1 for a new search, page + 1 when loading more. For example,
        // with page at 2, loading more requests page 3. page itself only changes in onPostExecute
        // on success, so a failed request can be retried with the same number.
        final int p=more ? page + 1 : 1;;
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                // do nothing
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                // page goes in as an int while size goes in as a string; the map holds Object
                // values, so both are accepted.
                map.put("page", p);
                map.put("size", "10");
                // The keyword parameter is left out of the request entirely when keyword is empty.
                if (keyword.length() > 0) {
                    map.put("keyword", keyword);
                }
                map.put("genre", "11,21");
                Map<String, Object> result;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/list",
                            1, map, null);
                } catch (JsonTransformException e) {
                    result=ErrorToastUtils.errorString2map(e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // Called before the result is checked, so the pull-to-refresh indicator also stops
                // on failure.
                listView.onRefreshComplete();
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> itemList = (List<Map<String, Object>>) result.get("results");
                    // Loading more appends the rows and moves page to p. A fresh search replaces
                    // the rows, resets page to 1 and shows the no-results panel when the list is
                    // empty. An empty extra page shows no message.
                    if (more) {
                        adapter.addData(itemList);
                        page=p;
                    } else {
                        adapter.setData(itemList);
                        page=1;
                        if (itemList.size() == 0) {
                            listViewTextStatus.setText("没有查询结果");
                            listViewStatus.setVisibility(View.VISIBLE);
                        } else {
                            listViewStatus.setVisibility(View.GONE);
                        }
                    }
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        Intent intent;
        // Rows here are the raw result maps. genre must parse as an int: 11 opens
        // StudentInfoActivity and any other value opens TeacherInfoActivity. The id is passed on
        // as a string.
        Map<String, Object> user = (Map<String, Object>) adapterView.getAdapter().getItem(index);
        if (Integer.parseInt("" + user.get("genre")) == 11) {
            intent = new Intent(ContactAddActivity.this, StudentInfoActivity.class);
        } else {
            intent = new Intent(ContactAddActivity.this, TeacherInfoActivity.class);
        }
        intent.putExtra("id", "" + user.get("id"));
        startActivity(intent);
    }
}
