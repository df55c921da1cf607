/*
 * Shows one student question with its answer, lets the teacher ignore it, reply to it, add it to
 * the typical FAQ, or edit a resolved answer. onCreate requests the detail asynchronously, and its
 * callback fills faqData and switches the screen into the ignored, unresolved or resolved layout.
 * In edit mode, saving runs uploadFiles. Each local picture or audio is put to Qiniu from a worker
 * thread, and every UploadCompletionHandler rewrites its path to a remote URL and posts a message
 * to messageHandler. That handler counts outcomes and calls submitAnswer once every file in the
 * batch has succeeded. faqData's answer list is shared by the grid adapter, the upload code and
 * the JSON builder.
 */
package com.talrorel.teacher.home.course;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.common.interfaces.IQuestion;
import com.talrorel.api.common.request.QuestionDetailRequest;
import com.talrorel.api.common.response.QuestionDetailResponse;
import com.talrorel.api.common.response.QuestionListItem;
import com.talrorel.api.tchr.interfaces.IAddToTypicalFaq;
import com.talrorel.api.tchr.interfaces.IEditAnswer;
import com.talrorel.api.tchr.interfaces.IIgnoreQuestion;
import com.talrorel.api.tchr.request.AddToTypicalFaqRequest;
import com.talrorel.api.tchr.request.EditAnswerRequest;
import com.talrorel.api.tchr.request.IgnoreQuestionRequest;
import com.talrorel.api.tchr.request.ToAnswerRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.api.QiniuTokenApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.basewidget.DragGridView.DragAdapter;
import com.talrorel.teacher.common.basewidget.DragGridView.DragGridView;
import com.talrorel.teacher.common.bean.FAQData;
import com.talrorel.teacher.common.bean.FAQData.Answer;
import com.talrorel.teacher.common.bean.ResultData;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.util.ImageCompressor;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.home.PreviewAnswerActivity;
import com.talrorel.teacher.home.PreviewQuestionActivity;
import com.talrorel.teacher.home.aids.faq.AddAnswerActivity;
import com.talrorel.teacher.home.aids.faq.AddAnswerAudiosActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class QuizDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // 控件定义
    TextView quizTitleView;
    ImageView quizPicView;
    RelativeLayout statusLayout;
    TextView statusView;

    private FrameLayout answerFrame;
    LinearLayout answerDetailLayout;
    EditText answerInput;
    private DragGridView answerGrid;
    Button addFaqButton;
    LinearLayout unresolveStatusLayout;
    private Button ignoreButton;
    private Button replyButton;

    /**
     * Applied to remote images in the header and grid; local grid files are shown with the
     * loader's defaults.
     */
    DisplayImageOptions imageOptions;
    UploadManager uploadManager;
    /**
     * Filled by fetchUploadToken; uploadFiles treats null or empty as missing and offers a retry
     * dialog instead of uploading.
     */
    String uploadToken;
    /**
     * Number of local files in the current upload batch, set by countLocalFiles. Zero also means
     * no batch has run since the last added answer, which forces uploadFiles to start a new batch.
     */
    int pendingUploadCount;
    /**
     * Both outcome counters are only changed inside messageHandler, so updates from separate
     * upload callbacks are applied one at a time.
     */
    int successUploadCount;
    int failedUploadCount;
    AnswerGridAdapter answerAdapter;
    /**
     * Null until the detail request answers; the click handlers check it before using it.
     */
    QuestionDetailResponse detailResponse;
    /**
     * Working copy of the question and answers. Its answer list is also the grid's data and may
     * end with a blank entry that acts as the add tile.
     */
    FAQData faqData;// 答案信息

    // 变量定义
    private int questionId;
    /**
     * Its id, not questionId, is what the detail request sends.
     */
    private QuestionListItem question;
    private DragGridView answerGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_detail);

        initTitleBar();
        setTitle(R.string.quiz_title);

        // Defaults to -1 when the extra is absent and is only passed on to the reply screen.
        questionId = getIntent().getIntExtra("id", -1);
        question = (QuestionListItem) getIntent().getSerializableExtra("question");

        // ImageLoader 配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_picture_loadfailed) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数(旋转，翻转)
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();//构建完成

        quizTitleView = (TextView) findViewById(R.id.tv_quiz_title);
        quizPicView = (ImageView) findViewById(R.id.iv_quiz_pic);
        statusLayout = (RelativeLayout) findViewById(R.id.rl_status);
        statusView = (TextView) findViewById(R.id.tv_quiz_status);
        answerFrame = (FrameLayout) findViewById(R.id.fl_answer);
        answerDetailLayout = (LinearLayout) findViewById(R.id.ll_answer_detail);
        answerInput = (EditText) findViewById(R.id.et_answer_info);
        answerGrid = (DragGridView) findViewById(R.id.dgv_answers);
        addFaqButton = (Button) findViewById(R.id.btn_add_faq);
        unresolveStatusLayout = (LinearLayout) findViewById(R.id.ll_status_unresolve);
        ignoreButton = (Button) findViewById(R.id.btn_ignore);
        replyButton = (Button) findViewById(R.id.btn_reply);

        // 设置点击监听
        quizPicView.setOnClickListener(this);
        statusView.setOnClickListener(this);
        addFaqButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        // 变量初始化
        faqData = new FAQData();
        // Starts empty so the adapter can report zero items before the detail response arrives.
        faqData.setAnswerList(new ArrayList<FAQData.Answer>());

        // 配置图片上传对象
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024) // 分块上传时，每块的大小
                .putThreshhold(512 * 1024) // 启用分块上传阀值
                .connectTimeout(10) // 链接超时：10秒钟
                .responseTimeout(60) // 服务器响应超时：60秒钟
                .recorder(null) // 默认磁盘日志记录接口
                .recorder(null, null)// 自定义记录接口
                .build();// 构建完成

        // 使用自定义配置构建上传对象
        uploadManager = new UploadManager(config);

        // 获取答案网格控件
        answerGridView = (DragGridView) findViewById(R.id.dgv_answers);
        // The adapter reads faqData directly, so list changes show after notifyDataSetChanged.
        answerAdapter = new AnswerGridAdapter(this);
        answerGridView.setAdapter(answerAdapter);
        answerGridView.setOnItemClickListener(this);

        // Fetched early with isUploading false, so the arriving token is only stored and no upload
        // starts.
        fetchUploadToken(false);

        IQuestion iQuestion = new
                TalrorelServiceBuilder<IQuestion>(IQuestion.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl("https://api2.learning.example/api_common")
                .registerCallback(new ResponseCallback<QuestionDetailRequest, QuestionDetailResponse>("detail", this) {
                    @Override
                    public void onResponse(QuestionDetailResponse response, int id) {

                        // Kept for the click handlers and submitAnswer, which read faqId, quizId,
                        // status and the original answer text from it.
                        detailResponse = response;

                        // 答案数据
                        Gson gson = new Gson();
                        String ansJson = detailResponse.getAnsJson();
                        // Java-style escape sequences in the stored string are turned back into
                        // plain characters so Gson can parse it as a JSON array.
                        ansJson = StringEscapeUtils.unescapeJava(ansJson);
                        // A null result from Gson falls back to an empty list, so the size check
                        // below never sees null.
                        List<Answer> ans = gson.fromJson(ansJson, new TypeToken<List<FAQData.Answer>>() {}.getType());
                        if (ans != null) {
                            faqData.setAnswerList(ans);
                        } else {
                            ans = new ArrayList<FAQData.Answer>();
                            faqData.setAnswerList(ans);
                        }

                        faqData.setAnsJson(ansJson);
                        // Fewer than three answers gets a blank Answer appended as the add tile,
                        // so the grid holds at most three entries. For example, two answers give
                        // [a, b, blank], and none gives [blank].
                        if (ans.size() < 3) {
                            FAQData.Answer answer = faqData.new Answer();
                            faqData.getAnswerList().add(answer);
                        }

                        // 题目数据
                        String quizJson = detailResponse.getQuizJson();
                        quizJson = StringEscapeUtils.unescapeJava(quizJson);
                        // The question content is parsed into the same Answer type; only its first
                        // item is later passed to the preview screen.
                        List<Answer> quiz = gson.fromJson(quizJson, new TypeToken<List<FAQData.Answer>>() {}.getType());
                        if (quiz != null) {
                            faqData.setQuizList(quiz);
                        } else {
                            faqData.setQuizList(new ArrayList<FAQData.Answer>());
                        }

                        faqData.setQuizJson(quizJson);
                        // The server picture is normally a remote URL, so uploadFiles skips it
                        // unless it has been replaced by a local path.
                        faqData.setQstnPctr(detailResponse.getQuizPctr());
                        faqData.setQstnCmmnt(detailResponse.getQstnCmmnt());

                        // 题目信息设置
                        if (detailResponse != null) {
                            ImageLoader.getInstance().displayImage(detailResponse.getQuizPctr(), quizPicView, imageOptions);
                            quizPicView.setVisibility(View.VISIBLE);
                            quizTitleView.setText(StringUtils.isBlank(detailResponse.getQstnCmmnt()) ? "" : detailResponse.getQstnCmmnt());
                            answerInput.setText(StringUtils.isBlank(detailResponse.getAnsCmmnt()) ? "" : detailResponse.getAnsCmmnt());
                            answerAdapter.notifyDataSetChanged();
                        }

                        // Status is matched against string resources. Ignored hides the answer
                        // area and the action bar, and turns the add-FAQ button into a
                        // disabled-looking label with no click listener.
                        if (detailResponse.getStatus().equals(getResources().getString(R.string.ignore))) {// 已被忽略
                            statusLayout.setVisibility(View.INVISIBLE);
                            answerDetailLayout.setVisibility(View.INVISIBLE);
                            statusView.setText(R.string.status_ignore);
                            statusView.setTextColor(getResources().getColor(R.color.edit_text_default));
                            statusView.setEnabled(false);
                            addFaqButton.setText(R.string.this_quiz_is_ignored);
                            addFaqButton.setOnClickListener(null);
                            addFaqButton.setVisibility(View.VISIBLE);

                            unresolveStatusLayout.setVisibility(View.GONE);
                        } else {

                            // The add-FAQ button shows only when the flag is present and not 1; a
                            // null flag or 1 hides it.
                            if (detailResponse.getIsActv() != null && detailResponse.getIsActv() != 1) {
                                addFaqButton.setVisibility(View.VISIBLE);
                            } else {
                                addFaqButton.setVisibility(View.GONE);
                            }
                            // Unresolved shows the ignore/reply bar. Resolved makes the status
                            // label clickable, and tapping it enters edit mode in onClick.
                            if (detailResponse.getStatus().equals(getResources().getString(R.string.unresolve))) {
                                statusView.setText(R.string.status_unresolve);
                                statusView.setTextColor(getResources().getColor(R.color.orange));
                                unresolveStatusLayout.setVisibility(View.VISIBLE);
                                statusView.setEnabled(false);
                            } else if (detailResponse.getStatus().equals(getResources().getString(R.string.resolve))) {
                                statusView.setText(R.string.edit_answer);
                                statusView.setTextColor(getResources().getColor(R.color.main_color));
                                unresolveStatusLayout.setVisibility(View.GONE);
                                statusView.setEnabled(true);
                            }
                        }
                    }
                })
                .build();

        QuestionDetailRequest detailRequest = new QuestionDetailRequest();
        detailRequest.setSession(UserSessionManager.getInstance().getSession());
        // Read from the serialized question extra, so the activity expects that extra to be
        // present when started.
        detailRequest.setQuizId(question.getId());
        try {
            iQuestion.detail(detailRequest);
        } catch (BusException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking start and end are paired across onResume and onPause under the same page
        // name.
        TCAgent.onPageStart(this, getString(R.string.class_quiz_detail_page));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.class_quiz_detail_page));
    }

    /**
     * 获取七牛服务器上传令牌
     */
    private void fetchUploadToken(final boolean isUploading) {
        // isUploading travels inside message 2, so only a retry from the missing-token dialog goes
        // on to call uploadFiles once the token arrives.
        QiniuTokenApi api = new QiniuTokenApi();
        api.getQiniuToken("channel", new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Returns the raw body text, which onResponse receives as its Object argument.
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure uploadToken keeps its previous value, so a later save may still find
                // it empty and show the retry dialog.
                showRequestError();
            }

            @Override
            public void onResponse(Object response, int id) {
                if (response != null) {
                    try {
                        uploadToken = new String(((String) response).getBytes(), "UTF-8");
                        // The token is handed back through messageHandler so the follow-up work,
                        // including a possible uploadFiles call, runs on the thread that owns the
                        // handler.
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putBoolean("isUploading", isUploading);
                        msg.setData(b);
                        messageHandler.sendMessage(msg);
                    } catch (UnsupportedEncodingException e) {
                        showMessage("获取令牌失败！");
                    }
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper. Counter updates and submitAnswer therefore run on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://上传成功
                    successUploadCount++;
                    // A batch finishes when successes plus failures reach pendingUploadCount. For
                    // example, with 3 pending, two successes and one failure, the third message
                    // shows upload_failed and submitAnswer is not called.
                    if (successUploadCount + failedUploadCount == pendingUploadCount) {
                        if (failedUploadCount > 0) {//上传有失败的文件
                            hideLoading();
                            showMessage(R.string.upload_failed);
                        } else {
                            submitAnswer();
                        }
                    }
                    break;
                case 1://上传失败
                    failedUploadCount++;//失败次数
                    // Failures never submit. Files that did succeed already carry remote URLs, so
                    // the next save counts and uploads only the rest.
                    if (successUploadCount + failedUploadCount == pendingUploadCount) {
                        hideLoading();
                        if (failedUploadCount > 0) {//上传有失败的文件
                            showMessage(R.string.upload_failed);
                        }
                    }
                    break;
                case 2://获取七牛上传Token成功
                    if (msg.getData().getBoolean("isUploading")) {
                        uploadFiles();
                    }
                    break;
            }
        }
    };

    /**
     * 上传本地图片/音频，全部上传完成后提交答案
     */
    private void uploadFiles() {
        // Without a token, the right dialog button refetches with isUploading true, and message 2
        // then calls this method again.
        if (uploadToken == null || uploadToken.length() == 0) {
            final String message = getResources().getString(R.string.warning_get_qiniu_token_failed);

            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            ConfirmDialogFragment f = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(
                    QuizDetailActivity.this, ConfirmDialogFragment.class.getName(), bundle);
            f.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onRightClicked(DialogFragment dialog) {
                    dialog.dismiss();
                    fetchUploadToken(true);
                }

                @Override
                public void onLeftClicked(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onEmptyAreaClicked(DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            f.show(QuizDetailActivity.this);
            return;
        }
        // A new batch starts when none has been counted yet or the last one did not fully succeed.
        // When pending equals success and is nonzero, every local file already has its remote URL,
        // so the answer is submitted directly. For example, pending 2 and success 2 submit at
        // once.
        if (pendingUploadCount == 0 || pendingUploadCount != successUploadCount) {
            showLoading();
            // The counters are reset and the local files counted before the worker thread starts
            // queuing, so completions from this batch are counted from zero against the full total.
            pendingUploadCount = countLocalFiles();
            successUploadCount = 0;
            failedUploadCount = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any path not starting with "http" is treated as a local file and uploaded,
                    // while remote URLs are kept as they are. A blank question picture is skipped.
                    if (!StringUtils.isBlank(faqData.getQstnPctr()) && !faqData.getQstnPctr().startsWith("http")) {
                        // The question picture is compressed before upload, and its handler type 0
                        // tells the callback to update qstnPctr.
                        uploadManager.put(
                                ImageCompressor.compressImageFile(faqData.getQstnPctr()),
                                null,
                                uploadToken,
                                new UploadCompletionHandler(0, -1, -1),
                                null);
                    }

                    // The rules for choosing files here must match countLocalFiles exactly;
                    // otherwise the finished count never equals pendingUploadCount and the batch
                    // neither submits nor hides the loading view.
                    for (int i = 0; i < faqData.getAnswerList().size(); i++) {
                        Answer a = faqData.getAnswerList().get(i);
                        // An answer with a blank picture, such as the add tile, is skipped along
                        // with any audio it holds.
                        if (StringUtils.isBlank(a.getPicUrl())) {
                            continue;
                        }
                        if (!a.getPicUrl().startsWith("http")) {
                            uploadManager.put(ImageCompressor.compressImageFile(a.getPicUrl()),
                                    null,
                                    uploadToken,
                                    new UploadCompletionHandler(1, i, -1),
                                    null);
                        }
                        // Each audio handler carries both indexes so the callback can find the
                        // exact audio entry to rewrite.
                        for (int j = 0; j < a.getAudioList().size(); j++) {
                            Answer.InnerAudio b = a.getAudioList().get(j);
                            if (!b.getAudioUrl().startsWith("http")) {
                                uploadManager.put(new File(b.getAudioUrl()),
                                        null,
                                        uploadToken,
                                        new UploadCompletionHandler(1, i, j),
                                        null);
                            }
                        }
                    }
                    // Nothing local needed uploading, so the answer is submitted on the main
                    // thread without waiting for any message.
                    if (pendingUploadCount == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                submitAnswer();
                            }
                        });
                    }
                }
            }).start();
        } else {
            // 文件已全部上传，直接提交
            submitAnswer();
        }
    }

    /**
     * Counts the files uploadFiles will send, using the same skip rules. For example, a local
     * question picture, one answer with a remote picture and one local audio, one answer with a
     * local picture, and a blank tile give 1 + 1 + 1 = 3.
     */
    private int countLocalFiles() {
        int count = 0;
        if (!StringUtils.isBlank(faqData.getQstnPctr()) && !faqData.getQstnPctr().startsWith("http")) {
            count++;
        }
        for (Answer a : faqData.getAnswerList()) {
            if (StringUtils.isBlank(a.getPicUrl())) {
                continue;
            }
            if (!a.getPicUrl().startsWith("http")) {
                count++;
            }
            for (Answer.InnerAudio b : a.getAudioList()) {
                if (!b.getAudioUrl().startsWith("http")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so nothing in the list changes.
        if (resultCode == RESULT_OK) {
            Gson gson;
            switch (requestCode) {
                // Both the add tile and the question-picture editor return here with an Answer as
                // JSON, which addItem inserts into the grid.
                case 0:// 添加答案图片/音频
                    String addAnswerJson = data.getStringExtra("intent_add_answer");
                    gson = new Gson();
                    if (addAnswerJson != null) {
                        Answer answer = gson.fromJson(addAnswerJson, Answer.class);
                        answerAdapter.addItem(answer);
                    }
                    break;
                case 2://图片预览删除回调
                    // Flag 101 from the preview screen asks for the entry at the returned position
                    // to be deleted. A missing position gives -1, which removeItem ignores.
                    int flag = data.getIntExtra("intent_flag", 0);
                    if (flag == 101) {
                        int position = data.getIntExtra("position", -1);
                        answerAdapter.removeItem(position);
                    }
                    break;
                case 3://回复答案后返回
                    // Once a reply is sent, this screen closes too.
                    finish();
                    break;
            }
        }
    }

    /**
     * A blank entry is the add tile and opens the picker limited to one item. A filled entry opens
     * the preview with its JSON and position, so a deletion comes back through request 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
            intent.setClass(QuizDetailActivity.this, AddAnswerActivity.class);
            intent.putExtra("intent_max_num", 1);
            startActivityForResult(intent, 0);
        } else {
            Gson gson = new Gson();
            intent.setClass(QuizDetailActivity.this, PreviewAnswerActivity.class);
            intent.putExtra("answer", gson.toJson(faqData.getAnswerList().get(position)));
            intent.putExtra("position", position);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_quiz_pic:
                if (detailResponse != null) {
                    // The editor opens only in edit mode on a resolved question. Otherwise the
                    // picture opens a read-only preview.
                    if (detailResponse.getStatus().equals(getResources().getString(R.string.resolve)) &&
                            answerDetailLayout.getVisibility() == View.VISIBLE) {
                        if (faqData.getAnswerList().size() == 3 &&
                                StringUtils.isBlank(faqData.getAnswerList().get(2).getPicUrl())) {
                            faqData.getAnswerList().remove(faqData.getAnswerList().size() - 1);
                        }
                        Intent intent = new Intent();
                        intent.setClass(this, AddAnswerAudiosActivity.class);
                        intent.putExtra("answerPic", detailResponse.getQuizPctr());
                        intent.putExtra("question", detailResponse.getQuizJson());
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(this, PreviewQuestionActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("quizPic", detailResponse.getQuizPctr());
                        // Only the first question item is sent to the preview, and only when one
                        // exists.
                        if (faqData.getQuizList() != null && faqData.getQuizList().size() > 0) {
                            intent.putExtra("question", new Gson().toJson(faqData.getQuizList().get(0)));
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_quiz_status:
                // Edit mode installs a Save button in the title bar, hides the status label and
                // shows the answer editor. Validation then happens on each Save tap.
                if (detailResponse != null && detailResponse.getStatus().equals(getResources().getString(R.string.resolve))) {
                    setRightButton(R.string.save_edit, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rapid taps are dropped so one save cannot start two upload batches.
                            if (RapidClickGuard.isRapidClick()) {
                                return;
                            }
                            // Checks run in order: trimmed text over 30 characters; then a list of
                            // one entry (just the add tile) with blank text; then unchanged text
                            // and answer JSON. For example, empty text with only [blank] shows
                            // please_input_answers.
                            if (answerInput.getText().toString().trim().length() > 30) {
                                showMessage(String.format(getString(R.string.please_input_right_num), 0, 30));
                            } else if (faqData.getAnswerList().size() == 1 && StringUtils.isBlank(answerInput.getText().toString())) {
                                showMessage(R.string.please_input_answers);
                            } else if (answerInput.getText().toString().trim().equals(detailResponse.getAnsCmmnt()) &&
                                    buildAnswersJson().equals(faqData.getAnsJson())) {
                                showMessage(R.string.no_change);
                            } else {
                                uploadFiles();
                            }
                        }
                    });
                    statusView.setVisibility(View.GONE);
                    answerDetailLayout.setVisibility(View.VISIBLE);
                    answerAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_add_faq:
                if (detailResponse != null) {
                    // Marks the FAQ identified by faqId as typical and closes the screen when the
                    // call succeeds.
                    IAddToTypicalFaq iAddToTypicalFaq = new
                            TalrorelServiceBuilder<IAddToTypicalFaq>(IAddToTypicalFaq.class)
                            .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                            .async(true)
                            .baseUrl("https://api2.learning.example/api_tchr")
                            .registerCallback(new ResponseCallback<AddToTypicalFaqRequest, Object>("run", this) {
                                @Override
                                public void onResponse(Object response, int id) {
                                    finish();
                                }
                            })
                            .build();

                    AddToTypicalFaqRequest add = new AddToTypicalFaqRequest();
                    add.setSession(UserSessionManager.getInstance().getSession());
                    add.setFaqId(detailResponse.getFaqId());
                    iAddToTypicalFaq.run(add);
                }
                break;
            case R.id.btn_ignore:
                if (detailResponse != null) {
                    // Marks the question ignored by quizId and closes the screen on success.
                    IIgnoreQuestion iIgnoreQuestion = new
                            TalrorelServiceBuilder<IIgnoreQuestion>(IIgnoreQuestion.class)
                            .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                            .async(true)
                            .baseUrl("https://api2.learning.example/api_tchr")
                            .registerCallback(new ResponseCallback<IgnoreQuestionRequest, Object>("run", this) {
                                @Override
                                public void onResponse(Object response, int id) {
                                    finish();
                                }
                            })
                            .build();

                    IgnoreQuestionRequest ignore = new IgnoreQuestionRequest();
                    ignore.setSession(UserSessionManager.getInstance().getSession());
                    ignore.setQuizId(detailResponse.getQuizId());
                    try {
                        iIgnoreQuestion.run(ignore);
                    } catch (BusException e) {
                    }
                }
                break;
            case R.id.btn_reply:
                if (detailResponse != null) {
                    Intent intent = new Intent(QuizDetailActivity.this, ReplyQuestionActivity.class);
                    // The whole detail response and questionId go to the reply screen, whose OK
                    // result closes this activity through request 3.
                    intent.putExtra("question", detailResponse);
                    intent.putExtra("id", questionId);
                    startActivityForResult(intent, 3);
                }
                break;
        }
    }

    /**
     * Records which field an upload belongs to: type 0 is the question picture and type 1 an
     * answer item. For answers, audioIndex -1 means the picture. The indexes are list positions
     * taken when the upload was queued, so the answer list must not be reordered or shortened
     * until the batch finishes.
     */
    final class UploadCompletionHandler implements UpCompletionHandler {
        private int type;
        private int answerIndex;
        private int audioIndex;

        public UploadCompletionHandler(int type, int answerIndex, int audioIndex) {
            this.type = type;
            this.answerIndex = answerIndex;
            this.audioIndex = audioIndex;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // The returned key is parsed from the response and used to build the download URL,
            // followed by the file extension of the replaced local path. Pictures also get the
            // user's watermark string appended after an ampersand, while audio does not.
            if (info.isOK()) {
                Gson gson = new Gson();
                Type type = new TypeToken<ResultData>() {
                }.getType();
                ResultData data = gson.fromJson(response.toString(), type);
                String url = "http://files.learning.example/" + data.getKey() + "?attname=" + data.getKey();

                if (this.type == 0) {//题目图片的回调
                    faqData.setQstnPctr(url + "." +
                            CommonUtils.getFileExtension(faqData.getQstnPctr()) +
                            "&" + UserSessionManager.getInstance().getStrWaterMark());
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                    return;
                } else if (this.type == 1) {//答案图片/音频的回调
                    if (answerIndex != -1) {
                        if (audioIndex == -1) {//图片回调
                            faqData.getAnswerList().get(answerIndex).setPicUrl(url + "." +
                                    CommonUtils.getFileExtension(faqData.getAnswerList().get(answerIndex).getPicUrl()) +
                                    "&" + UserSessionManager.getInstance().getStrWaterMark());
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                            return;
                        } else {//音频回调
                            faqData.getAnswerList().get(answerIndex).getAudioList().get(audioIndex).setAudioUrl(url + "." +
                                    CommonUtils.getFileExtension(faqData.getAnswerList().get(answerIndex).getAudioList().get(audioIndex).getAudioUrl()));
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                    }
                }
            }
            // Any upload that is not OK, or that matches no branch above, is counted as a failure.
            Message msg = messageHandler.obtainMessage();
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Shows loading again and sends the text and answer JSON for this faqId. onAfter hides loading
     * whatever the outcome, and success closes the screen. The text is sent untrimmed, although
     * validation used the trimmed length.
     */
    final void submitAnswer() {
        showLoading();
        // 调用发布接口
        final String jsonImages = buildAnswersJson();
        IEditAnswer iEditAnswer = new
                TalrorelServiceBuilder<IEditAnswer>(IEditAnswer.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl("https://api2.learning.example/api_tchr")
                .registerCallback(new ResponseCallback<ToAnswerRequest, Object>("run", this) {
                    @Override
                    public void onResponse(Object response, int id) {
                        finish();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }
                })
                .build();

        EditAnswerRequest editAnswer = new EditAnswerRequest();
        editAnswer.setSession(UserSessionManager.getInstance().getSession());
        editAnswer.setFaqId(detailResponse.getFaqId());
        editAnswer.setAnsCmmnt(answerInput.getText().toString());
        editAnswer.setAnsJson(jsonImages);
        try {
            iEditAnswer.run(editAnswer);
        } catch (BusException e) {
        }
    }

    /**
     * 构造答案Json数据
     */
    final String buildAnswersJson() {
        Gson gson = new Gson();
        FAQData temp = gson.fromJson(gson.toJson(faqData), FAQData.class);
        Iterator<FAQData.Answer> iterator = temp.getAnswerList().iterator();
        while (iterator.hasNext()) {
            if (StringUtils.isBlank(iterator.next().getPicUrl()))
                iterator.remove();
        }
        return gson.toJson(temp.getAnswerList());
    }

    /**
     * Presents faqData's answer list in the draggable grid and keeps its shape: at most three
     * entries, with a trailing blank add tile while fewer than three are filled.
     */
    private final class AnswerGridAdapter extends BaseAdapter implements DragAdapter {
        private LayoutInflater inflater;
        /**
         * Position drawn invisible while it is being dragged; -1 means none.
         */
        private int hiddenItem = -1;

        public AnswerGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * A full list ending in the add tile has that tile replaced, so [a, b, blank] becomes [a,
         * b, new]. Otherwise the answer goes just before the last entry, so [a, blank] becomes [a,
         * new, blank]. Resetting pendingUploadCount makes the next save run a fresh upload batch
         * for the new file.
         */
        public void addItem(Answer answer) {
            if (faqData.getAnswerList().size() >= 3 &&
                    StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                faqData.getAnswerList().remove(faqData.getAnswerList().size() - 1);
                faqData.getAnswerList().add(answer);
            } else {
                faqData.getAnswerList().add(faqData.getAnswerList().size() - 1, answer);
            }
            pendingUploadCount = 0;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return faqData.getAnswerList().size();
        }

        @Override
        public Answer getItem(int position) {
            return faqData.getAnswerList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, so an INVISIBLE state set during a drag never
            // carries over to another position.
            convertView = inflater.inflate(R.layout.grid_item_answer, null);

            ImageView ivAnswer = (ImageView) convertView.findViewById(R.id.iv_answer_image);
            if (StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
                ivAnswer.setImageResource(R.drawable.pic_add);
            } else {
                ivAnswer.setBackgroundColor(Color.TRANSPARENT);
                // Remote URLs load with the shared options. Local paths are prefixed with the file
                // scheme so the loader reads them from disk.
                if (faqData.getAnswerList().get(position).getPicUrl().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(faqData.getAnswerList().get(position).getPicUrl(), ivAnswer, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + faqData.getAnswerList().get(position).getPicUrl(), ivAnswer);
                }
            }

            // 隐藏指定的项
            if (position == hiddenItem) {
                convertView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public void reorderItems(int oldPosition, int newPosition) {
            // The last entry never moves, and nothing may be dropped onto the last slot while it
            // holds the blank add tile. Otherwise adjacent swaps shift the item. For example,
            // moving 0 to 2 in [a, b, c] swaps (0,1) then (1,2), giving [b, c, a].
            if (oldPosition != faqData.getAnswerList().size() - 1 &&
                    (newPosition != faqData.getAnswerList().size() - 1 ||
                            !StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl()))) {
                Answer temp = faqData.getAnswerList().get(oldPosition);
                if (oldPosition < newPosition) {
                    for (int i = oldPosition; i < newPosition; i++)
                        Collections.swap(faqData.getAnswerList(), i, i + 1);
                } else if (oldPosition > newPosition) {
                    for (int i = oldPosition; i > newPosition; i--)
                        Collections.swap(faqData.getAnswerList(), i, i - 1);
                }
                faqData.getAnswerList().set(newPosition, temp);
            }
        }

        @Override
        public void setHideItem(int hideItem) {
            // The blank add tile is never hidden, so it stays visible during a drag.
            if (hideItem != faqData.getAnswerList().size() - 1 ||
                    !StringUtils.isBlank(faqData.getAnswerList().get(hideItem).getPicUrl())) {
                this.hiddenItem = hideItem;
                notifyDataSetChanged();
            }
        }

        @Override
        public void removeItem(int removeItem) {
            // Positions outside the list, including the -1 default from the preview result, leave
            // the list unchanged.
            if (removeItem < 0 || removeItem >= faqData.getAnswerList().size()) {
                return;
            }
            // Positions 0 and 1 are removed, and a blank add tile is appended if the list no longer
            // ends with one. At position 2 or later, a filled entry is
            // replaced by a new blank add tile, so [a, b, c] becomes [a, b, add]. A blank entry
            // there is left in place.
            if (removeItem < 2) {
                faqData.getAnswerList().remove(removeItem);
                if (!StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                    FAQData.Answer answer = faqData.new Answer();
                    faqData.getAnswerList().add(answer);
                }
            } else {
                if (!StringUtils.isBlank(faqData.getAnswerList().get(removeItem).getPicUrl())) {
                    faqData.getAnswerList().remove(removeItem);
                    FAQData.Answer answer = faqData.new Answer();
                    faqData.getAnswerList().add(answer);
                }
            }
            notifyDataSetChanged();
        }
    }
}
