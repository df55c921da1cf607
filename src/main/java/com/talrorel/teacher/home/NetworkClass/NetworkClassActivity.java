package com.talrorel.teacher.home.NetworkClass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talrorel.common.enums.ClassType;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.home.aids.faq.FAQActivity;
import com.talrorel.teacher.home.course.ClassDetailActivity;

import io.rong.imlib.model.Conversation;

public class NetworkClassActivity extends BaseActivity implements View.OnClickListener {

    //data
    private String title;
    /**
     * Defaults to 0 when the extra is absent, and that 0 is then passed on as the class id and the
     * conversation target.
     */
    private int targetId;
    /**
     * Passed through unchanged as the isEnd query parameter of the group conversation URI.
     */
    private String isEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        title = getIntent().getStringExtra("title");
        targetId = getIntent().getIntExtra("targetId", 0);
        isEnd = getIntent().getStringExtra("isEnd");

        setTitle(title);
        showBackButton();
        setRightButton(R.string.class_detail, 0, this);

        findViewById(R.id.ll_faq).setOnClickListener(this);
        findViewById(R.id.ll_question).setOnClickListener(this);
        findViewById(R.id.ll_group).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built for each click; a view id that matches no case leaves it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_faq:
                intent.putExtra("type", 1);
                intent.putExtra("classId", targetId);
                intent.setClass(NetworkClassActivity.this, FAQActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_question:
                intent.putExtra("classId", targetId);
                intent.setClass(NetworkClassActivity.this, QuestionListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_group:
                //open the group conversation inside this app's own package
                String url = "rong://" + getApplicationInfo().packageName;
                Uri.Builder uri = Uri.parse(url).buildUpon();

                uri.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", "" + targetId)
                        .appendQueryParameter("title", title)
                        .appendQueryParameter("isEnd", isEnd);
                // No target class is set, so the system resolves the activity from the VIEW action
                // and the URI.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri.build());
                // ClassType.HISTORY_CLASS's code rides along as the "type" extra next to the URI.
                intent.putExtra("type", ClassType.HISTORY_CLASS.getCode());
                startActivity(intent);
                break;
            case R.id.rl_right:
                intent.putExtra("classNm", title);
                intent.putExtra("classId", targetId);
                intent.setClass(NetworkClassActivity.this, ClassDetailActivity.class);
                startActivity(intent);
                break;
        }
    }
}
