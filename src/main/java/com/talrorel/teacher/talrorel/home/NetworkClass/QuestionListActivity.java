/*
 * Lists the student questions of one class in a pull-to-refresh list and opens a question's detail
 * when it is tapped. onStart clears questionDatas and loads the first 15 with action 1, so the
 * list reloads each time the screen becomes visible, including after the detail screen closes.
 * Pulling down requests action 1 from one above the newest qzId; pulling up requests action 2 from
 * one below the oldest. One shared handler merges each page into questionDatas, sorts it by qzId
 * descending and notifies QuestionsAdapter, which reads questionDatas directly. firstRefresh
 * limits the progress indicator to the first request.
 */
package com.talrorel.teacher.talrorel.home.NetworkClass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.QuestionData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{
    private PullToRefreshListView pullToRefreshListView;
    private QuestionsAdapter adapter;
    private DisplayImageOptions options;

    private int actionStatus;

    /**
     * Backing list for the adapter, sorted largest qzId first after every non-empty response. Its
     * first and last entries are the bounds the pull handlers page from.
     */
    private List<QuestionData> questionDatas = new ArrayList<>();

    private final static String TAG = "QuestionListActivity";

    /**
     * Request code for the detail screen; onItemClick and onActivityResult must use the same
     * value.
     */
    private static final int REQUEST_QUESTION_DETAIL = 100;
    /**
     * The class whose questions are listed; it is 0 when the launching intent has no classId.
     */
    private int classId;
    /**
     * True until the first response of any kind arrives; only requests made while it is true show
     * the progress indicator.
     */
    private boolean firstRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_questions);
        setTitle(R.string.student_question);
        classId = getIntent().getIntExtra("classId", 0);
        setupTitleLeft();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first means the action-1 response merges into an empty list, so stale rows from
        // before the screen was left do not survive.
        questionDatas.clear();
        // Action 1, start 0 and length 15 form the initial page; the handler compares page sizes
        // against the same 15.
        initData(1, 0, 15);
    }

    private void initView() {

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_question_items);
        // Only pull-down is allowed at first; the mode becomes BOTH once an action-1 response
        // returns a full page of 15.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Index 0 holds the largest qzId. For example, a newest qzId of 40 requests action
                // 1 starting at 41.
                if (questionDatas.size() > 0) {
                    QuestionData questionData = questionDatas.get(0);
                    // The start of 41 is one above the newest qzId already shown.
                    initData(1, questionData.getQzId() + 1, 15);
                } else {
                    initData(1, 0, 15);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (questionDatas.size() > 0) {
                    // The last index holds the smallest qzId. For example, an oldest qzId of 26
                    // requests action 2 starting at 25.
                    QuestionData questionData = questionDatas.get(questionDatas.size() - 1);
                    // An oldest qzId of 0 has nothing below it, so the gesture is released without
                    // a request.
                    if (questionData.getQzId() != 0) {
                        initData(2, questionData.getQzId() - 1, 15);
                    } else {
                        pullToRefreshListView.onRefreshComplete();
                    }
                } else {
                    // With an empty list, pulling up falls back to the initial page request.
                    initData(1, 0, 15);
                }
            }
        });

        adapter = new QuestionsAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
    }

    /**
     * action 1 fetches from start (the first page or newer items), and action 2 fetches older
     * items below start; length is the page size. Every branch ends by calling onRefreshComplete,
     * either here or in a handler, so the pull gesture is always released.
     */
    private void initData(final int action, int start, int length) {
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase(
                "false")) {
            pullToRefreshListView.onRefreshComplete();
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            pullToRefreshListView.onRefreshComplete();
            TeacherApplication.getApplication().gotoLogin();
        } else {
            // Only the first request shows the progress indicator; later refreshes rely on the
            // pull-to-refresh header.
            if (firstRefresh)
                setIsLoadingData(true);
            // The response handler reads the argument, not this field, so it reflects the request
            // that produced the response.
            actionStatus = action;

            NetworkClassesHttpClient mailList = new NetworkClassesHttpClient();
            mailList.getStudentsQuestionList(classId, action, start, length, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Any response, success or failure, clears firstRefresh. After that, requests
                    // run without the indicator.
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        if (response != null) {
                            int re = response.optInt("resultCode");
                            // Unlike the detail screen, a non-zero resultCode here is ignored
                            // silently and only ends the refresh.
                            if (re == 0) {
                                JSONObject result = response.optJSONObject("result");
                                if (result != null){
                                    JSONArray quizList = result.optJSONArray("quizList");
                                    if (quizList != null){
                                        // Gson needs the TypeToken to build a List of
                                        // QuestionData, because the generic type is erased at
                                        // runtime.
                                        List<QuestionData> antitoneData = gson.fromJson(quizList.toString(),
                                                new TypeToken<List<QuestionData>>() {
                                                }.getType());
                                        // An empty page changes nothing. With action 2 it also
                                        // tells the user there is no more data.
                                        if (antitoneData.size() != 0) {
                                            if (action == 1) {
                                                // A full page of 15 on action 1 replaces the whole
                                                // list and enables pull-up. A shorter page is
                                                // combined with the rows already held.
                                                if (antitoneData.size() >= 15) {
                                                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                                    questionDatas.clear();
                                                    questionDatas.addAll(antitoneData);
                                                } else {
                                                    // The merge goes through a HashSet, which drops
                                                    // items that QuestionData's equals and hashCode
                                                    // treat as equal and loses their order; the sort
                                                    // below restores it. For example, a page of 42 and
                                                    // 41 plus held rows 40 to 30 becomes 42 down to 30.
                                                    antitoneData.addAll(questionDatas);
                                                    HashSet<QuestionData> hs = new HashSet<>(antitoneData);
                                                    questionDatas.clear();
                                                    questionDatas.addAll(hs);
                                                }
                                            } else {
                                                // Action 2 appends the older page; the sort below
                                                // puts it in place.
                                                questionDatas.addAll(antitoneData);
                                            }

                                            // Sorts descending by qzId so that index 0 is the
                                            // newest row and the last index is the oldest, which
                                            // the pull handlers rely on.
                                            Collections.sort(questionDatas, new Comparator<QuestionData>() {
                                                @Override
                                                public int compare(QuestionData lhs, QuestionData rhs) {
                                                    return rhs.getQzId() - lhs.getQzId();
                                                }
                                            });

                                            adapter.notifyDataSetChanged();
                                        } else if (action == 2) {
                                            showMessage(R.string.no_more_data);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every success path, so the header closes even when the body was
                    // not usable.
                    pullToRefreshListView.onRefreshComplete();
                    setIsLoadingData(false);
                }

                // Each failure overload clears firstRefresh, closes the header and hides the
                // indicator. Status 0 means no HTTP response came back, and it is reported as a
                // lost connection.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    pullToRefreshListView.onRefreshComplete();
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    pullToRefreshListView.onRefreshComplete();
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (firstRefresh)
                        firstRefresh = !firstRefresh;
                    pullToRefreshListView.onRefreshComplete();
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result from the detail screen is not read here; changes reach the list through the
        // onStart reload that follows.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUEST_QUESTION_DETAIL:
                    break;
            }
        }
    }

    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped question's qzId and isRslvd to the detail screen. position comes back
        // unchanged in that screen's result.
        QuestionData mtdData = (QuestionData) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("qzId", mtdData.getQzId());
        intent.putExtra("isRslvd",mtdData.getIsRslvd());
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_QUESTION_DETAIL);
    }

    /**
     * Reads the activity's questionDatas directly, so any change to that list must be followed by
     * notifyDataSetChanged, as the response handler does.
     */
    class QuestionsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private final DisplayImageOptions optionAvatar;

        public QuestionsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Avatar options: the default avatar stands in while loading, for an empty URL and on
            // failure.
            optionAvatar = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.avatar)
                    .showImageForEmptyUri(R.mipmap.avatar)
                    .showImageOnFail(R.mipmap.avatar)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return questionDatas.size();
        }

        @Override
        public QuestionData getItem(int position) {
            return questionDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it changes whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and caches its child lookups in
            // a ViewHolder stored as the view's tag; recycled rows reuse the holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_question_item, null);
                holder = new ViewHolder();
                holder.ivQuestion = (ImageView) convertView.findViewById(R.id.iv_question_pic);
                holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_question_title);
                holder.tvContent = (TextView)convertView.findViewById(R.id.tv_question_content);

                holder.civSdtAvatar = (CircleImageView) convertView.findViewById(R.id.civ_std_avatar);
                holder.tvStdName = (TextView)convertView.findViewById(R.id.tv_std_name);
                holder.tvTime = (TextView)convertView.findViewById(R.id.tv_question_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call, because a recycled row still shows the previous
            // item's data.
            ImageLoader.getInstance().displayImage(questionDatas.get(position).getQuizPctr(),
                    holder.ivQuestion, options);
            holder.tvTitle.setText(questionDatas.get(position).getTitle());
            holder.tvContent.setText(questionDatas.get(position).getCmmnt());

            ImageLoader.getInstance().displayImage(questionDatas.get(position).getAvatar(),
                    holder.civSdtAvatar, optionAvatar);
            holder.tvStdName.setText(questionDatas.get(position).getNicknm());
            holder.tvTime.setText(Common.long2DateString("yyyy/MM/dd",
                    questionDatas.get(position).getInsrtTmstmp()));

            // isRslvd above 0 marks a resolved question in title_bg, and others show in gray. Both
            // branches set the colour because a recycled row may carry the other state.
            if (questionDatas.get(position).getIsRslvd() > 0) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.title_bg));
            } else {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.gray));
            }

            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        public ImageView ivQuestion;
        public TextView tvTitle;
        public TextView tvContent;

        public CircleImageView civSdtAvatar;
        public TextView tvStdName;
        public TextView tvTime;

    }

}
