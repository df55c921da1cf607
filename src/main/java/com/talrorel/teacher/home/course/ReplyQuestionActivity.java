/*
 * Lets the user answer a question: it shows the question text and picture, collects a short text
 * answer and up to three picture answers with audio in a draggable grid, uploads any local files
 * to cloud storage, then submits the answer and posts a group chat message. faqData is the shared
 * model. The grid adapter edits its answer list, child activities add or remove entries through
 * onActivityResult, and upload callbacks replace local paths with remote URLs in place. Saving
 * needs an upload token fetched beforehand. A background scan starts the uploads, and their
 * results reach uploadHandler on the main thread, which then either submits or reports a failure.
 */
package com.talrorel.teacher.home.course;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.common.response.QuestionDetailResponse;
import com.talrorel.api.tchr.interfaces.IToAnswer;
import com.talrorel.api.tchr.request.ToAnswerRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.QiniuTokenApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.basewidget.DragGridView.DragAdapter;
import com.talrorel.teacher.common.basewidget.DragGridView.DragGridView;
import com.talrorel.teacher.common.bean.FAQData;
import com.talrorel.teacher.common.bean.ResultData;
import com.talrorel.teacher.common.util.ImageCompressor;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.home.PreviewAnswerActivity;
import com.talrorel.teacher.home.aids.faq.AddAnswerActivity;
import com.talrorel.teacher.home.aids.faq.AddAnswerAudiosActivity;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ReplyQuestionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView quizTitleView;

    private ImageView quizPicView;

    private EditText answerInfoEdit;

    private DragGridView answerGrid;

    private AnswerGridAdapter answerAdapter;
    private UploadManager uploadManager;
    /**
     * Upload token, null until the token response arrives; uploadAnswers will not start a round
     * without it.
     */
    private String qiniuToken;
    private QuestionDetailResponse questionDetail;
    private DisplayImageOptions imageOptions;
    /**
     * Its answer list holds at most three answers; while fewer than three exist, a trailing answer
     * with a blank picture stands for the grid's add tile.
     */
    private FAQData faqData;
    /**
     * Number of puts issued in the current round, counted on the scan thread. A value of zero also
     * means no finished round can be reused, and addItem forces that after a new answer.
     */
    private int pendingUploadCount;
    /**
     * Successes and failures of the current round, counted by handler messages 0 and 1.
     */
    private int uploadDoneCount;
    private int uploadFailCount;
    /**
     * Set only by message 3, once the scan has issued every put of the round.
     */
    private boolean uploadScanDone;
    /**
     * Falls back to -1 when the intent has no "id"; used as the group chat target.
     */
    private int courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_question);
        // The intent must carry this extra, because the code below dereferences it without a null
        // check.
        questionDetail = (QuestionDetailResponse) getIntent().getSerializableExtra("question");
        courseId = getIntent().getIntExtra("id", -1);
        setTitle(R.string.reply_question);
        initTitleBar();
        setRightButton(R.string.save, 0, this);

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
        // The list starts with one blank answer, the add placeholder, so the grid first shows only
        // the add tile.
        faqData = new FAQData();
        ArrayList<FAQData.Answer> answerList = new ArrayList<>();
        faqData.setAnswerList(answerList);
        FAQData.Answer answer = faqData.new Answer();
        faqData.getAnswerList().add(answer);
        // Copying the question picture puts it into the upload scan, which uploads it when it is a
        // local path.
        faqData.setQstnPctr(questionDetail.getQuizPctr());
        faqData.setQstnCmmnt(questionDetail.getQstnCmmnt());

        Configuration config = new Configuration.Builder().chunkSize(256 * 1024) // 分片上传时，每片的大小。
                .putThreshhold(512 * 1024) // 启用分片上传阀值。
                .connectTimeout(10) // 链接超时。
                .responseTimeout(60) // 服务器响应超时。
                .recorder(null) // recorder分片上传时，已上传片记录器。
                .recorder(null, null) // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                .build();
        uploadManager = new UploadManager(config);

        quizTitleView = (TextView) findViewById(R.id.tv_quiz_title);
        answerInfoEdit = (EditText) findViewById(R.id.et_answer_info);
        answerGrid = (DragGridView) findViewById(R.id.dgv_answers);
        quizPicView = (ImageView) findViewById(R.id.iv_quiz_pic);
        answerAdapter = new AnswerGridAdapter(this);
        answerGrid.setAdapter(answerAdapter);
        answerGrid.setOnItemClickListener(this);
        quizPicView.setOnClickListener(this);

        quizTitleView.setText(questionDetail.getQstnCmmnt());
        ImageLoader.getInstance().displayImage(questionDetail.getQuizPctr(), quizPicView, imageOptions);

        // Fetched early with isUploading false, so the token is stored for a later save without
        // starting any upload.
        fetchQiniuToken(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void fetchQiniuToken(final boolean isUploading) {
        new QiniuTokenApi();
        QiniuTokenApi.requestToken("channel", new com.zhy.http.okhttp.callback.Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showNetworkError();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A null body is ignored, which leaves the token unset; the next save then
                        // offers a retry.
                        if (response != null) {
                            try {
                                String value = new String(((String) response).getBytes(), "UTF-8");
                                qiniuToken = value;
                                // Message 2 carries the flag, so the handler knows whether a save
                                // is waiting on this token.
                                Message msg = uploadHandler.obtainMessage();
                                msg.what = 2;
                                Bundle data = new Bundle();
                                data.putBoolean("isUploading", isUploading);
                                msg.setData(data);
                                uploadHandler.sendMessage(msg);
                            } catch (UnsupportedEncodingException e) {
                                showMessage("获取令牌失败！");
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_quiz_pic:
                if (!RapidClickGuard.isRapidClick()) {
                    if (StringUtils.isBlank(questionDetail.getQuizPctr())) {
                        return;
                    }
                    // A full list of three answers has no placeholder at index 2, so tapping the
                    // picture cannot add a fourth.
                    if (faqData.getAnswerList().size() == 3 && !StringUtils.isBlank(faqData.getAnswerList().get(2).getPicUrl())) {
                        return;
                    }
                    // The result returns under request code 0 and is handled the same way as one
                    // from AddAnswerActivity.
                    intent.setClass(this, AddAnswerAudiosActivity.class);
                    intent.putExtra("answerPic", questionDetail.getQuizPctr());
                    intent.putExtra("question", questionDetail.getQuizJson());
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.rl_right:
                if (!RapidClickGuard.isRapidClick()) {
                    // The trimmed text must be 0 to 30 characters long.
                    if (answerInfoEdit.getText().toString().trim().length() > 30) {
                        this.showMessage(String.format(this.getString(R.string.please_input_right_num), 0, 30));
                        return;
                    }
                    // In the flows here, a list of size 1 holds only the placeholder. Text is then
                    // required, while with picture answers it may be blank.
                    if (faqData.getAnswerList().size() == 1) {
                        if (StringUtils.isBlank(answerInfoEdit.getText().toString())) {
                            this.showMessage(R.string.please_input_answers);
                            return;
                        }
                    }
                    uploadAnswers();
                }
                break;
            default:
                break;
        }
    }

    private void uploadAnswers() {
        if (qiniuToken == null || qiniuToken.length() == 0) {
            String warning = getResources().getString(R.string.warning_get_qiniu_token_failed);
            Bundle args = new Bundle();
            args.putString("message", warning);
            ConfirmDialogFragment dialog = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(
                    ReplyQuestionActivity.this, ConfirmDialogFragment.class.getName(), args);
            dialog.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {

                @Override
                public void onRightClicked(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    // Passing true makes the handler call uploadAnswers again once the token
                    // arrives, so the save continues without another tap.
                    fetchQiniuToken(true);
                }

                @Override
                public void onLeftClicked(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                }

                @Override
                public void onEmptyAreaClicked(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                }
            });
            dialog.show(this);
            return;
        }
        // A round in which every put succeeded leaves pending equal to done, and its URLs now
        // start with "http". For example, pending 2 and done 2 from the last save submit straight
        // away. A round with a failure, or a reset to 0 by addItem, runs a new scan instead.
        if (pendingUploadCount != 0 && pendingUploadCount == uploadDoneCount) {
            submitAnswer();
        } else {
            showProgressDialog();
            pendingUploadCount = 0;
            uploadDoneCount = 0;
            uploadFailCount = 0;
            uploadScanDone = false;
            new Thread(new Runnable() {
                public void run() {
                    // A path starting with "http" is already remote, either rewritten by an
                    // earlier callback or remote from the start. Only local files are counted and
                    // put, so a round after a partial failure re-sends only the entries still
                    // local.
                    if (!StringUtils.isBlank(faqData.getQstnPctr()) && !faqData.getQstnPctr().startsWith("http")) {
                        pendingUploadCount++;
                        byte[] compressImageFile = ImageCompressor.compressImageFile(faqData.getQstnPctr());
                        // Tagged kind 0 with no indexes, so the callback rewrites the question
                        // picture.
                        uploadManager.put(compressImageFile, null, qiniuToken,
                                new QiniuUploadCallback(0, -1, -1), null);
                    }
                    for (int i = 0; i < faqData.getAnswerList().size(); i++) {
                        FAQData.Answer answer = faqData.getAnswerList().get(i);
                        if (!StringUtils.isBlank(answer.getPicUrl())) {
                            if (!answer.getPicUrl().startsWith("http")) {
                                pendingUploadCount++;
                                byte[] compressImageFile = ImageCompressor.compressImageFile(answer.getPicUrl());
                                uploadManager.put(compressImageFile, null, qiniuToken,
                                        new QiniuUploadCallback(1, i, -1), null);
                            }
                            // Audios are scanned only for answers that have a picture, so the
                            // blank placeholder adds nothing to the count.
                            for (int j = 0; j < answer.getAudioList().size(); j++) {
                                FAQData.Answer.InnerAudio audio = answer.getAudioList().get(j);
                                if (!audio.getAudioUrl().startsWith("http")) {
                                    pendingUploadCount++;
                                    // Audio is sent as the file itself and is not compressed like
                                    // the pictures.
                                    File f = new File(audio.getAudioUrl());
                                    uploadManager.put(f, null, qiniuToken,
                                            new QiniuUploadCallback(1, i, j), null);
                                }
                            }
                        }
                    }
                    // Every put has been issued; the handler now ends the round on the main
                    // thread, submitting straight away when nothing local was uploaded.
                    Message msg = uploadHandler.obtainMessage();
                    msg.what = 3;
                    uploadHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Sends one upload result back to the entry it was issued for. Kind 0 is the question picture.
     * Kind 1 with audioIndex -1 is the picture of answer answerIndex, and kind 1 with audioIndex 0
     * or more is that answer's audio at that index.
     */
    final class QiniuUploadCallback implements UpCompletionHandler {

        private int kind;
        private int answerIndex;
        private int audioIndex;

        public QiniuUploadCallback(int kind, int answerIndex, int audioIndex) {
            this.kind = kind;
            this.answerIndex = answerIndex;
            this.audioIndex = audioIndex;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (info.isOK()) {
                Gson gson = new Gson();
                Type clazzType = new TypeToken<ResultData>() {
                }.getType();
                ResultData resultData = gson.fromJson(response.toString(), clazzType);
                // The URL is built from the returned key. For key k and a local path whose
                // extension is e, a picture becomes the base plus "k?attname=k" + "." + e + "&" +
                // the watermark string. Because the base starts with "http", later scans skip the
                // entry.
                String url = "http://cdn.school.example/" + resultData.getKey() + "?attname=" + resultData.getKey();
                if (kind == 0) {
                    faqData.setQstnPctr(url + "." + CommonUtils.getFileExtension(faqData.getQstnPctr()) + "&"
                            + UserSessionManager.getInstance().getStrWaterMark());
                    Message msg = uploadHandler.obtainMessage();
                    msg.what = 0;
                    uploadHandler.sendMessage(msg);
                    return;
                } else {
                    if (kind == 1) {
                        if (answerIndex != -1) {
                            if (audioIndex == -1) {
                                faqData.getAnswerList().get(answerIndex).setPicUrl(url + "."
                                        + CommonUtils.getFileExtension(faqData.getAnswerList().get(answerIndex).getPicUrl()) + "&"
                                        + UserSessionManager.getInstance().getStrWaterMark());
                                Message msg = uploadHandler.obtainMessage();
                                msg.what = 0;
                                uploadHandler.sendMessage(msg);
                                return;
                            } else {
                                // Audio URLs get the extension but no watermark suffix.
                                faqData.getAnswerList().get(answerIndex).getAudioList().get(audioIndex)
                                        .setAudioUrl(url + "."
                                                + CommonUtils.getFileExtension(faqData.getAnswerList().get(answerIndex).getAudioList()
                                                .get(audioIndex).getAudioUrl()));
                                Message msg = uploadHandler.obtainMessage();
                                msg.what = 0;
                                uploadHandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                }
            }
            // Failed upload or an unknown target: count it as a failure
            Message msg = uploadHandler.obtainMessage();
            msg.what = 1;
            uploadHandler.sendMessage(msg);
        }
    }

    /**
     * A round ends when the scan is done and successes plus failures reach the pending total, and
     * the answer is submitted only when none failed.
     */
    private void endRoundIfDone() {
        // For example, after the scan with pending 2, done 1 and fail 1, the failure is shown;
        // with done 2 and fail 0, the answer is submitted.
        if (uploadScanDone && uploadDoneCount + uploadFailCount == pendingUploadCount) {
            if (uploadFailCount > 0) {
                dismissProgressDialog();
                showMessage(R.string.upload_failed);
            } else {
                submitAnswer();
            }
        }
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * main thread. Upload callbacks and the token response funnel through it: what 0 is one upload
     * done, 1 is one upload failed, 2 is a token arrived, 3 is the upload scan finished.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    uploadDoneCount++;
                    endRoundIfDone();
                }
                break;

                case 1: {
                    // A failure never submits. When it completes the round it only closes the
                    // dialog and reports, and since pending then differs from done, the next save
                    // runs a fresh round.
                    uploadFailCount++;
                    if (uploadScanDone && uploadDoneCount + uploadFailCount == pendingUploadCount) {
                        dismissProgressDialog();
                        if (uploadFailCount > 0) {
                            showMessage(R.string.upload_failed);
                        }
                    }
                }
                break;

                case 2: {
                    Bundle data = msg.getData();
                    // The initial fetch from onCreate passes false, so its token arrives without
                    // starting a save.
                    if (data.getBoolean("isUploading")) {
                        uploadAnswers();
                    }
                }
                break;

                case 3: {
                    // Without this flag, a completion arriving mid-scan could match a partial
                    // count, for example done 1 against pending 1 while a second put is still to
                    // be counted.
                    uploadScanDone = true;
                    endRoundIfDone();
                }
                break;

                default:
                    break;
            }
        }
    };

    private void submitAnswer() {
        showProgressDialog();

        Gson gson = new Gson();
        // A deep copy made by a Gson round trip, so pruning blank-picture answers such as the
        // placeholder leaves faqData and the grid untouched.
        FAQData answerData = gson.fromJson(gson.toJson(faqData), FAQData.class);
        for (Iterator<FAQData.Answer> iterator = answerData.getAnswerList().iterator(); iterator.hasNext(); ) {
            FAQData.Answer answer = iterator.next();
            if (StringUtils.isBlank(answer.getPicUrl())) {
                iterator.remove();
            }
        }
        // Only the pruned answer list is serialized into the request.
        String answers = gson.toJson(answerData.getAnswerList());

        IToAnswer api = (IToAnswer) new TalrorelServiceBuilder(IToAnswer.class).handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true)
                .baseUrl("https://api.school.example/api_tchr")
                .registerCallback(new ResponseCallback<ToAnswerRequest, Object>(
                        "run", this) {

                    @Override
                    public void onResponse(Object result, int id) {
                        // A separate looper thread carries the chat send, so it does not run
                        // inside this response callback.
                        final HandlerThread thread = new HandlerThread("School");
                        thread.start();
                        Handler handler = new Handler(thread.getLooper());
                        handler.post(new SendCustomerMessageTask(questionDetail.getQuizId() + "",
                                questionDetail.getQstnCmmnt(), "",
                                "drawable://2130837788", CustomerMessage.MessageAction.RESOLVE.toString()));
                        // The quit is queued after the send task on the same looper, so the thread
                        // ends only once that task has returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                thread.quit();
                            }
                        });
                        // The activity closes as soon as both runnables are queued; it does not
                        // wait for the chat send to finish.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgressDialog();
                    }
                })
                .build();
        ToAnswerRequest request = new ToAnswerRequest();
        request.setSession(UserSessionManager.getInstance().getSession());
        request.setQuizId(questionDetail.getQuizId());
        // The comment is sent untrimmed, although the length check in onClick measures the trimmed
        // text.
        request.setAnsCmmnt(answerInfoEdit.getText().toString());
        request.setAnsJson(answers);
        try {
            api.run(request);
        } catch (BusException e) {

        }
    }

    /**
     * Builds a quiz-type custom message from the question id, text, extra and image uri, tagged
     * with an action string, and sends it to the group conversation keyed by courseId.
     */
    private final class SendCustomerMessageTask implements Runnable {

        private String quizId;
        private String content;
        private String extra;
        private String imageUri;
        private String messageType;

        public SendCustomerMessageTask(String quizId, String content, String extra, String imageUri, String messageType) {
            this.quizId = quizId;
            this.content = content;
            this.extra = extra;
            this.imageUri = imageUri;
            this.messageType = messageType;
        }

        public final void run() {
            CustomerMessage messageContent = CustomerMessage.obtain(quizId,
                    content, CustomerMessage.MessageType.QUIZ, extra, "", imageUri, messageType);
            // When the chat instance or its client is null, nothing is sent and nothing is
            // reported.
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                // The target id is courseId as a decimal string, or "-1" when the intent had no
                // "id".
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.GROUP,
                        courseId+"", messageContent, null, null, new RongIMClient.SendMessageCallback() {

                            // Both callbacks only log, so a failed send does not affect the answer
                            // already submitted.
                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                Log.e("", "SendMessageCallback" + errorCode);
                            }

                            @Override
                            public void onSuccess(Integer integer) {
                                Log.e("", "SendMessageCallback onSuccess ");
                            }
                        }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

                            @Override
                            public void onSuccess(io.rong.imlib.model.Message message) {
                                Log.e("", "ResultCallback onSuccess ");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                Log.e("", "ResultCallback onError" + e);
                            }
                        });
            }
        }
    }


    /**
     * Renders faqData's answer list directly, so the count includes the placeholder. Drag actions
     * from the grid reorder, hide and remove entries of that same list.
     */
    private final class AnswerGridAdapter extends BaseAdapter implements DragAdapter {

        private LayoutInflater inflater;
        /**
         * Position shown invisible while it is being dragged; -1 means none.
         */
        private int hiddenPosition = -1;

        public AnswerGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the placeholder last and caps the list at three. For example, [a, ph] becomes [a,
         * b, ph], and adding c to [a, b, ph] replaces the placeholder to give [a, b, c].
         */
        public final void addItem(FAQData.Answer answer) {
            if (faqData.getAnswerList().size() >= 3 && StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                faqData.getAnswerList().remove(faqData.getAnswerList().size() - 1);
                faqData.getAnswerList().add(answer);
            } else {
                faqData.getAnswerList().add(faqData.getAnswerList().size() - 1, answer);
            }
            // A new answer brings new local files, so the next save must scan again rather than
            // reuse the last round.
            pendingUploadCount = 0;
            this.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return faqData.getAnswerList().size();
        }

        @Override
        public final Object getItem(int index) {
            return faqData.getAnswerList().get(index);
        }

        @Override
        public final long getItemId(int index) {
            return index;
        }

        @Override
        public final View getView(int index, View arg1, ViewGroup arg2) {
            ImageView imageView;
            View view = inflater.inflate(R.layout.grid_item_answer, null);
            imageView = (ImageView) view.findViewById(R.id.iv_answer_image);
            // A blank picture marks the placeholder, which is drawn as the add tile.
            if (StringUtils.isBlank(faqData.getAnswerList().get(index).getPicUrl())) {
                imageView.setImageResource(R.drawable.pic_add);
            } else {
                imageView.setBackgroundColor(Color.TRANSPARENT);
                if (faqData.getAnswerList().get(index).getPicUrl().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(faqData.getAnswerList().get(index).getPicUrl(), imageView, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + faqData.getAnswerList().get(index).getPicUrl(), imageView);
                }
            }
            // Only the item being dragged is hidden; every other view is inflated visible.
            if (index == hiddenPosition) {
                view.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public final void reorderItems(int oldPosition, int newPosition) {
            // Dragging from the last slot is refused, and so is dropping onto a trailing
            // placeholder, so the add tile stays at the end.
            if ((oldPosition == faqData.getAnswerList().size() - 1) || (newPosition == faqData.getAnswerList().size() - 1 && StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl()))) {
                return;
            }
            FAQData.Answer obj = faqData.getAnswerList().get(oldPosition);
            // The moved item is bubbled into place by adjacent swaps. For example, moving 0 to 1
            // turns [a, b, ph] into [b, a, ph].
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(faqData.getAnswerList(), i, i + 1);
                }
            } else {
                if (oldPosition > newPosition) {
                    for (int i = oldPosition; i > newPosition; i--) {
                        Collections.swap(faqData.getAnswerList(), i, i - 1);
                    }
                }
            }
            faqData.getAnswerList().set(newPosition, obj);
        }

        @Override
        public final void setHideItem(int hidePosition) {
            // The placeholder cannot be picked up for dragging.
            if (hidePosition == faqData.getAnswerList().size() - 1 && StringUtils.isBlank(faqData.getAnswerList().get(hidePosition).getPicUrl())) {
                return;
            }
            this.hiddenPosition = hidePosition;
            this.notifyDataSetChanged();
        }

        @Override
        public final void removeItem(int position) {
            // This also ignores the -1 that onActivityResult passes when "position" is missing.
            if (position < 0 || position >= faqData.getAnswerList().size()) {
                return;
            }
            // Removing from the first two slots re-adds a placeholder only when the list is empty
            // or ends in a real answer. For example, [a, b, c] minus 0 gives [b, c, ph], and [a,
            // ph] minus 0 gives [ph].
            if (position < 2) {
                faqData.getAnswerList().remove(position);
                if (faqData.getAnswerList().isEmpty() || !StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                    faqData.getAnswerList().add(faqData.new Answer());
                }
            } else {
                // At index 2 a placeholder is left as it is; a real answer is replaced by a new
                // placeholder, so [a, b, c] becomes [a, b, ph].
                if (!StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
                    faqData.getAnswerList().remove(position);
                    FAQData.Answer answer = faqData.new Answer();
                    faqData.getAnswerList().add(answer);
                }
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // Answers from both add screens come back as JSON under this key; a missing
                    // extra adds nothing.
                    String answerStr = data.getStringExtra("intent_add_answer");
                    Gson gson = new Gson();
                    if (answerStr != null) {
                        FAQData.Answer answer = gson.fromJson(answerStr, FAQData.Answer.class);
                        answerAdapter.addItem(answer);
                    }
                }
                break;

                case 2: {
                    // Only a result with intent_flag 101 removes the previewed answer at the
                    // returned position.
                    if (data.getIntExtra("intent_flag", 0) == 101) {
                        int position = data.getIntExtra("position", -1);
                        answerAdapter.removeItem(position);
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Tapping the placeholder opens the add screen for one answer, and the result comes back
        // under request code 0.
        if (StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
            intent.setClass(this, AddAnswerActivity.class);
            intent.putExtra("intent_max_num", 1);
            startActivityForResult(intent, 0);
        } else {
            Gson gson = new Gson();
            intent.setClass(this, PreviewAnswerActivity.class);
            // The preview receives the answer as JSON together with its position, which returns
            // under request code 2 when the answer is to be removed.
            intent.putExtra("answer", gson.toJson(faqData.getAnswerList().get(position)));
            intent.putExtra("position", position);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 2);
        }
    }

}
