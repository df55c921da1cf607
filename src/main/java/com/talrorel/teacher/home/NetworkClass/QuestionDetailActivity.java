/*
 * Shows one question, fetched by the qzId intent extra, with its picture, two text fields and its
 * date, and lets the teacher mark it resolved or save its picture. onCreate reads the extras, sets
 * up the views and requests the detail; the response fills the detail field, which the save action
 * needs. Resolving calls the server and, on success, returns qzId, isRslvd = 1 and the caller's
 * position with RESULT_OK, then closes the screen. Every request shows the loading indicator and
 * hides it in onAfter.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.TouchImageView;
import com.talrorel.teacher.common.bean.QuestionDetailData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener{
    TouchImageView picture;
    TextView comment;
    TextView content;
    TextView time;
    private Button resolveButton;

    DisplayImageOptions imageOptions;
    /**
     * Null until the detail request has answered successfully.
     */
    QuestionDetailData detail;
    int quizId;
    int isResolved;
    /**
     * Row index given by the caller, -1 if absent; it is only sent back in the result so the
     * caller can find that row.
     */
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        // Missing extras fall back to qzId 0, isRslvd 0 and position -1.
        quizId = getIntent().getIntExtra("qzId", 0);
        isResolved = getIntent().getIntExtra("isRslvd", 0);
        position = getIntent().getIntExtra("position", -1);

        setTitle(R.string.question_detail);
        findTitleBar();
        // Makes this activity the listener of the title bar's right button, labelled save_image,
        // so its clicks reach onClick.
        setRightButton(R.string.save_image, 0, this);
        // EXIF handling and EXACTLY scaling let the photo be rotated and sized to the view before
        // it is shown.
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

        picture = (TouchImageView) findViewById(R.id.tiv_question_pic);
        comment = (TextView) findViewById(R.id.tv_question_cmmnt);
        content = (TextView) findViewById(R.id.tv_question_content);
        time = (TextView) findViewById(R.id.tv_question_time);
        resolveButton = (Button) findViewById(R.id.btn_resolve);

        resolveButton.setOnClickListener(this);

        // A question that is already resolved cannot be resolved again from here.
        if (isResolved == 1) {
            resolveButton.setEnabled(false);
        }

        showLoading();
        ClassApi2.getQuizDetail(quizId, new JsonCallback() {
            @Override
            public void onResponse(Object data, int requestId) {
                JSONObject response = (JSONObject) data;
                // A null response does nothing, a non-zero resultCode shows the server's
                // resultMsg, and a missing result or quizDetail leaves the views empty.
                if (response != null ) {
                    if (response.optInt("resultCode") == 0){
                        JSONObject dataObj = response.optJSONObject("result");
                        if (dataObj != null) {
                            JSONObject recordData = dataObj.optJSONObject("quizDetail");
                            if (recordData != null) {
                                Gson gson = new Gson();
                                // Kept in a field because saving the picture later reads its URL
                                // from it.
                                detail = gson.fromJson(
                                        recordData.toString(), QuestionDetailData.class);

                                ImageLoader.getInstance().displayImage(detail.getQuizPctr(), picture,imageOptions);
                                Log.e("Channel Agent", String.valueOf(ImageLoader.getInstance().getLoadingUriForView(picture)));
                                // As assigned here, the comment view shows the title and the
                                // content view shows the cmmnt field.
                                comment.setText(detail.getTitle());
                                content.setText(detail.getCmmnt());
                                time.setText(CommonUtils.formatDate("yyyy/MM/dd", detail.getInsrtTmstmp()));

                            }
                        }
                    }
                    else{
                        showMessage(response.optString("resultMsg"));
                    }
                }
            }

            @Override
            public void onAfter(int requestId) {
                super.onAfter(requestId);
                hideLoading();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resolve:
                showLoading();
                ClassApi2.solveQuiz(quizId, new JsonCallback() {
                    @Override
                    public void onResponse(Object data, int requestId) {
                        JSONObject response = (JSONObject) data;
                        if (response != null) {
                            // Only a successful reply changes isResolved and closes the screen; on
                            // failure the screen stays open and shows the server's message.
                            if (response.optInt("resultCode") == 0) {
                                isResolved = 1;
                                JSONObject dataObj = response.optJSONObject("result");
                                Intent intent = new Intent();
                                intent.putExtra("qzId",quizId);
                                intent.putExtra("isRslvd",isResolved);
                                intent.putExtra("position",position);
                                // The caller receives qzId, isRslvd and position in
                                // onActivityResult with RESULT_OK.
                                QuestionDetailActivity.this.setResult(RESULT_OK,intent);
                                QuestionDetailActivity.this.finish();
                            } else {
                                showMessage(response.optString("resultMsg"));
                            }
                        }
                    }

                    @Override
                    public void onAfter(int requestId) {
                        super.onAfter(requestId);
                        hideLoading();
                    }
                });
                break;
            case R.id.rl_right:
                // The detail is not there until the request has answered
                if (detail != null && ImageLoader.getInstance().getDiskCache()
                        .get(detail.getQuizPctr()).exists()) {
                    // Copies the file from the image loader's disk cache instead of downloading it
                    // again, so saving works only after the picture has been cached on disk.
                    // copyFile's boolean result decides which toast is shown.
                    boolean success = CommonUtils.copyFile(ImageLoader
                                    .getInstance().getDiskCache()
                                    .get(detail.getQuizPctr()),
                            CommonUtils.getImageSavePath());
                    if (success) {
                        Toast.makeText(TeacherApplication.getInstance(),
                                getString(R.string.save_image_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TeacherApplication.getInstance(),
                                getString(R.string.save_image_failure),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Also shown when the picture is not yet in the disk cache.
                    Toast.makeText(TeacherApplication.getInstance(),
                            getString(R.string.save_image_failure),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
