/*
 * Shows the user's classes in a pull-to-refresh list, fetched from the server in pages of 15
 * through InstClassHttpClient. onStart and pull-down send action 1 with a start just above the
 * newest class id, and pull-up sends action 2 with a start just below the oldest id. Each reply is
 * parsed with Gson, merged into instClassDatas, sorted by class id in descending order, then
 * copied into the adapter by updateUI. Loading state goes to the host activity through
 * OnFragmentLoadingDataListener, and firstRefresh makes only the first request report "not
 * loaded".
 */
package com.talrorel.teacher.talrorel.home.InstClass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseFragmentActivity;
import com.talrorel.teacher.talrorel.common.basewidget.OnFragmentLoadingDataListener;
import com.talrorel.teacher.talrorel.common.bean.InstClassData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.InstClassHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.talrorel.teacher.talrorel.home.CommentActivity;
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

/**
 * 班级管理界面的fragment
 */
public class AllInstClassesFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = AllInstClassesFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentLoadingDataListener mListener;
    private DisplayImageOptions options;
    private PullToRefreshListView pullToRefreshListView;
    private AllClassesAdapter adapter;
    /**
     * Master list that outlives the list view; after every successful load it is kept sorted by
     * clsId, highest first, so index 0 is the newest class and the last index is the oldest.
     */
    private List<InstClassData> instClassDatas = new ArrayList<>();
    /**
     * True until the first reply or failure arrives; it decides whether initData reports "not
     * loaded" to the host before sending a request.
     */
    private boolean firstRefresh = true;
    private int actionStatus;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AllInstClassesFragment.
     */
    public static AllInstClassesFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments Bundle rather than fields so they survive the framework
        // recreating the fragment; onCreate reads them back.
        AllInstClassesFragment fragment = new AllInstClassesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AllInstClassesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built on each view creation and read by the adapter for every thumbnail. RGB_565 uses 2
        // bytes per pixel instead of 4, and empty or failed URIs both show the load-failed
        // picture.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed) // resource or drawable
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置最低配置
                .build();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_class, container, false);
        initView(view, inflater);
        // Refills the freshly made adapter from instClassDatas, so a recreated view shows rows
        // already loaded without waiting for the network.
        updateUI();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen checks for newer classes. Example: if
        // the newest class has clsId 40, the request is initData(1, 41, 15); with an empty list it
        // starts from 0.
        if (instClassDatas.size() > 0) {
            InstClassData lessonData = instClassDatas.get(0);
            initData(1,lessonData.getClsId() + 1, 15);
        } else {
            initData(1,0, 15);
        }
    }

    private void initView(View view, final LayoutInflater inflater) {

        pullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.lv_all_classes);
        // Pull-up stays disabled until a first-page reply brings 15 or more rows, which switches
        // the mode to BOTH below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);      //只允许下拉刷新，不允许上拉
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(instClassDatas.size()>0){
                    InstClassData lessonData=instClassDatas.get(0);
                    initData(1,lessonData.getClsId()+1,15);
                }else{
                    initData(1,0,15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(instClassDatas.size()>0){
                    // The list is sorted highest id first, so the last element is the oldest
                    // class. If its clsId is 25, the next page is requested from 24.
                    InstClassData lessonData=instClassDatas.get(instClassDatas.size()-1);
                    if(lessonData.getClsId()!=0){
                        initData(2,lessonData.getClsId()-1,15);
                    }else{
                        // An oldest id of 0 means there is nothing below it, so the spinner is
                        // stopped without sending a request.
                        pullToRefreshListView.onRefreshComplete();
                    }
                }else{
                    initData(1,0,15);
                }
            }
        });
        adapter = new AllClassesAdapter(inflater);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);

    }


    /**
     * action 1 loads newest records and action 2 loads older ones; start and length go unchanged
     * to the server. Every early return must still call onRefreshComplete, or the pull spinner
     * never stops.
     */
    private void initData(final int action, int start, int length) {

        //网络无连接
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        if (UserManager.getInstance().isUserInfoEmpty()) {//未登录
            TeacherApplication.getApplication().gotoLogin();
            pullToRefreshListView.onRefreshComplete();
            return;
        }

        // Only the first request tells the host that loading has begun; later refreshes rely on
        // the list's own spinner.
        if (firstRefresh) {
            onIsloaded(false);
        }
        actionStatus = action;
        InstClassHttpClient instClassHttpClient = new InstClassHttpClient();
        instClassHttpClient.getInstClassList(Common.getAllClass(), action, start, length, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                if (firstRefresh) {
                    // Flipped once on the first reply, so onSuccess always sees false from here
                    // on, including at the adapter check further down.
                    firstRefresh = !firstRefresh;
                }

                // Only status 200 is parsed; any other status falls through to the completion
                // calls at the end of this method.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    if (null != response) {
                        // optInt gives 0 when the key is absent, so a reply without resultCode is
                        // handled the same as a success.
                        int re = response.optInt("resultCode");
                        if (re == 0) {
                            JSONObject result = response.optJSONObject("result");
                            if (null != result) {
                                JSONArray netClsList = result.optJSONArray("clsList");
                                if (null != netClsList) {

                                    List<InstClassData> antitoneData = gson.fromJson(netClsList.toString(), new TypeToken<List<InstClassData>>() {
                                    }.getType());

                                    if (antitoneData.size() != 0) {
                                        if (action == 1) {//First Init

                                            // A full page is treated as the authoritative newest
                                            // set: it replaces the list and enables pull-up for
                                            // older pages.
                                            if (antitoneData.size() >= 15) {

                                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                                //下拉加载，清空当前列表数据
                                                instClassDatas.clear();
                                                //防止下次上拉加载重新加载数据
                                                instClassDatas.addAll(antitoneData);
                                            } else {//获取的记录不足一页15个元素，不能确定第一页是否已经加载完，因此全部取回，然后在客户端过滤重复的课程息

                                                // With fewer than 15 rows the reply may overlap what
                                                // is already shown, so old and new rows are merged.
                                                // Duplicates are removed by InstClassData's equals
                                                // and hashCode, and the HashSet loses the order,
                                                // which the sort below puts back.
                                                antitoneData.addAll(instClassDatas);
                                                HashSet<InstClassData> hs = new HashSet<InstClassData>(antitoneData);
                                                instClassDatas.clear();
                                                instClassDatas.addAll(hs);
                                            }

                                        } else {
                                            // Older pages are appended; the sort that follows puts
                                            // them after the newer rows.
                                            instClassDatas.addAll(antitoneData);
                                        }

                                        Collections.sort(instClassDatas, new Comparator<InstClassData>() {
                                            @Override
                                            public int compare(InstClassData lhs, InstClassData rhs) {
                                                // Subtracting lhs from rhs sorts by clsId in
                                                // descending order. For lhs 10 and rhs 7 it returns
                                                // -3, so 10 comes first.
                                                return rhs.getClsId() - lhs.getClsId();
                                            }
                                        });
                                        // firstRefresh was already cleared at the top of
                                        // onSuccess, so this passes on every success and the
                                        // adapter is emptied before updateUI adds the whole sorted
                                        // list again.
                                        if (!firstRefresh) {
                                            adapter.refreshData();
                                        }

                                        updateUI();
                                    } else {
                                        // An empty page means no more data only for a pull-up; an
                                        // empty pull-down leaves the list as it is with no
                                        // message.
                                        if (action == 2 && getActivity() != null) {
                                            ((BaseFragmentActivity) getActivity()).showMessage(R.string.no_more_data);
                                        }
                                    }

                                }
                            }
                        }
                    }

                }

                // Reached on every successful callback, parsed or not, so the spinner stops and
                // the host is told loading has ended.
                pullToRefreshListView.onRefreshComplete();
                onIsloaded(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }
                pullToRefreshListView.onRefreshComplete();
                onIsloaded(true);
                // Status 0 means no HTTP response arrived, which is reported as a lost connection.
                // The activity check avoids a toast after the fragment has detached.
                if (statusCode == 0 && getActivity() != null) {
                    ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (firstRefresh) {
                    firstRefresh = !firstRefresh;
                }
                pullToRefreshListView.onRefreshComplete();
                onIsloaded(true);

                if (statusCode == 0 && getActivity() != null) {
                    ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                pullToRefreshListView.onRefreshComplete();
                onIsloaded(true);

                if (statusCode == 0 && getActivity() != null) {
                    ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent;
        // Reads the item through the parent's adapter rather than the field, so if the list wraps
        // the adapter with header views the position offset is already handled.
        InstClassData item = (InstClassData)parent.getAdapter().getItem(position);

        intent = new Intent();
        intent.setClass(getActivity(), InstClassDetailActivity.class);
        // The detail screen receives the class id and name as the extras "clsId" and "clsNm".
        intent.putExtra("clsId", item.getClsId());
        intent.putExtra("clsNm", item.getClassNm());
        startActivity(intent);

    }

    private void updateUI(){

        // Adds to whatever the adapter already holds; callers clear it first through refreshData,
        // or use a newly created adapter.
        for (InstClassData classData : instClassDatas){
            adapter.addItem(classData);
        }
    }

    public void onIsloaded(boolean isloaded) {

        // mListener is null before attach and after detach, so late network callbacks here do
        // nothing.
        if (mListener != null) {
            mListener.OnFragmentLoadingData(isloaded);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnFragmentLoadingDataListener; any other host fails
            // at attach with a ClassCastException.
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
        // 通过反射清空子FragmentManager
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null. If the field is missing or cannot be written, the checked exception is
            // rethrown unchecked and detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void gotoActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * Holds its own copy of the rows, filled only through addItem. Rows are bound to the layout
     * widget_all_class_item.
     */
    class AllClassesAdapter extends BaseAdapter {

        private ArrayList<InstClassData> items = new ArrayList<>();
        private LayoutInflater mInflater;

        public AllClassesAdapter(LayoutInflater inflater) {
            super();
            this.mInflater = inflater;
        }


        public void addItem(final InstClassData item) {
            items.add(item);
            // Notifies after every single add, so filling n rows triggers n change notifications.
            notifyDataSetChanged();
        }

        public void refreshData() {
            // Does not notify; the list redraws when the following addItem calls notify.
            items.clear();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public InstClassData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_all_class_item, null);
                holder = new ViewHolder();
                holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.civThumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvGrade = (TextView) convertView.findViewById(R.id.tv_grade);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                holder.btnViewComment = (Button) convertView.findViewById(R.id.btn_view_comment);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            holder.tvSubject.setText(items.get(position).getSbjct());
            holder.tvName.setText(items.get(position).getCourseNm());
            holder.tvGrade.setText(Common.getGrade(items.get(position).getGrade()));
            holder.tvStatus.setText(Common.getClassStatus(items.get(position).getStatus()));

            // Because rows are recycled, both branches set the status colour explicitly; status 3
            // is red and any other status gets the edit_text colour.
            if (items.get(position).getStatus() == 3) {
                holder.tvStatus.setTextColor(Color.RED);
            } else {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.edit_text));
            }

            //设置查看评论按钮
            switch (items.get(position).getStatus()) {

                // The comment button is shown only for statuses 4 and 5. INVISIBLE rather than
                // GONE keeps the row layout the same size.
                case 4:
                case 5:
                    holder.btnViewComment.setVisibility(View.VISIBLE);
                    holder.btnViewComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CommentActivity.class);
                            // position is captured as final, so the click opens CommentActivity
                            // for the row this view was bound to, passing extras "classId" and
                            // "classNm".
                            intent.putExtra("classId", items.get(position).getClsId());
                            intent.putExtra("classNm", items.get(position).getClassNm());
                            startActivity(intent);
                        }
                    });
                    break;
                default:
                    holder.btnViewComment.setVisibility(View.INVISIBLE);
                    break;
            }

            // Called on every bind so a recycled row's image is replaced, showing the loading
            // picture until the course picture arrives.
            ImageLoader.getInstance().displayImage(items.get(position).getCoursePictr(), holder.civThumb, options);

            return convertView;
        }
    }

    /**
     * Caches one row's child views, set in getView when the row is first inflated.
     */
    class ViewHolder {
        public TextView tvSubject;
        public CircleImageView civThumb;
        public TextView tvName;
        public TextView tvGrade;
        public TextView tvStatus;
        public Button btnViewComment;
    }



}
