/*
 * Shows one study method by id: its title, its HTML content in a WebView, a favourite toggle and a
 * share sheet. initViews starts two background requests, one for the detail and one for the user's
 * favourite status. The favourite button gets its click listener only once the status request
 * succeeds, and pressing it calls the update endpoint and relabels the button from the status the
 * server returns. The task field is reassigned by each request and always holds the most recently
 * started one.
 */
package com.talrorel.teacher.home.aids.studymtd;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.f;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import java.util.HashMap;
import java.util.Map;

public class StudyMethodDetailActivity extends BaseActivity implements
        View.OnClickListener {
    TextView titleView;
    WebView webView;
    Button favButton;
    private Button shareButton;
    String studyId;
    /**
     * Set from the status request only, where 0 means not favourited; the toggle response updates
     * the button text but not this field.
     */
    int favStatus;

    private AsyncTask<String, String, Map<String, Object>> task;

    @Override
    public final void initContentView() {
        studyId = getIntent().getStringExtra("id");
        // Without an id there is nothing to load, so the screen finishes instead of setting its
        // layout.
        if (studyId == null) {
            finish();
        } else {
            setContentView(R.layout.activity_studymethod_detail);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void initViews() {
        setTitle("学习方法详情");
        showBackButton();
        titleView = (TextView) findViewById(R.id.name);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled for the loaded content, which has first been filtered through
        // Jsoup's relaxed whitelist.
        webView.getSettings().setJavaScriptEnabled(true);
        favButton = (Button) findViewById(R.id.fav);
        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return requestDetail();
            }

            private Map<String, Object> requestDetail() {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("id", studyId);
                Map<String, Object> map;
                try {
                    map = JsonParser.requestByMode(ApiConfig.baseUrl
                            + "studyshare/detail", 1, dataMap);
                } catch (Exception e) {
                    map = ErrorResults.buildErrorMap(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Object o) {
                Map<String, Object> retMap = (Map<String, Object>) o;
                super.onPostExecute(retMap);
                dismissLoading();
                if ("0".equals("" + retMap.get("errorCode"))) {
                    Map<String, Object> results = (Map<String, Object>) retMap.get("results");
                    titleView.setText("" + results.get("title"));

                    // Jsoup.clean keeps only the tags and attributes the relaxed whitelist allows,
                    // such as paragraphs, lists, links and images, and drops the rest, including
                    // script elements.
                    String content = Jsoup.clean("" + results.get("shareContentLocal"), Whitelist.relaxed());
                    // The content is loaded as UTF-8 HTML text rather than fetched from a URL.
                    webView.loadDataWithBaseURL("", content, "text/html", "utf-8",
                            "");


                } else {
                    showToast("" + retMap.get("errorStr"));
                }
            }
        };
        task.execute("do");

        // Reassigning task does not stop the detail request, which has already been executed just
        // above.
        task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return requestFavStatus();
            }

            private Map<String, Object> requestFavStatus() {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("studyshareid", studyId);
                dataMap.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
                Map<String, Object> map;
                try {
                    map = JsonParser.requestByMode(ApiConfig.baseUrl
                            + "studysharefavorite/GetStatus", 1, dataMap);
                } catch (Exception e) {
                    map = ErrorResults.buildErrorMap(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Object o) {
                Map<String, Object> retMap = (Map<String, Object>) o;
                super.onPostExecute(retMap);
                if ("0".equals("" + retMap.get("errorCode"))) {
                    Map<String, Object> results = (Map<String, Object>) retMap.get("results");
                    // The status is expected as an Integer; 0 shows the add label and anything
                    // else shows the remove label.
                    int status = (Integer) results.get("status");
                    favStatus = status;
                    if (status == 0) {
                        favButton.setText("收藏");
                    } else {
                        favButton.setText("取消收藏");
                    }
                    // Attaching the listener only here means taps do nothing until the current
                    // status is known, and stay inert if this request fails.
                    favButton.setOnClickListener(StudyMethodDetailActivity.this);
                } else {
                    showToast("" + retMap.get("errorStr"));
                }
            }
        };
        task.execute("do");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:

                // The t parameter is the current Unix time in seconds, so 1,234,567 ms gives
                // t=1234 and shares made in different seconds get different URLs.
                String url = ApiConfig.baseUrl + "share/study-share.php?id=" + studyId + "&t=" + System.currentTimeMillis() / 1000;

                // Only these four share targets are offered in the sheet.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[4];
                displaylist[0] = SHARE_MEDIA.WEIXIN;
                displaylist[1] = SHARE_MEDIA.WEIXIN_CIRCLE;
                displaylist[2] = SHARE_MEDIA.QQ;
                displaylist[3] = SHARE_MEDIA.QZONE;

                f image = new f(this);
                // The title text serves as both the share text and the share title, so sharing
                // before the detail loads sends whatever the title view shows at that moment.
                new ShareAction(this).setDisplayList(displaylist)
                        .withText(titleView.getText() + "")
                        .withTitle(titleView.getText() + "")
                        .withTargetUrl(url)
                        .withMedia(image)
                        .open();


                break;
            // Closes the screen when a view with the back id is routed to this listener.
            case R.id.back:
                finish();
                break;
            case R.id.fav:
                // Each tap starts a new request that sends only the study and user ids, with no
                // desired state; the label and the toast follow whatever status comes back.
                task = new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoading();
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return requestToggle();
                    }

                    private Map<String, Object> requestToggle() {
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("studyshareid", studyId);
                        dataMap.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
                        Map<String, Object> map;
                        try {
                            // Unlike the other requests in this screen, this one passes mode 0 to
                            // requestByMode.
                            map = JsonParser.requestByMode(ApiConfig.baseUrl
                                    + "studysharefavorite/UpdateStatus", 0, dataMap);
                        } catch (Exception e) {
                            map = ErrorResults.buildErrorMap(e.getMessage());
                        }
                        return map;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        Map<String, Object> retMap = (Map<String, Object>) o;
                        super.onPostExecute(retMap);
                        dismissLoading();
                        if ("0".equals("" + retMap.get("errorCode"))) {
                            Map<String, Object> results = (Map<String, Object>) retMap.get("results");

                            int status = (Integer) results.get("status");
                            // A status of 0 after the call means no longer favourited, and any
                            // other value means now favourited.
                            if (status == 0) {
                                showToast("取消收藏成功");
                                favButton.setText("收藏");

                            } else {

                                favButton.setText("取消收藏");
                                showToast("收藏成功");
                            }
                        } else {
                            showToast("" + retMap.get("errorStr"));
                        }
                    }
                };
                task.execute("do");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
