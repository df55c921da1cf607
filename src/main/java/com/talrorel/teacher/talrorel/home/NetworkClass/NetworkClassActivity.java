package com.talrorel.teacher.talrorel.home.NetworkClass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.home.aids.FAQActivity;

import io.rong.imlib.model.Conversation;

public class NetworkClassActivity extends BaseActivity implements View.OnClickListener{

    private String classNm; //班级名称
    private int classId; //班级Id
    private String isEnd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        classNm = getIntent().getStringExtra("title");
        // Defaults to 0 when no "targetId" extra is present, so later screens would receive class
        // id 0.
        classId = getIntent().getIntExtra("targetId",0);
        // Read as a String, not a boolean, and passed on unchanged in the group conversation URI.
        isEnd = getIntent().getStringExtra("isEnd");
        setTitle(classNm);
        setupTitleLeft();
        setupTitleRight(R.string.class_detail, 0, this);
        initView();
    }

    public void initView() {
        findViewById(R.id.ll_faq).setOnClickListener(this);
        findViewById(R.id.ll_question).setOnClickListener(this);
        findViewById(R.id.ll_group).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; each branch fills in only the extras and target it needs.
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.ll_faq:
                // Type 1 tells the FAQ screen which kind of listing to show for this class.
                intent.putExtra("type", 1);
                intent.putExtra("classId", classId);
                intent.setClass(this,FAQActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_question:
                intent.putExtra("classId", classId);
                intent.setClass(this,QuestionListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_group:
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().
                                toLowerCase()).appendQueryParameter("targetId",""+classId).
                                appendQueryParameter("title", classNm).appendQueryParameter("isEnd", isEnd).build();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
                break;
            // rl_right is the title-right "class detail" button set up in onCreate with this
            // listener.
            case R.id.rl_right:
                intent.putExtra("classNm", classNm);
                intent.putExtra("classId", classId);
                intent.setClass(this, NetworkClassDetailActivity.class);
                startActivity(intent);
                break;
        }
    }
}
