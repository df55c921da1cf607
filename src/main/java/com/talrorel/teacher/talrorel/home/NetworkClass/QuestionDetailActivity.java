/*
 * Shows one student question fetched by its id and lets the teacher mark it resolved. onCreate
 * reads qzId, isRslvd and position from the launching intent, builds the views, then requests the
 * detail. The success handler parses the quizDetail object into questionDetailData and only then
 * calls updateUI, so updateUI depends on a completed load. The resolve button sends the same qzId;
 * on resultCode 0 it returns qzId, isRslvd = 1 and the untouched position as RESULT_OK and
 * finishes. Both requests check, in order, for a lost network, then a missing user, then show the
 * loader and send the call.
 */
package com.talrorel.teacher.talrorel.home.NetworkClass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.basewidget.TouchImageView;
import com.talrorel.teacher.talrorel.common.bean.QuestionDetailData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Options for the question picture: loading and failure placeholders, memory and disk caching,
     * EXIF orientation, and RGB_565 bitmaps, which take two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;
    private TouchImageView tivQuestion;
    private TextView tvTitle, tvContent, tvTime;
    private Button btnResolve;

    /**
     * qzId names the question on the server and in the returned result. Only isRslvd == 1 disables
     * the resolve button. position is the caller's list index, passed back unchanged; it is -1
     * when the extra is absent.
     */
    private int qzId, isRslvd, position;
    /**
     * Null until a detail response with a quizDetail object arrives; updateUI dereferences it.
     */
    private QuestionDetailData questionDetailData;

    private static final int MAX_MEMBER_SHOW = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        // A missing extra gives qzId 0, and the detail request is still sent with that id.
        qzId = getIntent().getIntExtra("qzId", 0);
        isRslvd = getIntent().getIntExtra("isRslvd", 0);
        position = getIntent().getIntExtra("position", -1);

        setTitle(R.string.question_detail);
        setupTitleLeft();

        // initView must run before initData, because the response handlers write to the views and
        // the button that initView looks up.
        initView();

        initData();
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

        tivQuestion = (TouchImageView)findViewById(R.id.tiv_question_pic);

        tvTitle = (TextView)findViewById(R.id.tv_question_title);
        tvContent = (TextView)findViewById(R.id.tv_question_content);
        tvTime = (TextView)findViewById(R.id.tv_question_time);

        btnResolve = (Button)findViewById(R.id.btn_resolve);
        btnResolve.setOnClickListener(this);

        // A question that is already resolved arrives with isRslvd 1, so the button starts
        // disabled; any other value leaves it active.
        if (isRslvd == 1){
            btnResolve.setEnabled(false);
        }

    }

    private void initData() {
        getQuestionDetail();
    }

    private void updateUI(){
        // An empty picture URL shows the load-failed image through showImageForEmptyUri.
        ImageLoader.getInstance().displayImage(questionDetailData.getQuizPctr(), tivQuestion, options);

        tvTitle.setText(questionDetailData.getTitle());
        tvContent.setText(questionDetailData.getCmmnt());
        // The insert timestamp is formatted by Common.long2DateString with the pattern yyyy/MM/dd.
        tvTime.setText(Common.long2DateString("yyyy/MM/dd", questionDetailData.getInsrtTmstmp()));
    }

    private void getQuestionDetail(){
        // Reachability is cached as a string. Only a case-insensitive "false" counts as offline;
        // any other value goes on to the login check.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase(
                "false")) {
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            // With no stored user, the app goes to login and sends no request.
            TeacherApplication.getApplication().gotoLogin();
        } else {
            setIsLoadingData(true);
            NetworkClassesHttpClient mailList = new NetworkClassesHttpClient();
            mailList.getStudentsQuestionDetail(qzId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only HTTP 200 bodies are parsed; other success codes just hide the loader
                    // below.
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        if (response != null) {
                            int re = response.optInt("resultCode");
                            // optInt returns 0 when resultCode is absent, so a body without it is
                            // handled as success.
                            if (re == 0) {
                                JSONObject result = response.optJSONObject("result");
                                // A null result or quizDetail leaves the screen blank and shows no
                                // message.
                                if (result != null){
                                    JSONObject quizDetail = result.optJSONObject("quizDetail");
                                    if (quizDetail != null){
                                        questionDetailData = gson.fromJson(quizDetail.toString(),
                                                QuestionDetailData.class);
                                        updateUI();
                                    }
                                }
                            } else {
                                // A non-zero resultCode shows the server's resultMsg, and the
                                // screen stays open.
                                showMessage(response.optString("resultMsg"));
                            }
                        }
                    }
                    // This runs whatever the parse outcome, so the loader hides once onSuccess
                    // ends.
                    setIsLoadingData(false);
                }

                // The three onFailure overloads cover the error body types the library can
                // deliver: a JSON array, a raw string and a JSON object. Each hides the loader.
                // Status 0 means no HTTP response came back, and it is reported as a lost
                // connection.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resolve:
                resolveQuestion();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same guard order as getQuestionDetail. On success it ends the screen instead of
     * refreshing it.
     */
    private void resolveQuestion(){
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase(
                "false")) {
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
        } else {
            setIsLoadingData(true);
            NetworkClassesHttpClient mailList = new NetworkClassesHttpClient();
            mailList.resolveStudentsQuestion(qzId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        if (response != null) {
                            int re = response.optInt("resultCode");
                            if (re == 0) {
                                // The flag is set before the result intent is built, so the caller
                                // receives isRslvd 1.
                                isRslvd = 1;
                                response.optJSONObject("result");
                                Intent data = new Intent();
                                data.putExtra("qzId", qzId);
                                data.putExtra("isRslvd", isRslvd);
                                data.putExtra("position", position);
                                // RESULT_OK carries qzId, isRslvd and the original position so the
                                // list screen can locate the row. finish() closes this screen, so
                                // the loader reset that follows runs on a finishing activity.
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                // On a server-side refusal the message is shown and the button
                                // stays enabled for another try.
                                showMessage(response.optString("resultMsg"));
                            }
                        }
                    }
                    setIsLoadingData(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    /**
     * Maps the flag to VISIBLE or GONE on the progress bar inherited from BaseActivity.
     */
    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }
}
