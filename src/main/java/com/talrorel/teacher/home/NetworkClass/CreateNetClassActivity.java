/*
 * Previews a class draft passed in as a ClassEntity and submits it to the server when the register
 * button is tapped. initViews reads the entity from the "entity" extra and fills each preview
 * field from its data map. Each value becomes text through "" + value; the grade goes through
 * CommonUtils.getGradeName and the dates through CommonUtils.formatDate. onClick locks the button
 * and sends the same map values through ClassApi2.addNetClass. The callback then either returns
 * "createFinish" with RESULT_OK and closes, or shows the server message and unlocks the button.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.entity.ClassEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * registerButton is shared by initViews, onClick and the response callback, and all three toggle
 * whether it can be clicked.
 */
public class CreateNetClassActivity extends BaseTitleActivity implements View.OnClickListener {


    //data
    private ClassEntity entity;

    //ui
    Button registerButton;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_create_net_class);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setTitle("班级名称");
        showBackButton();

        // The caller must pass a ClassEntity under "entity"; every preview field and the submit
        // call read from its data map.
        entity = (ClassEntity) getIntent().getSerializableExtra("entity");
        registerButton = (Button) findViewById(R.id.preview_register_btn);
        registerButton.setOnClickListener(this);
        registerButton.setClickable(true);

        ((TextView) findViewById(R.id.preview_classtitle_text)).setText("" + entity.getData().get("classNm"));
        ((TextView) findViewById(R.id.preview_feescale_text)).setText("" + entity.getData().get("netClassAmt"));
        ((TextView) findViewById(R.id.preview_nums_text)).setText("" + entity.getData().get("stdntNmbrLmttn"));
        ((TextView) findViewById(R.id.preview_classgrade_text)).setText(CommonUtils.getGradeName(Integer.parseInt("" + entity.getData().get("grade"))));
        ((TextView) findViewById(R.id.preview_classsubject_text)).setText("" + entity.getData().get("sbjct"));
        ((TextView) findViewById(R.id.preview_classstarttime_text)).setText(CommonUtils.formatDate("" + entity.getData().get("startDt")));
        ((TextView) findViewById(R.id.preview_classendtime_text)).setText(CommonUtils.formatDate("" + entity.getData().get("endDt")));
        ((TextView) findViewById(R.id.preview_classrange_text)).setText("" + entity.getData().get("suitblStdnt"));

        // The picture value reaches ImageLoader as a string; a missing key becomes the text "null"
        // through the "" + concatenation.
        ImageView image = (ImageView) findViewById(R.id.preview_class_imageview);
        ImageLoader.getInstance().displayImage("" + entity.getData().get("coursePictr"), image);

        findViewById(R.id.preview_register_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_register_btn:
                // Locked before the request so that repeated taps cannot send the class again
                // while a request is pending.
                registerButton.setClickable(false);

                ClassApi2 api = new ClassApi2();
                // Each value is read from the map as text; the integer arguments go through
                // Integer.valueOf, which throws NumberFormatException when a key is missing (text
                // "null") or not whole-number text, such as "12.5".
                api.addNetClass(("" + entity.getData().get("coursePictr")),
                        ("" + entity.getData().get("classNm")),
                        ("" + entity.getData().get("classNm")),
                        Integer.valueOf("" + entity.getData().get("grade")),
                        ("" + entity.getData().get("sbjct")),
                        Integer.valueOf("" + entity.getData().get("area")),
                        ("" + entity.getData().get("startDt")),
                        ("" + entity.getData().get("endDt")),
                        Integer.valueOf("" + entity.getData().get("netClassAmt")),
                        Integer.valueOf("" + entity.getData().get("stdntNmbrLmttn")),
                        ("" + entity.getData().get("suitblStdnt")),
                        "",
                        "",
                        new JsonCallback() {
                            @Override
                            public final void onResponse(Object res, int what) {
                                // The response is expected to be a JSONObject; a null one is
                                // reported as an upload failure.
                                JSONObject rs = (JSONObject) res;
                                if (rs == null || rs == null) {
                                    Toast.makeText(TeacherApplication.getInstance(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                                } else if (rs.optInt("resultCode") == 0) {
                                    Intent intent = new Intent();
                                    // The caller can look for the "createFinish" extra to learn
                                    // that the class was created before this screen closed.
                                    intent.putExtra("createFinish", 0);
                                    setResult(RESULT_OK, intent);

                                    Toast.makeText(TeacherApplication.getInstance(), "创建成功!", Toast.LENGTH_SHORT).show();

                                    finish();
                                } else {
                                    // On any other code the server's resultMsg is shown and the
                                    // button is unlocked so the user can try again.
                                    Toast.makeText(TeacherApplication.getInstance(), rs.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                                    registerButton.setClickable(true);
                                }
                            }

                            // Also unlocks the button in the callback's after-step, whichever
                            // branch onResponse took.
                            @Override
                            public final void onAfter(int what) {
                                super.onAfter(what);
                                registerButton.setClickable(true);
                            }
                        });

                break;
        }
    }


}
