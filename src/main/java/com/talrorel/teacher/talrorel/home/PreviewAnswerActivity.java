/*
 * Shows an answer as a square picture with tappable voice icons laid over it, each placed at its
 * stored X/Y spot. The answer arrives as JSON in the intent and is parsed with Gson. Type 0 loads
 * a local file and adds a delete button that returns the answer's position to the caller; type 1
 * loads a network URL. Tapping an icon stops the animation on other playing icons, animates the
 * tapped one and streams its clip through a single MediaPlayer. onCompletion resets the player and
 * restores the icon.
 */
package com.talrorel.teacher.talrorel.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.FAQData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 回答预览页
 * type=0 显示本地图片并可删除，type=1 显示网络图片
 */
public class PreviewAnswerActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {

    private ImageView ivAnswer;
    private MediaPlayer player;
    private FrameLayout flAnswer;
    private int type;
    private FAQData.Answer answer;
    private DisplayImageOptions options;
    /**
     * Each voice icon gets the view id START_ID + its index, so click and completion handlers can
     * move between a view and its audio entry.
     */
    private int START_ID = 100;
    private int screenWidth;
    private int width, margin;
    private int MAX_COLUMN;//每行最多容纳的语音控件个数
    /**
     * Index of the clip now playing; set by the icon click handler and read by playAudio and
     * onCompletion.
     */
    private int currAudioIndex;
    /**
     * Defaults to -1 when the caller sent none; it is returned unchanged when the answer is
     * deleted.
     */
    private int  position;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type",0);
        Gson gson = new Gson();
        String steAnswer = getIntent().getStringExtra("answer");
        position = getIntent().getIntExtra("position",-1);
        // Every later step reads this parsed answer, so it must be ready before initView runs.
        answer = gson.fromJson(steAnswer,FAQData.Answer.class);

        setContentView(R.layout.activity_preview_answer);
        setupTitleLeft();
        if(type == 0) {
            setupTitleRight(R.string.delete, 0, this);
            setTitle(R.string.preview_answer);
        }else{
            setTitle(R.string.answer_detail);
        }

        // initView comes before initData, so the player does not exist while the icons are built;
        // it is first used only when an icon is tapped.
        initView();
        initData();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; the player is not used after this.
        player.release();
    }

    private void initData() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        // prepareAsync returns before the stream is ready, so playback starts here once
        // preparation has finished.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    private void initView() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
        ivAnswer = (ImageView) findViewById(R.id.iv_answer);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        flAnswer = (FrameLayout) findViewById(R.id.fl_answer);
        // The frame and the picture are both made a square one screen width wide, which is the
        // space the audio X/Y values are scaled to.
        RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) flAnswer.getLayoutParams();
        rlparams.height = screenWidth;
        rlparams.width = screenWidth;
        flAnswer.setLayoutParams(rlparams);
        FrameLayout.LayoutParams flparams = (FrameLayout.LayoutParams) ivAnswer.getLayoutParams();
        flparams.height = screenWidth;
        flparams.width = screenWidth;
        ivAnswer.setLayoutParams(flparams);

        width = getResources().getDimensionPixelOffset(R.dimen.faq_answer_audio_width);
        // The margin is a third of the icon width. With a 90-pixel icon, margin is 30 and each
        // column takes 90 + 60 = 150 pixels, so a 1080-pixel screen gives MAX_COLUMN 7.
        margin = getResources().getDimensionPixelOffset(R.dimen.faq_answer_audio_width) / 3;
        MAX_COLUMN = screenWidth / (width + 2 * margin);
        switch (type){
            case 0:
                ImageLoader.getInstance().displayImage("file://" + answer.getPicUrl(), ivAnswer, options);
                break;
            case 1:
                ImageLoader.getInstance().displayImage(answer.getPicUrl(), ivAnswer, options);
                break;
        }

        // One icon is added for each audio entry, in list order, so icon index and list index
        // match.
        for(int i=0 ; i<answer.getAudioList().size(); i++) {
            addAudioImage(i);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The right title button is set up only for type 0, so only the local preview can send
            // back this delete result.
            case R.id.rl_right:
                Intent data = new Intent();
                data.putExtra("intent_flag",101);
                data.putExtra("position",position);
                setResult(RESULT_OK,data);
                finish();
                break;
        }
    }

    /**
     * 展示语音图片
     */
    private void addAudioImage(final int index) {
        ImageView ivAudio = new ImageView(this);
        ivAudio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivAudio.setBackgroundResource(R.drawable.btn_play_audio_normal);
        ivAudio.setImageResource(R.mipmap.rc_ic_voice_receive);
        // Each icon is a square of the configured audio width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);

        int i1 = answer.getAudioList().size() % MAX_COLUMN;

        int i2 = answer.getAudioList().size() / MAX_COLUMN;

        // The icon is centred on the stored point scaled by screen width: X of 0.5 on a 1080-pixel
        // screen with a 90-pixel icon gives 540 - 45 = 495.
        int leftMargin= (int)((answer.getAudioList().get(index).getX()*screenWidth - width / 2));
        int topMargin = (int)((answer.getAudioList().get(index).getY()*screenWidth - width / 2));

        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        ivAudio.setLayoutParams(params);
        ivAudio.setId(START_ID + index);
        ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracting START_ID turns the tapped view's id back into its audio index.
                currAudioIndex = v.getId() - START_ID;
                // Other icons are reset only if they are selected and their animation is still
                // running; the tapped icon is switched to its playing look and animation.
                for (int i1 = 0; i1 < answer.getAudioList().size(); i1++) {
                    if(i1 != currAudioIndex) {
                        ImageView iv = (ImageView) flAnswer.findViewById(i1 + START_ID);
                        if(iv != null && iv.isSelected()) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                iv.setSelected(false);
                                iv.setBackgroundResource(R.drawable.btn_play_audio_normal);
                                iv.setImageResource(R.mipmap.rc_ic_voice_receive);
                            }
                        }
                    }else {
                        ((ImageView)v).setBackgroundResource(R.drawable.btn_play_audio_playing);
                        ((ImageView)v).setImageResource(R.drawable.playing);
                        ((ImageView)v).setSelected(true);
                        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView)v).getDrawable();
                        animationDrawable.start();
                    }
                }
                // Runs after the icons are updated; the existing reset inside playAudio cuts off
                // any clip still playing.
                playAudio();
            }
        });
        flAnswer.addView(ivAudio);
    }

    private void playAudio() {
        try {
            // reset returns the player to the idle state, which setDataSource requires; this also
            // cuts off any clip that is still playing. Failures are printed and the icon is restored.
            player.reset();
            player.setDataSource(answer.getAudioList().get(currAudioIndex).getAudioUrl());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to set the source or prepare goes through the completion path so the
            // tapped icon stops animating and looks idle again.
            onCompletion(player);
        }
    }

    /**
     * 播放完毕后回调
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resetting here puts the player back in the idle state so the next tap can set a new data
        // source.
        mp.reset();
        // Uses currAudioIndex, so only the icon of the clip last started is restored.
        ImageView iv = (ImageView) flAnswer.findViewById(currAudioIndex + START_ID);
        if(iv != null ) {
            iv.setSelected(false);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
            animationDrawable.stop();
            iv.setBackgroundResource(R.drawable.btn_play_audio_normal);
            iv.setImageResource(R.mipmap.rc_ic_voice_receive);
        }

    }
}
