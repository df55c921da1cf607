/*
 * Lets the user search a paged school list from the server, filtered by a typed keyword and an
 * optional area id passed in by the caller, and returns the picked school's name and id. Typing or
 * clearing the search box updates keyword and reloads page one, and onResume reloads it as well.
 * loadData runs the request off the main thread, and the shared page field tracks how far paging
 * has gone. A school is returned either by tapping a list row or by adding one through
 * InfoEditActiviy, whose result is passed straight back to the caller under the same keys.
 */
package com.talrorel.teacher.index;

import android.app.Activity;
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

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleListActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseSchoolActivity extends BaseTitleListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds the school rows; it is replaced on a fresh load and appended to when loading more.
     */
    private SchoolAdapter adapter;
    private String keyword = ""; // 查询关键字
    private EditText searchEditText;
    /**
     * Request code for the add-school screen, checked in onActivityResult.
     */
    private final int REQUEST_SCHOOL_ID = 1000;
    /**
     * Read from the "aroundid" extra in initializeView; it can be null if the caller did not pass
     * it, which loadData allows for.
     */
    private String aroundID = ""; // 区域查询依据地址ID

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_choose_school);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        setTitleText("选择学校");

        findViewById(R.id.activity_back).setOnClickListener(this);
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
                // Clearing the box resets keyword and reloads the full list.
                if (searchEditText.getText().length() == 0) {
                    keyword = "";
                    loadData(false);
                    return;
                }
                // A non-empty box becomes the keyword, and every edit triggers a fresh page-one
                // request.
                keyword = "" + searchEditText.getText();
                loadData(false);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the Enter-key check only runs when event is
                // non-null; the search action alone is enough.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // An empty box is not reloaded here because afterTextChanged already reloaded
                    // the unfiltered list when it was cleared.
                    if (searchEditText.getText().length() > 0) {
                        loadData(false);
                    }
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs after the keyboard is toggled.
                return false;
            }

        });
        adapter = new SchoolAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        TextView rightTextView = (TextView) findViewById(R.id.activity_right_text);
        rightTextView.setText("添加");
        rightTextView.setOnClickListener(this);
        rightTextView.setVisibility(View.VISIBLE);
        aroundID = getIntent().getStringExtra("aroundid");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_back:
            finish();
            break;
        case R.id.activity_right_text:
            Intent it = new Intent(this, InfoEditActiviy.class);
            it.putExtra("title", "添加学校");
            // Passes the current area id as "current" so the new school can be tied to the same
            // area.
            it.putExtra("edittype", 10);
            it.putExtra("current", aroundID);
            startActivityForResult(it, REQUEST_SCHOOL_ID);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from the add screen, reloads page one and discards any
        // extra pages already loaded.
        loadData(false);
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    public void loadData(final boolean more) {
        // A fresh load always asks for page 1; loading more asks for the page after the last one
        // that succeeded, e.g. page 2 leads to a request for 3.
        final int pageNumber = more ? page + 1 : 1;
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("page", pageNumber);
                // Requests 20 rows per page; keyword and area id are sent only when they are
                // non-empty.
                params1.put("size", "20");
                params1.put("isreverse", "0");
                if (keyword.length() > 0) {
                    params1.put("keyword", keyword);
                }
                if (aroundID != null && aroundID.length() > 0) {
                    params1.put("aroundofareaid", aroundID);
                }
                Map<String, Object> userMap = null;
                try {
                    userMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "school/list", 1,
                            params1, null);
                } catch (JsonTransformException e) {
                    // A failed request is turned into an error map, so onPostExecute handles
                    // success and failure through the same errorCode check.
                    userMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return userMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // The pull-to-refresh indicator stops whether or not the request succeeded.
                listView.onRefreshComplete();
                // Concatenating with "" lets both a numeric 0 and the string "0" count as success.
                if ("0".equals("" + result.get("errorCode"))) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    // page moves forward only after a successful load, so a failed "more" request
                    // is retried with the same page number the next time.
                    if (more) {
                        adapter.addData(list);
                        page = pageNumber;
                    } else {
                        adapter.setData(list);
                        page = 1;
                    }
                } else {
                    // 展示错误信息
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        // String concatenation turns a missing key into the text "null" rather than a null extra.
        intent.putExtra("results", "" + map.get("name"));
        intent.putExtra("resultsID", "" + map.get("id"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The added school's name and id come back as the "name" and "id" extras and are returned
        // under "results" and "resultsID", the same keys a tapped row uses.
        if (requestCode == REQUEST_SCHOOL_ID && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("results", "" + data.getStringExtra("name"));
            intent.putExtra("resultsID", "" + data.getStringExtra("id"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
