/*
 * A feedback form with a title field and a content field. Tapping submit validates both fields and
 * starts SubmitFeedbackTask, which finishes this screen on success.
 */
package com.talrorel.teacher.vender.user;

import android.view.View;
import android.widget.EditText;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.tendcloud.tenddata.TCAgent;

public class UserAdviceActivity extends BaseTitleActivity implements View.OnClickListener {
    private EditText titleInput, contentInput;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_user_advice);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setTitle(getResources().getString(R.string.feedback));
        showBackButton();
        findViewById(R.id.advice_submit_btn).setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.advice_title_text);
        contentInput = (EditText) findViewById(R.id.advice_content_text);
    }

    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advice_submit_btn:
                // Checks run on the title first, then the content, and stop at the first failure
                // with its own toast. For example, a 26-character title is rejected before the
                // content is checked. The title must be 1 to 25 characters and the content 1 to
                // 200, counted as chars of the EditText text.
                if (titleInput.getText().length() == 0) {
                    showToast("请填写标题");
                    return;
                } else if (titleInput.getText().length() > 25) {
                    showToast("标题长度请不要超过25个字");
                    return;
                }
                if (contentInput.getText().length() == 0) {
                    showToast("请填写反馈内容");
                    return;
                } else if (contentInput.getText().length() > 200) {
                    showToast("内容长度请不要超过200个字");
                    return;
                }
                loadTask = new SubmitFeedbackTask(this);
                // Content goes first and title second, the order in which SubmitFeedbackTask reads
                // description and title.
                loadTask.execute(contentInput.getText().toString(), titleInput.getText().toString());
                break;
        }
    }
}
