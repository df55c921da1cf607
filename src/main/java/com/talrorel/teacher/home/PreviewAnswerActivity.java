/*
 * Shows one answer image as a screen-wide square with tappable audio markers laid over it, and
 * plays a marker's audio when it is tapped. onCreate parses the answer from the intent's JSON,
 * numbers the teacher audios, sizes the container and image, loads the picture and calls
 * addAudioMarkers, which adds one marker view per audio entry with id audioIdBase plus its list
 * index. A marker tap starts asynchronous playback and a playing animation, and onCompletion
 * resets the player and the marker's icon, both when playback ends and when starting it fails.
 * Zoom and pan callbacks from the TouchImageView arrive in onMove, which recomputes every marker's
 * margins from the current zoom and scroll state. In preview mode the title's delete button
 * returns the answer's position to the caller.
 */
package com.talrorel.teacher.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import com.talrorel.teacher.common.basewidget.AudioImageView;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.TouchImageView;
import com.talrorel.teacher.common.bean.FAQData.Answer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PreviewAnswerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, TouchImageView.OnTouchImageViewListener {

    /**
     * 0: preview, otherwise detail
     */
    private int type;
    /**
     * Parsed from the "answer" extra; when the JSON has no audio list it gets an empty one, so the
     * loops over the list need no null check.
     */
    Answer answer;
    private TouchImageView imageView;
    private DisplayImageOptions displayOptions;
    /**
     * Display width in pixels, also used as the container and image height, so an audio's
     * fractional x and y are both scaled by it.
     */
    private int screenWidth;
    FrameLayout answerContainer;
    MediaPlayer mediaPlayer;
    /**
     * List index of the marker tapped last; onCompletion uses it to find which marker to restore.
     */
    int playingIndex;
    int audioIdBase = 100;
    /**
     * From the "position" extra, -1 when absent, and sent back unchanged in the delete result.
     */
    private int position;
    private int audioSpacing;
    private int audioIconSize;
    private int audioColumns;
    /**
     * Horizontal translation of the image matrix as read in the latest onMove call.
     */
    private float baseTranslateX = 0;
    private float fitTranslateX = 0;
    /**
     * Animation of the marker that is currently playing, or null; it is stopped and cleared before
     * another starts and when playback completes.
     */
    AnimationDrawable playingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        String answerJson = intent.getStringExtra("answer");
        position = intent.getIntExtra("position", -1);
        // A blank or missing extra leaves answer null.
        if (!StringUtils.isBlank(answerJson)) {
            answer = new Gson().fromJson(answerJson, Answer.class);
            // Any entry whose type is not "student", blank included, becomes "teacher" and is
            // numbered in list order, while student entries keep the number from the JSON.
            // Example: types student, blank, teacher end up numbered unchanged, "1", "2".
            if (answer.getAudioList() != null && answer.getAudioList().size() > 0) {
                int audioIndex = 1;// 老师语音序号从1开始
                for (int i = 0; i < answer.getAudioList().size(); i++) {
                    String audioType = answer.getAudioList().get(i).getAudioType();
                    if (StringUtils.isBlank(audioType) || !audioType.equals("student")) {
                        answer.getAudioList().get(i).setAudioNum(String.valueOf(audioIndex));
                        answer.getAudioList().get(i).setAudioType("teacher");
                        audioIndex++;
                    }
                }
            } else {
                answer.setAudioList(new ArrayList<Answer.InnerAudio>());
            }
        }
        // The layout must be set before initViews and the findViewById calls below.
        setContentView(R.layout.activity_preview_answer);
        initViews();
        // Only preview mode gets the delete button, and it passes this activity as the listener,
        // which leads to the rl_right case in onClick.
        if (type == 0) {
            setTitleRightButton(R.string.delete, 0, this);
            setTitle(R.string.preview_answer);
        } else {
            setTitle(R.string.answer_detail);
        }
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
        imageView = (TouchImageView) findViewById(R.id.iv_answer);
        imageView.setOnTouchImageViewListener(this);
        // 获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        answerContainer = (FrameLayout) findViewById(R.id.fl_answer);
        // 图层容器宽高设为屏幕宽度
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) answerContainer
                .getLayoutParams();
        // The container is made square so that x and y fractions map onto the same pixel scale.
        relativeLayoutParams.height = screenWidth;
        relativeLayoutParams.width = screenWidth;
        answerContainer.setLayoutParams(relativeLayoutParams);
        // 调整imageview大小
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = screenWidth;
        layoutParams.width = screenWidth;
        imageView.setLayoutParams(layoutParams);
        audioIconSize = getResources().getDimensionPixelOffset(R.dimen.faq_answer_audio_width);
        // Spacing is a third of the icon size; with a 90 px icon that is 30 px.
        audioSpacing = getResources().getDimensionPixelOffset(R.dimen.faq_answer_audio_width) / 3;
        // Cells of one icon plus two spacings that fit across the screen, e.g. 1080 / (90 + 2 *
        // 30) = 7.
        audioColumns = screenWidth / (audioIconSize + audioSpacing * 2);
        // Both modes load the picture the same way; a type other than 0 or 1 loads no image.
        switch (type) {
            case 0:
                if (answer.getPicUrl().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(answer.getPicUrl(), imageView, displayOptions);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + answer.getPicUrl(), imageView);
                }
                break;
            case 1:
                if (answer.getPicUrl().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(answer.getPicUrl(), imageView, displayOptions);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + answer.getPicUrl(), imageView);
                }
                break;
        }

        // Markers are added only after screenWidth and audioIconSize are set, because their
        // margins depend on both.
        addAudioMarkers();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player; any playback still running ends with the activity.
        mediaPlayer.release();
    }

    /**
     * 添加问题语音标记
     *
     */
    private void addAudioMarkers() {
        for (int i = 0; i < answer.getAudioList().size(); i++) {
            // 声音位置
            AudioImageView audioIcon = new AudioImageView(this);
            audioIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(audioIconSize, audioIconSize);
            // The marker is centred on the point. Example: x 0.25, width 1080, icon 90 gives 270 -
            // 45 = 225 px.
            int leftMargin = (int) (answer.getAudioList().get(i).getX() * screenWidth - audioIconSize / 2);
            int topMargin = (int) (answer.getAudioList().get(i).getY() * screenWidth - audioIconSize / 2);
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMargin;
            audioIcon.setLayoutParams(layoutParams);
            // The id is the list index plus audioIdBase. The click handler and onMove
            // recover the index and find the view from it, so these ids must not collide with
            // layout ids.
            audioIcon.setId(i + audioIdBase);
            String audioType = answer.getAudioList().get(i).getAudioType();
            // Student audio is labelled with the quiz text and icon, every other type with the
            // teacher ones, matching the numbering done in onCreate.
            if (!StringUtils.isBlank(audioType) && audioType.equals("student")) {
                audioIcon.setText(getString(R.string.quiz) + answer.getAudioList().get(i).getAudioNum());
                audioIcon.setImageResource(R.drawable.icon_naba3);
            } else {
                audioIcon.setText(getString(R.string.resolve_question) + answer.getAudioList().get(i).getAudioNum());
                audioIcon.setImageResource(R.drawable.icon_jiaoshi_naba3);
            }
            audioIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    playingIndex = v.getId() - audioIdBase;
                    // 当前按钮上绑定的语音标记id是正在播放的audioId，播放animation并且设置selected为true，表示正在播放
                    if (playingAnimation != null) {
                        playingAnimation.stop();
                        playingAnimation = null;
                    }
                    // 修改语音的图标，正在播放的显示动画
                    for (int i = 0; i < answer.getAudioList().size(); i++) {
                        ImageView audioTag = (ImageView) answerContainer.findViewById(audioIdBase + i);
                        if (i == playingIndex) {
                            String audioType = answer.getAudioList().get(i).getAudioType();
                            if (!StringUtils.isBlank(audioType) && audioType.equals("student")) {
                                ImageView tag = (ImageView) v;
                                tag.setImageResource(R.drawable.quiz_playing);
                            } else {
                                ImageView tag = (ImageView) v;
                                tag.setImageResource(R.drawable.answer_playing);
                            }
                            ((ImageView) v).setSelected(true);
                            // The playing drawables are cast to AnimationDrawable, so they must be
                            // animation-list resources.
                            playingAnimation = (AnimationDrawable) ((ImageView) v).getDrawable();
                            playingAnimation.start();
                        } else {
                            if (audioTag != null) {
                                String audioType = answer.getAudioList().get(i).getAudioType();
                                if (!StringUtils.isBlank(audioType) && audioType.equals("student")) {
                                    audioTag.setImageResource(R.drawable.icon_naba3);
                                } else {
                                    audioTag.setImageResource(R.drawable.icon_jiaoshi_naba3);
                                }
                            }
                        }
                    }
                    // 播放前停止播放当前
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    try {
                        // reset returns the player to its idle state, which setDataSource requires
                        // even after an earlier playback.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(answer.getAudioList().get(playingIndex).getAudioUrl());
                        // prepareAsync() loads the source off the main thread. Playback starts only
                        // after the source has loaded. A failure here is caught and the marker is reset.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the completion handler runs directly to stop the animation
                        // and restore the marker's icon.
                        onCompletion(mediaPlayer);
                    }
                }
            });

            // 添加声音标记
            answerContainer.addView(audioIcon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flag 101 with the position tells the caller which answer to delete; the result is OK
            // and the activity closes.
            case R.id.rl_right:
                Intent intent = new Intent();
                intent.putExtra("intent_flag", 101);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resetting here lets the next tap call setDataSource without first stopping the player.
        mp.reset();
        // 完成播放，移除声音标志动画
        if (playingAnimation != null) {
            playingAnimation.stop();
            playingAnimation = null;
        }
        // Restores the marker recorded by the last tap; the icon again depends on whether the
        // audio is student or teacher.
        ImageView audioTag = (ImageView) answerContainer.findViewById(playingIndex + audioIdBase);
        if (audioTag != null) {
            audioTag.setSelected(false);
            String audioType = answer.getAudioList().get(playingIndex).getAudioType();
            if (!StringUtils.isBlank(audioType) && audioType.equals("student")) {
                audioTag.setImageResource(R.drawable.icon_naba3);
            } else {
                audioTag.setImageResource(R.drawable.icon_jiaoshi_naba3);
            }
        }
    }

    private void initViews() {
        initTitleBar();
    }

    @Override
    public final void onMove() {
        Matrix currentMatrix = imageView.getImageMatrix();
        float[] matrixValues = new float[10];
        currentMatrix.getValues(matrixValues);
        // Reads the x translation; the array has room for the nine matrix values.
        baseTranslateX = matrixValues[Matrix.MTRANS_X];
        // The translation is stored when the view sits at its left edge with the scroll centre at
        // 0.5.
        if (imageView.getZoomedRect().left == 0 && imageView.getScrollPosition().x == 0.5) {
            fitTranslateX = baseTranslateX;
        }
        for (int i = 0; i < answer.getAudioList().size(); i++) {
            ImageView audioTag = (ImageView) findViewById(audioIdBase + i);
            // At zoom 1 markers go back to their base positions; otherwise they are scaled around
            // the centre and shifted for panning.
            if (imageView.getCurrentZoom() != 1) {
                float top = imageView.getZoomedRect().top;
                int leftMargin = (int) (answer.getAudioList().get(i).getX() * screenWidth - audioIconSize / 2);
                if (imageView.getCurrentZoom() != 1) {
                    // Scaling spreads markers away from the centre. Example: x 0.75, zoom 2, width
                    // 1080 gives 810 - 45 + 270 = 1035 px, which puts the centre at 1080, the
                    // point's scaled distance from the middle.
                    leftMargin += (int) ((answer.getAudioList().get(i).getX() - 0.5) * (imageView.getCurrentZoom() - 1) * screenWidth);
                }
                float centerX = imageView.getScrollPosition().x;
                if (centerX != 0.5) {
                    // Panning shifts markers opposite to the scroll centre. Example: scroll x 0.6,
                    // zoom 2, width 1080 gives -216 px.
                    leftMargin += (int) ((0.5 - imageView.getScrollPosition().x) * screenWidth * imageView.getCurrentZoom());
                }
                // Vertical position is measured from the top of the zoomed region. Example: y 0.5,
                // top 0.25, zoom 2, width 1080 gives 540 - 45 = 495 px.
                int topMargin = (int) ((answer.getAudioList().get(i).getY() - top) * screenWidth * imageView.getCurrentZoom() - audioIconSize / 2);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(audioIconSize, audioIconSize);
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                audioTag.setLayoutParams(layoutParams);
            } else {
                // Same formula as in addAudioMarkers, so an unzoomed image shows markers exactly
                // where they were first placed.
                int leftMargin = (int) (answer.getAudioList().get(i).getX() * screenWidth - audioIconSize / 2);
                int topMargin = (int) (answer.getAudioList().get(i).getY() * screenWidth - audioIconSize / 2);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(audioIconSize, audioIconSize);
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                audioTag.setLayoutParams(layoutParams);
            }
        }
    }

}
