package com.talrorel.teacher.home.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.tchr.interfaces.ITchrPocketClass;
import com.talrorel.api.tchr.request.PocketClassRequest;
import com.talrorel.common.enums.ClassType;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.common.api.QiniuTokenApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.bean.ResultData;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.pickimage.SelectPictureActivity;
import com.talrorel.teacher.home.NetworkClass.InputStringActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CreatePocketClassActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {
    private ImageView avatarView;
    private EditText classNameEdit;
    private TextView nameCountText;
    private LinearLayout subjectLayout;
    private TextView subjectText;
    private Button createButton;

    /**
     * Local path of the chosen cover picture; submitForm will not go on while it is blank.
     */
    private String avatarPath;
    /**
     * Public address of the uploaded cover. It is null until an upload succeeds and is reset to
     * null when a new picture is picked, so the next submit uploads again.
     */
    private String coverUrl;
    private DisplayImageOptions imageOptions;
    private String uploadToken; // 上传图片的Token
    private UploadManager uploadManager; // 七牛上传图片工具

    /**
     * Grade name, grade id and subject returned by the subject picker. gradeId stays 0 until a
     * choice is made, and all three are sent back to the picker to preset it.
     */
    private String grade;
    private int gradeId;
    private String subject;

    // 提交表单
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message codes: 0 means the cover upload finished and the form is submitted again, 1
            // means the upload failed, and 2 means a token arrived and carries whether an upload
            // was waiting on it.
            switch (message.what) {
            case 0:
                submitForm();
                break;
            case 1: // error
                hideLoading();
                showMessage(R.string.upload_failed);
                break;
            case 2:
                Bundle bundle = message.getData();
                boolean isUploading = bundle.getBoolean("isUploading");
                // Only the retry path from the token dialog sets this flag; the token requested in
                // onCreate is just stored.
                if (isUploading) {
                    uploadAvatar();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pocket_class);
        setTitle(R.string.create_class);

        initTitleBar();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(
                        this.getResources().getDimensionPixelSize(R.dimen.round_corner)))
                .build();

        // Files larger than 512 KB are sent in 256 KB chunks, and with no recorder set, chunk
        // progress is not kept between attempts.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024) // 分片上传时，每片的大小。
                .putThreshhold(512 * 1024) // 启用分片上传阀值。
                .connectTimeout(10) // 连接超时。
                .responseTimeout(60) // 服务器响应超时。
                .recorder(null) // recorder分片上传时，已上传片记录器。
                .recorder(null, null).build();
        uploadManager = new UploadManager(config);

        // Fetching the token early means it is usually ready when the user taps create; false
        // means nothing is uploaded when it arrives.
        requestUploadToken(false);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        classNameEdit = (EditText) findViewById(R.id.et_class_name);
        // Each edit passes through the TextWatcher methods below, which cap the name and update
        // the counter.
        classNameEdit.addTextChangedListener(this);
        nameCountText = (TextView) findViewById(R.id.tv_name_count);

        subjectLayout = (LinearLayout) findViewById(R.id.ll_class_subject);
        subjectText = (TextView) findViewById(R.id.tv_class_subject);
        createButton = (Button) findViewById(R.id.btn_create);

        avatarView.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        createButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page timing opened in onResume, using the same page name.
        TCAgent.onPageEnd(this, getString(R.string.class_create_page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getString(R.string.class_create_page));
    }

    /**
     * Fetches a fresh upload token, stores it in uploadToken, then posts message 2 so the handler
     * can resume a waiting upload when isUploading is true. It is package-private so the retry
     * dialog listener can call it.
     */
    void requestUploadToken(final boolean isUploading) {
        QiniuTokenApi qiniuTokenApi = new QiniuTokenApi();
        qiniuTokenApi.getQiniuToken("channel", new com.zhy.http.okhttp.callback.Callback() {
            @Override
            public void onResponse(Object response, int id) {
                try {
                    // The body is read as a string in parseNetworkResponse, then turned into bytes
                    // and back as UTF-8 before it is kept.
                    uploadToken = new String(((String) response).getBytes(), "UTF-8");
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isUploading", isUploading);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    showMessage("获取令牌失败！");
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // After a failed request uploadToken keeps its previous value, which may still be
                // null and later bring up the retry dialog.
                showNetworkError();
            }
        });
    }

    /**
     * Called both from the create button and again from message 0 after an upload. If the name or
     * the cover path is blank, it hides the loading indicator and stops.
     */
    private void submitForm() {
        String className = classNameEdit.getText().toString().trim();
        if (StringUtils.isBlank(className)) {
            showMessage(R.string.please_fix_class_information);
            hideLoading();
            return;
        }
        if (StringUtils.isBlank(avatarPath)) {
            showMessage(R.string.please_fix_class_information);
            hideLoading();
            return;
        }
        if (!StringUtils.isBlank(avatarPath)) {
            uploadAvatar();
        } else {
            createClass();
        }
    }

    /**
     * Moves the submit forward one step. Without a token it shows a retry dialog and stops; if the
     * file is missing it reports that and stops; if a cover is already uploaded it creates the
     * class; otherwise it starts the upload.
     */
    private void uploadAvatar() {
        if (null == uploadToken || uploadToken.length() == 0) {
            hideLoading();
            String message = getResources().getString(R.string.warning_get_qiniu_token_failed);
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            // The dialog's right button calls requestUploadToken(true), whose reply comes back
            // through message 2 into this method.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(this,
                    ConfirmDialogFragment.class.getName(), bundle);
            dialog.setOpClickListener(new UploadTokenRetryListener(this));
            dialog.show(this);
            return;
        }

        File avatar = null;

        if (!StringUtils.isBlank(avatarPath)) {
            avatar = new File(avatarPath);
            if (!avatar.exists()) {
            	hideLoading();
                showMessage(R.string.avatar_file_not_exist);
                return;
            }
        }

        if (!StringUtils.isBlank(coverUrl) && coverUrl.startsWith("http://")) {
            createClass();
            return;
        }

        // A null key leaves the naming to the upload service; the resulting key comes back in the
        // completion handler's response.
        uploadManager.put(avatar, null, uploadToken, new AvatarUploadHandler(), null);
    }

    /**
     * Receives the upload result. On success it parses the response into ResultData, builds the
     * cover address from the returned key and posts message 0; otherwise it posts message 1.
     */
    final class AvatarUploadHandler implements UpCompletionHandler {

        @Override
        public void complete(String key, ResponseInfo info, JSONObject data) {
            if (info.isOK()) {
                Gson gson = new Gson();
                Type type = new TypeToken<ResultData>() {
                }.getType();
                ResultData result = gson.fromJson(data.toString(), type);
                StringBuffer urlBuilder = new StringBuffer();
                // The address is the media host followed by the key, then ?attname= with the key
                // again, and finally a dot and the extension taken from avatarPath.
                urlBuilder.append("http://media.example/");
                urlBuilder.append(result.getKey());
                urlBuilder.append("?attname=");
                urlBuilder.append(result.getKey());
                String avatarUrl = urlBuilder.toString();
                coverUrl = avatarUrl + "." + CommonUtils.getFileExtension(avatarPath);
                // Posting to the handler created on the main thread, rather than calling
                // submitForm directly, runs the next step on that thread.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * Builds an asynchronous client for the pocket class API with a result callback, then sends
     * the add request with the session, trimmed name, coverUrl, gradeId and subject.
     */
    private void createClass() {
        ITchrPocketClass pocketClassServiceIntf = (ITchrPocketClass) new TalrorelServiceBuilder(ITchrPocketClass.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl("https://api.example/teacher_api")
                .registerCallback(new ResponseCallback("add", this) {

                    @Override
                    public void onResponse(Object response, int id) {
                        // The response is taken as the new class id. It is passed with the pocket
                        // class type code and showtips true to ClassMainActivity, and this screen
                        // finishes so that back does not return to the form.
                        Integer classId = (Integer) response;
                        CreatePocketClassActivity.this.hideLoading();
                        Intent intent = new Intent(CreatePocketClassActivity.this, ClassMainActivity.class);
                        intent.putExtra("id", classId.intValue());
                        intent.putExtra("type", ClassType.POCKET_CLASS.getCode());
                        intent.putExtra("showtips", true);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    	// Loading is hidden before the shared error handling in ResponseCallback
                    	// runs.
                    	CreatePocketClassActivity.this.hideLoading();
                    	super.onError(call, e, id);
                    }
                })
                .build();

        PocketClassRequest request = new PocketClassRequest();
        request.setSession(UserSessionManager.getInstance().getSession());
        request.setClassNm(classNameEdit.getText().toString().trim());
        request.setCoursePictr(coverUrl);
        request.setGrade(gradeId);
        request.setSbjct(subject);
        try {
            pocketClassServiceIntf.add(request);
        } catch (BusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text captured before each change and the selection read after it, used to cap the class
     * name.
     */
    CharSequence previousText;
    int selectionStart;
    int selectionEnd;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Once previousText is longer than 10 characters, the text from one before the selection
        // start up to the selection end is removed, and the text and caret are reset. For example,
        // with the caret at 11 and no selection, delete(10, 11) removes the character at index 10.
        selectionStart = classNameEdit.getSelectionStart();
        selectionEnd = classNameEdit.getSelectionEnd();
        if (previousText.length() > 10) {
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionStart;
            classNameEdit.setText(s);
            classNameEdit.setSelection(tempSelection);
        }
        // The counter shows the current length over the fixed limit, for example 7/10.
        nameCountText.setText(s.length() + "/10");
    }

    @Override
    public void onClick(View v) {
        // Every branch ignores taps that RapidClickGuard reports as rapid. Pickers start with
        // request codes 100 for the picture, 101 for the subject and 102 for the name, matching
        // onActivityResult.
        switch (v.getId()) {
        case R.id.ll_class_name:
            if (RapidClickGuard.isRapidClick()) {
            } else {
                Intent intent = new Intent(this, InputStringActivity.class);
                // The name editor gets limits of 2 to 10 characters, matching the check on the
                // create button.
                intent.putExtra("type", 1);
                intent.putExtra("max", 10);
                intent.putExtra("min", 2);
                intent.putExtra("hint", getString(R.string.please_input_class_name));
                intent.putExtra("title", getString(R.string.intput_class_name));
                startActivityForResult(intent, 102);
            }
            break;
        case R.id.btn_create:
            TCAgent.onEvent(CreatePocketClassActivity.this, getString(R.string.class_create_page_btnCreate_click));
            if (RapidClickGuard.isRapidClick()) {
            } else {
                String className = classNameEdit.getText().toString().trim();
                int min = 2;
                int max = 10;
                // Only the minimum is checked here, since afterTextChanged keeps the 10-character
                // maximum; both bounds, 2 and 10, are formatted into the message.
                if (className.length() < min) {
                    showMessage(String.format(
                            getString(R.string.please_input_right_num),
                            min, max));
                } else {
                    showLoading();
                    submitForm();
                }
            }
            break;
        case R.id.iv_avatar:
            if (RapidClickGuard.isRapidClick()) {
            } else {
                Intent intent = new Intent();
                intent.setClass(this, SelectPictureActivity.class);
                // Only one picture may be selected.
                intent.putExtra("intent_max_num", 1);
                intent.putExtra("title", getString(R.string.select_avatar));
                startActivityForResult(intent, 100);
            }
            break;
        case R.id.ll_class_subject:
            if (RapidClickGuard.isRapidClick()) {
            } else {
                Intent intent = new Intent(this, SelectSubjectActivity.class);
                intent.putExtra("title", getString(R.string.select_class_subject));
                intent.putExtra("grade", grade);
                intent.putExtra("gradeId", gradeId);
                intent.putExtra("sbjct", subject);
                startActivityForResult(intent, 101);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 100:
                if (data != null) {
                    String path = data.getStringExtra("intent_picture_path");
                    // The returned path is used only if the file exists. Then the preview is
                    // shown, avatarPath is replaced, and coverUrl is cleared so the new picture
                    // gets uploaded.
                    File file = new File(path);
                    if (file.exists()) {
                        ImageLoader.getInstance().displayImage("file:///" + file.getAbsolutePath(), avatarView,
                                imageOptions);
                        avatarPath = file.getPath();
                        coverUrl = null;
                    }
                }
                break;
            case 101:
                grade = data.getStringExtra("grade");
                // gradeId becomes -1 if the picker returned no id.
                gradeId = data.getIntExtra("gradeId", -1);
                subject = data.getStringExtra("sbjct");
                subjectText.setText(grade + "-" + subject);
                break;
            case 102:
                String classNm = data.getStringExtra("result");
                // A blank result clears the name field; setting the text also runs the watcher,
                // which refreshes the counter.
                classNameEdit.setText(StringUtils.isBlank(classNm) ? "" : classNm);
                break;
            }
        }
    }
}
