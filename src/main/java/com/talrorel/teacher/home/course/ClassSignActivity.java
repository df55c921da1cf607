/*
 * Shows one class period at a time for the class whose id arrives in the intent, and lets the
 * teacher check in or check out of that period. Each onResume fetches the period list
 * asynchronously; its callback picks the period flagged as current, or else the last one, fills
 * the labels and sets the sign button's colour, text and listener. Previous and next clicks move
 * currentIndex around the list cyclically, and refreshPeriod repaints the same views from
 * periodList. A click on the sign frame sends a check-in or check-out request for the shown
 * period, and a successful response closes the activity.
 */
package com.talrorel.teacher.home.course;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrorel.api.common.request.CheckinRequest;
import com.talrorel.api.common.request.ClassPeriodListRequest;
import com.talrorel.api.common.response.ClassPeriod;
import com.talrorel.api.common.response.ClassPeriodListResponse;
import com.talrorel.api.tchr.interfaces.ITchrClassPeriod;
import com.talrorel.api.tchr.request.CheckoutRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class ClassSignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "id" intent extra, or -1 when the extra is absent; sent as the class filter of
     * every list request.
     */
    private int classId;

    TextView periodTitle;
    TextView periodSeq;
    TextView classTitle;
    TextView classStatus;
    TextView memberCount;
    TextView classStyleInfo;
    TextView classPlanInfo;
    FrameLayout signFrame;
    TextView signText;

    /**
     * Stays -1 until a non-empty list arrives, then indexes the displayed period in periodList;
     * refreshPeriod and the sign click read periodList at this index without checking it.
     */
    int currentIndex = -1;
    /**
     * Starts empty so the previous and next handlers do nothing before the first response; each
     * list response replaces it whole.
     */
    List<ClassPeriod> periodList = new ArrayList<ClassPeriod>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_sign);

        classId = getIntent().getIntExtra("id", -1);
        initTitleBar();
        setTitle(R.string.sign_class);

        periodTitle = (TextView) this.findViewById(R.id.tv_class_period_title);
        periodSeq = (TextView) this.findViewById(R.id.tv_class_period_seq);
        classTitle = (TextView) this.findViewById(R.id.tv_class_title);
        classStatus = (TextView) this.findViewById(R.id.tv_class_status);
        memberCount = (TextView) this.findViewById(R.id.tv_member_count);
        classStyleInfo = (TextView) this.findViewById(R.id.tv_class_style_info);
        classPlanInfo = (TextView) this.findViewById(R.id.tv_class_plan_info);
        signFrame = (FrameLayout) this.findViewById(R.id.fl_sign);
        signText = (TextView) this.findViewById(R.id.tv_class_sign);

        // The sign frame gets no listener here; the list callback and refreshPeriod attach it only
        // when the shown period allows check-in or check-out.
        findViewById(R.id.rl_last).setOnClickListener(this);
        findViewById(R.id.rl_next).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Built in onResume, so the list is fetched again every time the activity returns to the
        // foreground and the sign state follows the server's latest flags.
        ITchrClassPeriod tchrClassPeriod = new TalrorelServiceBuilder<>(
                ITchrClassPeriod.class)
                .handler(OkHttpHandler
                        .getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl("https://api2.teaching-platform.example/platform_api_tchr")
                .registerCallback(
                        new ResponseCallback<ClassPeriodListRequest, ClassPeriodListResponse>(
                                "list", this) {
                            @Override
                            public void onResponse(ClassPeriodListResponse response,
                                                   int id) {
                                // The reset drops any index left over from an earlier, possibly
                                // longer list before a new one is chosen.
                                periodList = response.getClassPeriodList();
                                currentIndex = -1;
                                if (periodList.size() > 0) {
                                    // The first period with isCurrent set wins; any later flagged
                                    // period is ignored.
                                    for (int i = 0; i < periodList.size(); i++) {
                                        if (periodList.get(i).getIsCurrent()) {
                                            currentIndex = i;
                                            break;
                                        }
                                    }
                                    // With no current period the last one is shown, e.g. four
                                    // periods with no flag give index 3.
                                    if (currentIndex < 0) {
                                        currentIndex = periodList.size() - 1;
                                    }
                                    if (currentIndex >= 0) {
                                        // Check-in takes precedence over check-out; when neither
                                        // is allowed the frame turns grey and its listener is
                                        // removed, so tapping it does nothing.
                                        if (periodList.get(currentIndex).getCanCheckin()) {
                                            signFrame.setBackgroundResource(R.color.main_color);
                                            signText.setText(R.string.check_in);
                                            signFrame.setOnClickListener(ClassSignActivity.this);
                                        } else {
                                            if (periodList.get(currentIndex).getCanCheckout()) {
                                                signFrame.setBackgroundResource(R.color.orange);
                                                signText.setText(R.string.check_out);
                                                signFrame.setOnClickListener(ClassSignActivity.this);
                                            } else {
                                                signFrame.setBackgroundResource(R.color.edit_text);
                                                signText.setText(R.string.check_in);
                                                signFrame.setOnClickListener(null);
                                            }
                                        }
                                    }
                                    periodTitle.setText(periodList.get(currentIndex).getPeriodCmmnt());
                                    // The period_seq format string receives the period's sequence
                                    // value.
                                    periodSeq.setText(String.format(getString(R.string.period_seq),
                                            periodList.get(currentIndex).getPeriodSeq()));
                                    classTitle.setText(periodList.get(currentIndex).getClassNm());
                                    classStatus.setText(periodList.get(currentIndex).getPeriodStatus());
                                    // Appending "" builds a String, so the count is shown as text
                                    // instead of going to the setText overload that takes a
                                    // resource id.
                                    memberCount.setText(periodList.get(currentIndex).getStdntNmbr() + "");
                                    classStyleInfo.setText(periodList.get(currentIndex).getCourseMode());
                                    // The period_plan format string gets four values in order: the
                                    // date, start time, end time and the duration.
                                    classPlanInfo.setText(String.format(getString(R.string.period_plan),
                                            CommonUtils.formatDate("yyyy-MM-dd",
                                                    periodList.get(currentIndex).getPeriodDate()),
                                            CommonUtils.formatDate("HH:mm",
                                                    periodList.get(currentIndex).getPeriodStartTm()),
                                            CommonUtils.formatDate("HH:mm",
                                                    periodList.get(currentIndex).getPeriodEndTm()),
                                            periodList.get(currentIndex).getDuration()));
                                } else {
                                    // For an empty list only this text and the status visibility
                                    // change; the other labels and the sign frame keep whatever
                                    // they showed before.
                                    periodSeq.setText(R.string.no_period);
                                    classStatus.setVisibility(View.INVISIBLE);
                                }

                            }

                        }).build();
        ClassPeriodListRequest classPeriodListRequest
                = new ClassPeriodListRequest();
        // The session of the signed-in user goes with the request, together with the class id from
        // the intent.
        classPeriodListRequest.setSession(UserSessionManager.getInstance().getSession());
        classPeriodListRequest.setClassId(this.classId);
        tchrClassPeriod.list(classPeriodListRequest);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_last:
                // Steps back and wraps to the end: with three periods, index 0 becomes -1 and then
                // 2.
                if (periodList.size() > 0) {
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex = periodList.size() - 1;
                    }
                    refreshPeriod();
                }
                break;
            case R.id.rl_next:
                if (periodList.size() > 0) {
                    // Steps forward and wraps to the start: with three periods, index 2 becomes 3
                    // and then 0.
                    currentIndex++;
                    if (currentIndex >= periodList.size()) {
                        currentIndex = 0;
                    }
                    refreshPeriod();
                }
                break;
            case R.id.fl_sign:
                // Acts only when RapidClickGuard does not report a rapid click, so a quick double
                // tap sends one request.
                if (!RapidClickGuard.isRapidClick()) {
                    // Checks the same flags in the same order as the button painting, so the
                    // request sent matches the label shown.
                    if (periodList.get(currentIndex).getCanCheckin()) {
                        ITchrClassPeriod tchrClassPeriod = new TalrorelServiceBuilder<>(
                                ITchrClassPeriod.class)
                                .handler(OkHttpHandler
                                        .getInstance(new TalrorelHttpHandler.Option()))
                                .async(true)
                                .baseUrl("https://api2.teaching-platform.example/platform_api_tchr")
                                .registerCallback(
                                        new ResponseCallback<CheckinRequest, Object>(
                                                "checkin", this) {
                                            @Override
                                            public void onResponse(Object response,
                                                                   int id) {
                                                // Success closes the screen; the list is not
                                                // reloaded here.
                                                finish();
                                            }

                                        }).build();
                        CheckinRequest checkinRequest
                                = new CheckinRequest();
                        checkinRequest.setSession(UserSessionManager.getInstance().getSession());
                        checkinRequest.setPeriodId(periodList.get(currentIndex).getPeriodId());
                        // A BusException is only printed; the activity stays open and the button
                        // keeps its state.
                        try {
                            tchrClassPeriod.checkin(checkinRequest);
                        } catch (BusException e) {
                            e.printStackTrace();
                        }
                    } else if (periodList.get(currentIndex).getCanCheckout()) {
                        ITchrClassPeriod tchrClassPeriod = new TalrorelServiceBuilder<>(
                                ITchrClassPeriod.class)
                                .handler(OkHttpHandler
                                        .getInstance(new TalrorelHttpHandler.Option()))
                                .async(true)
                                .baseUrl("https://api2.teaching-platform.example/platform_api_tchr")
                                .registerCallback(
                                        new ResponseCallback<CheckoutRequest, Object>(
                                                "checkout", this) {
                                            @Override
                                            public void onResponse(Object response,
                                                                   int id) {
                                                finish();
                                            }
                                        }).build();
                        // Built the same way as the check-in branch; only the request type and the
                        // called method differ.
                        CheckoutRequest checkoutRequest
                                = new CheckoutRequest();
                        checkoutRequest.setSession(UserSessionManager.getInstance().getSession());
                        checkoutRequest.setPeriodId(periodList.get(currentIndex).getPeriodId());

                        try {
                            tchrClassPeriod.checkout(checkoutRequest);
                        } catch (BusException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Repaints the button and labels for periodList at currentIndex, with the same rules as the
     * list callback; callers must first ensure the list is non-empty and the index in range, which
     * both navigation branches do.
     */
    private void refreshPeriod() {
        if (periodList.get(currentIndex).getCanCheckin()) {
            signFrame.setBackgroundResource(R.color.main_color);
            signText.setText(R.string.check_in);
            signFrame.setOnClickListener(this);
        } else {
            if (periodList.get(currentIndex).getCanCheckout()) {
                signFrame.setBackgroundResource(R.color.orange);
                signText.setText(R.string.check_out);
                signFrame.setOnClickListener(this);
            } else {
                signFrame.setBackgroundResource(R.color.edit_text);
                signText.setText(R.string.check_in);
                signFrame.setOnClickListener(null);
            }
        }
        periodTitle.setText(periodList.get(currentIndex).getPeriodCmmnt());
        periodSeq.setText(String.format(getString(R.string.period_seq),
                periodList.get(currentIndex).getPeriodSeq()));
        classTitle.setText(periodList.get(currentIndex).getClassNm());
        classStatus.setText(periodList.get(currentIndex).getPeriodStatus());
        memberCount.setText(periodList.get(currentIndex).getStdntNmbr() + "");
        classStyleInfo.setText(periodList.get(currentIndex).getCourseMode());
        classPlanInfo.setText(String.format(getString(R.string.period_plan),
                CommonUtils.formatDate("yyyy-MM-dd",
                        periodList.get(currentIndex).getPeriodDate()),
                CommonUtils.formatDate("HH:mm",
                        periodList.get(currentIndex).getPeriodStartTm()),
                CommonUtils.formatDate("HH:mm",
                        periodList.get(currentIndex).getPeriodEndTm()),
                periodList.get(currentIndex).getDuration()));
    }
}
