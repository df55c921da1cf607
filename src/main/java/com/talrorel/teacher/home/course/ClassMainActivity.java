/*
 * Shows a teacher's home screen for one class: a chat area with tiles for notices, materials, the
 * simple section, quizzes and sign/settings, or just a bare conversation when launched for a
 * non-group chat. onCreate takes the class id and mode from intent extras or from a conversation
 * URI, then wires the tiles by class type. For non-history classes it also requests share data,
 * whose arrival enables the sign tile and a share button. Every onStart refetches class detail and
 * posts the UI work to the main-thread handler: the first load picks the chat fragment and title,
 * and later loads only refresh the sign badge and countdown. The quiz badge is counted from a
 * local message store on a background task and reported back through the same handler, and again
 * on each UpdateEvent.
 */
package com.talrorel.teacher.home.course;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalson.tipsview.TipsView;
import cn.jalson.tipsview.c;

import com.google.gson.Gson;
import com.talrorel.api.common.interfaces.IClass;
import com.talrorel.api.common.request.ShareClassRequest;
import com.talrorel.api.common.response.ShareClassResponse;
import com.talrorel.api.tchr.interfaces.ITchrClass;
import com.talrorel.api.tchr.request.TchrClassDetailRequest;
import com.talrorel.api.tchr.response.TchrClassDetailResponse;
import com.talrorel.common.enums.ClassType;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.ShareHelper;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.database.XGCustomMessageData;
import com.talrorel.teacher.common.database.XGCustomMsgController;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.xg.UpdateEvent;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.UMShareAPI;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ClassMainActivity extends BaseActivity implements OnClickListener {
    /**
     * Stays -1 when the launching intent has no "id" extra, which sends onCreate down the URI
     * path.
     */
    int classId;
    String className;
    /**
     * Set only when the URI targetId equals the configured RONG_CS_KEY value; when non-empty,
     * startConversation uses it as the target instead of classId.
     */
    private String csTargetId;
    /**
     * Null until the first detail response arrives, so the settings button and the history sign
     * tile check it before use.
     */
    TchrClassDetailResponse classDetail;
    TextView signCountView;
    TextView countDownView;
    /**
     * Seconds left on the lesson timer, reloaded from each detail response and decremented by
     * countdownTask once per tick.
     */
    Long countdownSecs;
    private LinearLayout quickReturnLayout;
    private TextView noticeCountView;
    private TextView materialCountView;
    private TextView simpleCountView;
    private TextView quizCountView;
    private TextView signView;
    boolean showTips;
    /**
     * Defaults to GROUP and changes only on a URI launch; any other type skips the tiles, the
     * share request and the detail fetch, and opens the conversation directly.
     */
    private Conversation.ConversationType conversationType = Conversation.ConversationType.GROUP;
    /**
     * Null until the share request answers; it is then handed to ShareHelper or serialized into
     * the pocket-class detail screen.
     */
    ShareClassResponse shareResponse;
    /**
     * Compared with the HISTORY_CLASS code to choose between the settings/sign layout and the
     * share layout; -1 when the extra is missing.
     */
    private int classType;
    /**
     * Ticks on the main handler: it decrements first, then hides the label at zero or rewrites it
     * and reposts itself one second later, e.g. 61 becomes 60 and shows "1:0".
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSecs--;
            if (countdownSecs <= 0) {
                countDownView.setVisibility(View.GONE);
            } else {
                String text;
                // A status of "STARTING", in any letter case, picks the will-start text, and any
                // other status picks the started text.
                if (classDetail.getTimer().getStatus().equalsIgnoreCase("STARTING")) {
                    // Minutes and seconds are not zero-padded, so 125 seconds renders as "2:5".
                    text = String.format(getString(R.string.lesson_will_start), countdownSecs / 60 + ":" + countdownSecs % 60);
                } else {
                    text = String.format(getString(R.string.lesson_is_started), countdownSecs / 60 + ":" + countdownSecs % 60);
                }
                countDownView.setText(text);
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };
    /**
     * Created during construction on the main thread, so its messages and posted runnables run
     * there; it carries the quiz count, countdownTask and the detail UI updates.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    int count = msg.arg1;
                    if (count > 0) {
                        quizCountView.setVisibility(View.VISIBLE);
                        // Counts above 99 show "99", so 150 shows "99"; a zero count hides the
                        // badge but keeps its layout space.
                        if (count > 99) {
                            quizCountView.setText("99");
                        } else {
                            quizCountView.setText(count + "");
                        }
                    } else {
                        quizCountView.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_main);
        EventBus.getDefault().register(this);
        classId = getIntent().getIntExtra("id", -1);
        classType = getIntent().getIntExtra("type", -1);
        showTips = getIntent().getBooleanExtra("showtips", false);
        // No class id in the extras means the screen was opened from a conversation URI, so the
        // target, title and conversation type come from that URI.
        if (classId == -1) {
            String targetId = getIntent().getData().getQueryParameter("targetId");
            className = getIntent().getData().getQueryParameter("title");
            // The last path segment is uppercased with Locale.US so that, for example, "group"
            // maps to GROUP on any device locale; a name with no matching constant makes valueOf
            // throw.
            conversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US));
            if (!TextUtils.isEmpty(targetId) && targetId.equals(CommonUtils.getConfigValue("RONG_CS_KEY"))) {
                csTargetId = targetId;
            } else if (!StringUtils.isBlank(targetId)) {
                // Any other non-blank target is parsed as the numeric class id.
                classId = Integer.valueOf(targetId);
            }
        }
        quickReturnLayout = (LinearLayout) findViewById(R.id.ll_quick_return);
        countDownView = (TextView) findViewById(R.id.tv_count_down_status);
        noticeCountView = (TextView) findViewById(R.id.tv_notice_count);
        materialCountView = (TextView) findViewById(R.id.tv_material_count);
        simpleCountView = (TextView) findViewById(R.id.tv_simple_count);
        quizCountView = (TextView) findViewById(R.id.tv_quiz_count);
        signCountView = (TextView) findViewById(R.id.tv_sign_count);
        signView = (TextView) findViewById(R.id.tv_sign);
        setTitle("");
        initViews();
        // Types are compared by their numeric value; only group conversations get the class tiles
        // and the detail fetch.
        if (conversationType.getValue() == Conversation.ConversationType.GROUP.getValue()) {
            // History classes get a settings button, and their sign tile is wired at once because
            // it depends only on class detail.
            if (classType == ClassType.HISTORY_CLASS.getCode()) {
                setRightButton(R.string.setting, 0, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before the detail response arrives are ignored, since the extras
                        // come from classDetail.
                        if (classDetail == null) {
                            return;
                        }
                        Intent intent = new Intent(ClassMainActivity.this, ClassDetailActivity.class);
                        intent.putExtra("classNm", classDetail.getClassNm());
                        intent.putExtra("classId", classId);
                        intent.putExtra("hasPer", classDetail.getHasPeriods());
                        startActivity(intent);
                    }
                });
                findViewById(R.id.rl_notice).setOnClickListener(this);
                findViewById(R.id.rl_material).setOnClickListener(this);
                findViewById(R.id.rl_simple).setOnClickListener(this);
                findViewById(R.id.rl_quiz).setOnClickListener(this);
                findViewById(R.id.rl_sign).setOnClickListener(this);
            } else {
                // Other group classes ask the share endpoint for this class's share data; the
                // callback stores it and only then enables the sign tile and share button.
                IClass iClass = (IClass) new TalrorelServiceBuilder(IClass.class).handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true).baseUrl("https://api.service.example/api_common").registerCallback(new ResponseCallback("share", this) {
                    @Override
                    public void onResponse(Object o, int id) {
                        ShareClassResponse response = (ShareClassResponse) o;
                        shareResponse = response;
                        // The showtips extra decides whether a tip overlay anchored on the right
                        // title-bar view is shown once the share data arrives.
                        if (showTips) {
                            View tipsView = LayoutInflater.from(ClassMainActivity.this).inflate(R.layout.layout_share_class_tips, null);
                            final TipsView tips = new c(ClassMainActivity.this).a(TipsView.a_2.OVAL).b().a(findViewById(R.id.rl_right)).b(tipsView).a();
                            tipsView.findViewById(R.id.iv_iknown).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hides the tip and detaches it from the hosting activity's
                                    // decor view so it no longer covers the screen.
                                    tips.setVisibility(View.GONE);
                                    ((ViewGroup) ((Activity) tips.getContext()).getWindow().getDecorView()).removeView(tips);
                                }
                            });
                            tips.show(ClassMainActivity.this);
                        }
                        // the sign entry only works once the share data has arrived
                        findViewById(R.id.rl_sign).setOnClickListener(ClassMainActivity.this);
                        // The share button takes over the right title-bar slot that history
                        // classes use for settings.
                        setRightButton(0, R.drawable.share_class, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The analytics event is logged even for taps that the rapid-click
                                // guard then suppresses.
                                TCAgent.onEvent(ClassMainActivity.this, getString(R.string.class_main_page_btnShare_click));
                                if (!RapidClickGuard.isRapidClick()) {
                                    ShareHelper.shareClass(ClassMainActivity.this, shareResponse);
                                }
                            }
                        });
                    }
                }).build();
                ShareClassRequest request = new ShareClassRequest();
                request.setSession(UserSessionManager.getInstance().getSession());
                request.setClassId(classId);
                try {
                    // A BusException is only printed; then no response arrives, so the sign tile
                    // and share button stay unwired.
                    iClass.share(request);
                } catch (BusException e) {
                    e.printStackTrace();
                }
                // For these classes the sign tile's label reads as settings, and its click opens
                // the pocket-class detail screen.
                signView.setText(R.string.setting);
                findViewById(R.id.rl_notice).setOnClickListener(this);
                findViewById(R.id.rl_material).setOnClickListener(this);
                findViewById(R.id.rl_simple).setOnClickListener(this);
                findViewById(R.id.rl_quiz).setOnClickListener(this);
            }
        } else {
            // Non-group conversations use the title from the URI, hide the quick-return tiles and
            // open the chat directly.
            setTitle(className);
            quickReturnLayout.setVisibility(View.GONE);
            startConversation();
        }
    }

    private void initViews() {
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering UpdateEvent to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so class detail and the quiz badge are refreshed each time the user
        // comes back to this screen.
        if (conversationType.getValue() == Conversation.ConversationType.GROUP.getValue()) {
            ITchrClass iTchrClass = (ITchrClass) new TalrorelServiceBuilder(ITchrClass.class).handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true).baseUrl("https://api.service.example/api_tchr").registerCallback(new ResponseCallback("detail", this) {
                @Override
                public void onResponse(Object o, int id) {
                    TchrClassDetailResponse response = (TchrClassDetailResponse) o;
                    // The response is stored right away, but every view change below is posted to
                    // the main handler.
                    classDetail = response;
                    className = classDetail.getClassNm();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // detailLoaded is false only for the first response, which adds the
                            // chat fragment and sets the title; adding a second fragment on later
                            // starts is avoided this way.
                            if (!detailLoaded) {
                                // A null canChat counts as false, so the class gets a read-only
                                // message list instead of the conversation fragment.
                                if (classDetail.getCanChat() != null && classDetail.getCanChat()) {
                                    startConversation();
                                } else {
                                    MessageListFragment messageListFragment = new MessageListFragment();
                                    messageListFragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase()).appendQueryParameter("targetId", classId + "").appendQueryParameter("title", classDetail.getClassNm()).build());
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.add(R.id.fl_conversation, messageListFragment);
                                    // commitAllowingStateLoss lets the commit go through even if
                                    // the response lands after the activity's state has been
                                    // saved.
                                    transaction.commitAllowingStateLoss();
                                }
                                if (!StringUtils.isBlank(classDetail.getClassNm())) {
                                    setTitle(classDetail.getClassNm());
                                } else {
                                    setTitle("");
                                }
                                // A positive unCiCoCnt shows the sign badge; otherwise it is made
                                // invisible but keeps its space.
                                if (classDetail.getUnCiCoCnt() > 0) {
                                    signCountView.setVisibility(View.VISIBLE);
                                } else {
                                    signCountView.setVisibility(View.INVISIBLE);
                                }
                                // The countdown shows only when a timer is present and flagged to
                                // show; its text is built the same way as in countdownTask before
                                // the first tick.
                                if (classDetail.getTimer() != null && classDetail.getTimer().getShow()) {
                                    countdownSecs = classDetail.getTimer().getCountdownSecs();
                                    String text;
                                    if (classDetail.getTimer().getStatus().equalsIgnoreCase("STARTING")) {
                                        text = String.format(getString(R.string.lesson_will_start), countdownSecs / 60 + ":" + countdownSecs % 60);
                                    } else {
                                        text = String.format(getString(R.string.lesson_is_started), countdownSecs / 60 + ":" + countdownSecs % 60);
                                    }
                                    countDownView.setText(text);
                                    countDownView.setVisibility(View.VISIBLE);
                                    handler.postDelayed(countdownTask, 1000);
                                } else {
                                    countDownView.setVisibility(View.GONE);
                                }
                                // After the first setup this becomes true, so later responses take
                                // the refresh-only branch.
                                detailLoaded = !detailLoaded;
                            } else {
                                // Later responses refresh only the sign badge and the countdown,
                                // leaving the fragment and the title as they are.
                                if (classDetail.getUnCiCoCnt() > 0) {
                                    signCountView.setVisibility(View.VISIBLE);
                                } else {
                                    signCountView.setVisibility(View.INVISIBLE);
                                }
                                if (classDetail.getTimer() != null && classDetail.getTimer().getShow()) {
                                    countdownSecs = classDetail.getTimer().getCountdownSecs();
                                    String text;
                                    if (classDetail.getTimer().getStatus().equalsIgnoreCase("STARTING")) {
                                        text = String.format(getString(R.string.lesson_will_start), countdownSecs / 60 + ":" + countdownSecs % 60);
                                    } else {
                                        text = String.format(getString(R.string.lesson_is_started), countdownSecs / 60 + ":" + countdownSecs % 60);
                                    }
                                    countDownView.setText(text);
                                    countDownView.setVisibility(View.VISIBLE);
                                    // onStop removed the previous ticks, so this restarts the
                                    // countdown from the freshly loaded value.
                                    handler.postDelayed(countdownTask, 1000);
                                } else {
                                    countDownView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }).build();
            TchrClassDetailRequest request = new TchrClassDetailRequest();
            request.setSession(UserSessionManager.getInstance().getSession());
            request.setClassId(classId);
            // The call is asynchronous; its result comes only through the callback registered
            // above.
            iTchrClass.detail(request);
            refreshCustomMsgCount();
        }
    }

    /**
     * Tracks whether the first detail response has already built the chat fragment and title; it
     * is never reset within this activity instance.
     */
    boolean detailLoaded;

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown ticks while the screen is hidden; onStart restarts them once new
        // detail arrives.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-start analytics, paired with the page-end call in onPause.
        TCAgent.onPageStart(this, getString(R.string.class_main_page));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.class_main_page));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so that share flows started from this screen
        // can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds a conversation fragment into fl_conversation whose target is csTargetId when set,
     * otherwise the class id; it is used for chat-enabled classes and for URI launches of
     * non-group types.
     */
    final void startConversation() {
        ConversationFragment fragment = new ConversationFragment();
        // The conversation type name is lowercased for the URI path, the reverse of the
        // uppercasing done when the URI was read in onCreate.
        fragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(conversationType.getName().toLowerCase()).appendQueryParameter("targetId", StringUtils.isEmpty(csTargetId) ? classId + "" : csTargetId).appendQueryParameter("title", className).build());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_conversation, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Delivered by the event bus registered in onCreate; each UpdateEvent recounts the stored quiz
     * messages.
     */
    public void onEvent(UpdateEvent event) {
        refreshCustomMsgCount();
    }

    private void refreshCustomMsgCount() {
        // Reads all stored custom messages off the main thread and counts those for this class
        // with function code 3; the count goes to the handler as message 3 for the quiz badge.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ArrayList<XGCustomMessageData> datas = XGCustomMsgController.queryAll();
                // When the query returns null, nothing is sent, so the badge keeps its previous
                // state.
                if (datas != null) {
                    int quizMsgCount = 0;
                    for (XGCustomMessageData data : datas) {
                        if (classId == data.getClassId()) {
                            switch (data.getFunction()) {
                                case 3:
                                    quizMsgCount++;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The count goes through the handler so that the badge is updated on the main
                    // thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.arg1 = quizMsgCount;
                    handler.sendMessage(msg);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Each tile logs an analytics event and then opens its screen with the class id, unless
     * RapidClickGuard flags the tap as a repeat.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_notice:
                TCAgent.onEvent(this, getString(R.string.class_main_page_btnNotice_click));
                if (!RapidClickGuard.isRapidClick()) {
                    intent = new Intent(this, ClassNoticeActivity.class);
                    intent.putExtra("id", classId);
                    startActivity(intent);
                }
                break;
            case R.id.rl_material:
                TCAgent.onEvent(this, getString(R.string.class_main_page_btnMaterial_click));
                if (!RapidClickGuard.isRapidClick()) {
                    intent = new Intent(this, ClassMaterialActivity.class);
                    intent.putExtra("id", classId);
                    startActivity(intent);
                }
                break;
            case R.id.rl_simple:
                TCAgent.onEvent(this, getString(R.string.class_main_page_btnSimple_click));
                if (!RapidClickGuard.isRapidClick()) {
                    intent = new Intent(this, ClassSimpleActivity.class);
                    intent.putExtra("id", classId);
                    startActivity(intent);
                }
                break;
            case R.id.rl_quiz:
                TCAgent.onEvent(this, getString(R.string.class_main_page_btnQuiz_click));
                if (!RapidClickGuard.isRapidClick()) {
                    intent = new Intent(this, QuizActivity.class);
                    intent.putExtra("id", classId);
                    startActivity(intent);
                    // The quiz badge is hidden at once, and this class's stored function-3
                    // messages are deleted in the background so the next count starts from zero.
                    quizCountView.setVisibility(View.INVISIBLE);
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            XGCustomMsgController.deleteFieldValues("classId", classId, "function", 3);
                            return null;
                        }
                    }.execute();
                }
                break;
            case R.id.rl_sign:
                // The settings analytics event applies only to non-history classes, where this
                // tile acts as pocket-class settings.
                if (classType != ClassType.HISTORY_CLASS.getCode()) {
                    TCAgent.onEvent(this, getString(R.string.class_main_page_btnPocketClassSetting_click));
                }
                if (!RapidClickGuard.isRapidClick()) {
                    if (classType == ClassType.HISTORY_CLASS.getCode()) {
                        // History classes open the sign screen only after detail has loaded and
                        // reports periods; otherwise the tap does nothing.
                        if (classDetail != null && classDetail.getHasPeriods()) {
                            intent = new Intent(this, ClassSignActivity.class);
                            intent.putExtra("id", classId);
                            startActivity(intent);
                        }
                    } else {
                        // The share response is passed as JSON in the "shareClass" extra; for
                        // these classes the tile is only wired once that response has been stored.
                        intent = new Intent(this, PocketClassDetailActivity.class);
                        intent.putExtra("shareClass", new Gson().toJson(shareResponse));
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
