/*
 * Lets a teacher move one class period to a new start time and duration, then tells the class
 * about the change. The two fields startCalendar and durationMinutes are filled by the start-time
 * dialogs and the duration input, and only the finish button reads them. Finishing runs a chain in
 * order: the modify-period request, then on its success a class notice request, then on that
 * success a group chat message sent through RongIM on a background thread. The chat message's
 * success shows a prompt, and tapping it closes the activity.
 */
package com.talrorel.teacher.home.course;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talrorel.api.common.interfaces.IClassNotice;
import com.talrorel.api.common.request.ClassNoticeRequest;
import com.talrorel.api.common.response.ClassNoticeInfo;
import com.talrorel.api.tchr.interfaces.IModifyClassPeriodTime;
import com.talrorel.api.tchr.request.ModifyClassPeriodTimeRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.InputDialogFragment;
import com.talrorel.teacher.common.basewidget.PromptDialogFragment;
import com.talrorel.teacher.common.bean.ClassPerAll;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class ClassLessonChangeTimeActivity extends BaseActivity implements View.OnClickListener {

    private TextView courseInfoView;
    private TextView courseTimeView;
    TextView startTimeView;
    TextView endTimeView;
    TextView durationView;
    private EditText noticeContentView;
    Button finishButton;

    /**
     * Created in onCreate at the current moment. The dialogs overwrite only year, month, day, hour
     * and minute, so seconds and milliseconds keep the values from creation and are sent in the
     * request.
     */
    Calendar startCalendar;
    /**
     * Stays 0 until a digit-only entry is confirmed. The end time is always derived as start plus
     * 60,000 ms per minute.
     */
    int durationMinutes;

    /**
     * Sent in the intent under "period". Its model supplies the sequence number, the original
     * start and end millis (parsed with Long.valueOf), the class id and the period id.
     */
    ClassPerAll period;
    /**
     * Used only in the notice text. It falls back to the session teacher's nickname when the
     * intent extra is blank.
     */
    String tchrName;
    String courseName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startCalendar=Calendar.getInstance();
        setContentView(R.layout.activity_class_lesson_change_time_activity);
        // The caller must pass this extra, because the lines below dereference period without a
        // check.
        period=(ClassPerAll)getIntent().getSerializableExtra("period");
        tchrName=getIntent().getStringExtra("tchrname");
        if(StringUtils.isBlank(tchrName)){
            tchrName=UserSessionManager.getInstance().getTeacher().getUserBasic().getNicknm();
        }
        courseName=getIntent().getStringExtra("coursename");
        initData();
        super.setTitle(R.string.class_period_time_set);

        courseInfoView=(TextView)findViewById(R.id.tv_course_info);
        courseTimeView=(TextView)findViewById(R.id.tv_course_time);
        startTimeView=(TextView)findViewById(R.id.tv_start_time);
        endTimeView=(TextView)findViewById(R.id.tv_end_time);
        durationView=(TextView)findViewById(R.id.tv_duration);
        noticeContentView=(EditText)findViewById(R.id.et_notice_content);
        finishButton=(Button)findViewById(R.id.btn_finish);

        finishButton.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        durationView.setOnClickListener(this);

        // Appends the formatted period sequence directly after the course name.
        courseInfoView.setText(courseName+String.format(getString(R.string.period_seq),period.getPerSeq()));
        // Shows the old schedule as one date plus a start and an end clock time, all taken from
        // the period model.
        courseTimeView.setText(String.format(getString(R.string.old_period_plan),
                CommonUtils.formatTime("yyyy-MM-dd", Long.valueOf(period.getModel().getStartTm())),
                CommonUtils.formatTime("HH:mm", Long.valueOf(period.getModel().getStartTm())),
                CommonUtils.formatTime("HH:mm", Long.valueOf(period.getModel().getEndTm()))));
    }

    private void initData() {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // Handles three clickable views: the start label, the duration label and the finish
        // button.
        switch (v.getId()){
            case R.id.tv_start_time:{
                // Drops taps that come too soon after the previous one, so stacked dialogs are not
                // opened.
                if(RapidClickGuard.isRapidClick()){
                    return;
                }
                // One builder serves two dialogs. The date dialog's confirm handler swaps in the
                // time picker, a new title and a new positive button, then shows a second dialog
                // from the same builder.
                final AlertDialog.Builder builder=new AlertDialog.Builder(this);
                final DatePicker datePicker=new DatePicker(ClassLessonChangeTimeActivity.this);
                final TimePicker timePicker=new TimePicker(ClassLessonChangeTimeActivity.this);
                // Both pickers start at the current date and time, not at a value chosen earlier.
                Calendar calendar=Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                datePicker.init(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),null);
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

                builder.setView(datePicker);
                builder.setTitle("选取开始日期");
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Only the date fields change here. If the time dialog is then dismissed
                        // without confirming, startCalendar holds the new date with its earlier
                        // hour and minute, and the label keeps its old text.
                        startCalendar.set(Calendar.YEAR, datePicker.getYear());
                        startCalendar.set(Calendar.MONTH, datePicker.getMonth());
                        startCalendar.set(Calendar.DATE, datePicker.getDayOfMonth());

                        // Closes the date dialog before the builder is reconfigured for the time
                        // step.
                        dialog.cancel();
                        builder.setView(timePicker);
                        builder.setTitle("选取开始时间");
                        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                                startCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                                // A start before the current moment only shows a message. The
                                // label, the end time and the button stay as they were, but
                                // startCalendar already holds the rejected value.
                                if(startCalendar.before(Calendar.getInstance())){
                                    showMessage(R.string.please_select_after_now);
                                }else{
                                    // Calendar months start at 0, hence the +1. For example, month
                                    // index 0 prints as 01, giving text like "YYYY-01-05  08:30".
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(String.format("%d-%02d-%02d",
                                            startCalendar.get(Calendar.YEAR),
                                            startCalendar.get(Calendar.MONTH) + 1,
                                            startCalendar.get(Calendar.DAY_OF_MONTH)))
                                            .append("  ");
                                    sb.append(String.format("%02d:%02d",
                                            timePicker.getCurrentHour(), timePicker.getCurrentMinute()));

                                    startTimeView.setText(sb);
                                    // The end time appears and finishing is allowed only once a
                                    // duration has also been entered. The duration path below
                                    // applies the same rule from the other side.
                                    if(!StringUtils.isBlank(durationView.getText().toString())){
                                        finishButton.setEnabled(true);
                                        // For example, a start of 09:00 with 45 minutes adds
                                        // 60L*1000*45 = 2,700,000 ms and shows 09:45. The long
                                        // literal keeps the product from overflowing int.
                                        endTimeView.setText(String.format(getString(R.string.period_end_time),
                                                CommonUtils.formatTime("yyyy-MM-dd HH:mm",
                                                startCalendar.getTimeInMillis()+(60L*1000*durationMinutes))));
                                        endTimeView.setVisibility(View.VISIBLE);
                                    }else{
                                        finishButton.setEnabled(false);
                                        endTimeView.setVisibility(View.GONE);
                                    }
                                }
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                });

                builder.create().show();

            }
            break;
            case R.id.tv_duration:{
                if(RapidClickGuard.isRapidClick()){
                    return;
                }
                // Configures the shared input dialog: title, prompt, an input length from 0 to 25
                // characters, input type 2, and the cancel and confirm labels.
                Bundle args=new Bundle();
                args.putString("title",getString(R.string.set_duration));
                args.putString("message",getString(R.string.please_input_duration));
                args.putInt("min_length",0);
                args.putInt("max_length",25);
                args.putInt("type", 2);
                args.putString("left", getString(R.string.cancel));
                args.putString("right",getString(R.string.confirm));
                InputDialogFragment dialog=(InputDialogFragment)InputDialogFragment.instantiate(this, InputDialogFragment.class.getName(), args);
                dialog.setOpClickListener(new InputDialogFragment.OpClickListener() {
                    @Override
                    public void onTextConfirmed(DialogFragment dialog, String text) {
                        // The dialog closes before validation, so a rejected entry means reopening
                        // it.
                        dialog.dismiss();
                        //初始化一个Pattern对象
                        Pattern pattern=Pattern.compile("^[0-9]+$");
                        Matcher matcher=pattern.matcher(text);
                        if(matcher.matches()){
                            // Digit strings longer than int allows, such as the 25 digits the
                            // length limit permits, still fail here. They show the toast and leave
                            // the earlier duration and label untouched.
                            try {
                                durationMinutes=Integer.valueOf(text);
                            } catch (NumberFormatException e) {
                                Toast.makeText(ClassLessonChangeTimeActivity.this, R.string.please_input_number,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            durationView.setText(text);

                            // Uses startCalendar only when a start has already been shown in the
                            // label.
                            if(!StringUtils.isBlank(startTimeView.getText().toString())){
                                finishButton.setEnabled(true);
                                endTimeView.setText(String.format(getString(R.string.period_end_time),
                                        CommonUtils.formatTime("yyyy-MM-dd HH:mm", startCalendar.getTimeInMillis() + (60L *1000* durationMinutes))));
                                endTimeView.setVisibility(View.VISIBLE);
                            }else{
                                finishButton.setEnabled(false);
                                endTimeView.setVisibility(View.GONE);
                            }
                        }else{
                            Toast.makeText(ClassLessonChangeTimeActivity.this, R.string.please_input_number,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmptyAreaClicked(DialogFragment dialog) {

                    }

                    @Override
                    public void onLeftClicked(DialogFragment dialog) {

                    }
                });

                // Registers an empty dismiss listener, so closing the dialog triggers nothing.
                dialog.setOnDismissListener(new InputDialogFragment.DismissListener() {
                });
                dialog.show(this);
            }
            break;
            case R.id.btn_finish:{
                if(RapidClickGuard.isRapidClick()){
                    return;
                }
                 // The loading indicator stays up across both requests. The error paths and the
                 // notice callback's onAfter take it down.
                 showLoading();
                // Builds an asynchronous client for the modify call. The callback is registered
                // under "run", the same name as the method invoked below.
                IModifyClassPeriodTime api = new TalrorelServiceBuilder<>(
                        IModifyClassPeriodTime.class).handler(
                        OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                        .async(true)
                        .baseUrl("https://api2.school-platform.example/platform_api_tchr")
                        .registerCallback(new ResponseCallback<ModifyClassPeriodTimeRequest, Object>("run", this) {

                            @Override
                            public void onResponse(Object response, int id) {
                                // Runs only after the period change succeeds. It fills the notice
                                // template with the teacher, the course, the period sequence, the
                                // old start and the new start.
                                String content=getResources().getString(R.string.change_time_notice_content);
                                final String title=getResources().getString(R.string.change_time_notice_title);
                                final String cntnt=String.format(content,
                                        tchrName,courseName,period.getPerSeq(),
                                        CommonUtils.formatTime("yyyy-MM-dd HH:mm", Long.valueOf(period.getModel().getStartTm())),
                                        CommonUtils.formatTime("yyyy-MM-dd HH:mm",startCalendar.getTimeInMillis()));

                                // A second asynchronous client, for the class notice. It is
                                // created inside the first callback, so the notice can only follow
                                // a successful change.
                                IClassNotice api=new TalrorelServiceBuilder<>(IClassNotice.class).handler(
                                        OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                                        .async(true)
                                        .baseUrl("https://api2.school-platform.example/platform_api_common")
                                        .registerCallback(new ResponseCallback("addClassNotice",ClassLessonChangeTimeActivity.this){

                                            @Override
                                            public void onAfter(int id) {
                                                // Dismisses loading for the whole chain, since the
                                                // first callback leaves it up on success.
                                                super.onAfter(id);
                                                dismissLoading();
                                            }


                                            @Override
                                            public void onResponse(Object response, int id) {
                                                // The returned record supplies the sender name and
                                                // the insert time, which is passed as a millisecond
                                                // string.
                                                ClassNoticeInfo info = (ClassNoticeInfo) response;
                                                // A new HandlerThread gives the chat send a looper
                                                // off the main thread. quitSafely after the post
                                                // still lets the task that is already queued run,
                                                // and then the thread ends.
                                                HandlerThread thread = new HandlerThread("PlatformNotice");
                                                thread.start();
                                                // send the group message from a background thread
                                                Handler handler = new Handler(thread.getLooper());
                                                handler.post(new SendNoticeTask("",title,cntnt,
                                                        "drawable://"+R.drawable.ic_launcher,
                                                        ""+info.getInsrtTmstmp().getTime(),info.getNicknm()));
                                                thread.quitSafely();
                                            }
                                        }).build();

                                // The notice targets the same class the period belongs to, so the
                                // chat group and the notice share one class id.
                                ClassNoticeRequest req=new ClassNoticeRequest();
                                req.setSession(UserSessionManager.getInstance().getSession());
                                req.setClassId(period.getModel().getClassId());
                                req.setTitle(title);
                                req.setCntnt(cntnt);
                                try {
                                    api.addClassNotice(req);
                                } catch (BusException e) {
                                    dismissLoading();
                                    Toast.makeText(ClassLessonChangeTimeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissLoading();
                                super.onError(call, e, id);
                            }
                        }).build();

                // Sends the same end-time arithmetic the labels show, together with the period's
                // own id.
                ModifyClassPeriodTimeRequest req=new ModifyClassPeriodTimeRequest();
                req.setSession(UserSessionManager.getInstance().getSession());
                req.setStartTm(startCalendar.getTimeInMillis());
                req.setEndTm(startCalendar.getTimeInMillis()+60*1000L*durationMinutes);
                req.setClassPeriodId(period.getModel().getId());
                try {
                    api.run(req);
                } catch (BusException e) {
                    dismissLoading();
                    Toast.makeText(ClassLessonChangeTimeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * An inner Runnable that carries the notice fields to the background thread. Because it is
     * inner, it reads period and calls activity methods directly.
     */
    final class SendNoticeTask implements Runnable {
        private String extra;
        private String title;
        private String content;
        private String iconUrl;
        private String sendTime;
        private String senderName;

        public  SendNoticeTask(String extra,String title,String content,
                               String iconUrl,String sendTime,String senderName) {
            this.extra=extra;
            this.title=title;
            this.content=content;
            this.iconUrl=iconUrl;
            this.sendTime=sendTime;
            this.senderName=senderName;
        }

        @Override
        public void run() {
            // Wraps the fields in a custom message of the NOTICE type.
            CustomerMessage noticeMessage = CustomerMessage.obtain(CustomerMessage.CustomerMessageType.NOTICE, extra, title,
                    content,iconUrl,sendTime,senderName);
            // If RongIM or its client is missing, nothing is sent and no prompt appears, so the
            // activity stays open.
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                // Sends to the group conversation whose target id is the class id as a string.
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.GROUP,
                        period.getModel().getClassId()+"", noticeMessage, null, null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                                Log.e("", "SendMessageCallback" + e);
                            }

                            @Override
                            public void onSuccess(Integer integer) {

                                Log.e("", "SendMessageCallback onSuccess ");

                                Bundle args=new Bundle();
                                args.putString("title", getString(R.string.warm_tip));
                                args.putString("message", getString(R.string.please_broadcast_to_student));
                                PromptDialogFragment dialog=(PromptDialogFragment)PromptDialogFragment.instantiate(ClassLessonChangeTimeActivity.this, PromptDialogFragment.class.getName(), args);
                                dialog.setOpClickListener(new PromptDialogFragment.OpClickListener() {
                                    @Override
                                    public void onPromptClicked(DialogFragment dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onEmptyAreaClicked(DialogFragment dialog) {

                                    }
                                });

                                dialog.setOnDismissListener(new PromptDialogFragment.DismissListener() {
                                });
                                dialog.show(ClassLessonChangeTimeActivity.this);
                            }
                        }, new RongIMClient.ResultCallback<Message>() {
                            // This second callback only logs.
                            @Override
                            public void onSuccess(Message message) {
                                Log.e("", "ResultCallback onSuccess ");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                Log.e("", "ResultCallback onError" + e);
                            }
                        }
                );
            }
        }
    }

}
