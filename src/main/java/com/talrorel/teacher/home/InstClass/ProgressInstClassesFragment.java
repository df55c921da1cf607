/*
 * Shows the teacher's classes in a pull-to-refresh grid, fetched page by page from ClassApi and
 * opened in InstClassDetailActivity when tapped. onStart and a pull down request load type 1 from
 * just above the newest known class id, and a pull up requests load type 2 from just below the
 * oldest. Each response is merged into the shared classes list, sorted by descending clsId, and
 * copied into InstClassAdapter, which renders the rows and loads each thumbnail through
 * ImageLoader. The attached activity must implement LoadingListener; it is told when the first
 * request starts and after every request finishes.
 */
package com.talrorel.teacher.home.InstClass;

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
import com.talrorel.teacher.common.api.ClassApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.LoadingListener;
import com.talrorel.teacher.common.bean.InstClassData;
import com.talrorel.teacher.common.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressInstClassesFragment extends Fragment implements AdapterView.OnItemClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String paramOne;
    private String paramTwo;

    PullToRefreshGridView gridView;
    InstClassAdapter adapter;

    /**
     * Starts true and is set false when the first request completes, so onIsloaded(false) is sent
     * only before the first load.
     */
    boolean loading = true;
    int loadType;
    /**
     * Fragment-owned copy of every class fetched so far, kept sorted by descending clsId; it
     * outlives the view, so a recreated view is refilled from it.
     */
    List<InstClassData> classes;

    private DisplayImageOptions displayOptions;
    private LoadingListener listener;

    public ProgressInstClassesFragment() {
        classes = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Placeholder images cover empty, pending and failed URIs; RGB_565 uses two bytes per
        // pixel instead of four, which saves memory for thumbnails.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_progress_class, container, false);
        gridView = (PullToRefreshGridView) root.findViewById(R.id.gv_progress_classes);
        // Only pull down is allowed until a type-1 response returns at least 15 classes, which
        // switches the grid to BOTH and enables paging with pull up.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public final void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Asks for classes newer than the current top item, e.g. a newest clsId of 57
                // gives loadClasses(1, 58); with nothing loaded yet, start id 0 is used.
                if (classes.size() > 0) {
                    InstClassData instClassData = classes.get(0);
                    loadClasses(1, instClassData.getClsId() + 1);
                } else {
                    loadClasses(1, 0);
                }
            }

            @Override
            public final void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                if (classes.size() > 0) {
                    InstClassData instClassData = classes.get(classes.size() - 1);
                    // A last clsId of 0 leaves nothing below it, so the spinner is stopped without
                    // a request.
                    if (instClassData.getClsId() == 0) {
                        refreshView.onRefreshComplete();
                        return;
                    }
                    // Pages toward older classes, e.g. a last clsId of 40 requests from 39 with
                    // load type 2, whose results are appended.
                    loadClasses(2, instClassData.getClsId() - 1);
                } else {
                    loadClasses(1, 0);
                }
            }
        });

        adapter = new InstClassAdapter(inflater);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Called before onStart's refresh, so classes kept from an earlier view show at once.
        populateAdapter();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen fetches classes newer than the top one,
        // e.g. top clsId 57 requests from 58.
        if (classes.size() > 0) {
            InstClassData instClassData = classes.get(0);
            loadClasses(1, instClassData.getClsId() + 1);
        } else {
            loadClasses(1, 0);
        }
    }

    /**
     * loadType 1 refreshes or fetches newer classes and loadType 2 fetches older ones; startId is
     * the class id the server should start from, and 0 is used when nothing is loaded.
     */
    final void loadClasses(int loadType, int startId) {

        if (loading) {
            onIsloaded(false);
        }

        this.loadType = loadType;
        // The field can be overwritten by a later call before this response arrives, so the
        // callback uses this captured copy.
        final int requestLoadType = loadType;

        ClassApi.getClsList("3", loadType, startId,
                new JsonCallback() {

                    @Override
                    public final void onResponse(Object response, int requestId) {
                        JSONObject jobj = (JSONObject) response;
                        if (ProgressInstClassesFragment.this.loading) {
                            ProgressInstClassesFragment.this.loading = !ProgressInstClassesFragment.this.loading;
                        }
                        if ((jobj != null) && (jobj.optInt("resultCode") == 0)) {
                            final JSONObject jresult = jobj.optJSONObject("result");
                            if (jresult != null) {
                                final JSONArray jclassList = jresult.optJSONArray("clsList");
                                if (jclassList != null) {
                                    // Gson turns the clsList JSON array into InstClassData
                                    // objects; a failed resultCode or a missing result or clsList
                                    // leaves the list and grid unchanged.
                                    List<InstClassData> clsDatas = new Gson().fromJson(jclassList.toString(), new TypeToken<List<InstClassData>>() {
                                    }.getType());
                                    if (clsDatas.size() != 0) {
                                        // This reads the load type of the request this response
                                        // belongs to.
                                        if (requestLoadType == 1) {
                                            // A full page of 15 or more replaces the whole list,
                                            // so classes from before the refresh are dropped.
                                            if (clsDatas.size() >= 15) {
                                                gridView.setMode(PullToRefreshBase.Mode.BOTH);
                                                ProgressInstClassesFragment.this.classes.clear();
                                                ProgressInstClassesFragment.this.classes.addAll(clsDatas);
                                            } else {
                                                // A short page is merged with the existing list, and
                                                // the HashSet drops repeats as judged by
                                                // InstClassData's equals and hashCode; e.g. new [59,
                                                // 58] plus old [58, 57] become 59, 58, 57 after the
                                                // sort below. The set loses order, so the sort is
                                                // needed.
                                                clsDatas.addAll(ProgressInstClassesFragment.this.classes);
                                                HashSet<InstClassData> h = new HashSet<>(clsDatas);
                                                ProgressInstClassesFragment.this.classes.clear();
                                                ProgressInstClassesFragment.this.classes.addAll(h);
                                            }
                                        } else {
                                            // Older pages are appended without any duplicate
                                            // check.
                                            ProgressInstClassesFragment.this.classes.addAll(clsDatas);
                                        }
                                        // newest classes (highest id) first
                                        Collections.sort(ProgressInstClassesFragment.this.classes, new Comparator<InstClassData>() {
                                            @Override
                                            public final int compare(InstClassData classData, InstClassData t1) {
                                                return t1.getClsId() - classData.getClsId();
                                            }
                                        });
                                        // loading was already set false at the top of onResponse,
                                        // so the adapter is emptied here and then refilled from
                                        // the sorted list.
                                        if (!ProgressInstClassesFragment.this.loading) {
                                            adapter.clear();
                                        }
                                        populateAdapter();
                                    } else if (requestLoadType == 2 && ProgressInstClassesFragment.this.getActivity() != null) {
                                        ((BaseActivity) ProgressInstClassesFragment.this.getActivity()).showMessage(R.string.no_more_data);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public final void onAfter(int requestId) {
                        super.onAfter(requestId);
                        // Also flips loading here because onAfter runs even when onResponse did
                        // not; completing the refresh and notifying the listener happen after
                        // every request.
                        if (ProgressInstClassesFragment.this.loading) {
                            ProgressInstClassesFragment.this.loading = !ProgressInstClassesFragment.this.loading;
                        }
                        gridView.onRefreshComplete();
                        onIsloaded(true);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Reads the row from the adapter the grid reports rather than from classes, so the item
        // matches what was tapped.
        InstClassData instClassData = (InstClassData) adapterView.getAdapter().getItem(position);
        Intent clsDetailIntent = new Intent(getActivity(), InstClassDetailActivity.class);
        clsDetailIntent.putExtra("clsId", instClassData.getClsId());
        clsDetailIntent.putExtra("clsNm", instClassData.getClassNm());
        clsDetailIntent.putExtra("status", instClassData.getStatus());
        startActivity(clsDetailIntent);
    }

    /**
     * Each addItem call triggers notifyDataSetChanged, once per class; the caller must clear the
     * adapter first or rows repeat.
     */
    final void populateAdapter() {

        for (int i = 0; i < classes.size(); i++) {
            InstClassData item = classes.get(i);
            adapter.addItem(item);
        }
    }

    /**
     * true means a request finished and false that the first load began; nothing is sent while no
     * activity is attached.
     */
    public void onIsloaded(boolean state) {
        if (this.listener != null) {
            this.listener.OnFragmentLoadingData(state);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement LoadingListener; any other activity makes attaching
            // fail with a ClassCastException.
            listener = (LoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // reset the support library's child fragment manager so it is not reused after detaching
        try {
            // If the support library has no field by this name, detaching throws a
            // RuntimeException instead of going on.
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
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    final class ViewHolder {
        public TextView subjectView;
        public ImageView thumbView;
        public TextView nameView;
        public TextView gradeView;
        public TextView timeView;
    }

    final class InstClassAdapter extends BaseAdapter {

        private ArrayList<InstClassData> items;
        private LayoutInflater inflater;

        public InstClassAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            items = new ArrayList<>();
        }

        /**
         * Notifies the grid on every single addition.
         */
        public final void addItem(InstClassData item) {

            items.add(item);
            notifyDataSetChanged();
        }

        /**
         * Does not notify the grid; callers rely on the following addItem calls to redraw.
         */
        public final void clear() {
            items.clear();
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
            // Ids are just positions, so they change when the list is re-sorted or replaced.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A null convertView means no row can be recycled, so one is inflated and its views
            // cached; otherwise the cached holder is reused and only the contents are rebound.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.widget_progress_class_item, null);

                viewHolder = new ViewHolder();
                viewHolder.subjectView = (TextView) convertView.findViewById(R.id.tv_subject);
                viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.gradeView = (TextView) convertView.findViewById(R.id.tv_grade);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.subjectView.setText(items.get(position).getSbjct());
            viewHolder.nameView.setText(items.get(position).getCourseNm());
            viewHolder.gradeView.setText(CommonUtils.formatGrade(items.get(position).getGrade()));
            // The end date is shown as year/month/day through CommonUtils.formatDate.
            viewHolder.timeView.setText(CommonUtils.formatDate("yyyy/MM/dd", items.get(position).getEndDt()));

            // Uses the options built in onCreateView, which are set before the adapter exists, so
            // they apply to every row.
            ImageLoader.getInstance().displayImage(items.get(position).getCoursePictr(), viewHolder.thumbView, displayOptions);
            return convertView;
        }

    }
}
