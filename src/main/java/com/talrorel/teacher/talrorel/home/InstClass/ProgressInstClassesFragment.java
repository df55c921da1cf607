/*
 * Shows a grid of classes fetched page by page from the server, kept in descending class-id order,
 * with pull-down to fetch newer classes and pull-up to fetch older ones. The fragment owns the
 * master list instClassDatas. initData sends a request, and its response handler merges the
 * returned page into that list and sorts it. It then clears the adapter and refills it through
 * updateUI, which copies the list into the adapter's own list. The host activity receives
 * loading-state callbacks through OnFragmentLoadingDataListener and is cast to
 * BaseFragmentActivity for toasts and messages. Tapping a cell opens InstClassDetailActivity for
 * that class.
 */
package com.talrorel.teacher.talrorel.home.InstClass;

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
import com.talrorel.teacher.talrorel.common.bean.InstClassData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.InstClassHttpClient;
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

public class ProgressInstClassesFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = ProgressInstClassesFragment.class.getSimpleName();
    /**
     * True until the first response (success or any failure) arrives. While true, initData reports
     * "loading" to the host through onIsloaded(false) before sending the request.
     */
    private boolean firstRefresh = true;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so onIsloaded does nothing while the fragment is
     * detached.
     */
    private OnFragmentLoadingDataListener mListener;
    private PullToRefreshGridView pullToRefreshGridView;
    private ProcessClassesAdapter adapter;
    /**
     * Written with each request but not read by the response handlers shown here.
     */
    private int actionStatus;
    private DisplayImageOptions options;
    /**
     * Master list shared by the refresh listeners, which take the newest and oldest ids from its
     * ends, and by the response handler. After every successful merge it is sorted so that index 0
     * holds the highest clsId and the last index the lowest.
     */
    private List<InstClassData> instClassDatas = new ArrayList<>();

    /**
     * Stores both strings in the argument bundle so that onCreate can read them back, including
     * when the system recreates the fragment.
     */
    public static ProgressInstClassesFragment newInstance(String param1, String param2) {
        ProgressInstClassesFragment fragment = new ProgressInstClassesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProgressInstClassesFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The options are built before initView, because the adapter's getView reads this field
        // for every thumbnail it loads.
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
        // On a recreated view this refills the new adapter from instClassDatas, which outlives the
        // view. On the very first creation the list is still empty.
        updateUI();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for classes newer than the newest one held. For example, if the first item has
        // clsId 40, the request is initData(1, 41, 15). With an empty list it starts from 0.
        if (instClassDatas.size() > 0) {
            InstClassData lessonData = instClassDatas.get(0);
            initData(1,lessonData.getClsId() + 1 , 15);
        } else {
            initData(1, 0, 15);
        }
    }

    private void initView(View view, LayoutInflater inflater) {
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.gv_progress_classes);
        // Only pull-down is enabled at first. Pull-up is switched on in the success handler once a
        // pull-down returns a full page of 15 or more.
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Same rule as onStart: a newer page starts one above the highest clsId, found at
                // index 0.
                if (instClassDatas.size() > 0) {
                    InstClassData lessonData = instClassDatas.get(0);
                    initData(1,lessonData.getClsId() + 1, 15);
                } else {
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pages backwards from the lowest clsId held, which is at the last index. For
                // example, if the last item has clsId 26, the request is initData(2, 25, 15). When
                // that clsId is 0, no request is sent and the spinner is simply stopped.
                if (instClassDatas.size() > 0) {
                    InstClassData lessonData = instClassDatas.get(instClassDatas.size() - 1);
                    if (!(lessonData.getClsId() == 0)) {
                        initData(2,lessonData.getClsId() - 1, 15);
                    } else {
                        pullToRefreshGridView.onRefreshComplete();
                    }
                } else {
                    initData(1, 0, 15);
                }
            }
        });

        adapter = new ProcessClassesAdapter(inflater);
        pullToRefreshGridView.setAdapter(adapter);
        pullToRefreshGridView.setOnItemClickListener(this);
    }

    /**
     * Sends one page request. action is 1 for newer data and 2 for older data, start is the clsId
     * to page from, and length is the page size. Every exit path, including the offline and
     * logged-out ones, calls onRefreshComplete so that the pull spinner never stays stuck.
     */
    private void initData(final int action, int start, int length) {
        // Reachability is cached as a string, and only the exact text "false" (in any case) counts
        // as offline.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
            pullToRefreshGridView.onRefreshComplete();
        } else {
            // Without stored user info no request is made, and the app is sent to its login screen
            // instead.
            if (UserManager.getInstance().isUserInfoEmpty()) {
                TeacherApplication.getApplication().gotoLogin();
                pullToRefreshGridView.onRefreshComplete();
            } else {
                if(firstRefresh){
                    onIsloaded(false);
                }
                // The response handler reads the action argument, so it sees the action of its
                // own request.
                actionStatus = action;
                InstClassHttpClient client = new InstClassHttpClient();
                //Network request.
                client.getInstClassList("3", action, start, length, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Flips the flag only once. The failure handlers below do the same, so
                        // whichever response comes first ends the initial-loading state.
                        if(firstRefresh){
                            firstRefresh = !firstRefresh;
                        }
                        // Anything other than HTTP 200, a null body, a non-zero resultCode, or a
                        // missing result or clsList leaves the list unchanged. The spinner and
                        // loading state are still reset after these checks.
                        if (statusCode == 200){
                            Gson gson = new Gson();
                            if (response != null) {
                                int resultCode = response.optInt("resultCode");
                                if (resultCode == 0) {
                                    JSONObject result = response.optJSONObject("result");
                                    if (result != null) {
                                        JSONArray netClsList = result.optJSONArray("clsList");
                                        if (netClsList != null){
                                            List<InstClassData> antitoneData = gson.fromJson(netClsList.toString(),
                                                    new TypeToken<List<InstClassData>>() {
                                                    }.getType());
                                            // An empty page means there is nothing further in that
                                            // direction. Only a pull-up (action 2) tells the user
                                            // so.
                                            if (antitoneData.size() != 0) {
                                                if (action == 1) {//下拉
                                                    // A full pull-down page replaces the whole list and
                                                    // enables pull-up paging. A shorter page is merged
                                                    // with the existing items. The merge passes through
                                                    // a HashSet, so items collapse only when
                                                    // InstClassData's equals and hashCode treat them as
                                                    // equal, and the set loses the order, which the sort
                                                    // below restores.
                                                    if (antitoneData.size() >= 15) {
                                                        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                                                        instClassDatas.clear();
                                                        instClassDatas.addAll(antitoneData);
                                                    } else {
                                                        antitoneData.addAll(instClassDatas);
                                                        HashSet hs = new HashSet(antitoneData);
                                                        instClassDatas.clear();
                                                        instClassDatas.addAll(hs);
                                                    }
                                                } else {
                                                    // Pull-up pages are appended without removing
                                                    // duplicates.
                                                    instClassDatas.addAll(antitoneData);
                                                }
                                                //对课表排序
                                                Collections.sort(instClassDatas,
                                                        new Comparator<InstClassData>() {
                                                            // Sorts in descending clsId order. For example,
                                                            // compare(id 12, id 30) returns 30 - 12 = 18, which
                                                            // is positive, so clsId 30 is placed before clsId
                                                            // 12.
                                                            public int compare(InstClassData instClassData1, InstClassData instClassData2) {
                                                                return (instClassData2.getClsId() - instClassData1.getClsId());
                                                            }
                                                        });

                                                // firstRefresh was already set to false at the top
                                                // of this handler, so the adapter is cleared here.
                                                // updateUI then re-adds every item, which avoids
                                                // showing duplicate rows.
                                                if(!firstRefresh){
                                                    adapter.refreshData();
                                                }
                                                updateUI();
                                            }else {
                                                if (action == 2 && getActivity() != null) {
                                                    ((BaseFragmentActivity) getActivity()).showMessage(R.string.no_more_data);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs whether or not the page was usable, so the pull gesture always
                        // finishes.
                        pullToRefreshGridView.onRefreshComplete();
                        //First initial.
                        onIsloaded(true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if(firstRefresh){
                            firstRefresh = !firstRefresh;
                        }
                        pullToRefreshGridView.onRefreshComplete();
                        //First initial.
                        onIsloaded(true);
                        // A status of 0 means no HTTP response arrived, so it is reported as a
                        // network disconnect. Other failure codes only end the loading state. The
                        // same applies in the two overloads below.
                        if (statusCode == 0 && getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        if(firstRefresh){
                            firstRefresh = !firstRefresh;
                        }
                        pullToRefreshGridView.onRefreshComplete();
                        //First initial.
                        onIsloaded(true);
                        if (statusCode == 0 && getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if(firstRefresh){
                            firstRefresh = !firstRefresh;
                        }
                        pullToRefreshGridView.onRefreshComplete();
                        //First initial.
                        onIsloaded(true);
                        if (statusCode == 0 && getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).toastNetworkDisconnect();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the grid's own adapter rather than indexing this fragment's list
        // directly. The class id and name are passed on as the "clsId" and "clsNm" extras.
        InstClassData item = (InstClassData)parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(),InstClassDetailActivity.class);
        intent.putExtra("clsId",item.getClsId());
        intent.putExtra("clsNm",item.getClassNm());
        startActivity(intent);
    }

    /**
     * Holds its own copy of the rows, separate from instClassDatas. The only way rows reach it is
     * addItem, called from updateUI, and the only way they leave is refreshData.
     */
    class ProcessClassesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<InstClassData> items;

        public ProcessClassesAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            items = new ArrayList<InstClassData>();
        }

        /**
         * Notifies the grid after every single add, so a full refill redraws once per item.
         */
        public void addItem(final InstClassData item) {
            items.add(item);
            notifyDataSetChanged();
        }

        /**
         * Empties the rows without calling notifyDataSetChanged. The grid is notified by the
         * addItem calls that follow in updateUI.
         */
        public void refreshData(){
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public InstClassData getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled cells. The child views are looked up once per inflated cell and
            // cached in its tag as a ViewHolder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_progress_class_item, null);
                holder = new ViewHolder();
                holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.civThumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvGrade = (TextView) convertView.findViewById(R.id.tv_grade);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSubject.setText(items.get(position).getSbjct());

            holder.tvName.setText(items.get(position).getCourseNm());

            holder.tvGrade.setText(Common.getGrade(items.get(position).getGrade()));

            // endDt is passed to Common.long2DateString together with the pattern yyyy/MM/dd.
            holder.tvTime.setText(Common.long2DateString("yyyy/MM/dd", items.get(position).getEndDt()));

            // Loads the cover image asynchronously with the fragment's options: placeholder images
            // show while loading and for an empty or failed URL, and images are cached in memory
            // and on disk.
            ImageLoader.getInstance().displayImage(items.get(position).getCoursePictr(), holder.civThumb, options);
            return convertView;
        }
    }

    /**
     * Caches the five child views of one grid cell so that getView can skip findViewById on
     * recycled cells.
     */
    class ViewHolder {
        public TextView tvSubject;
        public CircleImageView civThumb;
        public TextView tvName;
        public TextView tvGrade;
        public TextView tvTime;
    }

    /**
     * Appends all of instClassDatas to the adapter. Callers clear the adapter first, or the rows
     * would be doubled.
     */
    private void updateUI(){
        for (InstClassData classData : instClassDatas) {
            adapter.addItem(classData);
        }
    }

    // Used to communicate state changes in the fragment to the parent.
    public void onIsloaded(boolean first) {
        // Passes false when a first load starts and true once a response or failure ends it.
        if (mListener != null) {
            mListener.OnFragmentLoadingData(first);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // Fails at attach time if the host does not implement the loading listener.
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
        // Reset the private child fragment manager through reflection.
        try {
            // Uses reflection to set Fragment's private mChildFragmentManager field to null once
            // the fragment is detached. If the field is not found or cannot be written, detaching
            // fails with a RuntimeException.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the given activity class with an empty explicit intent that carries no extras.
     */
    private void gotoActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }
}
