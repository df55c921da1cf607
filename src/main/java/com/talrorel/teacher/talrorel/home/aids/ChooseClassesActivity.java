/*
 * Lets a teacher pick one or more network classes from a pull-to-refresh grid and share the FAQ
 * ids from the launching Intent with them. Class pages of 15 are fetched through
 * NetworkClassesHttpClient. A refresh (action 1) starts one above the newest known clsId, and an
 * older page (action 2) starts one below the oldest. Each non-empty reply is merged into
 * classDatas, sorted by descending clsId and copied into ClassesAdapter. Taps toggle membership in
 * selectDatas, and the share button posts the chosen clsIds as a comma list through
 * AidsHttpClient, finishing with RESULT_OK when the server returns resultCode 0.
 */
package com.talrorel.teacher.talrorel.home.aids;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.NetworkClassData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.AidsHttpClient;
import com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseClassesActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "ChooseClassesActivity";

    /**
     * Every class loaded so far, re-sorted by descending clsId after each non-empty reply; its
     * first and last entries decide where the next refresh and the next older page start.
     */
    private List<NetworkClassData> classDatas = new ArrayList<NetworkClassData>();
    private DisplayImageOptions options;
    private PullToRefreshGridView pullToRefreshGridView;
    /**
     * Holds the action of the most recent request (1 refresh, 2 load); the response callbacks read
     * the argument they were started with, not this field.
     */
    private int actionStatus;
    private ChooseClassesActivity.ClassesAdapter adapter;
    /**
     * Classes the user has ticked. Membership is tested with contains and remove, so it relies on
     * NetworkClassData equality; getView reads it to redraw check marks on recycled rows.
     */
    private List<NetworkClassData> selectDatas = new ArrayList<>();

    /**
     * FAQ id string from the launching Intent's faqIds extra, passed unchanged to shareFaq; it is
     * null when the extra is absent.
     */
    private String faqIds;

    /**
     * True until the first list response or failure arrives; only while it is true does initData
     * show the blocking progress bar, so later pulls rely on the pull indicator alone.
     */
    private boolean firstRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_classes);
        setTitle(R.string.choose_classes);
        setupTitleLeft();

        faqIds = getIntent().getStringExtra("faqIds");

        initView();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so the list is refreshed each time from
        // one above the newest clsId. For example, a top clsId of 40 requests from 41, and an
        // empty list starts from 0.
        if (classDatas.size() > 0) {
            NetworkClassData classData = classDatas.get(0);
            initData(1, classData.getClsId() + 1, 15);
        } else {
            initData(1, 0, 15);
        }
    }

    private void initView() {
        // Shared by every row thumbnail: a placeholder while loading, the failure image for empty
        // or failed URIs, memory and disk caching, and RGB_565 bitmaps that take half the memory
        // of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_picture_loadfailed).showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_classes);

        // Only pull-down is enabled at first; pull-up is turned on once a refresh returns a full
        // page of 15 or more, and nothing switches it back.
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (classDatas.size() > 0) {
                    NetworkClassData classData = classDatas.get(0);
                    initData(1, classData.getClsId() + 1, 15);
                } else {
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Older classes are requested below the last, smallest clsId: a last clsId of 12
                // asks for a page from 11 with action 2. At clsId 0 no request is made and the
                // indicator is just closed, while an empty list falls back to a first refresh.
                if (classDatas.size() > 0) {
                    NetworkClassData classData = classDatas.get(classDatas.size() - 1);
                    if (classData.getClsId() != 0) {
                        initData(2, classData.getClsId() - 1, 15);
                    } else {
                        pullToRefreshGridView.onRefreshComplete();
                    }
                } else {
                    initData(1, 0, 15);
                }
            }
        });

        adapter = new ChooseClassesActivity.ClassesAdapter(this);
        pullToRefreshGridView.setAdapter(adapter);
        pullToRefreshGridView.setOnItemClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }


    /**
     * @param action          1 refresh，2 load
     * @param subClassId      class id to start loading from
     * @param numPerPage number of item per page
     */
    private void initData(final int action, int subClassId, int numPerPage) {
        // Both checks return before the progress bar is shown and close the pull indicator, so
        // no spinner is left running.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            pullToRefreshGridView.onRefreshComplete();
            toastNetworkDisconnect();
            return;
        }

        if (UserManager.getInstance().isUserInfoEmpty()) {
            pullToRefreshGridView.onRefreshComplete();
            TeacherApplication.getApplication().gotoLogin();
            return;
        }

        if (firstRefresh) {
            showProgressBar();
        }

        actionStatus = action;

        com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient networkClassesHttpClient = new com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient();
        // The first argument is 1 on every call here. The handler runs when the request completes
        // and reads its own captured action, so a later call cannot change how this reply is
        // merged.
        networkClassesHttpClient.getNetworkClassList(1, action, subClassId, numPerPage, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Cleared by the first reply of any kind, so requests started after it no longer
                // show the progress bar.
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }

                if (statusCode == 200) {
                    Gson gson = new Gson();

                    if (response != null) {
                        int re = response.optInt("resultCode");
                        if (re == 0) //正常
                        {

                            JSONObject result = response.optJSONObject("result");

                            if (result != null) {
                                JSONArray netClsList = result.optJSONArray("netClsList");
                                if (netClsList != null) {

                                    // Gson maps each element of netClsList onto a
                                    // NetworkClassData.
                                    List<NetworkClassData> antitoneData = gson.fromJson(netClsList.toString(), new TypeToken<List<NetworkClassData>>() {
                                    }.getType());

                                    //向下加载时，数据已经全部加载完毕
                                    if (antitoneData.size() != 0) {

                                        // A full refresh page of 15 or more replaces the whole
                                        // list and enables pull-up. A shorter page is merged with
                                        // what is already shown, and the HashSet drops entries
                                        // that NetworkClassData's equals and hashCode treat as
                                        // equal. For example, 3 new items over 20 loaded give at
                                        // most 23. An older page is appended as is.
                                        if (action == 1) {
                                            if (antitoneData.size() >= 15) {
                                                pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                                                classDatas.clear();
                                                classDatas.addAll(antitoneData);
                                            } else {
                                                antitoneData.addAll(classDatas);
                                                HashSet hs = new HashSet(antitoneData);
                                                classDatas.clear();
                                                classDatas.addAll(hs);
                                            }
                                        }
                                        else {
                                            classDatas.addAll(antitoneData);
                                        }

                                        //按clsId降序排列
                                        Collections.sort(classDatas, new Comparator<NetworkClassData>() {
                                            @Override
                                            public int compare(NetworkClassData lhs, NetworkClassData rhs) {
                                                return rhs.getClsId() - lhs.getClsId();
                                            }
                                        });

                                        // firstRefresh was cleared at the top of this callback, so
                                        // the adapter is emptied on each non-empty reply. updateUI
                                        // then re-adds all of classDatas in sorted order;
                                        // refreshData itself does not notify, but the addItem
                                        // calls do.
                                        if (!firstRefresh)
                                            adapter.refreshData();
                                        updateUI();

                                    }else {
                                        // An empty older page means the end was reached and is
                                        // reported; an empty refresh page changes nothing and
                                        // shows no message.
                                        if (action ==2){
                                            showMessage(R.string.no_more_data);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                // Reached after every success outcome, including a non-200 status, a non-zero
                // resultCode or missing fields, so both indicators are closed in each case.
                pullToRefreshGridView.onRefreshComplete();
                dismissProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // The three onFailure overloads cover JSON array, plain text and JSON object error
                // bodies and behave alike: they clear the first-load flag, close both indicators
                // and report a lost connection only when statusCode is 0.
                super.onFailure(statusCode, headers, throwable, errorResponse);

                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }

                pullToRefreshGridView.onRefreshComplete();
                dismissProgressBar();

                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }

                pullToRefreshGridView.onRefreshComplete();
                dismissProgressBar();

                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }

                pullToRefreshGridView.onRefreshComplete();
                dismissProgressBar();

                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }
        });
    }

    /**
     * Adds entries one at a time, and each addItem triggers notifyDataSetChanged. The adapter must
     * be emptied first or rows would be listed twice.
     */
    private void updateUI() {
        for (NetworkClassData classData : classDatas) {
            adapter.addItem(classData);
        }
    }

    /**
     * Shows or hides the window progress bar through Activity.setProgressBarVisibility, which is
     * separate from the showProgressBar and dismissProgressBar calls the requests make.
     */
    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {

            setProgressBarVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Selection is keyed on the data object rather than the position, so it follows a class
        // through re-sorting as far as equals allows.
        NetworkClassData classData = (NetworkClassData) parent.getAdapter().getItem(position);

        // A new class is ticked and dimmed to the same alpha getView uses for selected rows; an
        // already selected class is restored to full opacity and removed.
        if (!selectDatas.contains(classData)) {
            ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
            iv_check.setSelected(true);
            view.setAlpha(0.392156862f);
            selectDatas.add(classData);
        } else {
            ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
            iv_check.setSelected(false);
            view.setAlpha(1.0f);
            selectDatas.remove(classData);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_share:
                // share2Class needs at least one selected class to build its id list, and this
                // check ensures it.
                if (selectDatas.isEmpty()) {
                    showMessage(R.string.please_select_class);
                } else
                    share2Class();
                break;
        }

    }

    private void share2Class() {
        //无网络
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
            return;
        }
        //用户信息为空
        if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
            return;
        }

        showProgressBar();

        // Joins the selected clsIds with commas and no trailing comma: ids 12, 9 and 4 give
        // "12,9,4". The loop stops at size-1 and leaves i on the last index, which is appended
        // after it; a single selection skips the loop and appends index 0.
        StringBuilder cids = new StringBuilder();

        int size = selectDatas.size();
        int i ;
        for (i = 0;i<size-1;i++)
        {
            cids.append(selectDatas.get(i).getClsId());
            cids.append(",");
        }
        cids.append(selectDatas.get(i).getClsId());

        AidsHttpClient aidsHttpClient = new AidsHttpClient();

        aidsHttpClient.shareFaq(faqIds,cids.toString(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // On resultCode 0 the activity returns RESULT_OK with an empty Intent and closes;
                // any other code shows the server's resultMsg and keeps the selection. A non-200
                // status or null body falls through to the disconnect toast below.
                if (statusCode == 200) {
                    Gson gson = new Gson();

                    if (response != null) {
                        int re = response.optInt("resultCode");
                        if (re == 0) //正常
                        {
                            dismissProgressBar();
                            Intent intent = new Intent();
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                        else {
                            dismissProgressBar();
                            showMessage(response.optString("resultMsg"));
                        }
                        return;
                    }
                }

                toastNetworkDisconnect();
                dismissProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // A failed share only closes the progress bar; the selection is kept so the user
                // can press share again.
                dismissProgressBar();

                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                dismissProgressBar();

                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                dismissProgressBar();

                if (statusCode == 0) {
                    toastNetworkDisconnect();
                }
            }
        });
    }

    /**
     * Keeps its own list of rows in classItems, filled from classDatas by updateUI. getView binds
     * each row and reads selectDatas for its check state.
     */
    class ClassesAdapter extends BaseAdapter {
        private ArrayList<NetworkClassData> classItems = new ArrayList<NetworkClassData>();
        private LayoutInflater mInflater;

        public ClassesAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addItem(NetworkClassData item) {
            classItems.add(item);
            notifyDataSetChanged();
        }

        /**
         * Empties the rows without notifying the view; the addItem calls that follow trigger the
         * redraw.
         */
        public void refreshData() {
            classItems.clear();
        }

        @Override
        public int getCount() {
            return classItems.size();
        }

        @Override
        public NetworkClassData getItem(int position) {
            return classItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChooseClassesActivity.ViewHolder holder = null;
            // Views are inflated once and reused through the ViewHolder tag. The check mark is
            // made visible only when a row is first inflated; its selection is set on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_progress_class_item, null);
                holder = new ChooseClassesActivity.ViewHolder();
                holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.civThumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvGrade = (TextView) convertView.findViewById(R.id.tv_grade);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.ivCheck.setVisibility(View.VISIBLE);
                holder.ivCheck.setSelected(false);
                convertView.setTag(holder);
            } else {
                holder = (ChooseClassesActivity.ViewHolder) convertView.getTag();
            }

            // Selection is reapplied on every bind because a recycled view may still carry the
            // check mark and alpha of the row it showed before.
            boolean selected = selectDatas.contains(classItems.get(position));
            holder.ivCheck.setSelected(selected);
            convertView.setAlpha(selected ? 0.392156862f : 1.0f);

            // Subject, course name, grade text from Common.getGrade and end date from getEndDt
            // formatted as yyyy/MM/dd.
            holder.tvSubject.setText(classItems.get(position).getSbjct());
            holder.tvName.setText(classItems.get(position).getCourseNm());
            holder.tvGrade.setText(Common.getGrade(classItems.get(position).getGrade()));
            holder.tvTime.setText(Common.long2DateString("yyyy/MM/dd", classItems.get(position).getEndDt()));

            // ImageLoader loads the course picture into the circular thumbnail in the background,
            // using the shared display options.
            ImageLoader.getInstance().displayImage(classItems.get(position).getCoursePictr(), holder.civThumb, options);

            return convertView;
        }
    }

    /**
     * Wraps a single clsId with a getter and a setter.
     */
    private class Classid {
        public int getClsId() {
            return clsId;
        }

        public void setClsId(int clsId) {
            this.clsId = clsId;
        }

        private int clsId;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        public TextView tvSubject;
        public CircleImageView civThumb;
        public TextView tvName;
        public TextView tvGrade;
        public TextView tvTime;
        public ImageView ivCheck;
    }
}
