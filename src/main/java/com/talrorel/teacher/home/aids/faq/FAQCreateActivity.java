/*
 * Lets a teacher build one FAQ entry: a question (a typed title, a picture, or both) and up to
 * three answer cards, each with a picture and audio clips. It then uploads any local media to
 * Qiniu storage and posts the result through FaqApi. The activity owns one FAQData; the grid
 * adapter, the upload callbacks and submitFaq all read and write it directly. The finish button
 * validates the input, then startUpload runs one put per local file on a worker thread. Each
 * UploadCompletionHandler swaps a local path for its remote URL and posts to the handler, which
 * counts the results and submits once every file has succeeded.
 */
package com.talrorel.teacher.home.aids.faq;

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
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.api.FaqApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.QiniuTokenApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.basewidget.DragGridView.DragAdapter;
import com.talrorel.teacher.common.basewidget.DragGridView.DragGridView;
import com.talrorel.teacher.common.bean.FAQData;
import com.talrorel.teacher.common.bean.ResultData;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.util.ImageCompressor;
import com.talrorel.teacher.home.PreviewAnswerActivity;
import com.talrorel.teacher.home.PreviewQuestionActivity;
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

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Child screens report back through onActivityResult by request code: 0 for a new answer, 1 for a
 * new question picture, and 2 for a preview that may ask to delete something.
 */
public class FAQCreateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText questionTitleEdit;

    private DragGridView answerGridView;

    private ImageView questionImageView;

    private AnswerGridAdapter answerAdapter;

    /**
     * The answer list is shown directly by the grid. While fewer than three answers exist, the
     * list ends with one answer whose picUrl is blank; it acts as the "add" cell. A list of size 1
     * therefore holds no real answers.
     */
    private FAQData faqData;

    private DisplayImageOptions imageOptions;

    private UploadManager uploadManager;

    /**
     * Stays null until fetchQiniuToken succeeds; startUpload refuses to upload without it.
     */
    private String qiniuToken;

    /**
     * Set by startUpload to the number of local files in one upload round; the handler uses it to
     * detect when every callback of the round has arrived.
     */
    private int pendingCount;

    private int completedCount;

    private int failedCount;

    /**
     * Created on the main thread, so upload results are counted and the UI is changed there.
     * Message 0 means one file uploaded, 1 means one file failed, and 2 means a token arrived.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    completedCount++;
                    // The round ends when successes plus failures equal pendingCount. For example,
                    // with 3 pending files, 2 successes and 1 failure, the third message triggers
                    // the failure toast instead of a submit.
                    if (completedCount + failedCount == pendingCount) {
                        if (failedCount > 0) {
                            hideProgress();
                            showMessage(R.string.upload_failed);
                        } else {
                            // Every path in faqData is now a remote URL, so the entry can be sent.
                            submitFaq();
                        }
                    }
                    break;

                case 1:
                    failedCount++;
                    if (completedCount + failedCount == pendingCount) {
                        hideProgress();
                        if (failedCount > 0) {
                            showMessage(R.string.upload_failed);
                        }
                    }
                    break;
                case 2:
                    // The flag is true only when the fetch was started from the retry dialog in
                    // startUpload, so the upload resumes by itself. The fetch from onCreate passes
                    // false and only stores the token.
                    boolean isUploading = msg.getData().getBoolean("isUploading");
                    if (isUploading) {
                        startUpload();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_create);
        setTitle(R.string.add_faq);

        initViews();
        setRightButton(R.string.finish, 0, this);
        // Used for answer thumbnails in the grid. RGB_565 uses two bytes per pixel instead of
        // four, which keeps memory use low for many small images.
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
        // 初始化数据
        faqData = new FAQData();
        // Seeds the single blank answer that serves as the grid's add cell. addItem and removeItem
        // rely on it being last.
        ArrayList<FAQData.Answer> answerList = new ArrayList<>();
        faqData.setAnswerList(answerList);
        FAQData.Answer a = faqData.new Answer();
        faqData.getAnswerList().add(a);
        // 256 KB upload chunks; files above the 512 KB threshold go through chunked upload.
        // Timeouts are in seconds.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .recorder(null)
                .recorder(null, null)
                .build();
        uploadManager = new UploadManager(config);

        questionTitleEdit = (EditText) findViewById(R.id.et_question_title);
        answerGridView = (DragGridView) findViewById(R.id.dgv_answers);
        questionImageView = (ImageView) findViewById(R.id.iv_question_image);
        answerAdapter = new AnswerGridAdapter(this);
        answerGridView.setAdapter(answerAdapter);
        answerGridView.setOnItemClickListener(this);
        questionImageView.setOnClickListener(this);

        // Fetches the token early so that pressing finish can usually upload at once.
        fetchQiniuToken(false);
    }

    private void initViews() {
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The response body is taken as plain text and stored as the token. It is stored before
     * message 2 is posted, so startUpload, when called from the handler, sees it.
     */
    private void fetchQiniuToken(final boolean isUploading) {
        QiniuTokenApi qiniuTokenApi = new QiniuTokenApi();
        qiniuTokenApi.getQiniuToken("channel", new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                onTokenError();
            }

            @Override
            public void onResponse(Object response, int id) {
                if (response != null) {
                    try {
                        FAQCreateActivity.this.qiniuToken = new String(((String) response).getBytes(), "UTF-8");
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        Bundle data = new Bundle();
                        data.putBoolean("isUploading", isUploading);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } catch (UnsupportedEncodingException ex) {
                        showMessage("获取令牌失败！");
                    }
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.aids_simple_add_page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getString(R.string.aids_simple_add_page));
    }

    @Override
    public void onClick(View v) {
        // The finish button is checked first: there must be a title or a question picture, and the
        // trimmed title may have at most 30 characters.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_right:
                TCAgent.onEvent(this, getString(R.string.aids_simple_add_page_btnSave_click));

                if (StringUtils.isBlank(questionTitleEdit.getText().toString().trim()) && StringUtils.isBlank(faqData.getQstnPctr())) {
                    showMessage(R.string.please_input_question);
                } else if (questionTitleEdit.getText().toString().trim().length() > 30) {
                    showMessage(String.format(getString(R.string.please_input_right_num), 0, 30));
                } else if (faqData.getAnswerList().size() == 1) {
                    showMessage(R.string.please_input_answers);
                } else {
                    startUpload();
                }
                break;
            case R.id.iv_question_image:
                // If a picture already exists, the preview is opened with request code 2 and can
                // return flag 100 to clear it. Otherwise one picture is picked with request code
                // 1.
                if (!StringUtils.isBlank(faqData.getQstnPctr())) {
                    intent.setClass(this, PreviewQuestionActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("quizPic", faqData.getQstnPctr());
                    if (faqData.getQuizList() != null && faqData.getQuizList().size() > 0) {
                        intent.putExtra("question", new Gson().toJson(faqData.getQuizList().get(0)));
                    }
                    startActivityForResult(intent, 2);
                } else {
                    intent.setClass(this, AddQuestionActivity.class);
                    intent.putExtra("intent_max_num", 1);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    /**
     * There are three cases. With no token, a dialog offers a refetch. If the previous round
     * uploaded everything and nothing local is left, only the submit is repeated, for example
     * after the FAQ post itself failed. Otherwise a new upload round starts.
     */
    private void startUpload() {
        if (qiniuToken == null || qiniuToken.length() == 0) {
            String message = getResources().getString(R.string.warning_get_qiniu_token_failed);
            Bundle args = new Bundle();
            args.putString("message", message);
            ConfirmDialogFragment confirmDialog = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(this, ConfirmDialogFragment.class.getName(), args);
            confirmDialog.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onEmptyAreaClicked(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onLeftClicked(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClicked(DialogFragment dialog) {
                    dialog.dismiss();
                    // Passing true makes the handler call startUpload again once the new token
                    // arrives.
                    fetchQiniuToken(true);
                }
            });
            confirmDialog.show(this);

        } else if (pendingCount != 0 && pendingCount == completedCount && countPendingUploads() == 0) {
            submitFaq();
        } else {
            // The counters are reset and the uploads counted before the worker thread starts. The
            // handler compares completed plus failed against pendingCount to detect the end of a round.
            pendingCount = countPendingUploads();
            completedCount = 0;
            failedCount = 0;
            // If every file already has a remote URL, there is nothing to wait for, so the FAQ is
            // submitted without going through the handler.
            if (pendingCount == 0) {
                submitFaq();
                return;
            }
            showProgress();
            // 上传图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isBlank(faqData.getQstnPctr()) && !faqData.getQstnPctr().startsWith("http://")) {
                        uploadManager.put(ImageCompressor.compressImageFile(faqData.getQstnPctr()), null, qiniuToken,
                                new UploadCompletionHandler(0, -1, -1), null);
                    }
                    // This loop must pick exactly the files that countPendingUploads counts. Audio
                    // is uploaded only for answers that have a picture. If the two walks differed,
                    // completed plus failed would never equal pendingCount.
                    for (int i = 0; i < faqData.getAnswerList().size(); i++) {
                        FAQData.Answer answer = faqData.getAnswerList().get(i);
                        if (!StringUtils.isBlank(answer.getPicUrl())) {

                            if (!answer.getPicUrl().startsWith("http://")) {
                                // The answer index tells the callback which answer's picUrl to
                                // overwrite. An audio index of -1 marks a picture rather than an
                                // audio clip.
                                uploadManager.put(ImageCompressor.compressImageFile(answer.getPicUrl()), null, qiniuToken,
                                        new UploadCompletionHandler(1, i, -1), null);
                            }
                            for (int j = 0; j < answer.getAudioList().size(); j++) {
                                FAQData.Answer.InnerAudio audio = answer.getAudioList().get(j);
                                if (!audio.getAudioUrl().startsWith("http://")) {
                                    uploadManager.put(new File(audio.getAudioUrl()), null, qiniuToken,
                                            new UploadCompletionHandler(1, i, j), null);
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Counts the same files that startUpload sends. Example: a local question picture, plus answer
     * 0 with a local picture and two audios, one of them already remote, gives 1 + 1 + 1 = 3.
     */
    private int countPendingUploads() {
        int count = 0;
        if (!StringUtils.isBlank(faqData.getQstnPctr()) && !faqData.getQstnPctr().startsWith("http://")) {
            count++;
        }
        for (int i = 0; i < faqData.getAnswerList().size(); i++) {
            FAQData.Answer answer = faqData.getAnswerList().get(i);
            if (!StringUtils.isBlank(answer.getPicUrl())) {
                if (!answer.getPicUrl().startsWith("http://")) {
                    count++;
                }
                for (int j = 0; j < answer.getAudioList().size(); j++) {
                    if (!answer.getAudioList().get(j).getAudioUrl().startsWith("http://")) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String question = data.getStringExtra("intent_add_question");
                    if (question != null) {
                        faqData.setQstnPctr(question);
                        questionImageView.setBackgroundColor(Color.TRANSPARENT);
                        ImageLoader.getInstance().displayImage("file://" + question, questionImageView);
                    }
                    break;
                case 0:
                    // Request 0 returns the answer as JSON; addItem places it in front of the add
                    // cell.
                    String answer = data.getStringExtra("intent_add_answer");
                    Gson gson = new Gson();
                    if (answer != null) {
                        FAQData.Answer a = gson.fromJson(answer, FAQData.Answer.class);
                        answerAdapter.addItem(a);
                    }
                    break;
                case 2:
                    // Request 2 comes back from a preview. Flag 100 clears the question picture
                    // and restores the add icon. Flag 101 deletes the answer at the returned
                    // position; the default of -1 is ignored by the bounds check in removeItem.
                    int type = data.getIntExtra("intent_flag", 0);
                    if (type == 100) {
                        faqData.setQstnPctr(null);
                        questionImageView.setImageResource(R.drawable.pic_add);
                    } else if (type == 101) {
                        answerAdapter.removeItem(data.getIntExtra("position", -1));
                    }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // A blank picUrl identifies the add cell, so a tap on it adds an answer. Any other cell is
        // previewed, and its position is passed along so a delete can come back with flag 101.
        if (StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
            intent.setClass(this, AddAnswerActivity.class);
            intent.putExtra("intent_max_num", 1);
            startActivityForResult(intent, 0);
        } else {
            Gson gson = new Gson();
            intent.setClass(this, PreviewAnswerActivity.class);
            intent.putExtra("answer", gson.toJson(faqData.getAnswerList().get(position)));
            intent.putExtra("position", position);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * 提交问答
     */
    private void submitFaq() {
        // Progress is hidden in onAfter, which runs after both success and error.
        showProgress();
        FaqApi faqApi = new FaqApi();
        Gson gson = new Gson();
        // A Gson round trip makes a separate copy. Removing the blank add cell from the copy
        // leaves the grid's own list intact, so only real answers are sent.
        FAQData data = gson.fromJson(gson.toJson(faqData), FAQData.class);
        Iterator<FAQData.Answer> iterator = data.getAnswerList().iterator();
        while (iterator.hasNext()) {
            if (StringUtils.isBlank(iterator.next().getPicUrl())) {
                iterator.remove();
            }
        }
        String answerListStr = gson.toJson(data.getAnswerList());
        faqApi.addFaq("", faqData.getQstnPctr(), questionTitleEdit.getText().toString().trim(), answerListStr,
                "", new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        JSONObject data = (JSONObject) response;
                        if (data != null) {
                            // A resultCode of 0 closes the screen; any other value shows the
                            // server's resultMsg.
                            if (data.optInt("resultCode") == 0) {
                                finish();
                            } else {
                                showMessage(data.optString("resultMsg"));
                            }
                        }
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMessage(R.string.upload_failed);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideProgress();
                    }
                });
    }

    /**
     * Receives one upload result. type 0 is the question picture and type 1 an answer item;
     * answerIndex and audioIndex locate the path to replace.
     */
    final class UploadCompletionHandler implements UpCompletionHandler {

        /**
         * 上传内容对应的类别，0：问题，1：答案
         */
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

            // A failed response, or a type/index combination matched by no branch, falls through
            // to message 1, so every callback still counts toward the round.
            if (info.isOK()) {
                Gson gson = new Gson();
                Type resultType = new TypeToken<ResultData>() {
                }.getType();
                ResultData result = gson.fromJson(response.toString(), resultType);

                // The remote URL is built from the returned key. The extension is read from the
                // old local path before the setter overwrites it, because the argument is
                // evaluated first.
                String imgStr = "http://files.example/" + result.getKey() + "?attname=" + result.getKey();
                if (type == 0) {
                    faqData.setQstnPctr(imgStr + "." + CommonUtils.getFileExtension(faqData.getQstnPctr()) + "&"
                            + UserSessionManager.getInstance().getStrWaterMark());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    return;
                } else if (type == 1 && answerIndex != -1) {
                    if (audioIndex == -1) {
                        faqData.getAnswerList().get(answerIndex).setPicUrl(
                                imgStr + "." + CommonUtils.getFileExtension(faqData.getAnswerList().get(answerIndex).getPicUrl()) + "&"
                                        + UserSessionManager.getInstance().getStrWaterMark());
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        faqData.getAnswerList().get(answerIndex).getAudioList().get(audioIndex).setAudioUrl(
                                imgStr + "." + CommonUtils.getFileExtension(faqData.getAnswerList().get(answerIndex).getAudioList().get(audioIndex).getAudioUrl()));
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);

                    }
                    return;
                }
            }
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows faqData's answer list in the drag grid and enforces the add-cell rules while cards are
     * added, moved and removed.
     */
    private final class AnswerGridAdapter extends BaseAdapter implements DragAdapter {

        private LayoutInflater inflater;
        /**
         * 起始拖动对应的item位置
         */
        private int hiddenPosition = -1;

        public AnswerGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * 添加答案选项列表
         */
        public final void addItem(FAQData.Answer answer) {
            // With three real slots and a blank last cell, the new answer replaces the add cell;
            // otherwise it goes in front of it. Trace from [blank]: add A gives [A, blank], then
            // [A, B, blank], then a third add gives [A, B, C] with no add cell.
            if (faqData.getAnswerList().size() >= 3 && StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                faqData.getAnswerList().remove(faqData.getAnswerList().size() - 1);
                faqData.getAnswerList().add(answer);
            } else {
                faqData.getAnswerList().add(faqData.getAnswerList().size() - 1, answer);
            }
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return faqData.getAnswerList().size();
        }

        @Override
        public final Object getItem(int position) {
            return faqData.getAnswerList().get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.grid_item_answer, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_answer_image);
            if (StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
                imageView.setImageResource(R.drawable.pic_add);
            } else {
                imageView.setBackgroundColor(Color.TRANSPARENT);
                if (faqData.getAnswerList().get(position).getPicUrl().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(faqData.getAnswerList().get(position).getPicUrl(), imageView, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + faqData.getAnswerList().get(position).getPicUrl(), imageView, imageOptions);
                }
            }
            if (position == hiddenPosition) {
                view.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public final void reorderItems(int oldPosition, int newPosition) {
            // The last cell can't be dragged. Nothing can be dropped onto it while it is the blank
            // add cell, but a real third answer there can take part.
            if (oldPosition != faqData.getAnswerList().size() - 1 &&
                    (newPosition != faqData.getAnswerList().size() - 1 || !StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl()))) {
                FAQData.Answer answer = faqData.getAnswerList().get(oldPosition);
                // Adjacent swaps shift the other cards by one. Example: [A, B, C], moving 0 to 2,
                // gives [B, A, C] and then [B, C, A].
                if (oldPosition < newPosition) {
                    for (int i = oldPosition; i < newPosition; i++) {
                        Collections.swap(faqData.getAnswerList(), i, i + 1);
                    }
                } else if (oldPosition > newPosition) {
                    for (int i = oldPosition; i > newPosition; i--) {
                        Collections.swap(faqData.getAnswerList(), i, i - 1);
                    }
                }
                faqData.getAnswerList().set(newPosition, answer);
            }
        }

        @Override
        public void setHideItem(int hidePosition) {
            // Drag hiding is ignored for the blank add cell, matching the rule in reorderItems.
            if (hidePosition != faqData.getAnswerList().size() - 1 || !StringUtils.isBlank(faqData.getAnswerList().get(hidePosition).getPicUrl())) {
                this.hiddenPosition = hidePosition;
                notifyDataSetChanged();
            }
        }

        @Override
        public final void removeItem(int index) {
            if (index >= 0 && index < faqData.getAnswerList().size()) {
                // Removing one of the first two cards shifts later cards down. A blank add cell is
                // appended only if the new last card is a real answer or the list is empty.
                // Example: [A, B, C] minus 0 gives [B, C, blank]; [A, blank] minus 0 gives
                // [blank].
                if (index < 2) {
                    faqData.getAnswerList().remove(index);
                    if (faqData.getAnswerList().isEmpty() || !StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                        faqData.getAnswerList().add(faqData.new Answer());
                    }
                } else if (!StringUtils.isBlank(faqData.getAnswerList().get(index).getPicUrl())) {
                    faqData.getAnswerList().remove(index);
                    FAQData.Answer a = faqData.new Answer();
                    faqData.getAnswerList().add(a);
                }
                notifyDataSetChanged();
            }
        }
    }

}
