/*
 * Shows one question-and-answer entry. The id passed in the intent under "faqId" is sent to the
 * server, and the returned detail is parsed into an FAQData whose title, question picture and
 * answer pictures fill the screen. faqData is the one piece of shared state: the grid adapter
 * reads its answer list directly, so initView installs an empty placeholder before the request and
 * updateUI refreshes the views once the real data replaces it. Tapping the question picture or an
 * answer cell opens a preview screen for that item.
 */
package com.talrorel.teacher.talrorel.home.aids;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.FAQData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.AidsHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.talrorel.teacher.talrorel.home.PreviewAnswerActivity;
import com.talrorel.teacher.talrorel.home.PreviewQuestionActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**问答详情界面
 */
public class FAQDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * 网络加载图片类配置选项
     */
    private DisplayImageOptions options;
    /**
     * 问答ID
     */
    private int faqId;
    /**
     * 问答实体类
     */
    private FAQData faqData;
    /**
     * 问题标题
     */
    private TextView tvQuestionTitle;
    /**
     * 每个答案描述
     */
    private GridView gvAnswers;
    /**
     * Question picture; clicking it opens the question preview.
     */
    private ImageView ivQuestion;
    /**
     * Renders faqData's answer list, so it must be notified whenever faqData is replaced.
     */
    private AnswerGridViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initData because the request uses it; a missing extra gives 0, which is
        // still sent as the id.
        faqId = getIntent().getIntExtra("faqId", 0);
        setContentView(R.layout.activity_faq_detail);
        setTitle(R.string.faq_detail);
        setupTitleLeft();
        // initView must run before initData: it creates the adapter, the views and the display
        // options that the response callback uses in updateUI.
        initView();
        initData();
    }

    /**
     * There are three outcomes. A toast is shown when the cached reachability flag is the string
     * "false", compared ignoring case. The login screen opens when no user info is stored.
     * Otherwise an asynchronous detail request is sent, and each of its callbacks hides the
     * progress indicator again.
     */
    private void initData() {
        if(TeacherCacheManager.getInstance().getNetworkReachability()
                .equalsIgnoreCase("false")){
            toastNetworkDisconnect();
        }else if(UserManager.getInstance().isUserInfoEmpty()){
            TeacherApplication.getApplication().gotoLogin();
        }else {
            setIsLoadingData(true);
            AidsHttpClient client = new AidsHttpClient();
            client.getFaqDetail(faqId, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Any unexpected shape falls through silently and leaves the placeholder data
                    // on screen: a non-200 status, a non-zero resultCode, or a missing result or
                    // faqDetail.
                    if(statusCode == 200){
                        Gson gson = new Gson();
                        if(response!= null){
                            int re = response.optInt("resultCode");
                            if(re == 0){
                                JSONObject result = response.optJSONObject("result");
                                if(result != null){
                                    JSONObject faqDetail = result.optJSONObject("faqDetail");
                                    if(faqDetail!= null){
                                        faqData = gson.fromJson(faqDetail.toString(), FAQData.class);
                                        // The answers arrive as an escaped JSON string inside the
                                        // detail; unescapeJava turns sequences such as \" back
                                        // into quotes so Gson can parse the text as a list of
                                        // Answer objects.
                                        String strAnswerList = StringEscapeUtils.unescapeJava(faqData.getAnsJson());
                                        List<FAQData.Answer> answerList = gson.fromJson(strAnswerList,
                                                new TypeToken<List<FAQData.Answer>>() {
                                                }.getType());
                                        // 没有答案时保持空列表，避免适配器取数量时出错
                                        if(answerList == null){
                                            answerList = new ArrayList<>();
                                        }
                                        // The adapter has no copy of its own, so replacing the
                                        // list inside faqData is what it sees.
                                        faqData.setAnswerList(answerList);
                                        updateUI();
                                    }
                                }
                            }
                        }
                    }
                    // Runs on every successful response, whether or not the body was usable.
                    setIsLoadingData(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    if(statusCode == 0){
                        toastNetworkDisconnect();
                    }
                }

                // The three onFailure overloads cover error bodies that are a JSON array, plain
                // text or a JSON object. All three clear the progress indicator, and only a status
                // of 0 is treated as a lost connection and gets the toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    setIsLoadingData(false);
                    if(statusCode == 0){
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    if(statusCode == 0){
                        toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    /**
     * Maps the flag to View.VISIBLE or View.GONE for the inherited setProgressBarVisibility; it is
     * called with true before the request and with false from every callback.
     */
    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            this.setProgressBarVisibility(View.VISIBLE);
        } else {
            this.setProgressBarVisibility(View.GONE);
        }
    }

    /**
     * Called only after faqData has been replaced; notifyDataSetChanged makes the grid re-read the
     * new answer list and rebind every cell's picture.
     */
    private void updateUI(){
        tvQuestionTitle.setText(faqData.getTitle());
        ImageLoader.getInstance().
                displayImage(faqData.getQstnPctr(), ivQuestion, options);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        // One option set is shared by the question image and every answer cell. It provides
        // placeholders for loading, empty URLs and failures, memory and disk caching, and EXACTLY
        // scaling. It also decodes to RGB_565, which takes 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Placeholder with an empty answer list, so getCount returns 0 and the grid draws nothing
        // until the response arrives.
        faqData = new FAQData();
        List<FAQData.Answer> answerList = new ArrayList<>();
        faqData.setAnswerList(answerList);
        tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        gvAnswers = (GridView) findViewById(R.id.gv_answers);
        ivQuestion = (ImageView) findViewById(R.id.iv_question_image);
        adapter = new AnswerGridViewAdapter(this);
        gvAnswers.setAdapter(adapter);
        gvAnswers.setOnItemClickListener(this);
        ivQuestion.setOnClickListener(this);
     }

    /**
     * Holds no list of its own; count, items and cells all come from faqData's current answer
     * list.
     */
    private class AnswerGridViewAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        public AnswerGridViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return faqData.getAnswerList().size();
        }

        @Override
        public Object getItem(int position) {
            return faqData.getAnswerList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled cell already carries its ViewHolder as its tag, so the ImageView lookup
            // happens only once per inflated cell.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item_preview_answer, null);
                holder = new ViewHolder();
                holder.ivAnswer = (ImageView) convertView.findViewById(R.id.iv_answer_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Runs on every bind, so a recycled cell switches to the picture for its new position.
            ImageLoader.getInstance().displayImage(
                    faqData.getAnswerList().get(position).getPicUrl(),
                    holder.ivAnswer,
                    options);
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_question_image:
                Intent intent = new Intent();
                intent.setClass(this, PreviewQuestionActivity.class);
                // Type 1 and the picture URL under "question" are the extras that
                // PreviewQuestionActivity receives from this screen.
                intent.putExtra("type", 1);
                intent.putExtra("question", faqData.getQstnPctr());
                startActivity(intent);
                break;
        }
    }


    class ViewHolder {
        public ImageView ivAnswer;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Gson gson = new Gson();
        // The tapped Answer is passed as a Gson JSON string under "answer" together with type 1,
        // so the preview screen gets a serialized copy rather than the object itself.
        String answer = gson.toJson(faqData.getAnswerList().get(position));
        intent.putExtra("answer", answer);
        intent.putExtra("type", 1);
        intent.setClass(this, PreviewAnswerActivity.class);
        startActivity(intent);
    }
}
