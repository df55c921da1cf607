/*
 * Shows the teacher's network classes in a pull-to-refresh list and keeps them in
 * networkClassDatas, sorted by class id from highest to lowest. onStart and the two pull gestures
 * call initData. initData checks reachability and login, then requests up to 15 classes: action 1
 * starts one above the highest id held, and action 2 starts one below the lowest. Each response is
 * merged into networkClassDatas and then copied into the adapter through updateUI, because the
 * adapter keeps its own item list. Tapping a row opens NetworkClassActivity, and the start and end
 * of loading are reported to the host activity through OnFragmentLoadingDataListener.
 */
package com.talrorel.teacher.talrorel.home.NetworkClass;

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
import android.widget.ImageView;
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
import com.talrorel.teacher.talrorel.common.bean.NetworkClassData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient;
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

public class AllNetworkClassesFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private static final String TAG = AllNetworkClassesFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentLoadingDataListener mListener;
    private AllClassesAdapter adapter;
    /**
     * True until the first response or failure arrives; while it is true, initData tells the host
     * that loading has started by calling onIsloaded(false).
     */
    private boolean firstRefresh = true;
    private PullToRefreshListView pullToRefreshListView;
    private int actionStatus;
    /**
     * Source list shared by every request's handler. It belongs to the fragment, not the view, so
     * it survives a second onCreateView and refills the new adapter.
     */
    private List<NetworkClassData> networkClassDatas=new ArrayList<NetworkClassData>();
    private DisplayImageOptions options;

    /**
     * Stores both strings in the arguments bundle so that onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static AllNetworkClassesFragment newInstance(String param1, String param2) {
        AllNetworkClassesFragment fragment = new AllNetworkClassesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AllNetworkClassesFragment() {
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

    /**
     * Builds the image options: placeholders while loading and on failure or an empty URI, caching
     * in memory and on disk, and RGB_565 bitmaps, which use 2 bytes per pixel instead of the 4 of
     * ARGB_8888. It then inflates the list and fills the new adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //showImages
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_class, container, false);
        initView(view, inflater);
        // Refills the newly created adapter from networkClassDatas, which may already hold classes
        // from before the view was destroyed.
        updateUI();
        return view;
    }

    /**
     * Runs on every start, not just the first. Because the list is sorted descending, index 0
     * holds the highest id, so a top id of 42 requests action 1 from 43; with nothing held it
     * starts from 0.
     */
    @Override
    public void onStart() {
        super.onStart();
        //初始化数据
        if(networkClassDatas.size()>0) {
            NetworkClassData networkClassData = networkClassDatas.get(0);
            initData(1,networkClassData.getClsId()+1,15);
        } else {
            initData(1, 0, 15);
        }
    }

    private void initView(View view, final LayoutInflater inflater) {
        //下拉刷新
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_all_classes);
        //设置刷新模式(上拉或下拉)
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Set a listener to be invoked when the list should be refreshed.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Makes the same request as onStart: action 1 from one above the top id, or from 0
            // when the list is empty.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(networkClassDatas.size()>0) {
                    NetworkClassData networkClassData = networkClassDatas.get(0);
                    initData(1,networkClassData.getClsId()+1,15);
                } else {
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up continues below the lowest id held, which is the last item in the
                // descending list; for example, a last id of 18 requests action 2 from 17.
                if(networkClassDatas.size()>0) {
                    NetworkClassData networkClassData= networkClassDatas.get(networkClassDatas.size()-1);
                    if(networkClassData.getClsId()!=0){
                        initData(2, networkClassData.getClsId() - 1, 15);
                    } else {
                        // Id 0 means nothing lies below, so the indicator has to be stopped here;
                        // no request is made that would end it.
                        pullToRefreshListView.onRefreshComplete();
                    }
                } else {
                    initData(1, 0, 15);
                }
            }
        });
        adapter = new AllClassesAdapter(inflater);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
    }

    /**
     * Guards come first. If the cached reachability flag is "false", it shows the disconnect
     * toast; if no user info is stored, it sends the user to login. Both paths end the refresh
     * indicator because no request is made. Otherwise it sends one request, and every handler path
     * below ends the indicator and reports that loading has finished.
     */
    private void initData(final int action, int clsId, int limit) {
        if(TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")){
            ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
            pullToRefreshListView.onRefreshComplete();
        } else
        if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
            pullToRefreshListView.onRefreshComplete();
        } else {
            if (firstRefresh) {
                onIsloaded(false);
            }
            // Stored in a field; the response handler below uses its own request's action.
            actionStatus = action;
            NetworkClassesHttpClient client = new NetworkClassesHttpClient();
            client.getNetworkClassList(0, action, clsId, limit, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Cleared as soon as any response arrives, so later requests no longer send
                    // onIsloaded(false).
                    if (firstRefresh) {
                        firstRefresh = !firstRefresh;
                    }
                    // Only status 200 with resultCode 0 and a result.netClsList array is parsed.
                    // Anything else leaves the list untouched but still reaches the end-of-refresh
                    // calls below.
                    if (statusCode == 200 && response != null) {
                        Gson gson=new Gson();
                        if(response!=null) {
                            int re=response.optInt("resultCode");
                            if(re==0){
                                JSONObject result=response.optJSONObject("result");
                                if(result!=null){
                                    JSONArray netClsList=result.optJSONArray("netClsList");
                                    if(netClsList!=null){
                                        // The TypeToken keeps the generic List<NetworkClassData>
                                        // type at runtime, so Gson maps each array element to a
                                        // NetworkClassData.
                                        List<NetworkClassData> antitoneData=gson.fromJson(netClsList.toString(), new TypeToken<List<NetworkClassData>>() {
                                        }.getType());
                                        if(antitoneData.size()!=0){
                                            if(action==1){
                                                // A full page of 15 or more replaces the held list
                                                // outright and enables pull-up. For example, 15
                                                // classes with ids 60 to 46 discard everything held
                                                // before.
                                                if(antitoneData.size()>=15) {
                                                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                                    networkClassDatas.clear();
                                                    networkClassDatas.addAll(antitoneData);
                                                } else {
                                                    // A short page is merged: the held items are
                                                    // appended to the new ones and passed through a
                                                    // HashSet. The set drops duplicates according to
                                                    // NetworkClassData's equals and hashCode but loses
                                                    // the order, which is why the sort below is needed.
                                                    // For example, 3 new ids plus 30 held give at most
                                                    // 33 items.
                                                    antitoneData.addAll(networkClassDatas);
                                                    HashSet<NetworkClassData> hs=new HashSet<NetworkClassData>(antitoneData);
                                                    networkClassDatas.clear();
                                                    networkClassDatas.addAll(hs);

                                                }

                                            } else {
                                                // Action 2 appends the page without checking for
                                                // duplicates; the sort that follows restores the
                                                // descending order.
                                                networkClassDatas.addAll(antitoneData);
                                            }
                                            // Subtracting lhs from rhs gives a descending order.
                                            // For example, lhs 3 and rhs 7 return 4, so 7 is
                                            // placed first.
                                            Collections.sort(networkClassDatas, new Comparator<NetworkClassData>() {
                                                @Override
                                                public int compare(NetworkClassData lhs, NetworkClassData rhs) {
                                                    // descending by class id
                                                    return rhs.getClsId()-lhs.getClsId();
                                                }
                                            });
                                            if (firstRefresh) {
                                                firstRefresh = false;
                                                updateUI();
                                            } else {
                                                // Empties the adapter's items, and updateUI then
                                                // adds every held class back, so the adapter mirrors
                                                // networkClassDatas. Each addItem notifies the list.
                                                adapter.refreshData();
                                                updateUI();
                                            }
                                        } else {
                                            // An empty page on pull-up tells the user there is no
                                            // more data, while an empty page on action 1 shows
                                            // nothing. getActivity() is checked because the
                                            // response can arrive after the fragment has been
                                            // detached.
                                            if(action==2 && getActivity()!=null){
                                                ((BaseFragmentActivity)getActivity()).showMessage(R.string.no_more_data);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    pullToRefreshListView.onRefreshComplete();
                    onIsloaded(true);
                }

                // The three failure overloads behave alike: each ends the indicator and reports
                // that loading has finished. When the status is 0, meaning no HTTP status was
                // received, it also shows the disconnect toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (firstRefresh) {
                        firstRefresh = !firstRefresh;
                    }
                    pullToRefreshListView.onRefreshComplete();
                    onIsloaded(true);
                    if(statusCode==0 && getActivity()!=null) {
                        ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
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
                    if(statusCode==0 && getActivity()!=null) {
                        ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (firstRefresh) {
                        firstRefresh = !firstRefresh;
                    }
                    pullToRefreshListView.onRefreshComplete();
                    onIsloaded(true);
                    if(statusCode==0 && getActivity()!=null) {
                        ((BaseFragmentActivity)getActivity()).toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    /////////////////////////////////////////////////Adapter//////////////////////////////////////////////////////////////////
    class AllClassesAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the rows. It changes only through addItem and refreshData,
         * never directly from networkClassDatas.
         */
        private ArrayList<NetworkClassData> items=new ArrayList<NetworkClassData>();
        private LayoutInflater mInflater;

        public AllClassesAdapter(LayoutInflater inflater) {
            this.mInflater = inflater;
        }

        public void addItem(NetworkClassData item) {
            items.add(item);
            this.notifyDataSetChanged();
        }
        /**
         * Only clears the list without notifying; the caller refills it with updateUI, whose
         * addItem calls trigger the redraw.
         */
        public void refreshData(){
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NetworkClassData getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag, so every field
         * that varies by row is set on each call. instCreated 1 shows the icon, status 3 paints
         * the status text red, and statuses 4 and 5 show the comment button. INVISIBLE keeps the
         * space of the hidden views in the row layout.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_all_class_item, null);
                holder = new ViewHolder();

                holder.tvSubject = (TextView)convertView.findViewById(R.id.tv_subject);
                holder.civThumb = (CircleImageView)convertView.findViewById(R.id.iv_thumb);
                holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tvGrade = (TextView)convertView.findViewById(R.id.tv_grade);
                holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_status);
                holder.btnViewComment = (Button)convertView.findViewById(R.id.btn_view_comment);
                holder.ivInstCreate=(ImageView)convertView.findViewById(R.id.iv_inst_create);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSubject.setText(items.get(position).getSbjct());
            holder.tvName.setText(items.get(position).getClassNm());
            holder.tvGrade.setText(Common.getGrade(items.get(position).getGrade()));
            holder.tvStatus.setText(Common.getClassStatus(items.get(position).getStatus()));

            if(items.get(position).getInstCreated()==1){
                holder.ivInstCreate.setVisibility(View.VISIBLE);
            }else{
                holder.ivInstCreate.setVisibility(View.INVISIBLE);
            }

            if(items.get(position).getStatus()==3){
                holder.tvStatus.setTextColor(Color.RED);
            } else {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.edit_text));
            }

            switch (items.get(position).getStatus()) {
                case 4:
                case 5:
                    holder.btnViewComment.setVisibility(View.VISIBLE);
                    // A fresh listener is set on each bind because a recycled button may still
                    // carry one for an earlier position. The final position makes the click open
                    // comments for this row's class.
                    holder.btnViewComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent();
                            intent.setClass(getActivity(), CommentActivity.class);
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
            //显示图片
            ImageLoader.getInstance().displayImage(items.get(position).getCoursePictr(),holder.civThumb,options);

            return convertView;
        }
    }

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        public TextView tvSubject;
        public CircleImageView civThumb;
        public TextView tvName;
        public TextView tvGrade;
        public TextView tvStatus;
        public Button btnViewComment;
        public ImageView ivInstCreate;
    }

    /**
     * Statuses 1–3 pass isEnd as the string "false" and statuses 4–6 as "true"; any other status
     * passes no isEnd extra. The item is read through the AdapterView's own adapter, so position i
     * is resolved by the adapter the list actually uses.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        NetworkClassData networkClassData=(NetworkClassData)adapterView.getAdapter().getItem(i);
        intent.setClass(getActivity(), NetworkClassActivity.class);
        intent.putExtra("targetId", networkClassData.getClsId());
        intent.putExtra("title", networkClassData.getClassNm());
        switch (networkClassData.getStatus()) {
            case 1:
            case 2:
            case 3:
                intent.putExtra("isEnd", "false");
                break;
            case 4:
            case 5:
            case 6:
                intent.putExtra("isEnd", "true");
                break;
        }
        startActivity(intent);
    }

    /**
     * Appends and never clears, so calling it without first emptying the adapter adds every class
     * a second time.
     */
    private void updateUI(){
        for(NetworkClassData classData:networkClassDatas){
            adapter.addItem(classData);
        }
    }

    /**
     * Forwards the loading state to the host only while it is attached, since mListener is null
     * outside onAttach and onDetach.
     */
    public void onIsloaded(boolean isLoadSuccess) {
        if (mListener != null) {
            mListener.OnFragmentLoadingData(isLoadSuccess);
        }
    }

    ///////////////////////////////////////////Fragment回调接口/////////////////////////////////////////////////////////
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentLoadingDataListener; otherwise attaching
        // fails with a ClassCastException that names the activity.
        try {
            mListener = (OnFragmentLoadingDataListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null. If the field does not exist, the exception is rethrown unchecked and detaching
            // crashes.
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
}
