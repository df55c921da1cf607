/*
 * Shows a single question picture full screen. Type 0 loads a local file path and offers a delete
 * button; type 1 loads a network URL. Deleting returns intent_flag 100 to the caller and closes
 * the screen.
 */
package com.talrorel.teacher.talrorel.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 问题预览页
 */
public class PreviewQuestionActivity extends BaseActivity implements View.OnClickListener {

    private int type;
    private String question;
    private ImageView ivQuestion;
    private DisplayImageOptions options;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_question);
        // The question extra is the picture's location: a local path for type 0, a URL for type 1.
        question = getIntent().getStringExtra("question");
        type = getIntent().getIntExtra("type",0);
        setupTitleLeft();
        // Only type 0 gets the delete button, so only the local preview can send back the delete
        // result.
        if(type == 0) {
            setupTitleRight(R.string.delete, 0, this);
            setTitle(R.string.preview_question);
        }else{
            setTitle(R.string.question_detail);
        }

        initView();
    }

    private void initView() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
        ivQuestion = (ImageView) findViewById(R.id.iv_image);
        switch (type){
            case 0:
                ImageLoader.getInstance().displayImage("file://" + question, ivQuestion, options);
                break;
            case 1:
                ImageLoader.getInstance().displayImage(question, ivQuestion, options);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Unlike the answer preview, no position is returned, only the flag 100 with
            // RESULT_OK.
            case R.id.rl_right:
                Intent data = new Intent();
                data.putExtra("intent_flag",100);
                setResult(RESULT_OK,data);
                finish();
                break;
        }
    }
}
