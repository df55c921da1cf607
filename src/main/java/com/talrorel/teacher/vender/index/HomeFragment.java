/*
 * Shows the signed-in teacher's classes in a pull-to-refresh grid, loading them page by page from
 * the "internetclass/list" endpoint, and fetches the user's detail record to learn the current
 * area id that gates the add button. onResume starts both requests when login info exists. Pulling
 * from the start reloads page 1, and any other pull appends the next page. The add button opens
 * ClassCreateActivity with the area id and name, or asks the user to complete their profile when
 * no area id is known. A delete request from the adapter posts a status change and then reloads
 * page 1. Every request is stored in the one task field, so onDestroy cancels whichever request
 * was started last.
 */
package com.talrorel.teacher.vender.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.base.BaseTitleFragment;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.user.ClassGridAdapter;
import com.talrorel.teacher.vender.user.ClassGridDeleteImp;
import com.talrorel.teacher.vender.user.UserInfoActivity;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级
 *
 */
public class HomeFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView>, ClassGridDeleteImp {
    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * Holds the most recently started request; loadData, loadUserData and deleteClass each
     * overwrite it, and onDestroy cancels it.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * 用户id
     */
    private String userId = "";
    private PullToRefreshGridView gridView;
    /**
     * Text inside the listview_status panel; a successful page-1 load with no rows fills it with
     * the empty-list message.
     */
    private TextView listViewStatusText;
    /**
     * Holds the instance handed out by getInstance. It is cleared when that instance is
     * destroyed.
     */
    private static HomeFragment fragment;
    /**
     * Backs the grid: a page-1 load replaces its rows and an append adds to them; initializeView
     * also registers this fragment as its delete callback.
     */
    private ClassGridAdapter adapter;
    /**
     * Area id from the user detail response; it stays empty until loadUserData succeeds, and while
     * empty the add button shows the profile prompt instead of opening the create screen.
     */
    private String currentId = "";
    /**
     * Area name sent to the create screen with currentId; because it is built by string
     * concatenation, a missing field is stored as the text "null".
     */
    private String currentName = "";

    /**
     * Creates the fragment on first call and returns that same object on every later call until
     * it is destroyed.
     */
    public static HomeFragment getInstance() {
        if (fragment == null) {
            fragment = new HomeFragment();
        }
        return fragment;
    }

    @Override
    public void initializeView(View v) {
        super.initializeView(v);
        adapter = new ClassGridAdapter(getActivity());
        gridView = (PullToRefreshGridView) v.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        // Lets the adapter's delete action reach deleteClass below.
        adapter.setGridDeleteImpOnListener(this);
        // Pull gestures in either direction are handled by onRefresh.
        gridView.setOnRefreshListener(this);

        // 设置标题按钮
        ImageView rightBtn = (ImageView) v.findViewById(R.id.activity_right_btn);
        rightBtn.setBackgroundResource(R.drawable.btn_add);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        setTitleText("班级");
        v.findViewById(R.id.activity_back).setVisibility(View.INVISIBLE);

        listViewStatusText = (TextView) v.findViewById(R.id.listview_status_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run only when login info is present; without it the grid keeps what it
        // last showed. Each resume reloads from page 1, so a class created on another screen
        // appears on return.
        if (UserInfoUtils.getLoginInfo(getActivity()) != null) {
            loadData(false);
            loadUserData();
        }
        TCAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static slot only when it points to this object, so destroying an instance
        // that was not handed out by getInstance leaves the shared one in place.
        if (fragment == this) {
            fragment = null;
        }
        // Only the request held in task is cancelled, and dg is dismissed here only when some task
        // was started.
        if (task != null) {
            task.cancel(true);
            if (dg != null) {
                dg.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_right_btn:
                // The id is empty when loadUserData has not stored one yet, when its request
                // failed, or when the profile has no area.
                if(currentId == null || currentId.length() == 0){
                    DialogInterface.OnClickListener confirmButtonListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                            intent.putExtra("title", UserInfoUtils.getUserInfo(getActivity().getApplicationContext()).getNicknameLocal());
                            startActivity(intent);
                        }
                    };
                    // "确定" is registered as the negative button and opens UserInfoActivity; "取消"
                    // is the positive button with no listener, so it only closes the dialog.
                    new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("您的城市信息尚未填写，请您先到资料详情填写相关信息")
                            .setNegativeButton("确定", confirmButtonListener).setPositiveButton("取消", null).show();
                } else{
                    // The create screen receives the area under the "currentid" and "currentname"
                    // extras.
                    Intent intent = new Intent(getActivity(), ClassCreateActivity.class);
                    intent.putExtra("currentid", currentId);
                    intent.putExtra("currentname", currentName);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * With isAppend false it requests page 1, replaces the rows and resets page; with true it
     * requests page + 1 and adds the rows. page changes only after a successful response. Example:
     * with page at 3, an append asks for page 4; if that fails, page stays 3 and the next append
     * asks for 4 again.
     */
    public void loadData(boolean isAppend) {
        final int p = isAppend ? page + 1 : 1;
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                // The page size is sent as the string "10" and the member id comes from
                // TeacherApplication, not from the login info checked in onResume.
                paramsMap.put("page", p);
                paramsMap.put("size", "10");
                paramsMap.put("memberuserid", TeacherApplication.getInstance().getCurrentUserId());
                if (isCancelled()) {
                }
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "internetclass/list", 1, paramsMap, null);
                } catch (JsonTransformException e) {
                    // Conversion failures become a result map, so doInBackground returns a map
                    // instead of throwing.
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // Ends the pull animation first, whether the request succeeded or not.
                gridView.onRefreshComplete();
                // Concatenation turns the code into text, so a numeric 0 and the string "0" both
                // match. A missing code becomes "null" and takes the error branch.
                String errorCode = "" + result.get("errorCode");
                if ("0".equals(errorCode)) {
                    @SuppressWarnings("unchecked") List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    if (isAppend) {
                        adapter.addData(list);
                        page = p;
                    } else {
                        // The empty-state panel is updated only on page-1 loads; appends never
                        // show or hide it. The try swallows any exception, for example when
                        // getActivity() returns null after the fragment has detached.
                        adapter.setData(list);
                        page = 1;
                        try {
                            if (list.size() == 0) {
                                getActivity().findViewById(R.id.listview_status).setVisibility(View.VISIBLE);
                                listViewStatusText.setText("您目前尚未创建任何班级，快去创建吧！");
                            } else {
                                getActivity().findViewById(R.id.listview_status).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each grid item is a map from the list response; only its id, title and endTimeIsEndLocal
        // are used.
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase()).appendQueryParameter("targetId", "" + map.get("id"))
                .appendQueryParameter("title", "" + map.get("title")).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        intent.putExtra("id", "" + map.get("id"));
        intent.putExtra("title", map.get("title").toString());
        // "pass" is true only when the text of endTimeIsEndLocal equals "true", ignoring case; a
        // missing value gives "null" and so false.
        intent.putExtra("pass", Boolean.parseBoolean("" + map.get("endTimeIsEndLocal")));
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // Records the time of day in abbreviated form as the last-update label before the load
        // starts.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新：" + label);
        // Pulling from the start reloads page 1; any other mode appends the next page.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            loadData(false);
        } else {
            loadData(true);
        }
    }

    /**
     * Fetches user/GetMyDetail with no parameters and stores the area id and name found under
     * results.genreLocalModel. A failed request only shows a toast and leaves the previous values
     * in place.
     */
    private void loadUserData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                if (isCancelled()) {
                }
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/GetMyDetail", 0, paramsMap, null);
                } catch (JsonTransformException e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                String errorCode = "" + result.get("errorCode");
                if ("0".equals(errorCode)) {
                    // A successful response must contain results.genreLocalModel; both maps are
                    // dereferenced without checks.
                    @SuppressWarnings("unchecked") Map<String, Object> data = (Map<String, Object>) result.get("results");
                    @SuppressWarnings("unchecked") Map<String, Object> results = (Map<String, Object>) data.get("genreLocalModel");
                    // A missing area is stored as an empty id.
                    Object areaId = results.get("currentAreaID");
                    currentId = areaId == null ? "" : "" + areaId;
                    currentName = "" + results.get("currentAreaIDLocalName");
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    @Override
    public void deleteClass(final String classId) {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("internetclassid", classId);
                // Requires login info, since getUserid is called on it directly while the request
                // is built on the background thread.
                paramsMap.put("userid", UserInfoUtils.getLoginInfo(getActivity()).getUserid());
                paramsMap.put("status", 0);
                if (isCancelled()) {
                    if (dg != null) {
                        dg.dismiss();
                    }
                }
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "userClass/UpdateStatus", 0, paramsMap, null);
                } catch (Exception e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                String errorCode = "" + result.get("errorCode");
                if ("0".equals(errorCode)) {
                    // Reloading from page 1 removes the deleted class from the grid and resets the
                    // page counter.
                    loadData(false);
                } else {
                    Toast.makeText(getActivity(), "" + result.get("errorStr"), Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute("do");
    }
}
