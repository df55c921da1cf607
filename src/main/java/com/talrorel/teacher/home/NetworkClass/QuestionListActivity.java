/*
 * Shows a class's student questions in a pull-to-refresh list and opens a question's detail screen
 * when a row is tapped. Each load goes through loadQuestions, which asks ClassApi2 for the quizzes
 * of classId with a load type (1 for newest, 2 for more) and a qzId cursor. The callback merges
 * the parsed QuestionData into the shared questions list, sorts it by descending qzId and tells
 * QuestionAdapter to redraw. onCreate builds the list view and adapter, and onStart then clears
 * the list and reloads from cursor 0 each time the screen becomes visible.
 */
package com.talrorel.teacher.home.NetworkClass;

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
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.QuestionData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "classId" intent extra, defaulting to 0 when absent, and sent with every list
     * request.
     */
    private int classId;

    /**
     * Options for question pictures: a placeholder while loading, a failure image for empty or
     * failed URIs, memory and disk caching, and RGB_565 bitmaps.
     */
    private DisplayImageOptions imageOptions;

    PullToRefreshListView questionListView;
    QuestionAdapter adapter;

    /**
     * Backing list shared by the adapter and the load callback; it is re-sorted by descending qzId
     * after each non-empty response, so index 0 holds the newest question and the last index the
     * oldest.
     */
    List<QuestionData> questions = new ArrayList<QuestionData>();

    /**
     * 1-下载最新，2-下载更多
     */
    int loadType;

    /**
     * Gates the loading view so only the first request shows it; once either callback clears it,
     * nothing sets it back to true, so later reloads from onStart show no loading view.
     */
    boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_questions);
        setTitle(R.string.student_question);

        classId = getIntent().getIntExtra("classId", 0);

        initTitleBar();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        questionListView = (PullToRefreshListView) findViewById(R.id.lv_question_items);
        // Only pull-down is enabled at first; pull-up paging is turned on once a type 1 load
        // returns at least 15 items.
        questionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        questionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public final void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Asks for items above the current head: if the newest question has qzId 40, the
                // cursor is 41; with an empty list it falls back to a fresh load at cursor 0.
                if (questions.size() > 0) {
                    QuestionData question = questions.get(0);
                    loadQuestions(1, question.getQzId() + 1);
                } else {
                    loadQuestions(1, 0);
                }
            }

            @Override
            public final void onPullUpToRefresh(
                    final PullToRefreshBase<ListView> refreshView) {
                // Pages backwards from the oldest entry: a last qzId of 20 sends type 2 with
                // cursor 19. A last qzId of 0 leaves no lower cursor, so the spinner is just
                // stopped without a request.
                if (questions.size() > 0) {
                    QuestionData question = questions.get(questions.size() - 1);
                    if (question.getQzId() != 0)
                        loadQuestions(2, question.getQzId() - 1);
                    else
                        questionListView.onRefreshComplete();
                } else
                    loadQuestions(1, 0);
            }
        });
        adapter = new QuestionAdapter(this);
        questionListView.setAdapter(adapter);
        questionListView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is cleared and the adapter notified before the reload, so coming back from a
        // detail screen shows fresh data and the adapter never reads rows that are about to be
        // replaced.
        questions.clear();
        adapter.notifyDataSetChanged();
        loadQuestions(1, 0);
    }

    /**
     * cursor is the qzId bound worked out by the refresh listener, or 0 for a full reload.
     */
    private void loadQuestions(final int type, int cursor) {
        if (firstLoad)
            showLoading();
        // The callback reads the type of its own request; this field only records the latest.
        loadType = type;
        ClassApi2 classApi = new ClassApi2();
        classApi.listQuizzes(classId, type, cursor, new JsonCallback() {
            @Override
            public final void onResponse(Object response, int statusCode) {
                JSONObject respObj = (JSONObject) response;
                // Clearing firstLoad here as well as in onAfter turns it off as soon as the first
                // request gets any callback.
                if (firstLoad)
                    firstLoad = !firstLoad;
                // The list only changes when the response is a JSON object with resultCode 0 and a
                // result.quizList array; any other response leaves it as it was.
                if (respObj != null) {
                    int resultCode = respObj.optInt("resultCode");
                    if (resultCode == 0) {
                        JSONObject result = respObj.optJSONObject("result");
                        if (result != null) {
                            JSONArray objArray = result.optJSONArray("quizList");
                            if (objArray != null) {
                                // The TypeToken keeps the generic element type, so Gson builds
                                // QuestionData objects rather than untyped maps.
                                List<QuestionData> loadQuestions = new Gson().fromJson(objArray.toString(), new TypeToken<List<QuestionData>>() {
                                }.getType());
                                if (loadQuestions.size() != 0) {
                                    if (type == 1) {
                                        // A batch of 15 or more newest items replaces the whole
                                        // list and enables paging; for example, 15 new items
                                        // replace 40 cached ones.
                                        if (loadQuestions.size() >= 15) {
                                            questionListView.setMode(PullToRefreshBase.Mode.BOTH);
                                            questions.clear();
                                            questions.addAll(loadQuestions);
                                        } else {
                                            // A shorter batch is merged with the existing items;
                                            // the HashSet drops entries that QuestionData's equals
                                            // and hashCode treat as equal and loses their order,
                                            // which the sort below restores.
                                            loadQuestions.addAll(questions);
                                            HashSet h = new HashSet(loadQuestions);
                                            questions.clear();
                                            questions.addAll(h);
                                        }
                                    } else
                                        questions.addAll(loadQuestions);
                                    // Sorting by descending qzId turns ids 12, 30, 7 into 30, 12,
                                    // 7, which keeps the newest question at the head and the
                                    // oldest at the tail, where the refresh listeners take their
                                    // cursors from.
                                    Collections.sort(questions, new Comparator() {
                                        @Override
                                        public int compare(Object lhs, Object rhs) {
                                            QuestionData q1 = (QuestionData) lhs;
                                            QuestionData q2 = (QuestionData) rhs;
                                            return q2.getQzId() - q1.getQzId();
                                        }
                                    });
                                    adapter.notifyDataSetChanged();
                                } else if (type == 2)
                                    showMessage(R.string.no_more_data);
                            }
                        }
                    }
                }
            }

            @Override
            public final void onAfter(int statusCode) {
                super.onAfter(statusCode);
                if (firstLoad)
                    firstLoad = !firstLoad;
                // Stops the pull-to-refresh spinner and hides the loading view once the request
                // has finished.
                questionListView.onRefreshComplete();
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The item is taken through the parent's adapter; its qzId, isRslvd and the row position
        // go to the detail screen under request code 100.
        QuestionData question = (QuestionData) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("qzId", question.getQzId());
        intent.putExtra("isRslvd", question.getIsRslvd());
        intent.putExtra("position", position);
        startActivityForResult(intent, 100);
    }

    /**
     * Caches a row's child views and is stored as the view's tag, so recycled rows skip
     * findViewById.
     */
    final class ViewHolder {
        public ImageView picView;
        public TextView commentView;
        public TextView contentView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
    }

    final class QuestionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Uses the default avatar image for loading, empty and failed loads, and draws it as a
         * circle.
         */
        private final DisplayImageOptions avatarOptions;

        public QuestionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.avatar)
                    .showImageForEmptyUri(R.mipmap.avatar)
                    .showImageOnFail(R.mipmap.avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }

        @Override
        public final int getCount() {
            return questions.size();
        }

        @Override
        public final Object getItem(final int i) {
            return questions.get(i);
        }

        @Override
        public final long getItemId(final int i) {
            // The row position doubles as the id, so ids shift whenever the list is merged or
            // re-sorted.
            return i;
        }

        @Override
        public final View getView(final int i, View view, final ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in.
            if (view == null) {
                view = inflater.inflate(R.layout.widget_question_item, null);
                holder = new ViewHolder();
                holder.picView = (ImageView) view.findViewById(R.id.iv_question_pic);
                holder.commentView = (TextView) view.findViewById(R.id.tv_question_cmmnt);
                holder.contentView = (TextView) view.findViewById(R.id.tv_question_content);
                holder.avatarView = (ImageView) view.findViewById(R.id.iv_std_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_std_name);
                holder.timeView = (TextView) view.findViewById(R.id.tv_question_time);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            // The title goes into commentView and cmmnt into contentView; insrtTmstmp is shown as
            // yyyy/MM/dd through CommonUtils.
            ImageLoader.getInstance().displayImage(questions.get(i).getQstnPctr(), holder.picView, imageOptions);
            holder.commentView.setText(questions.get(i).getTitle());
            holder.contentView.setText(questions.get(i).getCmmnt());
            ImageLoader.getInstance().displayImage(questions.get(i).getAvatar(), holder.avatarView, avatarOptions);
            holder.nameView.setText(questions.get(i).getNicknm());
            holder.timeView.setText(CommonUtils.formatDate("yyyy/MM/dd", questions.get(i).getInsrtTmstmp()));
            // Resolved questions (isRslvd above 0) get the main color and others gray; both
            // branches set a color, so a recycled row never keeps the previous row's color.
            if (questions.get(i).getIsRslvd() > 0)
                holder.commentView.setTextColor(getResources().getColor(R.color.main_color));
            else
                holder.commentView.setTextColor(getResources().getColor(R.color.gray));
            return view;
        }
    }
}
