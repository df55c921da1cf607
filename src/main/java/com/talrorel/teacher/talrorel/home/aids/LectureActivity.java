/*
 * Loads one record from the lecture list endpoint when the screen is created and shows three of
 * its fields. onCreate requests only when network reachability reads "true", and initData
 * redirects to login when no user is stored. On a 200 response, the "resultObj" object is parsed
 * into an AlipayInfo, and updateUI writes its cert number, real name and mobile into text views.
 * The progress bar is shown before the request and hidden in every callback.
 */
package com.talrorel.teacher.talrorel.home.aids;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.AlipayInfo;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.AidsHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LectureActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LectureActivity.class.getSimpleName();

    private AlipayInfo alipayInfo;

    private EditText etValueVICode;
    private EditText etAmount;
    private Button btnGetVICode;
    private TextView tvAlipay;
    private TextView tvName;
    private TextView tvMobile;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture);
        setTitle(R.string.lecture);
        setupTitleLeft();
        initView();
        // Only the exact value "true" (any case) starts the load; nothing retries it later, since
        // onStart only logs.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("true")) {
            initData();
        } else {
            toastNetworkDisconnect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    private void initData() {
        if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
        } else {
            // The bar shown here is hidden in each callback, on success or failure.
            setIsLoadingData(true);
            AidsHttpClient client = new AidsHttpClient();
            // The request always uses the fixed arguments 1, 0 and 15, and no further pages are
            // ever requested.
            client.getLectureList(1, 0, 15, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, "onSuccess " + statusCode);
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        if (response != null) {
                            // Unlike the filter list, this response is read from a single
                            // "resultObj" object and its resultCode is not checked.
                            JSONObject resultObj = response.optJSONObject("resultObj");
                            if (resultObj != null ) {
                                alipayInfo = gson.fromJson(resultObj.toString(), AlipayInfo.class);
                                // updateUI runs only after a non-null object has been parsed, so
                                // alipayInfo is set whenever it reads it.
                                updateUI();
                            }
                        }
                    }
                    // Reached for every success status, so the bar also hides on non-200
                    // responses.
                    setIsLoadingData(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    // A status of 0 means no HTTP response arrived, so it is shown as a
                    // disconnection; other failures only hide the bar.
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    private void initView() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Maps the flag to VISIBLE or GONE on the base activity's progress bar.
     */
    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    private void updateUI() {
        tvAlipay.setText(alipayInfo.getCertNo());
        tvName.setText(alipayInfo.getRealNm());
        tvMobile.setText(alipayInfo.getMobile());
    }
}
