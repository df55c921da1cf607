/*
 * Takes a title and body for a notice to one class, posts them through
 * IClassNotice.addClassNotice, and on success sends the saved notice to the class's group
 * conversation as a NOTICE CustomerMessage before closing the screen. The title-bar save button
 * leads into onClick, which rejects a blank title or body before any request is built. The
 * response callback hands the send to a NoticeSender running on a HandlerThread made just for it,
 * then queues a quit runnable behind it so the thread ends after the send. onResume and onPause
 * bracket the page with TCAgent start and end events.
 */
package com.talrorel.teacher.home.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrorel.api.common.interfaces.IClassNotice;
import com.talrorel.api.common.request.ClassNoticeRequest;
import com.talrorel.api.common.response.ClassNoticeInfo;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

/**
 * 公告发布
 */
public class ClassCreateNoticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "id" extra, and -1 when the extra is absent; it serves both as the request's
     * class id and, as a decimal string, as the group conversation id.
     */
    private int classId;
    private EditText contentInput;
    private EditText titleInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        classId = getIntent().getIntExtra("id", -1);
        setContentView(R.layout.activity_class_create_notice);
        setTitle(R.string.publish_notice);
        initTitleBar();
        // Passing this as the listener routes the button's taps to onClick, which acts on
        // R.id.rl_right.
        setRightButton(R.string.save, 0, this);

        contentInput = ((EditText) findViewById(R.id.et_content));
        titleInput = ((EditText) findViewById(R.id.et_title));

    }


    /**
     * Inner, not static, so run() reads classId from the enclosing activity; it carries the notice
     * fields as strings exactly as the server response gave them.
     */
    final class NoticeSender implements Runnable {
        private String content;
        private String noticeId;
        private String time;
        private String title;
        private String nickName;
        private String avatarUrl;

        public NoticeSender(String noticeId, String title, String content, String avatarUrl, String time, String nickName) {
            this.noticeId = noticeId;
            this.title = title;
            this.content = content;
            this.avatarUrl = avatarUrl;
            this.time = time;
            this.nickName = nickName;
        }

        public final void run() {
            CustomerMessage customerMessage = CustomerMessage.obtain(CustomerMessage.MessageType.NOTICE, this.noticeId, this.title, this.content, this.avatarUrl, this.time, this.nickName);
            // When the IM instance or its client is null the notice is not sent and nothing is
            // retried or reported.
            if ((RongIM.getInstance() != null) && (RongIM.getInstance().getRongIMClient() != null)) {
                // The class id becomes the target id by string concatenation, e.g. 42 gives "42";
                // both callbacks only log the outcome.
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.GROUP, ClassCreateNoticeActivity.this.classId + "", customerMessage, null, null, new RongIMClient.SendMessageCallback() {
                    public final void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        Log.e("", "SendMessageCallback" + errorCode);
                    }

                    public final void onSuccess(Integer messageId) {
                        Log.e("", "SendMessageCallback onSuccess ");
                    }
                }, new RongIMClient.ResultCallback<Message>() {
                    public final void onError(RongIMClient.ErrorCode errorCode) {
                        Log.e("", "ResultCallback onError" + errorCode);
                    }

                    public final void onSuccess(Message message) {
                        Log.e("", "ResultCallback onSuccess ");
                    }
                });
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right://确定
                // A second tap inside the guard's window does nothing, so one press cannot post
                // the notice twice.
                if (!RapidClickGuard.isRapidClick()) {
                    // isBlank also rejects whitespace-only text such as "   ", not just an empty
                    // field.
                    if (StringUtils.isBlank(this.titleInput.getText().toString())) {
                        this.showMessage(R.string.please_input_notice_title);
                        return;
                    }
                    if (StringUtils.isBlank(this.contentInput.getText().toString())) {
                        this.showMessage(R.string.please_input_notice_content);
                        return;
                    }

                    // The loading indicator is cleared in onResponse, in onError, or in the
                    // BusException catch below.
                    this.showLoading();

                    // A new proxy is built on every save; with async(true) the call returns at
                    // once and the outcome arrives through the registered callback.
                    TalrorelServiceBuilder builder = new TalrorelServiceBuilder(IClassNotice.class);
                    IClassNotice classNotice = (IClassNotice) builder
                            .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                            .async(true).baseUrl("https://api2.eduvo.example/eduvo_api_common")
                            .registerCallback(new ResponseCallback("addClassNotice", this) {
                                @Override
                                public void onResponse(Object obj, int id) {
                                    ClassNoticeInfo notice = (ClassNoticeInfo) obj;

                                    // Each successful save starts its own thread; posts to one
                                    // Looper run in order, so the send always comes before the
                                    // quit.
                                    final HandlerThread handlerThread = new HandlerThread("Eduvo");
                                    handlerThread.start();
                                    // 根据Handler的构造方法与handlerThread的Looper构造实例，把Handler绑定到handlerThread的消息队列中
                                    Handler handler = new Handler(handlerThread.getLooper());
                                    // The id and insert timestamp are turned into decimal strings,
                                    // the timestamp as epoch milliseconds from getTime().
                                    ClassCreateNoticeActivity.NoticeSender noticeSender = new ClassCreateNoticeActivity.NoticeSender("" + notice.getId(), notice.getTitle(), notice.getCntnt(), "drawable://2130838089", "" + notice.getInsrtTmstmp().getTime(), notice.getNicknm());
                                    handler.post(noticeSender);
                                    handler.post(new Runnable() {
                                        public void run() {
                                            handlerThread.quit();
                                        }
                                    });

                                    // The screen closes without waiting for the IM send, which
                                    // goes on in the background thread.
                                    hideLoading();
                                    finish();
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    hideLoading();
                                    super.onError(call, e, id);
                                }
                            })
                            .build();

                    // Title and body are sent as typed, not trimmed, so spaces around the text
                    // stay in the stored notice.
                    ClassNoticeRequest classNoticeRequest = new ClassNoticeRequest();
                    classNoticeRequest.setSession(UserSessionManager.getInstance().getSession());
                    classNoticeRequest.setClassId(classId);
                    classNoticeRequest.setTitle(titleInput.getText().toString());
                    classNoticeRequest.setCntnt(contentInput.getText().toString());

                    try {
                        // BusException is thrown at call time, before any callback fires, so the
                        // catch has to clear the loading state itself.
                        classNotice.addClassNotice(classNoticeRequest);
                    } catch (BusException e) {
                        this.hideLoading();
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onPageStart in onResume under the same page name, so each visible span is
        // timed once.
        TCAgent.onPageEnd(this, getString(R.string.class_notice_create_page));
    }

    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onPageStart(this, getString(R.string.class_notice_create_page));
    }
}
