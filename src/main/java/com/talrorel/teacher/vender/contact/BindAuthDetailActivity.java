/*
 * Shows one pending binding request, identified by the "id" intent extra, and lets the user
 * approve or reject it. initViews starts two background loads: the request detail, which fills the
 * three text views, and the current vendor user's binding groups, which are kept in groups.
 * Approving needs at least one group. The user picks one in a popup list, its id goes into
 * bindingGroupId, and submitRequest sends type 1. Rejecting sends type 2 after a confirmation
 * dialog. Each network call runs in an AsyncTask stored in the inherited loadTask field, and a
 * successful submit closes the activity.
 */
package com.talrorel.teacher.vender.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定授权详情
 */
public class BindAuthDetailActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Id of the binding request, read from the "id" extra in initViews and sent with the detail
     * query and with every submit.
     */
    String requestId;

    TextView titleView;
    TextView timeView;
    TextView contentText;

    /**
     * Binding groups from the group-list response. It stays null until that load succeeds, and the
     * agree flow treats null and empty alike.
     */
    List<Map<String,Object>> groups;
    /**
     * Id of the group chosen in the popup, stored as a string. Only the agree flow sets it and
     * nothing clears it, so submitRequest includes it in any later submit as well.
     */
    String bindingGroupId;

    /**
     * The group selection popup currently built, or null. A new agree confirmation dismisses any
     * earlier one before building a fresh popup.
     */
    PopupWindow groupPopup;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_bind_auth_detail);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setTitle("确定绑定");

        showBackButton();

        titleView = (TextView) findViewById(R.id.title_text);
        timeView = (TextView) findViewById(R.id.time_text);
        contentText = (TextView) findViewById(R.id.content_text);

        findViewById(R.id.agree_btn).setOnClickListener(this);
        findViewById(R.id.reject_btn).setOnClickListener(this);

        // Read before either task starts, because the detail task reads requestId on its
        // background thread.
        requestId = getIntent().getStringExtra("id");

        // Loads the request detail. This task does not touch the loading indicator; only the
        // group-list task below shows and hides it.
        loadTask = new AsyncTask<String,Void,Map<String,Object>>(){
            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String,Object> keyValues = new HashMap<String, Object>();
                keyValues.put("id", requestId);

                Map<String,Object> results;

                try {
                    // An ApiException becomes an error map, so onPostExecute handles network
                    // failures and server errors the same way.
                    results = JsonParser.requestByMode(ApiConfig.BASE_URL + "bindingrequest/detail",
                            1,
                            keyValues);

                } catch (ApiException e) {
                    results = ErrorResults.buildErrorMap(e.getMessage());
                }

                return  results;
            }

            @Override
            protected void onPostExecute(Map<String, Object> results) {
                super.onPostExecute(results);
                // Appending "" turns a missing errorCode into the string "null", which falls into
                // the error branch just as any non-zero code does.
                String errorCode = results.get("errorCode") + "";
                if ("0".equals(errorCode)) {
                    Map<String, Object> rowData = (Map<String, Object>)results.get("results");
                    // Each field goes through string concatenation, so a missing key shows the
                    // text "null" instead of failing.
                    titleView.setText(rowData.get("requestTitleLocal") + "");
                    contentText.setText(rowData.get("requestInfo") + "");
                    timeView.setText(rowData.get("createTime") + "");

                } else {
                    showToast(results.get("errorStr") + "");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        loadTask.execute("");

        // loadTask is reassigned here, so after initViews it refers to the group-list task while
        // the detail task keeps running on its own.
        loadTask = new AsyncTask<String,Void,Map<String,Object>>(){
            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String,Object> keyValues = new HashMap<String, Object>();
                keyValues.put("page","1");
                // Page 1 with size 999 fetches the user's groups in a single request instead of
                // paging through them.
                keyValues.put("size","999");
                keyValues.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());

                Map<String,Object> results;

                try {
                    results = JsonParser.requestByMode(ApiConfig.BASE_URL + "bindinggroup/list",
                            1,
                            keyValues);

                } catch (ApiException e) {
                    results = ErrorResults.buildErrorMap(e.getMessage());
                }

                return  results;
            }

            @Override
            protected void onPostExecute(Map<String, Object> results) {
                super.onPostExecute(results);
                dismissLoading();
                String errorCode = results.get("errorCode") + "";
                if ("0".equals(errorCode)) {
                    // Only a successful response sets groups. On failure it keeps its previous
                    // value, which at this point is null.
                    groups = (List<Map<String, Object>>) results.get("results");
                } else {
                    showToast(results.get("errorStr") + "");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
        };
        loadTask.execute("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_btn:
                // The confirming action is attached as the negative button. Cancel is the positive
                // button with no listener, which only closes the dialog.
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要同意吗?")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Covers a group list that has not loaded or failed to load (null)
                                // and a user with no groups; in either case approval cannot go
                                // ahead.
                                if (groups == null || groups.size() == 0) {
                                    new AlertDialog.Builder(BindAuthDetailActivity.this).setTitle("温馨提示").setMessage("您还没有建过分组，请先建好分组后再来处理请求哦")
                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming this notice returns RESULT_OK to the
                                                    // caller and closes the screen without submitting
                                                    // anything.
                                                    setResult(Activity.RESULT_OK);
                                                    finish();

                                                }
                                            }).show();
                                    return;
                                }

                                // Dismisses and drops any popup left from an earlier agree
                                // confirmation, so only one is shown at a time.
                                if (groupPopup != null) {
                                    groupPopup.dismiss();
                                    groupPopup = null;
                                }

                                View popView = LayoutInflater.from(BindAuthDetailActivity.this).inflate(R.layout.pop_group_select, null);

                                ListView listView = (ListView) popView.findViewById(R.id.listView);
                                ChooseGroupAdapter adapter = new ChooseGroupAdapter(BindAuthDetailActivity.this);

                                listView.setAdapter(adapter);
                                // The adapter receives the same list object that groups holds.
                                adapter.setData(groups);

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The row map is read back from the list's adapter at the
                                        // clicked position, and its "id" value becomes
                                        // bindingGroupId.
                                        Map<String, Object> groupRow = (Map<String, Object>) parent.getAdapter().getItem(position);
                                        bindingGroupId = groupRow.get("id") + "";

                                        // Approval calls submitRequest(1) with bindingGroupId and
                                        // the request id. On success it shows a toast and finishes
                                        // the activity; on failure it shows the error text and the
                                        // screen stays open.
                                        loadTask = new AsyncTask<String, Void, Map<String, Object>>() {
                                            @Override
                                            protected Map<String, Object> doInBackground(String... params) {
                                                return submitRequest(1);
                                            }

                                            @Override
                                            protected void onPostExecute(Map<String, Object> results) {
                                                super.onPostExecute(results);
                                                dismissLoading();

                                                String errorCode = results.get("errorCode") + "";
                                                if ("0".equals(errorCode)) {

                                                    showToast("绑定成功");
                                                    finish();

                                                } else {
                                                    showToast(results.get("errorStr") + "");
                                                }
                                            }

                                            @Override
                                            protected void onPreExecute() {
                                                super.onPreExecute();
                                                showLoading();
                                            }
                                        };
                                        loadTask.execute("");

                                        // The popup is dismissed right after the submit starts,
                                        // which also restores the window alpha through the dismiss
                                        // listener. groupPopup stays non-null until the next agree
                                        // confirmation replaces it.
                                        if (groupPopup != null) {
                                            groupPopup.dismiss();
                                        }
                                    }
                                });

                                popView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (groupPopup != null) {
                                            groupPopup.dismiss();
                                        }
                                    }
                                });

                                // The popup is sized to its content and made focusable (last
                                // argument true), so it takes input and its list can be clicked.
                                groupPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                groupPopup.setTouchable(true);
                                // An empty BitmapDrawable background is set so the popup can be
                                // dismissed by an outside touch or the back key; PopupWindow on
                                // older platform versions only allows that when a background is
                                // present.
                                groupPopup.setBackgroundDrawable(new BitmapDrawable());

                                // Centred over the bind_layout view, which has to exist in
                                // activity_bind_auth_detail.
                                groupPopup.showAtLocation((View) findViewById(R.id.bind_layout), Gravity.CENTER, 0, 0);

                                // Dims the activity window to 0.3 alpha while the popup is up. The
                                // dismiss listener below sets it back to 1.
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 0.3f;
                                getWindow().setAttributes(lp);
                                // Registered right after showing, so every dismiss path (item
                                // click, cancel button, outside touch) restores full opacity.
                                groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                                        lp.alpha = 1f;
                                        getWindow().setAttributes(lp);
                                    }
                                });

                            }
                        })
                        .setPositiveButton("取消", null)
                        .show();
                break;
            case R.id.reject_btn:
                // Rejection uses the same dialog setup, with the confirm action on the negative
                // button, and does not need a group.
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要拒绝吗?")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                loadTask = new AsyncTask<String, Void, Map<String, Object>>() {
                                    @Override
                                    protected Map<String, Object> doInBackground(String... params) {
                                        // Type 2 is the value this reject path sends.
                                        // bindinggroupid is still added if an earlier agree
                                        // attempt set bindingGroupId.
                                        return submitRequest(2);
                                    }

                                    @Override
                                    protected void onPostExecute(Map<String, Object> results) {
                                        super.onPostExecute(results);
                                        dismissLoading();

                                        String errorCode = results.get("errorCode") + "";
                                        if ("0".equals(errorCode)) {

                                            showToast("拒绝成功");
                                            finish();

                                        } else {
                                            showToast(results.get("errorStr") + "");
                                        }
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        showLoading();
                                    }
                                };
                                loadTask.execute("");
                            }
                        })
                        .setPositiveButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * Posts the decision to bindingrequest/update with mode 0, unlike the mode-1 read calls, and
     * returns either the parsed response map or an error map built from the ApiException message.
     * It runs on the task's background thread. bindinggroupid is added only when bindingGroupId is
     * non-empty. For example, requestType 1, requestId "42" and bindingGroupId "7" send
     * requesttype=1, id=42 and bindinggroupid=7, while a reject with no group chosen sends only
     * requesttype=2 and id=42.
     */
    private Map<String,Object> submitRequest(int requestType) {
        Map<String,Object> keyValues = new HashMap<>();
        keyValues.put("requesttype", requestType);
        keyValues.put("id", requestId);

        if (bindingGroupId != null && bindingGroupId.length() > 0) {
            keyValues.put("bindinggroupid", bindingGroupId);
        }

        try {
            return JsonParser.requestByMode(ApiConfig.BASE_URL + "bindingrequest/update",
                    0,
                    keyValues);

        } catch (ApiException e) {
            return ErrorResults.buildErrorMap(e.getMessage());
        }
    }
}
