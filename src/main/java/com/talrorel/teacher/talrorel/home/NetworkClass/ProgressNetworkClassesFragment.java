/*
 * Shows the signed-in teacher's ongoing network classes in a pull-to-refresh grid and opens
 * NetworkClassActivity for a tapped class. Data is fetched in pages of 15 through
 * NetworkClassesHttpClient, from onStart and from both pull gestures. Each response is merged into
 * networkClassDatas, which is kept sorted by class id from highest to lowest. updateUI then copies
 * that master list into the adapter's own list, which the grid draws. The host activity must
 * implement OnFragmentLoadingDataListener; it is told when a first load starts and when each
 * request ends.
 */
package com.talrorel.teacher.talrorel.home.NetworkClass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.talrorel.teacher.talrorel.common.basewidget.BaseFragmentActivity;
import com.talrorel.teacher.talrorel.common.basewidget.OnFragmentLoadingDataListener;
import com.talrorel.teacher.talrorel.common.bean.NetworkClassData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressNetworkClassesFragment extends Fragment implements AdapterView.OnItemClickListener{
    private static final String TAG = ProgressNetworkClassesFragment.class.getSimpleName();

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    // 加载监听接口
    private OnFragmentLoadingDataListener mListener;

    private PullToRefreshGridView pullToRefreshGridView;
    private ProcessClassesAdapter adapter;
    /**
     * Master list of classes, sorted by clsId from highest to lowest after every successful merge.
     * Its first item's id is the anchor for newer pages and its last item's id for older pages.
     */
    private List<NetworkClassData> networkClassDatas = new ArrayList<NetworkClassData>();
    private boolean firstRefresh = true;  // 用于判断是否第一进入界面
    /**
     * Holds the action of the latest request; the response handlers use their own captured action
     * instead.
     */
    private int actionStatus;
    /**
     * Image options are built in onCreateView before the adapter exists, so they are set before
     * any row is drawn.
     */
    private DisplayImageOptions options;


    /**
     * Needs no arguments, so the framework can recreate the fragment; newInstance is the way to
     * pass parameters.
     */
    public ProgressNetworkClassesFragment() {
        networkClassDatas = new ArrayList<NetworkClassData>();
    }

    /**
     * Stores both strings in the arguments Bundle, so they survive the fragment being recreated.
     */
    public static ProgressNetworkClassesFragment newInstance(String param1, String param2) {
        ProgressNetworkClassesFragment fragment = new ProgressNetworkClassesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are absent when the fragment is built with the bare constructor; both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 图片显示配置
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        View view = inflater.inflate(R.layout.fragment_progress_class, container, false);
        initView(view, inflater);
        // Each onCreateView makes a new, empty adapter, so this refills it with any classes
        // already held from an earlier view.
        updateUI();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same request as a pull-down: with ids 20..6 held it asks for newer classes from 21; with
        // nothing held it asks from 0.
        if (networkClassDatas.size() > 0) {
            NetworkClassData data = networkClassDatas.get(0);
            initData(1, data.getClsId() + 1, 15);
        } else {
            initData(1, 0, 15);
        }
    }

    private void initView(View view, LayoutInflater inflater) {
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.gv_progress_classes);
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  // 单向拉动，顶部下拉刷新
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down asks for classes newer than the top one, for example from 21 when the
                // first held id is 20.
                if (networkClassDatas.size() > 0) {
                    NetworkClassData data = networkClassDatas.get(0);
                    initData(1, data.getClsId() + 1, 15);
                } else {
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (networkClassDatas.size() > 0) {
                    // The last item has the smallest id, because the list is sorted in descending
                    // order, so older pages start just below it.
                    NetworkClassData data = networkClassDatas.get(networkClassDatas.size() - 1);
                    // Id 0 is treated as the bottom, so no request is made and the pull indicator
                    // is released at once.
                    if (0 != data.getClsId())
                        initData(2, data.getClsId()-1, 15);
                    else
                        pullToRefreshGridView.onRefreshComplete();
                } else {
                    // With an empty list, a pull-up falls back to the same first-page request that
                    // a pull-down makes.
                    initData(1, 0, 15);
                }
            }
        });

        // 设置适配器
        adapter = new ProcessClassesAdapter(inflater);
        pullToRefreshGridView.setAdapter(adapter);
        pullToRefreshGridView.setOnItemClickListener(this);
    }

    // 初始化网络课程数据
    private void initData(final int action, int start, int len) {
        // 判断网络连接状态
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
            // Every branch ends the pull, so the refresh indicator never stays spinning when no
            // request is sent.
            pullToRefreshGridView.onRefreshComplete();
        } else if (UserManager.getInstance().isUserInfoEmpty()){
            // Sends the user to log in when no user info is stored; no request is made.
            TeacherApplication.getApplication().gotoLogin();
            pullToRefreshGridView.onRefreshComplete();
        } else {
            // The host is told that loading has started only before the first response; after
            // that, refreshes show just the pull indicator.
            if (firstRefresh)
                onIsloaded(false);

            // 获取数据
            actionStatus = action;
            // Action 1 asks for newer classes from start, and action 2 for older ones. The response
            // callback branches on its own request's action, not on actionStatus.
            NetworkClassesHttpClient httpClient = new NetworkClassesHttpClient();
            // The first argument is always 1 here, while action, start and len vary; len is always
            // 15.
            httpClient.getNetworkClassList(1, action, start, len, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Cleared by whichever callback runs first, success or failure, so later loads
                    // skip onIsloaded(false).
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    // A non-200 status, a null body or a resultCode other than 0 changes no data,
                    // but the refresh is still completed below.
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        if (null != response) {
                            int resultcode = response.optInt("resultCode");
                            switch (resultcode) {
                                case 0:
                                    // 成功
                                    JSONObject result = response.optJSONObject("result");
                                    if (null != result) {
                                        JSONArray netClsList = result.optJSONArray("netClsList");
                                        if (null != netClsList) {
                                            List<NetworkClassData> antitoneData =
                                                    gson.fromJson(netClsList.toString(), new TypeToken<List<NetworkClassData>>(){}.getType());
                                            // An empty page leaves the list unchanged and is
                                            // reported only for older-page requests.
                                            if (antitoneData.size() != 0) {
                                                if (action == 1) {
                                                    // 如果下拉刷新超过了分页参数，应该要全部更新
                                                    if (antitoneData.size() >= 15) {
                                                        // A full page of 15 newer classes may leave a gap
                                                        // before the held ones, so the list is replaced and
                                                        // pull-up paging is turned on.
                                                        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                                                        networkClassDatas.clear();
                                                        networkClassDatas.addAll(antitoneData);
                                                    } else {
                                                        // A short newer page is merged with the held
                                                        // classes. The HashSet drops entries that
                                                        // NetworkClassData's equals and hashCode treat as
                                                        // equal, and the order it loses is restored by the
                                                        // sort below.
                                                        antitoneData.addAll(networkClassDatas);
                                                        HashSet<NetworkClassData> hs = new HashSet<NetworkClassData>(antitoneData);
                                                        networkClassDatas.clear();
                                                        networkClassDatas.addAll(hs);
                                                    }
                                                } else {
                                                    // Older pages are appended without removing
                                                    // duplicates; the sort then places them below the
                                                    // existing ids.
                                                    networkClassDatas.addAll(antitoneData);
                                                }
                                                // Sorts by id in descending order: ids 3, 7, 5
                                                // become 7, 5, 3.
                                                Collections.sort(networkClassDatas, new Comparator<NetworkClassData>() {
                                                    @Override
                                                    public int compare(NetworkClassData lhs, NetworkClassData rhs) {
                                                        return rhs.getClsId() - lhs.getClsId();
                                                    }
                                                });
                                                // firstRefresh was already cleared at the top of
                                                // this callback, so the adapter's items are emptied
                                                // here before updateUI refills them. Without this,
                                                // updateUI would add every class a second time.
                                                if (!firstRefresh) {
                                                    adapter.refreshData();
                                                }
                                                updateUI();
                                            } else {
                                                // Tells the user there are no more classes only for
                                                // older-page requests, and only while the fragment
                                                // is still attached.
                                                if (action == 2 && getActivity() != null) {
                                                    ((BaseFragmentActivity)getActivity()).showMessage(R.string.no_more_data);
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    // Runs on every success path, whatever the resultCode; the host receives true
                    // once the request has ended.
                    pullToRefreshGridView.onRefreshComplete();
                    onIsloaded(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    pullToRefreshGridView.onRefreshComplete();
                    onIsloaded(true);
                    // A status of 0 means no HTTP status was received, so the user is told the
                    // network is down. The other two failure overloads below follow the same
                    // steps.
                    if (statusCode == 0 && getActivity() != null) {
                        ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    pullToRefreshGridView.onRefreshComplete();
                    onIsloaded(true);
                    if (statusCode == 0 && getActivity() != null) {
                        ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    pullToRefreshGridView.onRefreshComplete();
                    onIsloaded(true);
                    if (statusCode == 0 && getActivity() != null) {
                        ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    // 每个班的展示item
    class ProcessClassesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * The adapter's own copy of the rows. It changes only through addItem and refreshData,
         * never by reading networkClassDatas directly.
         */
        private ArrayList<NetworkClassData> items = new ArrayList<NetworkClassData>();

        public ProcessClassesAdapter(LayoutInflater inflater){
            mInflater = inflater;
        }

        /**
         * Notifies the grid after every single item, so updateUI redraws once per class.
         */
        public void addItem(NetworkClassData item) {
            items.add(item);
            this.notifyDataSetChanged();
        }

        /**
         * Does not notify; the caller is expected to add items afterwards, and addItem triggers
         * the redraw.
         */
        public void refreshData() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NetworkClassData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The child views are looked up once per inflated row and cached in the tag for
            // recycled rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_progress_class_item, null);
                holder = new ViewHolder();
                holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.civThumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvGrade = (TextView) convertView.findViewById(R.id.tv_grade);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.ivInstCreate = (ImageView) convertView.findViewById(R.id.iv_inst_create);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
           holder.tvSubject.setText(items.get(position).getSbjct());
            holder.tvName.setText(items.get(position).getClassNm());
            holder.tvGrade.setText(Common.getGrade(items.get(position).getGrade()));
            // The end date is formatted as year/month/day, for example 2020/01/31.
            holder.tvTime.setText(Common.long2DateString("yyyy/MM/dd", items.get(position).getEndDt()));
            // The badge is shown only when instCreated equals 1; INVISIBLE keeps its space so the
            // row layout does not shift.
            if (items.get(position).getInstCreated() == 1) {
                holder.ivInstCreate.setVisibility(View.VISIBLE);
            } else {
                holder.ivInstCreate.setVisibility(View.INVISIBLE);
            }
            // Uses the fragment's options, so empty or failed image URLs show the load-failed
            // picture.
            ImageLoader.getInstance().displayImage(items.get(position).getCoursePictr(), holder.civThumb, options);

            return convertView;
        }
    }

    /**
     * 列表项的控件缓存
     */
    class ViewHolder{
        public TextView tvSubject;
        public TextView tvName, tvGrade, tvTime;
        public CircleImageView civThumb;
        public ImageView ivInstCreate;
    }

    /**
     * 刷新界面
     */
    private void updateUI() {
        // Appends the classes and does not clear; callers must empty the adapter first or rows
        // will repeat.
        for (int i = 0; i < networkClassDatas.size(); i++) {
            adapter.addItem(networkClassDatas.get(i));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Reads the item from the grid's adapter rather than from networkClassDatas, so the class
        // opened is the one drawn at that position.
        NetworkClassData classData = (NetworkClassData) parent.getAdapter().getItem(position);
        intent.setClass(getActivity(), NetworkClassActivity.class);
        intent.putExtra("targetId", classData.getClsId());
        intent.putExtra("title", classData.getClassNm());
        // isEnd is passed as the string "false", not as a boolean.
        intent.putExtra("isEnd", "false");
        startActivity(intent);
    }

    /**
     * 用于界面是否请求完成
     * @param isLoadSuccess  true请求成功，false请求失败
     */
    public void onIsloaded(boolean isLoadSuccess) {
        // Nothing is sent while the fragment is detached, because onDetach sets the listener to
        // null.
        if (mListener != null) {
            mListener.OnFragmentLoadingData(isLoadSuccess);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // Attaching to an activity that does not implement the loading listener fails
            // immediately with a ClassCastException.
            mListener = (OnFragmentLoadingDataListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // 通过反射清空父类的mChildFragmentManager
        try {
            // Clears the support Fragment's private child manager field through reflection. If the
            // field is absent, or cannot be set, the detach throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the given activity with an empty intent, from this fragment's host activity.
     */
    private void gotoActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }
}
