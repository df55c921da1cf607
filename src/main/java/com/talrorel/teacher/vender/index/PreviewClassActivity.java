/*
 * Shows a read-only summary of a class built on an earlier screen and passed in as the
 * serializable "entity" extra, then submits it to "internetclass/add" when the register button is
 * tapped. Every view and the request body are read from the entity's data map by key. On success
 * the activity returns RESULT_OK and finishes; otherwise it shows the server's error text and
 * stays open so the user can tap register again.
 */
package com.talrorel.teacher.vender.index;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ClassUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.entity.ParameterEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class PreviewClassActivity extends BaseTitleActivity implements View.OnClickListener {
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * Set in initViews from the intent; the intent must carry it, because every field below is
     * read from it without a null check.
     */
    private ParameterEntity entity;

    @Override
    public void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_preview_class);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitleText("班级名称");
        entity = (ParameterEntity) getIntent().getSerializableExtra("entity");
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.preview_register_btn).setOnClickListener(this);

        TextView classTitleTextView = (TextView) findViewById(R.id.preview_classtitle_text);
        // Concatenation shows "null" for a missing key instead of throwing.
        classTitleTextView.setText("" + entity.getData().get("title"));

        TextView classFeescaleTextView = (TextView) findViewById(R.id.preview_feescale_text);
        classFeescaleTextView.setText("" + entity.getData().get("costgold"));

        TextView classNumTextView = (TextView) findViewById(R.id.preview_nums_text);
        classNumTextView.setText("" + entity.getData().get("studentsmax"));

        TextView classGradeTextView = (TextView) findViewById(R.id.preview_classgrade_text);
        // studentclass must be integer text; it is parsed and then turned into display text by
        // ClassUtils.getGrade.
        classGradeTextView.setText(ClassUtils.getGrade(Integer.parseInt("" + entity.getData().get("studentclass"))));

        TextView classSubjecTextView = (TextView) findViewById(R.id.preview_classsubject_text);
        classSubjecTextView.setText("" + entity.getData().get("teachersubject"));

        TextView classStartTextView = (TextView) findViewById(R.id.preview_classstarttime_text);
        classStartTextView.setText("" + entity.getData().get("starttime"));

        TextView classEndTextView = (TextView) findViewById(R.id.preview_classendtime_text);
        classEndTextView.setText("" + entity.getData().get("endtime"));

        TextView classRangeTextView = (TextView) findViewById(R.id.preview_classrange_text);
        classRangeTextView.setText("" + entity.getData().get("description"));

        ImageView classImageView = (ImageView) findViewById(R.id.preview_class_imageview);
        // The logophoto value is passed to ImageLoader as an image URI string.
        ImageLoader.getInstance().displayImage("" + entity.getData().get("logophoto"), classImageView);

        findViewById(R.id.preview_register_btn).setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.preview_register_btn:
                // Each tap starts a new add request and replaces task.
                internetClassAdd();
                break;
            default:
                break;
        }
    }

    private void internetClassAdd() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                // The whole data map becomes the request parameters, so the keys read for display
                // above are also the parameter names sent to the server.
                paramsMap.putAll(entity.getData());
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "internetclass/add", 0, paramsMap, null);
                } catch (JsonTransformException e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                String errorCode = "" + result.get("errorCode");
                if ("0".equals(errorCode)) {
                    // RESULT_OK carries no data; it only tells the caller that creation succeeded.
                    setResult(RESULT_OK);
                    showToast("创建成功");
                    finish();
                } else {
                    // On failure the activity stays open with the same entity, so tapping register
                    // sends the same parameters again.
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

}
