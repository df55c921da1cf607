/*
 * Shows the teacher's in-progress network classes in a pull-to-refresh grid and opens a class's
 * detail screen on tap. Every load goes through loadClasses, which asks ClassApi2.listNetClasses
 * for a page relative to a class id: mode 1 fetches from above the newest id held, mode 2 from
 * below the oldest. Each non-empty response is merged into the classes list, sorted by descending
 * clsId, then copied into ClassAdapter, which the grid shows. The pull handlers and onStart read
 * their boundary ids from classes. The host activity must implement LoadingListener, which hears
 * when loading starts before the first response and when each request ends.
 */
package com.talrorel.teacher.home.NetworkClass;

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
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.LoadingListener;
import com.talrorel.teacher.common.bean.NetworkClassData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * In progress class
 */
public class ProgressNetworkClassesFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private String argument1;
    private String argument2;
    /**
     * Copied from pageMode on every request (1 = refresh, 2 = load older). The response callback
     * reads its own request's pageMode, not this field.
     */
    int loadMode;

    PullToRefreshGridView gridView;

    /**
     * Built in onCreateView before the adapter that reads it: placeholder images for loading,
     * failed and empty URIs, memory and disk caching, and RGB_565 bitmaps.
     */
    private DisplayImageOptions imageOptions;

    private LoadingListener mListener;

    /**
     * Kept sorted by descending clsId after each non-empty response, so index 0 holds the highest
     * id and the last index the lowest. It lives on the fragment instance rather than the view, so
     * onCreateView can refill a new adapter from it.
     */
    List<NetworkClassData> classes = new ArrayList<>();

    /**
     * Holds its own copy of the rows; refreshAdapter rebuilds that copy from classes.
     */
    ClassAdapter adapter;

    /**
     * True until the first response or request end; while it is true, loadClasses tells the
     * listener that loading has started. onResponse and onAfter only ever set it to false, so it
     * stays false afterwards.
     */
    boolean isFirstLoad = true;

    public ProgressNetworkClassesFragment() {
        classes = new ArrayList<>();
    }

    /**
     * Stores the two parameters as "param1" and "param2" in the arguments Bundle, which onCreate
     * reads back; arguments set this way are kept when the system recreates the fragment.
     */
    public static ProgressNetworkClassesFragment newInstance(String param1,
                                                             String param2) {
        ProgressNetworkClassesFragment fragment = new ProgressNetworkClassesFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        View v = inflater.inflate(R.layout.fragment_progress_class, container, false);
        gridView = (PullToRefreshGridView) v.findViewById(R.id.gv_progress_classes);
        // Only pull-down works at first; pull-up for older classes is switched on once a refresh
        // returns 15 or more items.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public final void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Asks for classes newer than the top one: with ids 40 down to 26 held, startId is
                // 41. With nothing loaded, startId 0 is sent.
                if (classes.size() > 0) {
                    NetworkClassData teacherinst = classes.get(0);
                    loadClasses(1, teacherinst.getClsId() + 1);
                } else {
                    loadClasses(1, 0);
                }
            }

            @Override
            public final void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Asks for classes older than the bottom one: with 26 as the lowest id held, mode
                // 2 is sent with startId 25.
                if (classes.size() > 0) {
                    NetworkClassData teacherClass = classes.get(classes
                            .size() - 1);
                    // A clsId of 0 sends no request, which keeps startId from going to -1.
                    if (teacherClass.getClsId()!= 0) {
                        loadClasses(2, teacherClass.getClsId()-1);
                    } else {
                        // No request is made here, so the pull animation has to be ended directly
                        // instead of through onAfter.
                        gridView.onRefreshComplete();
                    }
                } else {
                    // With nothing loaded, a pull-up does the same mode-1 load from 0 as the first
                    // load.
                    loadClasses(1, 0);
                }
            }
        });
        adapter = new ClassAdapter(inflater);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Fills the new adapter from classes already held, so a recreated view shows the earlier
        // rows at once, before onStart's request answers.
        refreshAdapter();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start: with data, only the range above the newest id; otherwise a first
        // load from 0.
        if (classes.size() > 0) {
            loadClasses(1, classes.get(0).getClsId() + 1);
        } else {
            loadClasses(1, 0);
        }
    }

    /**
     * pageMode is final and captured by the callback, so each response is merged using the mode of
     * its own request even if another request has since changed loadMode.
     */
    private void loadClasses(final int pageMode, int startId) {
        if(isFirstLoad)
            onIsloaded(false);
        loadMode = pageMode;
        ClassApi2.listNetClasses(1, pageMode, startId, new JsonCallback() {
            @Override
            public void onResponse(Object data, int requestId) {
                JSONObject response = (JSONObject) data;
                // Cleared before the adapter check further down, so by that check isFirstLoad is
                // already false.
                if(isFirstLoad)
                    isFirstLoad = !isFirstLoad;
                // A null response, non-zero resultCode, or missing result or netClsList leaves
                // classes and the grid unchanged.
                if (response != null && response.optInt("resultCode") == 0) {
                    JSONObject dataObj = response.optJSONObject("result");
                    if (dataObj != null) {

                        JSONArray recordDatas = dataObj
                                .optJSONArray("netClsList");
                        if (recordDatas != null) {
                            Gson gson = new Gson();
                            List<NetworkClassData> list = gson
                                    .fromJson(
                                            recordDatas.toString(),
                                            new TypeToken<List<NetworkClassData>>() {
                                            }.getType());
                            // An empty page changes nothing; for a mode-2 load it only tells the
                            // user there is no more data.
                            if (list.size() != 0) {

                                if (pageMode == 1) { // Refresh
                                    if (list.size() >= 15) { // 刷新加载更多

                                        // A full refresh replaces the list outright and turns on
                                        // pull-up: 20 new items arriving while 30 are held leave
                                        // just those 20.
                                        gridView.setMode(PullToRefreshBase.Mode.BOTH);
                                        classes.clear();
                                        classes.addAll(list);
                                    } else {
                                        // A smaller refresh is merged: new items plus the old
                                        // ones, then the HashSet drops entries that
                                        // NetworkClassData's equals and hashCode judge equal. The
                                        // set loses order, which the sort below restores.
                                        list.addAll(classes);
                                        HashSet<NetworkClassData> unique = new HashSet<>(list);
                                        classes.clear();
                                        classes.addAll(unique);
                                    }
                                } else {
                                    // An older page is appended as it arrives, with no duplicate
                                    // removal.
                                    classes.addAll(list);
                                }

                                // Descending by clsId: comparing 5 with 9 returns 9 - 5 = 4, so 9
                                // sorts ahead of 5.
                                Collections.sort(classes,
                                        new Comparator<Object>() {
                                            @Override
                                            public int compare(Object lhs,
                                                               Object rhs) {
                                                NetworkClassData lhsClass = (NetworkClassData) lhs;
                                                NetworkClassData rhsClass = (NetworkClassData) rhs;
                                                return rhsClass.getClsId()
                                                        - lhsClass.getClsId();
                                            }
                                        });
                                // Since isFirstLoad was cleared above, the adapter is emptied here
                                // and then refilled from the sorted classes, keeping it an exact
                                // copy in the same order.
                                if (!isFirstLoad) {
                                    adapter.clearItems();
                                }

                                refreshAdapter();
                            } else {
                                // getActivity() is null once the fragment is detached, so the
                                // message is skipped then; the host must be a BaseActivity for the
                                // cast.
                                if (pageMode == 2 && getActivity() != null) {
                                    ((BaseActivity) getActivity()).showMessage(R.string.no_more_data);
                                }
                            }

                        }

                    }
                }
            }

            @Override
            public void onAfter(int requestId) {
                super.onAfter(requestId);
                if(isFirstLoad)
                    isFirstLoad = !isFirstLoad;
                // Ends the pull animation and reports loading finished to the listener; for pulls,
                // this is where the refresh state is reset.
                gridView.onRefreshComplete();
                onIsloaded(true);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        // Reads from the grid's adapter, whose items mirror classes in the same order.
        NetworkClassData teacherInst = (NetworkClassData) parent.getAdapter().getItem(
                position);

        intent.setClass(getActivity(), NetworkClassActivity.class);
        // The detail screen gets the class id as targetId, its name as title, and isEnd as the
        // string "false".
        intent.putExtra("targetId", teacherInst.getClsId());
        intent.putExtra("title", teacherInst.getClassNm());
        intent.putExtra("isEnd", "false");
        startActivity(intent);
    }

    /**
     * Keeps its own list of rows, filled one by one through addItem by refreshAdapter.
     */
    final class ClassAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<NetworkClassData> items = new ArrayList<>();

        /**
         * Notifies the grid after every single item, so filling n items triggers n notifications.
         */
        public final void addItem(NetworkClassData item) {
            this.items.add(item);
            this.notifyDataSetChanged();
        }

        /**
         * Does not notify the grid; the caller refills right afterwards, and the next addItem
         * notification covers the clear as well.
         */
        public final void clearItems() {
            items.clear();

        }

        public ClassAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public final View getView(int position, View convertView,
                                  ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder only for new rows;
            // recycled rows get the holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.widget_progress_class_item, null);
                holder = new ViewHolder();
                holder.subject = (TextView) convertView
                        .findViewById(R.id.tv_subject);
                holder.thumb = (ImageView) convertView
                        .findViewById(R.id.iv_thumb);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.grade = (TextView) convertView
                        .findViewById(R.id.tv_grade);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.createdBadge = (ImageView) convertView.findViewById(R.id.inst_create);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.subject.setText(items.get(position).getSbjct());
            holder.name.setText(items.get(position).getClassNm());
            holder.grade.setText(CommonUtils.getGradeName(items.get(position)
                    .getGrade()));
            holder.time.setText(CommonUtils.formatDate("yyyy/MM/dd", items
                    .get(position).getEndDt()));
            // INVISIBLE rather than GONE keeps the badge's space, so rows lay out the same whether
            // or not getInstCreated() is 1.
            if (items.get(position).getInstCreated() == 1) {
                holder.createdBadge.setVisibility(View.VISIBLE);
            } else {
                holder.createdBadge.setVisibility(View.INVISIBLE);
            }

            // A recycled row is given the new URL, and the loader shows the loading placeholder
            // until that picture arrives.
            ImageLoader.getInstance().displayImage(
                    items.get(position).getCoursePictr(), holder.thumb, imageOptions);
            return convertView;
        }
    }

    final class ViewHolder {
        public TextView subject;
        public ImageView thumb;
        public TextView name;
        public TextView grade;
        public TextView time;
        public ImageView createdBadge;
    }

    /**
     * Appends every class without clearing first, so callers empty the adapter beforehand or pass
     * a new one.
     */
    final void refreshAdapter() {
        for (NetworkClassData c : classes)
            adapter.addItem(c);
    }

    /**
     * false means a load has started, true that a request has ended; nothing is reported while no
     * listener is attached.
     */
    public void onIsloaded(boolean ok) {
        if (mListener != null) {
            mListener.OnFragmentLoadingData(ok);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (LoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Sets the support Fragment's private mChildFragmentManager field to null by reflection;
        // if the field is missing or cannot be written, the exception is rethrown as a
        // RuntimeException.
        try {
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

}
