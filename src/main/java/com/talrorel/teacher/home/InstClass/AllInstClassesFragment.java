/*
 * Shows every class returned by ClassApi in a pull-to-refresh list, kept sorted by class id from
 * highest to lowest. Pulling down, and each onStart, requests type 1 with an id one above the top
 * row (0 when empty); pulling up requests type 2 with an id one below the bottom row. Responses
 * are merged into the fragment's classes list, which outlives the view, and the ClassListAdapter
 * is then emptied and refilled from it. Loading state goes to the host activity through
 * LoadingListener, and rows with status 4 or 5 offer a comment button opening CommentActivity.
 */
package com.talrorel.teacher.home.InstClass;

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
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.ClassApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.LoadingListener;
import com.talrorel.teacher.common.bean.InstClassData;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.home.CommentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class AllInstClassesFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * 所有课程的列表
     **/
    PullToRefreshListView listView;

    /**
     * Rebuilt in each onCreateView and filled from classes, so rows survive view recreation as
     * long as the fragment keeps its data.
     */
    ClassListAdapter adapter;
    private String mParam1;
    private String mParam2;

    private LoadingListener listener;
    private DisplayImageOptions imageOptions;
    private int loadType;
    /**
     * True until the first response arrives; while true, loadClasses tells the host that loading
     * has started.
     */
    private boolean firstLoad = true;
    // 数据源
    List<InstClassData> classes = new ArrayList<>();

    public AllInstClassesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Thumbnails are cached in memory and on disk, decoded as RGB_565 and drawn with corners
        // rounded by the round_corner dimension.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading).showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.round_corner))).build();
        View rootView = inflater.inflate(R.layout.fragment_all_class, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_all_classes);
        // Only pull-down is allowed at first; pull-up is enabled once a type 1 response brings at
        // least 15 classes.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refresh) {
                if (classes.size() > 0) {
                    InstClassData data = classes.get(0);
                    // classes is sorted by descending id, so the first row is the newest; e.g. a
                    // top id of 120 sends type 1 with 121.
                    loadClasses(1, data.getClsId() + 1);
                } else {
                    loadClasses(1, 0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refresh) {
                if (classes.size() > 0) {
                    InstClassData data = classes.get(classes.size() - 1);
                    // The last row has the lowest id; e.g. 87 sends type 2 with 86. An id of 0
                    // leaves nothing below it, so the refresh spinner is just stopped.
                    if (data.getClsId() != 0) {
                        loadClasses(2, data.getClsId() - 1);
                    } else {
                        listView.onRefreshComplete();
                    }

                } else {
                    loadClasses(1, 0);
                }
            }
        });
        adapter = new ClassListAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshAdapter();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreateView, so returning to the
        // fragment asks again for classes above the current top row.
        if (classes.size() > 0) {

            loadClasses(1, classes.get(0).getClsId() + 1);
        } else {
            loadClasses(1, 0);
        }
    }

    void loadClasses(final int iType, int iClsId) {
        if (firstLoad) {
            onIsloaded(false);
        }

        // loadType records the latest request type; each response uses the type captured for its
        // own request.
        loadType = iType;
        new ClassApi().getClsList(Common.getAllClass(), iType, iClsId, new JsonCallback() {
            @Override
            public void onResponse(Object object, int id) {
                JSONObject jo = (JSONObject) object;
                if (firstLoad) {
                    // Cleared here before the rows are handled, so the check further down always
                    // sees false and empties the adapter.
                    firstLoad = !firstLoad;
                }
                // Any other outcome, such as no body, a nonzero resultCode, or a missing result or
                // clsList, leaves classes and the adapter unchanged.
                if (jo != null && jo.optInt("resultCode") == 0) {
                    jo = jo.optJSONObject("result");
                    if (jo != null) {
                        JSONArray jArray = jo.optJSONArray("clsList");
                        if (jArray != null) {
                            Gson gson = new Gson();
                            List<InstClassData> datas = gson.fromJson(jArray.toString(), new TypeToken<List<InstClassData>>() {
                            }.getType());
                            if (datas.size() != 0) {
                                if (iType == 1) {
                                    // A page of 15 or more replaces the list, e.g. 15 rows replace
                                    // an existing 40, and enables pull-up; a shorter page is
                                    // merged with the existing rows.
                                    if (datas.size() >= 15) {
                                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                                        classes.clear();
                                        classes.addAll(datas);
                                    } else {
                                        datas.addAll(classes);
                                        // The HashSet drops duplicates by InstClassData's equals
                                        // and hashCode but loses order, which the sort below
                                        // restores.
                                        HashSet<InstClassData> h = new HashSet<>(datas);
                                        classes.clear();
                                        classes.addAll(h);
                                    }
                                } else {
                                    // Type 2 pages are appended without de-duplication.
                                    classes.addAll(datas);
                                }
                                // 按班级ID降序排列
                                Collections.sort(classes, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        InstClassData first = (InstClassData) o1;
                                        InstClassData second = (InstClassData) o2;
                                        return second.getClsId() - first.getClsId();
                                    }
                                });
                                // The adapter's items are only ever cleared here, so without this
                                // refreshAdapter would add every class again after the rows
                                // already shown.
                                if (!firstLoad) {
                                    adapter.clearItems();
                                }
                                refreshAdapter();
                            } else {
                                // An empty page only matters for pull-up, where it means nothing
                                // older was returned; the host must be a BaseActivity for the
                                // message cast.
                                if (iType == 2 && getActivity() != null) {
                                    ((BaseActivity) getActivity()).showMessage(R.string.no_more_data);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after onResponse: it clears firstLoad even if onResponse did not, stops the
                // refresh spinner and reports loading finished to the host.
                if (firstLoad) {
                    firstLoad = !firstLoad;
                }
                listView.onRefreshComplete();
                onIsloaded(true);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // The item is read through the view's own adapter so that position i is resolved against
        // the same adapter that produced the row.
        InstClassData item = (InstClassData) adapterView.getAdapter().getItem(i);
        intent.setClass(getActivity(), InstClassDetailActivity.class);
        intent.putExtra("clsId", item.getClsId());
        intent.putExtra("clsNm", item.getClassNm());
        startActivity(intent);
    }

    /**
     * 根据数据源刷新适配器
     */
    void refreshAdapter() {
        // Appends every class to the adapter, notifying once per item; callers must clear the
        // adapter first to avoid duplicate rows.
        for (InstClassData data : classes) {
            adapter.addItem(data);
        }


    }

    /**
     * 回调函数OnFragmentLoadingData, 将加载状态通知宿主Activity
     *
     * @param flag 是否已加载完成
     */
    public void onIsloaded(boolean flag) {
        if (null != listener) {
            listener.OnFragmentLoadingData(flag);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement LoadingListener fails here at attach time rather than
            // later when loading state is reported.
            listener = (LoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference turns later onIsloaded calls into no-ops instead of reaching
        // a detached activity.
        listener = null;
        try {
            // Resets the support Fragment's private mChildFragmentManager by reflection; if the
            // field is missing or cannot be set, detaching throws a RuntimeException.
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

    final class ClassListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * A separate copy of the rows; it changes only through addItem and clearItems.
         */
        private ArrayList<InstClassData> items = new ArrayList<>();

        public ClassListAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }


        public final void addItem(InstClassData item) {
            items.add(item);
            notifyDataSetChanged();
        }


        /**
         * Does not notify the list; the addItem calls that follow a clear do.
         */
        public final void clearItems() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (null == convertView) {
                // Inflated with a null parent, so layout parameters declared on the row's root
                // element in the XML are not applied.
                convertView = inflater.inflate(R.layout.widget_all_class_item, null);
                holder = new ItemHolder();
                holder.subjectView = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.gradeView = (TextView) convertView.findViewById(R.id.tv_grade);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                holder.commentButton = (Button) convertView.findViewById(R.id.btn_view_comment);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.subjectView.setText(items.get(position).getSbjct());
            holder.nameView.setText(items.get(position).getCourseNm());
            holder.gradeView.setText(CommonUtils.getGradeName(items.get(position).getGrade()));
            holder.statusView.setText(CommonUtils.getStatusName(items.get(position).getStatus()));
            // Status 3 is drawn in red, every other status in the edit_text colour.
            if (items.get(position).getStatus() == 3) {
                holder.statusView.setTextColor(Color.RED);
            } else {
                holder.statusView.setTextColor(getResources().getColor(R.color.edit_text));
            }
            // Statuses 4 and 5 show the comment button with identical listeners; any other status
            // hides it with INVISIBLE, so it still takes its space in the row.
            switch (items.get(position).getStatus()) {
                case 4:
                    holder.commentButton.setVisibility(View.VISIBLE);
                    holder.commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CommentActivity.class);
                            // position is captured when the row is bound, so the click reads
                            // whichever item sits at that position in items when tapped.
                            intent.putExtra("classId", items.get(position).getClsId());
                            intent.putExtra("classNm", items.get(position).getClassNm());
                            startActivity(intent);
                        }
                    });
                    break;
                case 5:
                    holder.commentButton.setVisibility(View.VISIBLE);
                    holder.commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CommentActivity.class);
                            intent.putExtra("classId", items.get(position).getClsId());
                            intent.putExtra("classNm", items.get(position).getClassNm());
                            startActivity(intent);
                        }
                    });
                    break;
                default:
                    holder.commentButton.setVisibility(View.INVISIBLE);
                    break;
            }
            ImageLoader.getInstance().displayImage(items.get(position).getCoursePictr(), holder.thumbView, imageOptions);
            return convertView;
        }
    }

    /**
     * Row view cache stored as the tag of each inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    final class ItemHolder {
        public TextView subjectView; // 所属科目

        public ImageView thumbView; // 缩略图

        public TextView nameView; // 课程名称

        public TextView gradeView; // 年级

        public TextView statusView; // 班级状态

        public Button commentButton; // 评价按钮
    }
}
