/*
 * Lets a teacher record up to ten voice clips, each at least one second and at most five minutes
 * long, over a square answer picture. Each clip becomes an icon on the picture, and the finished
 * answer is sent back to the caller as JSON. Holding the record button calls startRecord and
 * releasing it calls stopRecord, while the refreshProgress runnable updates the timer and volume
 * level every SPACE ms. The audio list, the icons inside flAnswer and their view ids stay in step,
 * because each icon's id is its index in the list.
 */
package com.talrorel.teacher.talrorel.home.aids;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.talrorel.common.basewidget.AudioImageListener;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.basewidget.TouchImageView;
import com.talrorel.teacher.talrorel.common.bean.FAQData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddAnswerAudiosActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, TouchImageView.OnTouchImageViewListener, View.OnTouchListener {
    private final static String TAG = "AddAnswerAudiosActivity";
    private static final int MAX_AUDIOS_NUM = 10;
    /**
     * Five minutes, 300000 ms; refreshProgress stops the recording once this much time has passed.
     */
    private static final int MAX_AUDIO_DURATION = 5 * 60 * 1000;
    private static final int MIN_AUDIO_DURATION = 1000;

    /**
     * Number of icon cells across one row of the square, e.g. screenWidth 1080 and width 90 give
     * margin 30, a cell of 150 and 7 columns.
     */
    private int MAX_COLUMN;
    private int width;
    private int margin;
    private DisplayImageOptions options;
    private MediaPlayer player;
    private MediaRecorder recorder;
    private ImageView ivRecord;
    private ImageView ivVolume;
    private TouchImageView ivAnswer;
    private FrameLayout flAnswer;
    private FAQData.Answer answer;
    private TextView tvCancel;
    private TextView tvFinish;
    private boolean isRecording;
    /**
     * Index, and so also view id, of the icon whose clip was last tapped; onCompletion uses it to
     * reset that icon.
     */
    private int currAudioIndex;
    /**
     * With BASE at 1 the ratio used for the decibel level is the raw maximum amplitude of the
     * recorder.
     */
    private int BASE = 1;
    private Handler handler;
    private int SPACE = 100;// 间隔取样时间
    private int screenWidth;
    /**
     * Wall-clock time when the current recording began; it is used for the timer, the five-minute
     * limit and the one-second minimum.
     */
    private long startTime;
    private TextView tvCurrTime;
    /**
     * File the current recording is written to; after stopRecord it is either deleted or stored as
     * the newest clip's audio URL.
     */
    private File tempFile;
    private float pxPreMiliSecond;

    private PointF point;
    private RectF rect;
    private float currentZoom;
    private boolean isZoomed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_answer_audios);
        setTitle(R.string.preview_question);
        setupTitleLeft();
        initData();
        initView();
    }

    /**
     * Builds an empty answer from the picture path passed in the "answerPic" extra; the player and
     * recorder made here are reused for every clip and freed in onDestroy.
     */
    private void initData() {
        handler = new Handler();
        String answerPic = getIntent().getStringExtra("answerPic");
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        recorder = new MediaRecorder();

        answer = new FAQData().new Answer();
        answer.setPicUrl(answerPic);
        List<FAQData.Answer.InnerAudio> audioList = new ArrayList<>();
        answer.setAudioList(audioList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable first stops refreshProgress from reading the amplitude of
        // a recorder that has already been released.
        handler.removeCallbacks(refreshProgress);
        player.release();
        recorder.release();
    }

    private void initView() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .build();

         ivAnswer = (TouchImageView) findViewById(R.id.iv_answer);
         ivAnswer.setOnTouchImageViewListener(this);
         ImageLoader.getInstance().displayImage("file://" + answer.getPicUrl(), ivAnswer, options);


        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        ivRecord = (ImageView) findViewById(R.id.iv_record);
        ivVolume = (ImageView) findViewById(R.id.iv_volume);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        flAnswer = (FrameLayout) findViewById(R.id.fl_answer);
        // Both the frame and the picture are made square at screen width, so icon positions and
        // the fractions worked out in goBack refer to the same area.
        RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) flAnswer.getLayoutParams();
        rlparams.height = screenWidth;
        rlparams.width = screenWidth;
        flAnswer.setLayoutParams(rlparams);

        FrameLayout.LayoutParams flparams = (FrameLayout.LayoutParams) ivAnswer.getLayoutParams();
        flparams.height = screenWidth;
        flparams.width = screenWidth;
        ivAnswer.setLayoutParams(flparams);

        width = getResources().getDimensionPixelOffset(R.dimen.faq_answer_audio_width);
        margin = getResources().getDimensionPixelOffset(R.dimen.faq_answer_audio_width) / 3;
        // Integer division drops any partial cell, so icons never run past the right edge.
        MAX_COLUMN = screenWidth / (width + margin * 2);


        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        ivRecord.setOnTouchListener(this);
        pxPreMiliSecond = (screenWidth * 1.0f) / (MAX_AUDIO_DURATION * 1.0f);

        getResources().getDimensionPixelOffset(R.dimen.add_answer_bottom_height);
        tvCurrTime = (TextView) findViewById(R.id.tv_current_time);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resetting puts the player back in its idle state, ready for the next setDataSource in
        // playAudio or for startRecord.
        mp.reset();

        // Icons use their list index as view id, so the finished clip's icon is found by
        // currAudioIndex; its playing animation is stopped and its normal images are put back.
        ImageView iv = (ImageView) flAnswer.findViewById(currAudioIndex);
        if (iv != null) {
            iv.setSelected(false);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
            animationDrawable.stop();
            iv.setBackgroundResource(R.drawable.btn_play_audio_normal);
            iv.setImageResource(R.mipmap.rc_ic_voice_receive);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                deleteAudio();
                break;
            case R.id.tv_finish:
                goBack();
                break;
        }
    }

    /**
     * Stores each icon's center as a fraction of the picture size, e.g. an icon at left 330 with
     * width 90 on a 1080-wide picture gives x = 375 / 1080 ≈ 0.347, then returns the answer as
     * JSON under "answer" with RESULT_OK.
     */
    private void goBack() {
        for (int i = 0; i < answer.getAudioList().size(); i++) {
            ImageView iv = (ImageView) flAnswer.findViewById(i);
            answer.getAudioList().get(i).setX((iv.getLeft() + iv.getWidth() / 2f) / ivAnswer.getWidth());
            answer.getAudioList().get(i).setY((iv.getTop() + iv.getHeight() / 2f) / ivAnswer.getHeight());
        }

        Intent data = new Intent();
        Gson gson = new Gson();
        String strAnswer = gson.toJson(answer);
        data.putExtra("answer", strAnswer);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Only the newest clip can be removed: its file is deleted, then its list entry and the icon
     * with the same id. This keeps the remaining ids equal to indices 0..n-1. It does nothing on
     * an empty list.
     */
    private void deleteAudio() {
        if (answer.getAudioList().size() > 0) {
            int lastIndex = answer.getAudioList().size() - 1;
            File file = new File(answer.getAudioList().get(lastIndex).getAudioUrl());
            if (file.exists()) {
                file.delete();
            }
            answer.getAudioList().remove(lastIndex);
            flAnswer.removeView(flAnswer.findViewById(lastIndex));
        }
    }

    /**
     * Must run before the new clip is added to the list, since the current size is the index the
     * clip will get and sets both the icon's id and its grid cell.
     */
    private void addAudioImage() {
        ImageView ivAudio = new ImageView(this);
        ivAudio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivAudio.setBackgroundResource(R.drawable.btn_play_audio_normal);
        ivAudio.setImageResource(R.mipmap.rc_ic_voice_receive);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        // Fills cells row by row, e.g. with 7 columns the clip at index 9 goes to column 2, row 1,
        // giving leftMargin 150*2+30 = 330 and topMargin 150+30 = 180.
        int column = answer.getAudioList().size() % MAX_COLUMN;
        int row = answer.getAudioList().size() / MAX_COLUMN;
        int leftMargin = (width + margin * 2) * column + margin;
        int topMargin = (width + margin * 2) * row + margin;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        ivAudio.setLayoutParams(params);
        ivAudio.setId(answer.getAudioList().size());
        ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped icon's id is its list index, so it selects which clip playAudio
                // loads.
                currAudioIndex = v.getId();

                // Stops the animation on any other icon that is still playing, so only one icon
                // shows as playing at a time.
                for (int j = 0; j < answer.getAudioList().size(); j++) {
                    if (j != currAudioIndex) {
                        ImageView iv = (ImageView) flAnswer.findViewById(j);
                        if (iv != null) {
                            if (iv.isSelected()) {
                                AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                                if (animationDrawable.isRunning()) {
                                    animationDrawable.stop();
                                    iv.setSelected(false);
                                    iv.setBackgroundResource(R.drawable.btn_play_audio_normal);
                                    iv.setImageResource(R.mipmap.rc_ic_voice_receive);
                                }
                            }
                        }
                    } else {
                        ((ImageView) v).setBackgroundResource(R.drawable.btn_play_audio_playing);
                        ((ImageView) v).setImageResource(R.drawable.playing);
                        ((ImageView) v).setSelected(true);
                        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) v).getDrawable();
                        animationDrawable.start();
                    }
                }

                playAudio();
            }
        });

        // One shared listener handles both long clicks and touches on the icon.
        AudioImageListener listener = new AudioImageListener(this);
        ivAudio.setOnLongClickListener(listener);
        ivAudio.setOnTouchListener(listener);
        flAnswer.addView(ivAudio);
    }


    @Override
    public void onMove() {
       // Reads the scroll position, zoomed rectangle and zoom level of the picture, and scales the
       // rectangle's edges and the scroll point by the zoomed image size.
       point = ivAnswer.getScrollPosition();
        rect = ivAnswer.getZoomedRect();
        currentZoom = ivAnswer.getCurrentZoom();
        isZoomed = ivAnswer.isZoomed();

        float imageWidth = currentZoom * screenWidth;
        float imageHeight = currentZoom * screenWidth;
        float left = imageWidth * rect.left;
        float right = imageWidth * rect.right;
        float top = imageHeight * rect.top;
        float bottom = imageHeight * rect.bottom;
        float pointX = point.x * imageWidth;
        float pointY = point.y * imageHeight;
    }

    private void startRecord() {
        // Stops any clip being played and puts every playing icon back to normal before the
        // microphone is used.
        player.reset();
        for (int i = 0; i < answer.getAudioList().size(); i++) {
            ImageView iv = (ImageView) flAnswer.findViewById(i);
            if (iv != null) {
                if (iv.isSelected()) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        iv.setSelected(false);
                        iv.setBackgroundResource(R.drawable.btn_play_audio_normal);
                        iv.setImageResource(R.mipmap.rc_ic_voice_receive);
                    }
                }
            }
        }
        // Refuses to start once ten clips exist; the message is shown on each press.
        if (answer.getAudioList().size() >= MAX_AUDIOS_NUM) {
            showMessage(R.string.can_not_add_more);
        } else {
            // Ignores a second ACTION_DOWN while a recording is already running.
            if (!isRecording) {
                isRecording = !isRecording;

                ivRecord.setSelected(true);
                // Reset returns the reused recorder to its initial state, which it needs before
                // the source, format and encoder can be set again.
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                    }
                });
                try {
                    // Creates a uniquely named ".aac" file in the directory from Common.getFAQ();
                    // if this fails the flag and button are cleared and nothing is started.
                    tempFile = File.createTempFile("audio", ".aac", Common.getFAQ());
                } catch (IOException e) {
                    Log.v("Exception in CreateFile", e.toString());
                    isRecording = false;
                    ivRecord.setSelected(false);
                    return;
                }
                recorder.setOutputFile(tempFile.getAbsolutePath());

                try {
                    // If prepare fails the recorder is not started and the UI goes back to idle,
                    // so stopRecord later finds isRecording false and does nothing.
                    recorder.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    isRecording = false;
                    ivRecord.setSelected(false);
                    return;
                }
                recorder.start();

                // 记录开始时间
                startTime = System.currentTimeMillis();
                // The first progress update runs 200 ms after the start; later ones repost
                // themselves every SPACE ms.
                handler.postDelayed(refreshProgress, 200);
            }
        }
    }

    private Runnable refreshProgress = new Runnable() {
        @Override
        public void run() {

            // Runs once more after recording stops, clearing the timer and hiding the volume icon
            // without posting again, which ends the loop.
            if (!isRecording) {
                tvCurrTime.setText("0s");
                ivVolume.setVisibility(View.INVISIBLE);

            } else {
                ivVolume.setVisibility(View.VISIBLE);
                // Converts amplitude to decibels as 20*log10; amplitude 1000 gives 60 dB and the
                // fourth volume image. Amplitudes of 1 or less leave db at 0 and show the first
                // image.
                double ratio = (double) recorder.getMaxAmplitude() / BASE;
                double db = 0;// 分贝
                if (ratio > 1) {
                    db = 20 * Math.log10(ratio);
                }

                if (db >= 0 && db < 20) {
                    ivVolume.setImageResource(R.mipmap.volume1);
                } else if (db >= 20 && db < 40) {
                    ivVolume.setImageResource(R.mipmap.volume2);
                } else if (db >= 40 && db < 60) {
                    ivVolume.setImageResource(R.mipmap.volume3);
                } else if (db >= 60 && db < 80) {
                    ivVolume.setImageResource(R.mipmap.volume4);
                } else if (db >= 80 && db < 120) {
                    ivVolume.setImageResource(R.mipmap.volume5);
                } else if (db >= 120) {
                    ivVolume.setImageResource(R.mipmap.volume6);
                }


                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                // At the limit stopRecord clears isRecording, so the repost below runs the idle
                // branch and the loop ends.
                if (duration >= MAX_AUDIO_DURATION) {
                    stopRecord();
                }

                tvCurrTime.setText((int) (duration / 1000) + "s");


                handler.postDelayed(refreshProgress, SPACE);
            }
        }
    };


    private void stopRecord() {
        // The size check matches the limit in startRecord, so only a recording actually started by
        // startRecord is stopped here.
        if (isRecording && answer.getAudioList().size() < MAX_AUDIOS_NUM) {
            isRecording = !isRecording;

            ivRecord.setSelected(false);

            try {
                // stop() can throw, for example when almost nothing was recorded, so the error is
                // caught and reset() still puts the recorder back.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            recorder.reset();

            // Clips shorter than one second are thrown away with their file and produce no icon or
            // list entry.
            if (System.currentTimeMillis() - startTime < MIN_AUDIO_DURATION) {
                tempFile.delete();
                showMessage(R.string.audio_is_too_short);
            } else {
                // The icon is added before the list entry so it takes the new index as its id; x
                // and y stay 0 until goBack works them out from the icon's place.
                addAudioImage();
                FAQData.Answer.InnerAudio innerAudio = answer.new InnerAudio();
                innerAudio.setAudioUrl(tempFile.getAbsolutePath());
                innerAudio.setX(0);
                innerAudio.setY(0);
                answer.getAudioList().add(innerAudio);
            }


        }
    }

    /**
     * Any failure to load or start the clip is only logged, so the icon may keep animating until
     * another icon is tapped or recording starts.
     */
    private void playAudio() {
        try {
            player.reset();
            player.setDataSource(answer.getAudioList().get(currAudioIndex).getAudioUrl());
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                stopRecord();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Backing out deletes every recorded file and clears the list one by one from the end, and
        // no result is set, unlike goBack.
        while (answer.getAudioList().size() > 0) {
            deleteAudio();
        }
        super.onBackPressed();
    }

}
