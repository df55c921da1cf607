/*
 * Lists the questions students submitted in one class, reloading them on every resume and on each
 * pull-down. loadQuestions fetches the whole list in one async call and replaces the shared
 * questions field, which the adapter reads directly for its count and rows. It then shows or hides
 * the empty-state image. Tapping a row opens QuizDetailActivity with that question and the class
 * id.
 */
package com.talrorel.teacher.home.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.api.common.interfaces.IQuestion;
import com.talrorel.api.common.request.QuestionListRequest;
import com.talrorel.api.common.response.QuestionListItem;
import com.talrorel.api.common.response.QuestionListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuizActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private QuestionAdapter adapter;
    private List<QuestionListItem> questions = new ArrayList<>();
    /**
     * Comes from the "id" extra; it is -1 if the extra is absent and is sent to the server
     * unchanged.
     */
    int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        classId = getIntent().getIntExtra("id", -1);
        setTitle(R.string.quiz_assume);
        initTitleBar();

        listView = (PullToRefreshListView) findViewById(R.id.ptrlv_quiz);
        adapter = new QuestionAdapter(this);
        listView.setAdapter(adapter);
        // Only pull-down refresh is enabled, so the empty pull-up callback is never used for
        // paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadQuestions();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuestionListItem question = (QuestionListItem) parent.getAdapter().getItem(position);

                Intent intent = new Intent(QuizActivity.this, QuizDetailActivity.class);
                // Passing the item as an extra requires QuestionListItem to be Serializable or
                // Parcelable.
                intent.putExtra("question", question);
                intent.putExtra("id", classId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(QuizActivity.this, getString(R.string.class_quiz_page));
        loadQuestions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(QuizActivity.this, getString(R.string.class_quiz_page));
    }

    /**
     * Builds a new service and callback on each call; the callback registered as "list" handles
     * the reply to svc.list below.
     */
    final void loadQuestions() {
        IQuestion svc = (IQuestion) new TalrorelServiceBuilder(IQuestion.class).handler(
                OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true)
                .baseUrl("https://api2.teacher-app.example/api_common")
                .registerCallback(new ResponseCallback("list", this) {
                    @Override
                    public void onResponse(Object response, int id) {
                        QuestionListResponse result = (QuestionListResponse) response;
                        listView.onRefreshComplete();
                        // The adapter's getCount reads this field, so the empty-state check just
                        // below already sees the new count.
                        questions = result.getItems();
                        if(adapter.getCount() > 0) {
                            // INVISIBLE rather than GONE keeps the placeholder's space in the
                            // layout.
                            findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
                        } else {
                            findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Ends the pull-to-refresh spinner on failure too, so it does not keep
                        // spinning.
                        listView.onRefreshComplete();
                        super.onError(call, e, id);
                    }
                }).build();

        QuestionListRequest req = new QuestionListRequest();
        req.setSession(UserSessionManager.getInstance().getSession());
        req.setClassId(classId);
        // Length 9999 from start id 0 fetches the whole list in one request instead of page by
        // page.
        req.setLength(9999);
        req.setAction(0);
        req.setStartId(0);

        try {
            svc.list(req);
        } catch (BusException e) {
            // A synchronous failure also stops the spinner and shows the exception message as a
            // toast.
            listView.onRefreshComplete();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds no data of its own and reads the activity's questions field, so replacing that field
     * and calling notifyDataSetChanged is enough to refresh the list.
     */
    final class QuestionAdapter extends BaseAdapter {
        private Context context;

        @Override
        public final Object getItem(int position) {
            return getQuestion(position);
        }

        public QuestionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            return questions.size();
        }

        private QuestionListItem getQuestion(int position) {
            return questions.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            QuestionViewHolder holder;
            if (view == null) {
                view = View.inflate(context, R.layout.adapter_quiz, null);
                holder = new QuestionViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_quiz_title);
                holder.timeView = (TextView) view.findViewById(R.id.tv_quiz_time);
                holder.submitterView = (TextView) view.findViewById(R.id.tv_submitter);
                holder.statusView = (TextView) view.findViewById(R.id.tv_quiz_status);
                view.setTag(holder);
            } else {
                holder = (QuestionViewHolder) view.getTag();
            }

            QuestionListItem question = getQuestion(position);
            holder.titleView.setText(question.getCmmnt());
            // Shows the quiz time as pattern "yyyy-MM-dd HH:mm", built from the epoch milliseconds
            // of getQuizTime.
            holder.timeView.setText(CommonUtils.formatTime("yyyy-MM-dd HH:mm", question.getQuizTime().getTime()));
            // The localized "from" label is joined directly to the student's nickname.
            holder.submitterView.setText(getResources().getString(R.string.from) + question.getStdntNicknm());

            // Status is matched against localized strings. A status matching none is shown as its
            // raw text without a badge background.
            if (getString(R.string.unresolve).equals(question.getStatus())){
                holder.statusView.setBackgroundResource(R.drawable.status_background_orange);
                holder.statusView.setText(R.string.status_unresolve);
            } else if (getString(R.string.ignore).equals(question.getStatus())){
                holder.statusView.setBackgroundResource(R.drawable.status_background_gray);
                holder.statusView.setText(R.string.status_ignore);
            } else if (getString(R.string.resolve).equals(question.getStatus())){
                holder.statusView.setBackgroundResource(R.drawable.status_background);
                holder.statusView.setText(R.string.status_resolve);
            } else {
                holder.statusView.setBackgroundResource(0);
                holder.statusView.setText(question.getStatus());
            }
            return view;
        }

        public final class QuestionViewHolder {
            private TextView titleView;
            private TextView timeView;
            private TextView submitterView;
            private TextView statusView;
        }
    }

}
