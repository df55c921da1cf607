/*
 * Shows one class's members in a grid and lets the teacher dissolve the class, start a timed
 * lesson or stop the running one. initViews reads the "title" and "groupId" extras and attaches
 * the adapter. Each onResume starts a Timer whose task refetches the member list once a minute,
 * and also fetches the class detail once, which sets timerState. The options popup reads
 * timerState to pick its label and action. Every request runs in an AsyncTask stored in the shared
 * loadTask field, shows loading first, turns an ApiException into an error map, and then either
 * applies the results or toasts errorStr.
 */
package com.talrorel.teacher.vender.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.contact.StudentBindActivity;
import com.talrorel.teacher.vender.contact.StudentStudyInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <班级详情>
 *
 * @description 班级详情
 */
public class GroupActivityInfo extends BaseTitleActivity implements OnClickListener, OnItemClickListener {

    /**
     * Package-private so the poll task's callbacks can hand each fetched member list to it through
     * setData.
     */
    InfoGroupAdapter memberAdapter;
    private GridView groupGridView;
    /**
     * Read from the "groupId" intent extra. Most requests send it as "" + groupId, so a missing
     * extra goes out as the text "null", while the detail request puts the raw value.
     */
    String groupId;
    private String groupTitle;
    private PopupWindow optionsPopup;
    /**
     * Set only by fetchClassStatus: 0 when the latest timer record has timerStatus 0, otherwise 1,
     * including when no record exists. Until the first fetch completes it holds the int default 0.
     */
    private int timerState; // 状态: 0-开始上课状态，1-结束上课状态
    /**
     * Duration-choice popup. Each choice dismisses it after starting its request, and its dismiss
     * listener restores the window alpha.
     */
    PopupWindow timePopup;
    /**
     * Recreated on each onResume and cancelled in onDestroy, so at most one polling timer belongs
     * to the activity at a time.
     */
    private Timer refreshTimer;
    private ListPollTask pollTask;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_group_info);
    }

    @Override
    public final void initViews() {
        super.initViews();
        groupGridView = (GridView) findViewById(R.id.info_group_gridview);
        //设置适配器
        memberAdapter = new InfoGroupAdapter(this);
        groupGridView.setAdapter(memberAdapter);
        // 设置参数
        groupTitle = getIntent().getStringExtra("title");
        setTitle(groupTitle);
        initTitleBar();
        // The plus-button click is handled in onClick under the rl_right id, where the options
        // popup is built.
        setRightButton(0, R.drawable.btn_add, this);
        findViewById(R.id.bind_btn).setOnClickListener(this);
        groupGridView.setOnItemClickListener(this);
        groupId = getIntent().getStringExtra("groupId");
    }

    /**
     * Restarts polling each time the activity comes to the front. The old timer is cancelled first
     * so repeated resumes don't stack timers. The class status is fetched once per resume, not on
     * each tick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 设置定时器
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        if (pollTask != null) {
            pollTask.cancel();
        }
        // A TimerTask can be scheduled only once, so the new Timer needs a new task instance.
        pollTask = new ListPollTask();
        // Runs the first refresh at once (delay 0), then every 60 * 1000 = 60000 ms.
        refreshTimer.schedule(pollTask, 0l, 60 * 1000);
        fetchClassStatus();
    }

    /**
     * <列表刷新定时任务>
     *
     * @description 列表刷新定时任务
     */
    final class ListPollTask extends TimerTask {
        /**
         * Runs on the Timer's background thread, so it posts to the UI thread before building the
         * AsyncTask, which has to be created and executed there.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Each tick replaces loadTask with a new list request. An earlier task that is
                    // still running is not cancelled; the field simply stops pointing to it.
                    loadTask = new AsyncTask() {
                        //需要显示Loading
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showLoading();
                        }

                        @SuppressWarnings({"unchecked", "rawtypes"})
                        @Override
                        protected Object doInBackground(final Object[] arg0) {
                            Map params = new HashMap();
                            // The list is filtered by bindinggroupid. The list and detail requests
                            // pass mode 1 to requestByMode, whereas the update, add and stop calls
                            // pass 0.
                            params.put("bindinggroupid", "" + groupId);
                            Map result = null;
                            try {
                                result = JsonParser.requestByMode(ApiConfig.baseUrl + "userbinding/list", 1, params);
                            } catch (ApiException e) {
                                // Turning the exception into an error map keeps doInBackground
                                // from throwing, so onPostExecute still runs and hides the loading
                                // indicator.
                                result = ErrorResults.buildErrorMap(e.getMessage());
                            }
                            return result;
                        }

                        //需要隐藏Loading
                        @SuppressWarnings("unchecked")
                        @Override
                        protected void onPostExecute(final Object result) {
                            Map map = (Map) result;
                            super.onPostExecute(map);
                            hideLoading();
                            // A response succeeds when errorCode reads "0". The "" + prefix lets
                            // both a number 0 and a string "0" match, while a missing code becomes
                            // "null" and takes the error branch.
                            if ("0".equals("" + map.get("errorCode"))) { //成功
                                List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("results");
                                // On every successful poll the whole results list replaces the
                                // adapter's data.
                                memberAdapter.setData(data);
                            } else { //需要显示错误信息
                                showToast("" + map.get("errorStr"));
                            }
                        }
                    };
                    loadTask.execute("");
                }
            });
        }
    }

    /**
     * Stops the polling timer so no further ticks post work to this activity. Requests already
     * started are not cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Two click targets. rl_right builds and shows the options popup, and bind_btn opens
     * StudentBindActivity with groupId. The popup's views and listeners are rebuilt on every
     * plus-button click.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_right:
                // 点击+号
                View contentView = LayoutInflater.from(this).inflate(R.layout.pop_info_group, null);
                // Dissolve entry: after confirmation it sends id and status 0 to
                // bindinggroup/update, then toasts and finishes on success. The options popup is
                // dismissed as soon as the dialog is shown, whatever the answer.
                contentView.findViewById(R.id.unbind_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The confirming "确定" action is set as the negative button and "取消" as the
                        // positive one. Only "确定" sends a request.
                        new AlertDialog.Builder(GroupActivityInfo.this).setTitle("温馨提示").setMessage("确定解散班级吗?")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadTask = new AsyncTask() {
                                            //需要显示Loading
                                            @Override
                                            protected void onPreExecute() {
                                                super.onPreExecute();
                                                showLoading();
                                            }

                                            @SuppressWarnings({"unchecked", "rawtypes"})
                                            @Override
                                            protected Object doInBackground(final Object[] arg0) {
                                                Map params = new HashMap();
                                                params.put("id", "" + groupId);
                                                params.put("status", 0);
                                                Map result = null;
                                                try {
                                                    result = JsonParser.requestByMode(ApiConfig.baseUrl + "bindinggroup/update", 0, params);
                                                } catch (ApiException e) {
                                                    result = ErrorResults.buildErrorMap(e.getMessage());
                                                }
                                                return result;
                                            }

                                            //需要隐藏Loading
                                            @SuppressWarnings("unchecked")
                                            @Override
                                            protected void onPostExecute(final Object result) {
                                                Map map = (Map) result;
                                                super.onPostExecute(map);
                                                hideLoading();
                                                if ("0".equals("" + map.get("errorCode"))) { //成功
                                                    showToast("解散成功");
                                                    // Finishing closes the activity, and onDestroy then
                                                    // cancels the poll timer.
                                                    finish();
                                                } else { //需要显示错误信息
                                                    showToast("" + map.get("errorStr"));
                                                }
                                            }
                                        };
                                        loadTask.execute("");
                                    }
                                }).setPositiveButton("取消", null).show();
                        optionsPopup.dismiss();
                    }
                });
                final TextView startText = (TextView) contentView.findViewById(R.id.tv_start);
                // With timerState 0 the entry reads "结束上课" and its click leads to the stop dialog.
                // With 1 it reads "开始上课" and opens the duration popup. The label is fixed when the
                // popup is built, while the handler below reads timerState at click time.
                if (timerState == 0) {
                    startText.setText("结束上课");
                } else {
                    startText.setText("开始上课");
                }
                contentView.findViewById(R.id.tv_start).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Only timerState 1 opens the duration popup; any other value goes to the
                        // stop confirmation.
                        if (timerState == 1) {
                            // 弹框，开始上课
                            View timeView = LayoutInflater.from(GroupActivityInfo.this).inflate(R.layout.pop_time_select, null);
                            ((LinearLayout) timeView.findViewById(R.id.first_mode_btn)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    loadTask = new AsyncTask() {
                                        //需要显示Loading
                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            showLoading();
                                        }

                                        @SuppressWarnings({"unchecked", "rawtypes"})
                                        @Override
                                        protected Object doInBackground(final Object[] arg0) {
                                            Map params = new HashMap();
                                            params.put("bindinggroupid", "" + groupId);
                                            // First preset: 40 * 60L = 2400, put into the map as a
                                            // Long.
                                            params.put("timelong", 40 * 60L);
                                            Map result = null;
                                            try {
                                                result = JsonParser.requestByMode(ApiConfig.baseUrl + "timergroup/add", 0, params);
                                            } catch (ApiException e) {
                                                result = ErrorResults.buildErrorMap(e.getMessage());
                                            }
                                            return result;
                                        }

                                        //需要隐藏Loading
                                        @SuppressWarnings("unchecked")
                                        @Override
                                        protected void onPostExecute(final Object result) {
                                            Map map = (Map) result;
                                            super.onPostExecute(map);
                                            hideLoading();
                                            if ("0".equals("" + map.get("errorCode"))) { //成功
                                                // On success the class detail is refetched, so
                                                // timerState reflects the new timer before the
                                                // options popup is opened again.
                                                fetchClassStatus();
                                            } else { //需要显示错误信息
                                                showToast("" + map.get("errorStr"));
                                            }
                                        }
                                    };
                                    loadTask.execute("");

                                    // The popup closes right after the request starts, without
                                    // waiting for its result. Its dismiss listener then restores
                                    // the window alpha.
                                    if (timePopup != null) {
                                        timePopup.dismiss();
                                    }
                                }
                            });
                            ((LinearLayout) timeView.findViewById(R.id.second_mode_btn)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    loadTask = new AsyncTask() {
                                        //需要显示Loading
                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            showLoading();
                                        }

                                        @SuppressWarnings({"unchecked", "rawtypes"})
                                        @Override
                                        protected Object doInBackground(final Object[] arg0) {
                                            Map params = new HashMap();
                                            params.put("bindinggroupid", "" + groupId);
                                            // Second preset: 45 * 60L = 2700.
                                            params.put("timelong", 45 * 60L);
                                            Map result = null;
                                            try {
                                                result = JsonParser.requestByMode(ApiConfig.baseUrl + "timergroup/add", 0, params);
                                            } catch (ApiException e) {
                                                result = ErrorResults.buildErrorMap(e.getMessage());
                                            }
                                            return result;
                                        }

                                        //需要隐藏Loading
                                        @SuppressWarnings("unchecked")
                                        @Override
                                        protected void onPostExecute(final Object result) {
                                            Map map = (Map) result;
                                            super.onPostExecute(map);
                                            hideLoading();
                                            if ("0".equals("" + map.get("errorCode"))) { //成功
                                                fetchClassStatus();
                                            } else { //需要显示错误信息
                                                showToast("" + map.get("errorStr"));
                                            }
                                        }
                                    };
                                    loadTask.execute("");

                                    if (timePopup != null) {
                                        timePopup.dismiss();
                                    }
                                }
                            });
                            ((LinearLayout) timeView.findViewById(R.id.third_mode_btn)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    loadTask = new AsyncTask() {
                                        //需要显示Loading
                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            showLoading();
                                        }

                                        @SuppressWarnings({"unchecked", "rawtypes"})
                                        @Override
                                        protected Object doInBackground(final Object[] arg0) {
                                            Map params = new HashMap();
                                            params.put("bindinggroupid", "" + groupId);
                                            // Third preset: 50 * 60L = 3000.
                                            params.put("timelong", 50 * 60L);
                                            Map result = null;
                                            try {
                                                result = JsonParser.requestByMode(ApiConfig.baseUrl + "timergroup/add", 0, params);
                                            } catch (ApiException e) {
                                                result = ErrorResults.buildErrorMap(e.getMessage());
                                            }
                                            return result;
                                        }

                                        //需要隐藏Loading
                                        @SuppressWarnings("unchecked")
                                        @Override
                                        protected void onPostExecute(final Object result) {
                                            Map map = (Map) result;
                                            super.onPostExecute(map);
                                            hideLoading();
                                            if ("0".equals("" + map.get("errorCode"))) { //成功
                                                fetchClassStatus();
                                            } else { //需要显示错误信息
                                                showToast("" + map.get("errorStr"));
                                            }
                                        }
                                    };
                                    loadTask.execute("");

                                    if (timePopup != null) {
                                        timePopup.dismiss();
                                    }
                                }
                            });
                            // Holds the custom number the user types. It is read only when
                            // btn_cancel is tapped.
                            final EditText timeText = (EditText) timeView.findViewById(R.id.time_text);
                            timeView.findViewById(R.id.free_mode_btn);
                            ((LinearLayout) timeView.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                                // The btn_cancel view submits the custom length. Its text is
                                // parsed as an int, and only a value above 0 starts a request. The
                                // duration popup is dismissed in every case, even when nothing is
                                // sent.
                                @Override
                                public void onClick(final View view) {
                                    if (timeText.getText() != null && timeText.getText().length() > 0) {
                                        int timeLen;
                                        try {
                                            // Examples: "90" parses to 90 and is sent. "abc", or a
                                            // number beyond int range, throws
                                            // NumberFormatException and becomes 0. "0" or "-5"
                                            // parse but fail the > 0 check, so nothing is sent.
                                            timeLen = Integer.parseInt("" + timeText.getText());
                                        } catch (NumberFormatException e) {
                                            timeLen = 0;
                                        }
                                        if (timeLen > 0) {
                                            loadTask = new AsyncTask() {
                                                //需要显示Loading
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    showLoading();
                                                }

                                                @SuppressWarnings({"unchecked", "rawtypes"})
                                                @Override
                                                protected Object doInBackground(final Object[] arg0) {
                                                    Map params = new HashMap();
                                                    params.put("bindinggroupid", "" + groupId);
                                                    // arg0[0] is the single string passed to execute, so
                                                    // this request's timelong is text such as "5400",
                                                    // whereas the preset buttons put a Long.
                                                    params.put("timelong", arg0[0]);
                                                    Map result = null;
                                                    try {
                                                        result = JsonParser.requestByMode(ApiConfig.baseUrl + "timergroup/add", 0, params);
                                                    } catch (ApiException e) {
                                                        result = ErrorResults.buildErrorMap(e.getMessage());
                                                    }
                                                    return result;
                                                }

                                                //需要隐藏Loading
                                                @SuppressWarnings("unchecked")
                                                @Override
                                                protected void onPostExecute(final Object result) {
                                                    Map map = (Map) result;
                                                    super.onPostExecute(map);
                                                    hideLoading();
                                                    if ("0".equals("" + map.get("errorCode"))) { //成功
                                                        fetchClassStatus();
                                                    } else { //需要显示错误信息
                                                        showToast("" + map.get("errorStr"));
                                                    }
                                                }
                                            };
                                            // The typed number is widened to long before it is
                                            // multiplied by 60, e.g. 90 becomes 5400L.
                                            loadTask.execute("" + ((long) timeLen * 60));
                                        }
                                    }

                                    if (timePopup != null) {
                                        timePopup.dismiss();
                                    }
                                }
                            });
                            // The final true makes the popup focusable, so it takes touch and key
                            // focus from the activity while it is shown.
                            timePopup = new PopupWindow(timeView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            // 设置popupwindow可以点击
                            timePopup.setTouchable(true);
                            // 设置popupwindow触摸外部可取消
                            timePopup.setBackgroundDrawable(new BitmapDrawable());
                            // The popup is centred over group_layout, unlike the options popup,
                            // which drops down from the plus button.
                            timePopup.showAtLocation((View) findViewById(R.id.group_layout), Gravity.CENTER, 0, 0);
                            WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
                            // Dims the activity behind the popup to 0.3 alpha. The dismiss
                            // listener sets it back to 1, so every way of closing the popup,
                            // including an outside touch, restores the window.
                            wlBackground.alpha = 0.3f;
                            getWindow().setAttributes(wlBackground);
                            timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    WindowManager.LayoutParams wlBackground = getWindow()
                                            .getAttributes();
                                    wlBackground.alpha = 1f;
                                    getWindow().setAttributes(wlBackground);
                                }
                            });
                        } else {
                            // Stop path: after confirmation it sends issuccess 0 to
                            // timergroup/stop. On success it toasts and refetches the detail, so
                            // timerState becomes 1 once the latest record no longer has
                            // timerStatus 0.
                            new AlertDialog.Builder(GroupActivityInfo.this).setTitle("温馨提示").setMessage("确定结束上课吗?")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadTask = new AsyncTask() {
                                                //需要显示Loading
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    showLoading();
                                                }

                                                @SuppressWarnings({"unchecked", "rawtypes"})
                                                @Override
                                                protected Object doInBackground(final Object[] arg0) {
                                                    Map params = new HashMap();
                                                    params.put("bindinggroupid", "" + groupId);
                                                    params.put("issuccess", 0);
                                                    Map result = null;
                                                    try {
                                                        result = JsonParser.requestByMode(ApiConfig.baseUrl + "timergroup/stop", 0, params);
                                                    } catch (ApiException e) {
                                                        result = ErrorResults.buildErrorMap(e.getMessage());
                                                    }
                                                    return result;
                                                }

                                                //需要隐藏Loading
                                                @SuppressWarnings("unchecked")
                                                @Override
                                                protected void onPostExecute(final Object result) {
                                                    Map map = (Map) result;
                                                    super.onPostExecute(map);
                                                    hideLoading();
                                                    if ("0".equals("" + map.get("errorCode"))) { //成功
                                                        showToast("结束计时成功");
                                                        fetchClassStatus();
                                                    } else { //需要显示错误信息
                                                        showToast("" + map.get("errorStr"));
                                                    }
                                                }
                                            };
                                            loadTask.execute("");
                                        }
                                    }).setPositiveButton("取消", null).show();
                        }
                        // The options popup closes as soon as either the duration popup or the
                        // stop dialog has been shown.
                        optionsPopup.dismiss();
                    }
                });
                // Any popup left from an earlier click is dismissed before the field is replaced,
                // so a showing popup never loses its only reference.
                if (optionsPopup != null) {
                    optionsPopup.dismiss();
                    optionsPopup = null;
                }
                // 创建一个PopuWidow对象
                optionsPopup = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // 设置popupwindow可以点击
                optionsPopup.setTouchable(true);
                // 设置popupwindow触摸外部可取消
                optionsPopup.setBackgroundDrawable(new BitmapDrawable());
                // The options popup drops down below the title bar's right button.
                optionsPopup.showAsDropDown(findViewById(R.id.rl_right));
                break;
            case R.id.bind_btn:
                // The bind screen receives the same groupId extra that this activity was opened
                // with.
                Intent intent = new Intent(this, StudentBindActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Each grid item is a member map from the list response. Its studentUserID is stringified into
     * the "userId" extra, so a missing key sends "null".
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Map data = (Map) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, StudentStudyInfoActivity.class);
        intent.putExtra("userId", "" + data.get("studentUserID"));
        startActivity(intent);
    }

    /**
     * <获取班级状态>
     *
     * @description 获取班级状态
     */
    final void fetchClassStatus() {
        // Fetches bindinggroup/detail and sets timerState from
        // results.lastTimerGroupLocal.timerStatus. It runs on each onResume and after every
        // successful start or stop, so the options popup matches the server state.
        loadTask = new AsyncTask() {
            @Override
            @SuppressWarnings("unchecked")
            protected Object doInBackground(final Object[] arg0) {
                return requestClassStatus();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(final Object result) {
                Map map = (Map) result;
                super.onPostExecute(map);
                hideLoading();
                if ("0".equals("" + map.get("errorCode"))) { //成功
                    Map data = (Map) map.get("results");
                    // Worked cases: timerStatus 0 gives timerState 0, timerStatus 1 or 2 gives 1,
                    // and no lastTimerGroupLocal at all gives 1. On an error response timerState
                    // keeps its previous value.
                    if (data.get("lastTimerGroupLocal") != null) {
                        // The value is stringified before parsing, so both a numeric value and a
                        // numeric string are accepted.
                        int state = Integer.parseInt("" + ((Map) data.get("lastTimerGroupLocal")).get("timerStatus"));
                        if (state == 0) {
                            timerState = 0;
                        } else {
                            timerState = 1;
                        }
                    } else {
                        timerState = 1;
                    }
                } else { //需要显示错误信息
                    showToast("" + map.get("errorStr"));
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            /**
             * <获取班级详情>
             * 
             * @description 获取班级详情
             * @return map结果
             */
            @SuppressWarnings("unchecked")
            private Map<String, Object> requestClassStatus() {
                Map params = new HashMap();
                // Unlike the other requests, id is put without "" +, so the raw groupId value goes
                // to requestByMode.
                params.put("id", groupId);
                Map result = null;
                try {
                    result = JsonParser.requestByMode(ApiConfig.baseUrl + "bindinggroup/detail", 1, params);
                } catch (ApiException e) {
                    result = ErrorResults.buildErrorMap(e.getMessage());
                }
                return result;
            }
        };
        loadTask.execute("");
    }

}
