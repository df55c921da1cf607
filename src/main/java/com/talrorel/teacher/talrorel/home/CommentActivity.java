/*
 * Shows the evaluations of one class, chosen by the classId and classNm intent extras, in a
 * pull-to-refresh list. onStart and pull-down fetch newer entries (action 1) starting one above
 * the highest evId held, and pull-up fetches older ones (action 2) starting one below the lowest.
 * A successful response is merged into commentDatas and sorted by evId in descending order, and
 * the adapter is then refilled from that list. Every request first checks network reachability and
 * the user state, and every callback path stops the refresh spinner and hides the progress bar.
 */
package com.talrorel.teacher.talrorel.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.CommentData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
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

public class CommentActivity extends BaseActivity {
    private PullToRefreshListView pullToRefreshListView;
    private DisplayImageOptions options;
    /**
     * Keeps its own copy of the rows; updateUI refills it from commentDatas.
     */
    private FiltersAdapter adapter;
    private int classId;
    private String classNm;
    private int actionStatus;
    /**
     * The master list, sorted by evId from newest to oldest; the pull handlers read its first and
     * last items to choose the next start value.
     */
    private List<CommentData> commentDatas = new ArrayList<>();
    /**
     * True until the first callback of any request, success or failure, sets it to false; nothing
     * sets it back to true.
     */
    private boolean firstRefresh = true;
    private static final String TAG = "CommentActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        classId = getIntent().getIntExtra("classId", 0);
        classNm = getIntent().getStringExtra("classNm");
        setTitle(classNm);
        setupTitleLeft();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so coming back to it asks for anything
        // newer than what is held. For example, a newest evId of 42 sends start 43, and an empty
        // list sends start 0.
        if (commentDatas.size() > 0) {
            CommentData commentData = commentDatas.get(0);
            initData(1, commentData.getEvId() + 1, 15);
        } else {
            initData(1, 0, 15);
        }
    }

    private void initView() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.avatar)
                .showImageOnLoading(R.mipmap.avatar)
                .showImageOnFail(R.mipmap.avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment_items);
        // Only pull-down is possible at first; a refresh that returns a full page of 15 switches
        // the list to BOTH and so enables pull-up.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (commentDatas.size() > 0) {
                    CommentData commentData = commentDatas.get(0);
                    initData(1, commentData.getEvId() + 1, 15);
                } else {
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (commentDatas.size() > 0) {
                    CommentData commentData = commentDatas.get(commentDatas.size() - 1);
                    // An oldest evId of 0 leaves nothing below it to request, so only the spinner
                    // is stopped. Otherwise, for example, an oldest evId of 30 sends action 2 with
                    // start 29.
                    if (commentData.getEvId() != 0) {
                        initData(2, commentData.getEvId() - 1, 15);

                    } else {
                        pullToRefreshListView.onRefreshComplete();
                    }
                } else {
                    initData(1, 0, 15);
                }
            }
        });
        adapter = new FiltersAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
    }

    /**
     * action 1 means a refresh and 2 means a load-more; start and length go to the server
     * unchanged, and length is always 15 here.
     */
    private void initData(final int action, int start, int length) {
        // Reachability is kept as a string, and the text "false" in any letter case counts as
        // offline, so no request is sent.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
            pullToRefreshListView.onRefreshComplete();
        } else {
            // If this check is true, the app goes to login instead of sending the request; either
            // way the spinner is stopped.
            if (UserManager.getInstance().isUserInfoEmpty()) {
                TeacherApplication.getApplication().gotoLogin();
                pullToRefreshListView.onRefreshComplete();
            } else {
                setIsLoadingData(true);
                // The most recent action; the callbacks use their own request's action to tell a
                // refresh (1) from a load-more (2).
                actionStatus = action;
                NetworkClassesHttpClient client = new NetworkClassesHttpClient();
                // The response arrives asynchronously, and the final action parameter lets each
                // callback know which kind of request it answers.
                client.getNetworkClassEvalList(classId, action, start, length, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (firstRefresh) {
                            // Set to false before any result handling, so by the adapter check
                            // below it is always false.
                            firstRefresh = !firstRefresh;
                        }
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            if (response != null) {
                                int resultCode = response.optInt("resultCode");
                                // Only resultCode 0 with a result object holding an evalList
                                // changes the data; any other response just falls through to stop
                                // the spinner.
                                if (resultCode == 0) {
                                    JSONObject result = response.optJSONObject("result");
                                    if (result != null) {
                                        JSONArray evalList = result.optJSONArray("evalList");
                                        if (evalList != null) {
                                            List<CommentData> commentData = gson.fromJson(evalList.toString(), new TypeToken<List<CommentData>>() {
                                            }.getType());

                                            // An empty page changes nothing. On a load-more it
                                            // also shows the no-more-data message.
                                            if (commentData.size() != 0) {
                                                if (action == 1) {
                                                    // A full page of 15 on refresh replaces the whole
                                                    // list, because older entries may lie beyond it, and
                                                    // enables pull-up. A shorter page is merged with
                                                    // what is already held.
                                                    if (commentData.size() >= 15) {
                                                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                                        commentDatas.clear();
                                                        commentDatas.addAll(commentData);
                                                    } else {
                                                        // The held items are appended to the fetched page,
                                                        // and the HashSet then removes duplicates using
                                                        // CommentData's equals and hashCode. The set loses
                                                        // the order, which the sort below puts back.
                                                        commentData.addAll(commentDatas);
                                                        HashSet<CommentData> set = new HashSet<CommentData>(commentData);
                                                        commentDatas.clear();
                                                        commentDatas.addAll(set);
                                                    }
                                                } else {
                                                    // A load-more page is appended without removing
                                                    // duplicates.
                                                    commentDatas.addAll(commentData);
                                                }
                                                // Sorting newest-first keeps index 0 as the highest
                                                // evId and the last index as the lowest, as the pull
                                                // handlers expect.
                                                Collections.sort(commentDatas, new Comparator<CommentData>() {
                                                    @Override
                                                    public int compare(CommentData lhs, CommentData rhs) {
                                                        return rhs.getEvId() - lhs.getEvId();
                                                    }
                                                });
                                                if (!firstRefresh) {
                                                    // firstRefresh is false by now, so the adapter is
                                                    // always emptied here. That keeps updateUI from
                                                    // adding the same rows twice.
                                                    adapter.refreshData();
                                                }
                                                // Re-adds every item of commentDatas, so the adapter
                                                // ends up matching it in order.
                                                updateUI();
                                            } else {
                                                if (action == 2) {
                                                    showMessage(R.string.no_more_data);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for every status and result code, so the spinner and progress bar
                        // always stop after a response.
                        pullToRefreshListView.onRefreshComplete();
                        setIsLoadingData(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (firstRefresh) {
                            firstRefresh = !firstRefresh;
                        }
                        pullToRefreshListView.onRefreshComplete();
                        setIsLoadingData(false);
                        // A status of 0 means no HTTP status came back, which is reported as a
                        // lost network.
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
                        pullToRefreshListView.onRefreshComplete();
                        setIsLoadingData(false);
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
                        pullToRefreshListView.onRefreshComplete();
                        setIsLoadingData(false);
                        if (statusCode == 0) {
                            toastNetworkDisconnect();
                        }
                    }
                });
            }
        }
    }

    private void updateUI() {
        // Each addItem calls notifyDataSetChanged, so n items cause n notifications.
        for (CommentData commentData : commentDatas) {
            adapter.addItem(commentData);
        }
    }

    /**
     * Shown when a request starts and hidden on every success and failure path.
     */
    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    /**
     * Caches the avatar, the name and the five star views of one inflated row, so a recycled row
     * is not searched again.
     */
    class ViewHolder {
        public CircleImageView civThumb;
        public TextView tvName;
        public List<View> stars = new ArrayList<>();

        public ViewHolder() {
        }
    }

    class FiltersAdapter extends BaseAdapter {
        private ArrayList<CommentData> commentItems = new ArrayList<>();
        private LayoutInflater mInflater;


        public FiltersAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Notifies the list each time, so the row appears at once.
         */
        public void addItem(CommentData item) {
            commentItems.add(item);
            notifyDataSetChanged();
        }

        /**
         * Clears without notifying; the addItem calls that follow send the notification.
         */
        public void refreshData() {
            commentItems.clear();
        }

        @Override
        public int getCount() {
            return commentItems.size();
        }

        @Override
        public CommentData getItem(int position) {
            return commentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Inflated without a parent; the five star views are stored in display order, so
                // index i is star i + 1.
                convertView = mInflater.inflate(R.layout.widget_comment_item, null);
                holder = new ViewHolder();
                holder.civThumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.stars.add(convertView.findViewById(R.id.iv_star1));
                holder.stars.add(convertView.findViewById(R.id.iv_star2));
                holder.stars.add(convertView.findViewById(R.id.iv_star3));
                holder.stars.add(convertView.findViewById(R.id.iv_star4));
                holder.stars.add(convertView.findViewById(R.id.iv_star5));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(commentItems.get(position).getNicknm());
            ImageLoader.getInstance().displayImage(commentItems.get(position).getAvatar(), holder.civThumb, options);
            // recycled rows keep old star states, so every star is set
            for (int i = 0; i < holder.stars.size(); i++) {
                // Star i is selected while i is below the rating. For example, a rating of 3
                // selects indexes 0, 1 and 2 and clears 3 and 4.
                holder.stars.get(i).setSelected(i < commentItems.get(position).getStar());
            }
            return convertView;
        }
    }
}
