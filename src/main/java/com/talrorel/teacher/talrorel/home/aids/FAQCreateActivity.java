/*
 * Builds a new FAQ entry from a title, one question picture and a grid of answers, where each
 * answer has a picture and a list of audio clips. Local picture and audio files are uploaded to
 * Qiniu storage, and each path in the model is overwritten with the returned remote URL. Only then
 * is the entry sent to the server through AidsHttpClient. Setup creates the model with a blank
 * placeholder answer and fetches an upload token. Pickers and previews report back through
 * onActivityResult, and the finish button validates the entry before calling createFAQ. Each
 * upload's UploadCompletionHandler posts a message to the shared handler, which counts outcomes
 * and calls addFAQ once every upload of the batch has succeeded.
 */
package com.talrorel.teacher.talrorel.home.aids;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.talrorel.common.basewidget.DragGridView.DragGridBaseAdapter;
import com.talrorel.teacher.talrorel.common.basewidget.DragGridView.DragGridView;
import com.talrorel.teacher.talrorel.common.bean.FAQData;
import com.talrorel.teacher.talrorel.common.bean.ResultData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.AidsHttpClient;
import com.talrorel.teacher.talrorel.common.network.talrorel.QiNiuTokenInfoClient;
import com.talrorel.teacher.talrorel.common.util.CompressImageUtil;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.talrorel.teacher.talrorel.home.PreviewAnswerActivity;
import com.talrorel.teacher.talrorel.home.PreviewQuestionActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FAQCreateActivity
 * <p/>
 * <p/>
 * Descrition:
 * 添加常见问题Activity
 */
public class FAQCreateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes for the shared handler: one per upload outcome, plus the token result.
     * GET_TOKEN_FAILED is never sent in this class.
     */
    private static final int UPLOAD_SUCCESS = 0;
    private static final int UPLOAD_FAILED = 1;
    private static final int GET_TOKEN_SUCCESS = 2;
    private static final int GET_TOKEN_FAILED = 3;

    /**
     * Grid slot limit used by addItem and removeItem. It counts the blank add tile, so the list
     * normally holds at most five real answers plus the tile, or six real answers with no tile.
     */
    private final int MAX_ANSWER_NUM = 6;

    /**
     * Values that the preview activities return in "intent_flag" to ask for the question picture
     * or an answer to be deleted.
     */
    public static final int PREVIEW_QUESTION_DELETE = 100;
    public static final int PREVIEW_ANSWER_DELETE = 101;

    /**
     * Request codes that let onActivityResult tell the answer picker, the question picker and
     * either preview apart.
     */
    private static final int REQUEST_ANSWER = 0;
    private static final int REQUEST_QUESTION = 1;
    private static final int REQUEST_PREVIEW = 2;

    /**
     * Raw upload token from getQiniuToken. While it is null or empty, createFAQ shows the retry
     * dialog instead of uploading.
     */
    private String qiniuToken;
    private DisplayImageOptions options;
    private EditText etQuestionTitle;
    private ImageView ivQuestion;
    private DragGridView dgvAnswers;
    private AnswerDragGridViewAdapter adapter;
    private FAQData faqData;
    private UploadManager uploadManager;
    /**
     * Per-batch counters, reset when createFAQ starts uploading. The handler treats the batch as
     * done when successes plus failures equal uploadCount.
     */
    private int uploadCount;
    private int uploadSuccessCount;
    private int uploadFailedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_create);
        setTitle(R.string.add_faq);
        setupTitleLeft();
        setupTitleRight(R.string.finish, 0, this);
        // initView must run before anything that touches faqData or uploadManager, because it
        // creates both.
        initView();
        initData();
    }

    /**
     * Fetches the token up front with isUploading false, so the success message only stores it and
     * does not start an upload.
     */
    private void initData() {
        //获取七牛token
        getQiniuToken(false);

    }

    private void initView() {
        // Display options for the question thumbnail and the answer thumbnails, which are loaded
        // from local files.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // 实例化bean
        faqData = new FAQData();
        // The model starts with one blank Answer that acts as the grid's add tile. Because of
        // this, the finish check treats a list of size 1 as "no answers yet".
        List<FAQData.Answer> answerList = new ArrayList<FAQData.Answer>();
        faqData.setAnswerList(answerList);
        FAQData.Answer answer = faqData.new Answer();
        faqData.getAnswerList().add(answer);

        //同一使用默认参数（或者自定义Configuration）
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小。 默认256K
                .putThreshhold(512 * 1024)  // 启用分片上传阀值。默认512K
                .connectTimeout(10) //链接超时。默认10秒
                .responseTimeout(60) //服务器响应超时。默认60秒
                .recorder(null)  //recorder分片上传时，已上传片记录器。默认null
                .recorder(null, null)
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);
        etQuestionTitle = (EditText) this.findViewById(R.id.et_question_title);
        dgvAnswers = (DragGridView) this.findViewById(R.id.dgv_answers);
        ivQuestion = (ImageView) this.findViewById(R.id.iv_question_image);

        // The adapter has no list of its own and reads faqData's answer list directly.
        adapter = new AnswerDragGridViewAdapter(this);

        dgvAnswers.setAdapter(adapter);
        dgvAnswers.setOnItemClickListener(this);
        ivQuestion.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * 获取七牛token
     */
    private void getQiniuToken(final boolean isUploading) {
        // Reachability is cached as a string, and the literal "false" (any case) means offline.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase(
                "false")) {
            setIsLoadingData(false);
            // 网络未连接 Toast
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            setIsLoadingData(false);
            TeacherApplication.getApplication().gotoLogin();
        } else {
            // 网络已连接 请求七牛token
            QiNiuTokenInfoClient client = new QiNiuTokenInfoClient();
            // Fixed bucket name for the token request.
            String bucketName = "channel";
            client.getQiniuToken(bucketName, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only status 200 is handled. The whole response body, decoded as UTF-8,
                    // becomes the token.
                    if (statusCode == 200) {
                        try {
                            qiniuToken = new String(responseBody, "UTF-8");
                            // The token is stored before the message is sent, so createFAQ sees it
                            // when GET_TOKEN_SUCCESS is handled. The isUploading flag travels in
                            // the Bundle to decide whether uploading resumes.
                            Message msg = handler.obtainMessage();
                            msg.what = GET_TOKEN_SUCCESS;
                            Bundle data = new Bundle();
                            data.putBoolean("isUploading", isUploading);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            showMessage("获取令牌失败！");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Every token failure is reported as a network disconnect, whatever the
                    // status.
                    toastNetworkDisconnect();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // If a question picture is already set, the image opens the preview (type 0), where it
            // can be deleted. Otherwise it opens the picker, limited to one picture.
            case R.id.iv_question_image:
                if (!StringUtils.isBlank(faqData.getQstnPctr())) {
                    intent.setClass(this, PreviewQuestionActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("question", faqData.getQstnPctr());
                    startActivityForResult(intent, REQUEST_PREVIEW);
                } else {
                    intent.setClass(this, AddQuestionActivity.class);
                    intent.putExtra("intent_max_num", 1);
                    startActivityForResult(intent, REQUEST_QUESTION);
                }
                break;
            case R.id.rl_right:
                // The finish button only proceeds when all of these hold: a title of 1 to 30
                // characters after trimming, a question picture, and at least one answer besides
                // the placeholder.
                if (StringUtils.isBlank(etQuestionTitle.getText().toString().trim())) {
                    showMessage(R.string.please_input_title);
                } else if (etQuestionTitle.getText().toString().trim().length() > 30) {
                    showMessage(R.string.please_input_less_than_30);
                } else if (StringUtils.isBlank(faqData.getQstnPctr())) {
                    showMessage(R.string.please_input_question);
                } else if (faqData.getAnswerList().size() == 1) {
                    showMessage(R.string.please_input_answers);
                } else {
                    createFAQ();
                }
                break;
        }
    }

    /**
     * Created without an explicit Looper, so messages are handled on the thread that built the
     * activity. This serialises the upload callbacks with createFAQ's counter updates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    // Once the last outcome of a batch arrives, any earlier failure stops the
                    // submission. Example: three uploads finishing success, failure, success reach
                    // 3 with one failure, so an error is shown and addFAQ is not called.
                    uploadSuccessCount++;
                    if (uploadSuccessCount+uploadFailedCount == uploadCount) {
                        if (uploadFailedCount > 0) {
                            setIsLoadingData(false);
                            showMessage(R.string.upload_failed);
                        } else {
                            addFAQ();
                        }
                    }
                    break;
                case UPLOAD_FAILED:
                    // A failure only reports once the whole batch has finished, so no message is
                    // shown while other uploads are still running.
                    uploadFailedCount++;
                    if (uploadSuccessCount+uploadFailedCount == uploadCount) {
                        setIsLoadingData(false);
                        if (uploadFailedCount > 0) {
                            showMessage(R.string.upload_failed);
                        }
                    }
                    break;
                case GET_TOKEN_SUCCESS:
                    boolean isUploading = msg.getData().getBoolean("isUploading");
                    // isUploading is true only when the token came from the retry dialog, and then
                    // the interrupted createFAQ is resumed.
                    if (isUploading) {
                        //获取到令牌后继续做需要做的。
                        createFAQ();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks connectivity, login and the token, then either resubmits directly, uploads every
     * local file, or submits straight away when nothing is local.
     */
    private void createFAQ() {
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase(
                "false")) {
            setIsLoadingData(false);
            // 网络未连接 Toast
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            setIsLoadingData(false);
            TeacherApplication.getApplication().gotoLogin();
        } else if (qiniuToken == null || qiniuToken.length() == 0) {
            // The dialog's confirm button calls getQiniuToken(true), which reruns createFAQ after
            // a new token arrives.
            showGetQiniuTokenDialog(getResources().getString(R.string.warning_get_qiniu_token_failed));
        } else if (uploadCount != 0 && uploadCount == uploadSuccessCount && !hasLocalFiles()) {
            // Every previous upload succeeded and no local file is left, so only the FAQ
            // submission is repeated and no files are sent again.
            addFAQ();
        } else {
            // The counters are compared only in handler messages, which run after this method
            // returns because both use the same thread. So uploadCount is final before the first
            // outcome is counted.
            setIsLoadingData(true);
            uploadCount = 0;
            uploadSuccessCount = 0;
            uploadFailedCount = 0;
            UploadCompletionHandler handler;
            if (!faqData.getQstnPctr().startsWith("http://")) {
                uploadCount++;
                handler = new UploadCompletionHandler(UploadCompletionHandler.QUESTION,
                        UploadCompletionHandler.INVALID,
                        UploadCompletionHandler.INVALID);
                uploadManager.put(CompressImageUtil.getimage(faqData.getQstnPctr()), null, qiniuToken, handler, null);
            }
            // Answers with a blank picture (the add tile) are skipped together with their audio.
            // The audio of an answer whose picture is already remote is still checked on its own.
            for (int i = 0; i < faqData.getAnswerList().size(); i++) {
                FAQData.Answer answer = faqData.getAnswerList().get(i);
                if (!StringUtils.isBlank(answer.getPicUrl())) {
                    if (!answer.getPicUrl().startsWith("http://")) {
                        uploadCount++;
                        handler = new UploadCompletionHandler(UploadCompletionHandler.ANSWER, i,
                                UploadCompletionHandler.INVALID);
                        uploadManager.put(CompressImageUtil.getimage(answer.getPicUrl()),
                                null, qiniuToken, handler, null);
                    }

                    // Audio is uploaded as the original file, without compression. The handler
                    // records both indexes so the right clip's URL is replaced.
                    for (int j = 0; j < answer.getAudioList().size(); j++) {
                        FAQData.Answer.InnerAudio audio = answer.getAudioList().get(j);
                        if (!audio.getAudioUrl().startsWith("http://")) {
                            uploadCount++;
                            handler = new UploadCompletionHandler(
                                    UploadCompletionHandler.ANSWER, i, j);
                            uploadManager.put(new File(audio.getAudioUrl()), null, qiniuToken, handler, null);
                        }
                    }
                }
            }
            // Everything was already remote, so no completion message will come and the entry is
            // submitted here.
            if (uploadCount == 0) {
                addFAQ();
            }
        }
    }

    /**
     * Uses the same selection rules as createFAQ, including skipping blank-picture answers. It
     * returns true exactly when createFAQ would start at least one upload.
     */
    private boolean hasLocalFiles() {
        if (!faqData.getQstnPctr().startsWith("http://")) {
            return true;
        }
        for (FAQData.Answer answer : faqData.getAnswerList()) {
            if (!StringUtils.isBlank(answer.getPicUrl())) {
                if (!answer.getPicUrl().startsWith("http://")) {
                    return true;
                }
                for (FAQData.Answer.InnerAudio audio : answer.getAudioList()) {
                    if (!audio.getAudioUrl().startsWith("http://")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 显示获取七牛令牌失败对话框
     *
     * @param tip 提示文字
     */
    private void showGetQiniuTokenDialog(String tip) {
        // The dialog reads its text from the "message" argument.
        Bundle data = new Bundle();
        data.putString("message", tip);
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(this,
                ConfirmDialogFragment.class.getName(), data);
        dialog.setOpClickListener(new ConfirmDialogFragment.OpClickListener() {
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
                // Retries the token fetch in uploading mode, so a successful fetch continues
                // createFAQ.
                dialog.dismiss();
                getQiniuToken(true);
            }
        });
        dialog.show(this);
    }


    /**
     * Shows or hides the progress bar. Every network exit path calls it with false so the bar does
     * not stay visible.
     */
    public void setIsLoadingData(boolean isLoadingData) {
        if (isLoadingData) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the model stays unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ANSWER:
                    // The answer picker returns the answer as JSON. It is parsed into an Answer
                    // and passed to addItem, which places it relative to the add tile.
                    String strAnswer = data.getStringExtra("intent_add_answer");

                    Gson gson = new Gson();
                    if (strAnswer != null) {
                        FAQData.Answer answer = gson.fromJson(strAnswer, FAQData.Answer.class);
                        adapter.addItem(answer);
                    }
                    break;
                case REQUEST_QUESTION:

                    String strQuestion = data.getStringExtra("intent_add_question");

                    if (strQuestion != null) {
                        faqData.setQstnPctr(strQuestion);
                        ivQuestion.setBackgroundColor(0);
                        ImageLoader.getInstance().displayImage("file://" + strQuestion, ivQuestion, options);
                    }
                    break;
                case REQUEST_PREVIEW:
                    // A missing "intent_flag" defaults to 0, which matches neither delete flag, so
                    // the preview changes nothing.
                    if (data.getIntExtra("intent_flag", 0) == PREVIEW_QUESTION_DELETE) {
                        faqData.setQstnPctr(null);
                        // Restores the camera icon and background so the image works as an add
                        // button again, and onClick now opens the picker.
                        ivQuestion.setImageResource(R.mipmap.camera);
                        ivQuestion.setBackgroundResource(R.drawable.background_add_pic);
                    } else if (data.getIntExtra("intent_flag", 0) == PREVIEW_ANSWER_DELETE) {
                        // A missing "position" gives -1, which removeItem's bounds check ignores.
                        adapter.removeItem(
                                data.getIntExtra("position", -1));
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
        // Tapping the blank add tile opens the answer picker. A real answer opens the preview with
        // its JSON and position, so a delete can come back with that position.
        if (StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
            intent.setClass(this, AddAnswerActivity.class);
            intent.putExtra("intent_max_num", 1);
            startActivityForResult(intent, REQUEST_ANSWER);
        } else {
            Gson gson = new Gson();
            intent.setClass(this, PreviewAnswerActivity.class);
            String answer = gson.toJson(faqData.getAnswerList().get(position));
            intent.putExtra("answer", answer);
            intent.putExtra("position", position);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    /**
     * Sends the entry once every file has a remote URL. Title, question URL and the answer list
     * are sent, the latter as JSON with the placeholder removed.
     */
    private void addFAQ() {

        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase(
                "false")) {
            setIsLoadingData(false);
            // 网络未连接 Toast
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            setIsLoadingData(false);
            TeacherApplication.getApplication().gotoLogin();
        } else {
            setIsLoadingData(true);
            AidsHttpClient client = new AidsHttpClient();
            Gson gson = new Gson();
            String strFAQ = gson.toJson(faqData);

            // Serialising and parsing again yields a separate copy. Removing the placeholder from
            // that copy leaves faqData, and the add tile in the grid, unchanged.
            FAQData temp = gson.fromJson(strFAQ, FAQData.class);
            // 去掉没有图片的解答（末尾的添加占位项）
            Iterator<FAQData.Answer> iterator = temp.getAnswerList().iterator();
            while (iterator.hasNext()) {
                if (StringUtils.isBlank(iterator.next().getPicUrl())) {
                    iterator.remove();
                }
            }
            // Only the answer list is serialised for the request, and the question URL and trimmed
            // title go as separate arguments.
            strFAQ = gson.toJson(temp.getAnswerList());

            client.addFAQ(etQuestionTitle.getText().toString().trim(),
                    faqData.getQstnPctr(),
                    "",
                    strFAQ,
                    "",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (statusCode == 200) {
                                Gson gson = new Gson();
                                if (response != null) {
                                    int re = response.optInt("resultCode");
                                    // resultCode 0 closes the screen. Any other code shows the
                                    // server's resultMsg.
                                    if (re == 0) {
                                        setIsLoadingData(false);
                                        FAQCreateActivity.this.finish();
                                    } else {
                                        setIsLoadingData(false);
                                        showMessage(response.optString("resultMsg"));
                                    }
                                } else {
                                    setIsLoadingData(false);
                                    showMessage(R.string.upload_failed);
                                }
                            } else {
                                setIsLoadingData(false);
                                showMessage(R.string.upload_failed);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            setIsLoadingData(false);
                            // Status 0 means no HTTP response arrived, so it is reported as a lost
                            // connection. Any other status is a generic upload failure.
                            if (statusCode == 0) {
                                toastNetworkDisconnect();
                            } else {
                                showMessage(R.string.upload_failed);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            setIsLoadingData(false);
                            // Same handling as the other failure overloads, for a plain-text error
                            // body.
                            if (statusCode == 0) {
                                toastNetworkDisconnect();
                            } else {
                                showMessage(R.string.upload_failed);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            setIsLoadingData(false);
                            // Same handling again, for a JSON-object error body.
                            if (statusCode == 0) {
                                toastNetworkDisconnect();
                            } else {
                                showMessage(R.string.upload_failed);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Grid adapter over faqData's answer list. It keeps the blank add tile at the end and supplies
     * DragGridView with reordering, hiding and removal.
     */
    private class AnswerDragGridViewAdapter extends BaseAdapter implements DragGridBaseAdapter {

        /**
         * Position DragGridView hides while an item is dragged, or -1 when none is hidden.
         */
        private int mHidePosition = -1;
        private LayoutInflater mInflater;

        public AnswerDragGridViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addItem(FAQData.Answer item) {
            // Example: at size 6 with a blank last entry, the tile is replaced, which gives six
            // answers and no tile. At size 3, the item goes in at index 2 and the tile stays last.
            if (faqData.getAnswerList().size() >= MAX_ANSWER_NUM &&
                    StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                faqData.getAnswerList().remove(faqData.getAnswerList().size() - 1);
                faqData.getAnswerList().add(item);
            } else {
                faqData.getAnswerList().add(faqData.getAnswerList().size() - 1, item);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return faqData.getAnswerList().size();
        }

        @Override
        public FAQData.Answer getItem(int position) {
            return faqData.getAnswerList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.grid_item_answer, null);
            ImageView ivAnswer = (ImageView) view.findViewById(R.id.iv_answer_image);

            if (StringUtils.isBlank(faqData.getAnswerList().get(position).getPicUrl())) {
                ivAnswer.setBackgroundResource(R.drawable.background_add_pic);
                ivAnswer.setImageResource(R.mipmap.camera);
            } else {
                ivAnswer.setBackgroundColor(0);
                ImageLoader.getInstance().displayImage("file://" + faqData.getAnswerList().get(position).getPicUrl(), ivAnswer, options);
            }
            // Leaves an empty slot where the dragged item came from.
            if (position == mHidePosition) {
                view.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public void reorderItems(int oldPosition, int newPosition) {
            // The last slot is never dragged from. Dropping onto the last slot is refused only
            // when it holds the blank tile. Example: [A,B,C,+] moving 0 to 2 swaps 0↔1 then 1↔2,
            // giving [B,C,A,+], and set(2,A) keeps A there.
            if (oldPosition != faqData.getAnswerList().size() - 1 && !(newPosition == faqData.getAnswerList().size() - 1 && StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl()))) {
                FAQData.Answer temp = faqData.getAnswerList().get(oldPosition);
                if (oldPosition < newPosition) {
                    for (int i = oldPosition; i < newPosition; i++) {
                        Collections.swap(faqData.getAnswerList(), i, i + 1);
                    }
                } else if (oldPosition > newPosition) {
                    for (int i = oldPosition; i > newPosition; i--) {
                        Collections.swap(faqData.getAnswerList(), i, i - 1);
                    }
                }
                faqData.getAnswerList().set(newPosition, temp);
            }
        }

        @Override
        public void setHideItem(int hidePosition) {
            // The blank add tile at the end is never hidden, so it stays visible during a drag.
            if (hidePosition != faqData.getAnswerList().size() - 1 || !StringUtils.isBlank(faqData.getAnswerList().get(hidePosition).getPicUrl())) {
                this.mHidePosition = hidePosition;
                notifyDataSetChanged();
            }
        }

        @Override
        public void removeItem(int removePosition) {
            // Out-of-range positions, including the -1 default from onActivityResult, do nothing.
            if (removePosition >= 0 && removePosition < faqData.getAnswerList().size()) {
                // In the first five slots the item is removed, and a placeholder is appended if
                // none remains at the end. In the sixth slot a real
                // answer is replaced by a fresh placeholder so the add tile comes back, and a
                // blank placeholder there is left alone.
                if (removePosition < MAX_ANSWER_NUM - 1) {
                    faqData.getAnswerList().remove(removePosition);
                    // Example: [A,B,+] without A gives [B,+], whose last entry is blank, so
                    // nothing is appended. Six real answers without the third give five, with F
                    // last, so a blank tile is appended.
                    if (faqData.getAnswerList().isEmpty() || !StringUtils.isBlank(faqData.getAnswerList().get(faqData.getAnswerList().size() - 1).getPicUrl())) {
                        faqData.getAnswerList().add(faqData.new Answer());
                    }
                } else if (!StringUtils.isBlank(faqData.getAnswerList().get(removePosition).getPicUrl())) {
                    faqData.getAnswerList().remove(removePosition);
                    FAQData.Answer answer = faqData.new Answer();
                    faqData.getAnswerList().add(answer);
                }
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Completion callback for one upload. It records whether the file was the question picture, an
     * answer picture or an answer's audio clip, and which indexes it belongs to.
     */
    class UploadCompletionHandler implements UpCompletionHandler {

        private int picType;
        private int answerIndex;
        private int audioIndex;

        public static final int QUESTION = 0;
        public static final int ANSWER = 1;
        public static final int INVALID = -1;

        /**
         * 构造方法
         *
         * @param picType     图片类型：问题、解答
         * @param answerIndex 解答索引，-1表示不区分答案
         * @param audioIndex  解答语音索引，-1表示不区分语音
         */
        public UploadCompletionHandler(int picType, int answerIndex, int audioIndex) {
            this.picType = picType;
            this.answerIndex = answerIndex;
            this.audioIndex = audioIndex;
        }

        /**
         * On success, res is parsed into ResultData for its key, which is used both in the URL
         * path and in the attname query. The matching model path is then replaced and a success
         * message posted.
         */
        @Override
        public void complete(String key, ResponseInfo info, JSONObject res) {
            //res包含hash、key等信息，具体字段取决于上传策略的设置

            if (info.isOK()) {

                Gson gson = new Gson();
                Type type = new TypeToken<ResultData>() {
                }.getType();
                ResultData resultData = gson.fromJson(res.toString(), type);


                //添加扩展名
                String key_extension = "http://files.example/" + resultData.getKey() + "?attname=" + resultData.getKey();

                if (picType == QUESTION) {
                    // The extension is read from the current local path in the same expression
                    // that overwrites it, so it is taken before the path is replaced.
                    faqData.setQstnPctr(key_extension + "." + Common.getExtensionName(faqData.getQstnPctr()));
                    Message msg = handler.obtainMessage();
                    msg.what = UPLOAD_SUCCESS;
                    handler.sendMessage(msg);
                } else if (picType == ANSWER && answerIndex != -1) {
                    if (audioIndex == -1) {
                        faqData.getAnswerList().get(answerIndex).setPicUrl(key_extension + "." + Common.getExtensionName(faqData.getAnswerList().get(answerIndex).getPicUrl()));
                        Message msg = handler.obtainMessage();
                        msg.what = UPLOAD_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        faqData.getAnswerList().get(answerIndex).getAudioList().get(audioIndex).setAudioUrl(key_extension + "." + Common.getExtensionName(faqData.getAnswerList().get(answerIndex).getAudioList().get(audioIndex).getAudioUrl()));
                        Message msg = handler.obtainMessage();
                        msg.what = UPLOAD_SUCCESS;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Any type that matches no branch is also counted, so the batch total still
                    // reaches uploadCount.
                    Message msg = handler.obtainMessage();
                    msg.what = UPLOAD_FAILED;
                    handler.sendMessage(msg);
                }
            } else {
                // Every failed response also posts a message, which keeps successes plus failures
                // able to reach uploadCount.
                Message msg = handler.obtainMessage();
                msg.what = UPLOAD_FAILED;
                handler.sendMessage(msg);
            }

        }


    }


}
