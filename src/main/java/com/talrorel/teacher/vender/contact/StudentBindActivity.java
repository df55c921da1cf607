/*
 * Lists the students linked to the current vendor user and lets the user send each one a binding
 * request into a given group. initViews starts the first list load and reads the target group from
 * the "groupId" extra. Tapping a row opens a full-screen popup for a message, and confirming posts
 * the row's userID, that message and groupId to bindingrequest/add. At most one popup is open at a
 * time, and popupWindow holds it.
 */
package com.talrorel.teacher.vender.contact;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleListActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentBindActivity extends BaseTitleListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private StudentBindAdapter adapter;

    /**
     * Target group for every request sent from this screen. It is read after the first load
     * starts, and it is only used once the user confirms a message.
     */
    String groupId;
    /**
     * Popup for the row last tapped, or null once either of its buttons has closed it.
     */
    private PopupWindow popupWindow;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_student_bind);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setTitle("绑定");

        showBackButton();

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new StudentBindAdapter(this);

        listView.setAdapter(adapter);
        loadData(false);

        listView.setOnItemClickListener(this);

        groupId = getIntent().getStringExtra("groupId");
    }

    @Override
    public void loadData(boolean loadMore) {
        // Load-more asks for the page after pageNum. onPostExecute replaces the adapter contents
        // with whatever arrives and leaves pageNum unchanged, so the list shows one page at a
        // time.
        final int page = loadMore ? pageNum + 1 : 1;

        loadTask = new AsyncTask<String,Void,Map<String,Object>>(){
            @Override
            protected Map<String, Object> doInBackground(String... params) {
                return requestData();
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showLoading();
            }
            @Override
            protected void onPostExecute(Map<String, Object> results) {
                super.onPostExecute(results);

                dismissLoading();

                // Runs on success and failure alike, so the pull-to-refresh indicator always
                // stops.
                listView.onRefreshComplete();

                String errorCode = results.get("errorCode") + "";
                if ("0".equals(errorCode)) {
                    List<Map<String, Object>> rowData = (List<Map<String,Object>>)results.get("results");
                    adapter.setData(rowData);

                } else {
                    showToast(results.get("errorStr") + "");
                }
            }

            private Map<String,Object> requestData() {
                Map<String,Object> keyValues = new HashMap<String, Object>();
                keyValues.put("page",page);
                keyValues.put("size","10");
                // Each filter is sent as a string. targetid is the current vendor user's id, read
                // from the session on the background thread.
                keyValues.put("followtype", "1,2");
                keyValues.put("targetid", UserSessionManager.getInstance().getSession().getVendorUserId());
                keyValues.put("isunbindingbyme", "1");
                keyValues.put("targetgenre", "11");

                Map<String,Object> results;

                try {
                    results = JsonParser.requestByMode(ApiConfig.BASE_URL + "userfollow/list",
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
    public void onClick(View v) {
        // No view ids are handled, so clicks routed here do nothing.
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Declared final so the confirm listener can read the tapped row later.
        final Map<String, Object> rowData = (Map<String, Object>) parent.getAdapter().getItem(position);

        final View popView = LayoutInflater.from(this).inflate(R.layout.pop_auth_send_layout, null);

        final EditText inputText = (EditText) popView.findViewById(R.id.input_text);

        ((TextView) popView.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        ((TextView) popView.findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the message is checked. With an empty message the user
                // sees a toast and has to tap the row again to retry.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                if (inputText.getText() == null || inputText.getText().length() == 0) {
                    showToast("请填写附加消息");

                } else {
                    // Values are copied into final strings on the UI thread, so the background
                    // request reads neither the views nor the row map.
                    final String targetId = rowData.get("userID") + "";
                    final String requestInfo = inputText.getText() + "";
                    loadTask = new AsyncTask<String,Void,Map<String,Object>>(){
                        @Override
                        protected Map<String, Object> doInBackground(String... params) {
                            return sendRequest();
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            showLoading();
                        }

                        @Override
                        protected void onPostExecute(Map<String, Object> results) {
                            super.onPostExecute(results);

                            dismissLoading();

                            String errorCode = results.get("errorCode") + "";
                            // On success only a toast appears. The screen and list stay as they
                            // are, so the user can send further requests.
                            if ("0".equals(errorCode)) {
                                showToast("发送成功");
                            } else {
                                showToast(results.get("errorStr") + "");
                            }
                        }

                        // Posts with mode 0 and turns an ApiException into an error map. groupId
                        // is null if the "groupId" extra was absent, since getStringExtra returns
                        // null for a missing key.
                        private Map<String,Object> sendRequest() {
                            Map<String,Object> keyValues = new HashMap<String, Object>();
                            keyValues.put("targetid", targetId);
                            keyValues.put("requestinfo", requestInfo);
                            keyValues.put("bindinggroupid", groupId);

                            Map<String,Object> results;

                            try {
                                results = JsonParser.requestByMode(ApiConfig.BASE_URL + "bindingrequest/add",
                                        0,
                                        keyValues);
                            } catch (ApiException e) {
                                results = ErrorResults.buildErrorMap(e.getMessage());
                            }

                            return  results;
                        }
                    };
                    loadTask.execute("");
                }
            }
        });

        // Dismisses any popup still open from an earlier tap before the new one replaces it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Full-screen and focusable, so the EditText in the popup can take keyboard input.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // An empty background lets the popup be dismissed by an outside touch or the back key;
        // older platform versions only allow that when a background is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Centred on bind_layout, which has to exist in activity_student_bind.
        popupWindow.showAtLocation((View) findViewById(R.id.bind_layout), Gravity.CENTER, 0, 0);
    }
}
