/*
 * Shows one system notice: the title comes from the intent's "title" extra, and the body HTML is
 * fetched by its "id" extra from systemnotification/detail. The request is made in onResume, so
 * the body is fetched again each time the screen returns to the foreground, with a spinner until
 * it answers. On success the descriptionLocal field is rendered in the web view; otherwise
 * errorStr is shown as a toast.
 */
package com.talrorel.teacher.vender.settings;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/** 通知详情 */
public class NoticeDetailActivity extends BaseTitleActivity {

    WebView webView;
    /**
     * Starts empty but is overwritten by the extra, which is null when the intent carries no "id".
     */
    String noticeId = "";
    private String noticeTitle = "";

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_notice_detail);
    }

    @Override
    public final void initViews() {
        super.initViews();
        noticeId = getIntent().getStringExtra("id");
        noticeTitle = getIntent().getStringExtra("title");
        setTitle(noticeTitle);
        initTitleBar();
        webView = (WebView) findViewById(R.id.webView);
    }

    protected void onResume() {
        super.onResume();
        loadTask = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            protected Map<String, Object> doInBackground(String... args) {
                Map<String, Object> resultMap = fetchDetail();
                return resultMap;
            }

            protected void onPostExecute(Map<String, Object> resultMap) {
                super.onPostExecute(resultMap);
                hideLoading();
                // Success is errorCode 0 in text form; results is then the map of notice fields.
                if ("0".equals("" + resultMap.get("errorCode"))) {
                    Map<String, Object> result = (Map<String, Object>) resultMap
                                    .get("results");
                    // Loaded with a base URL so the HTML is not read as a data URL, where a '#' or
                    // '%' would cut or garble it.
                    webView.loadDataWithBaseURL(null, result.get("descriptionLocal") + "",
                                    "text/html", "UTF-8", null);
                } else {
                    showToast(resultMap.get("errorStr") + "");
                }
            }

            // Sends the notice id in mode 1; an ApiException becomes an error map for
            // onPostExecute.
            private Map<String, Object> fetchDetail() {
                Map<String, Object> map = new HashMap<String, Object>();
                Map<String, Object> resultMap = null;
                map.put("id", noticeId);
                try {
                    resultMap = JsonParser.requestByMode(ApiConfig.baseUrl
                            + "systemnotification/detail", 1,
                            map);
                } catch (ApiException e) {
                    resultMap = ErrorResults.buildErrorMap(e.getMessage());
                }
                return resultMap;
            }
        };
        loadTask.execute("");
        // Page tracking started here is ended by TCAgent.onPause in onPause.
        TCAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
