/*
 * Lets a teacher record voice clips on top of an answer picture and hands the edited answer back
 * to the caller as JSON. onCreate reads the picture path and any existing clips from intent
 * extras, and initViews draws the picture as a square and places an icon for each clip. Holding
 * the record button starts MediaRecorder and a 200 ms timer that updates the elapsed time and
 * volume; releasing it calls stopRecording, which keeps clips of at least one second as new
 * draggable icons laid out in a grid. Each icon's view id equals its index in the audio list, and
 * click, completion, cancel and submit all find views that way. Finish converts icon centres to
 * fractions of the picture size before returning; cancel removes the last new clip, and back
 * removes every new clip.
 */
package com.talrorel.teacher.home.aids.faq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.basewidget.AudioImageView;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.TouchImageView;
import com.talrorel.teacher.common.basewidget.VolumeDialogFragment;
import com.talrorel.teacher.common.basewidget.ViewDragListener;
import com.talrorel.teacher.common.bean.FAQData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 老师添加答案语音
 */
public class AddAnswerAudiosActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener,
		TouchImageView.OnTouchImageViewListener {
    /**
     * 默认的缩放因子
     */
	private static double DEFAULT_SCALE = 1.0;
	/**
	 * UI更新间隔
	 */
	private static int POLL_INTERVAL_MS = 200;
    // 声音播放器
	MediaPlayer mediaPlayer;
	// 录音文件
	private File audioFile;
	// 答案图片
	private ImageView answerImage;
	/**
	 * Animation of the icon that is currently playing. It is stopped before another clip starts
	 * and when playback completes.
	 */
	AnimationDrawable playingAnimation;
	/**
	 * List index, and also view id, of the clip last clicked for playback. onCompletion uses it to
	 * restore that icon.
	 */
	int selectedIndex;
	// 添加答案
	FAQData.Answer answer;
	// 语音图标存放的容器
	FrameLayout answerLayout;

	/**
	 * Held down to record; its selected state mirrors recording.
	 */
	private TextView recordButton;
	private TextView cancelButton;
	private TextView finishButton;
	// 是否正在录音
	private boolean recording;
	/**
	 * Created in onCreate, so it posts timerRunnable to the main thread.
	 */
	private Handler handler;
	// 录音文件最大时长
	private final static long MAX_AUDIO_DURATION = 300000;
	// 用于生成录音文件
	private MediaRecorder mediaRecorder;
	/**
	 * Created lazily by whichever of onTouch or stopRecording needs it first.
	 */
	private VolumeDialogFragment volumeDialog;

	// 图片显示的参数
	private DisplayImageOptions imageOptions;

	// 记录录音开始的时间
	private long recordStartTime;
	// 图片大小
	private int imageSize;
	/**
	 * Screen width divided by the maximum duration; e.g. 1080 px / 300000 ms = 0.0036 px per ms.
	 */
	private float pixelsPerMs;
	// 屏幕可放置的语音图标的列数
	private int columnCount;
	// 原有语音的数量
	private int initialAudioCount = 0;
	// 录音时长显示
	private TextView timeText;
	/**
	 * Side length in pixels of each audio icon, from faq_answer_audio_width.
	 */
	private int audioSize;
	// 语音控件的间距
	private int audioSpacing;
     // 定时读取录音的时长和声音的大小
	private Runnable timerRunnable = new Runnable() {
		@Override
		public final void run() {
			// When not recording, it resets the label and the meter and does not repost, which
			// ends the polling loop.
			if (!recording) {
				timeText.setText("0s");
				volumeDialog.refrehView(0.0);
			} else {
				// getMaxAmplitude returns the peak since its previous call, so each tick shows the
				// loudest level of roughly the last 200 ms.
				volumeDialog.refrehView(mediaRecorder.getMaxAmplitude());
				long timeSinceStart = System.currentTimeMillis()
						- recordStartTime;
				// Recording is cut off once 300000 ms (five minutes) have passed.
				if (timeSinceStart >= MAX_AUDIO_DURATION) {
					stopRecording();
				}
				// Elapsed seconds are truncated, e.g. 2650 ms shows "2s".
				timeText.setText((int) (timeSinceStart / 1000) + "s");
				// Reposts itself; removeCallbacks in stopRecording and onDestroy cancel the
				// pending tick.
				handler.postDelayed(this, POLL_INTERVAL_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_answer_audios);
		setTitle(R.string.preview_question);
		// 创建toolbar
		this.initToolbar();
		handler = new Handler();

		// Either an http URL or a local file path. It must be present, because initViews calls
		// startsWith on it.
		String answerPicUrl = getIntent().getStringExtra("answerPic");
		// JSON array of answers; only the first element's audio list is copied in.
		String json = getIntent().getStringExtra("question");
		// 初始化播放器
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		// 录音实例化
		mediaRecorder = new MediaRecorder();
		// Answer is an inner class, so it needs an enclosing FAQData instance.
		answer = new FAQData().new Answer();
		answer.setPicUrl(answerPicUrl);
		List<FAQData.Answer.InnerAudio> audioList = new ArrayList<FAQData.Answer.InnerAudio>();
		answer.setAudioList(audioList);
        // 加载原有的提问语音
		if (!StringUtils.isBlank(json)) {
			Gson gson = new Gson();
			List<FAQData.Answer> questionsList = gson.fromJson(json,
					new TypeToken<List<FAQData.Answer>>() {
					}.getType());
			if (questionsList != null && questionsList.size() > 0) {
				if (questionsList.get(0).getAudioList() != null
						&& questionsList.get(0).getAudioList().size() > 0) {
					answer.getAudioList().addAll(
							questionsList.get(0).getAudioList());
					// Clips below this index were loaded, not recorded here. Cancel and back never
					// delete them, and the ten-clip limit counts only clips past it.
					initialAudioCount = questionsList.get(0).getAudioList().size();
				}
			}
		}
		// 初始化界面视图
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending timer ticks are removed before the recorder is released, so no tick reads a
		// released recorder.
		handler.removeCallbacks(timerRunnable);
		mediaPlayer.release();
		mediaRecorder.release();
	}

	private void initViews() {
       // 图片的显示选项
		this.imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
				.showImageOnLoading(R.mipmap.ic_picture_loading)
				.showImageOnFail(R.mipmap.ic_picture_loadfailed)
				.build();
		answerImage = (ImageView) findViewById(R.id.iv_answer);
		if (answer.getPicUrl().startsWith("http")) {
			ImageLoader.getInstance().displayImage(answer.getPicUrl(),
					answerImage, imageOptions);
		} else {// 本地图片
			ImageLoader.getInstance().displayImage(
					"file://" + answer.getPicUrl(), answerImage);
		}
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);
		finishButton = (TextView) findViewById(R.id.tv_finish);
		recordButton = (TextView) findViewById(R.id.tv_record);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		imageSize = dm.widthPixels;
		answerLayout = (FrameLayout) findViewById(R.id.fl_answer);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) answerLayout
				.getLayoutParams();
		params.width = params.height = imageSize;
		answerLayout.setLayoutParams(params);

		FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) answerImage
				.getLayoutParams();
		imageParams.width = imageParams.height = imageSize;
		answerImage.setLayoutParams(imageParams);
		audioSize = getResources().getDimensionPixelOffset(
				R.dimen.faq_answer_audio_width);
		// The gap is a third of the icon width, applied on both sides of each icon.
		audioSpacing = getResources().getDimensionPixelOffset(
				R.dimen.faq_answer_audio_width) / 3;
		// E.g. width 1080, icon 90, gap 30 gives 1080 / 150 = 7 columns.
		columnCount = imageSize / (audioSize + audioSpacing * 2);

		cancelButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		recordButton.setOnTouchListener(this);
		pixelsPerMs = 1.0f * imageSize / MAX_AUDIO_DURATION;
		getResources().getDimensionPixelOffset(R.dimen.add_answer_bottom_height);
		timeText = (TextView) findViewById(R.id.tv_current_time);
		for (int index = 0; index < answer.getAudioList().size(); index++) {
			AudioImageView audioImageView = new AudioImageView(this);
			audioImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			audioImageView.setImageResource(R.drawable.icon_naba3);
			FrameLayout.LayoutParams audioParams = new FrameLayout.LayoutParams(audioSize, audioSize);
			// Stored x and y are the icon centre as fractions of the picture side; half the icon
			// is subtracted to get the top-left margin. E.g. 0.5 * 1080 - 45 = 495.
			int x = (int) (answer.getAudioList().get(index).getX() * imageSize - audioSize / 2);
			int y = (int) (answer.getAudioList().get(index).getY() * imageSize - audioSize / 2);
			audioParams.leftMargin = x;
			audioParams.topMargin = y;
			audioImageView.setLayoutParams(audioParams);
			// The id is the list index, and every later findViewById(i) lookup relies on it.
			audioImageView.setId(index);
			// 设置语音名称
			audioImageView.setText(getString(R.string.quiz)
					+ answer.getAudioList().get(index).getAudioNum());
			audioImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the previous animation, restores any other selected icon's idle image
					// by its type ("student" or not), then shows the playing animation on the
					// clicked icon.
					selectedIndex = v.getId();
					if (playingAnimation != null) {
						playingAnimation.stop();
						playingAnimation = null;
					}
					for (int i = 0; i < answer.getAudioList().size(); i++) {
						ImageView vImageView = (ImageView) answerLayout
								.findViewById(i);
						if (i != selectedIndex) {
							if (vImageView != null && vImageView.isSelected()) {
								String audioType = answer.getAudioList()
										.get(i).getAudioType();
								if (!StringUtils.isBlank(audioType)
										&& audioType.equals("student")) {
									vImageView
											.setImageResource(R.drawable.icon_naba3);
								} else {
									vImageView
											.setImageResource(R.drawable.icon_jiaoshi_naba3);
								}
							}
						} else {
							String audioType = answer.getAudioList()
									.get(i).getAudioType();
							if (!StringUtils.isBlank(audioType)
									&& audioType.equals("student")) {
								((ImageView) v)
										.setImageResource(R.drawable.quiz_playing);
							} else {
								((ImageView) v)
										.setImageResource(R.drawable.answer_playing);
							}
							((ImageView) v).setSelected(true);
							// The playing drawables must be AnimationDrawable for this cast to
							// succeed.
							playingAnimation = (AnimationDrawable) ((ImageView) v)
									.getDrawable();
							playingAnimation.start();
						}
					}
					// Playback is prepared synchronously. Failures are only printed, and the clip
					// does not play.
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(answer.getAudioList()
								.get(selectedIndex).getAudioUrl());
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			answerLayout.addView(audioImageView);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// reset puts the player back to idle so the next click can set a new source.
		mp.reset();
		if(playingAnimation != null){
			playingAnimation.stop();
		}
		// Clears selection on the finished icon and restores its idle image for its type.
		ImageView v = (ImageView) answerLayout.findViewById(selectedIndex);
		if (v != null) {
			v.setSelected(false);
			String audioType = answer.getAudioList()
					.get(selectedIndex).getAudioType();
			if (!StringUtils.isBlank(audioType)
					&& audioType.equals("student")) {
				v.setImageResource(R.drawable.icon_naba3);
			} else {
				v.setImageResource(R.drawable.icon_jiaoshi_naba3);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Stops playback and recorder setup before the clip's file is deleted.
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			}
			if (mediaRecorder != null) {
				mediaRecorder.reset();
			}
             // 只能删除当前添加的语音
			if (answer.getAudioList().size() > initialAudioCount) {
				int index = answer.getAudioList().size() - 1;
				File file = new File(answer.getAudioList().get(index)
						.getAudioUrl());
				if (file.exists()) {
					file.delete();
				}
				answer.getAudioList().remove(index);
				// The view is found by the removed clip's index, which is also its id.
				answerLayout.removeView(answerLayout.findViewById(index));
			}
			break;
		case R.id.tv_finish:
			submitAnswer();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交录音
	 * */
	private void submitAnswer() {
		for (int i = 0; i < answer.getAudioList().size(); i++) {
			ImageView v = (ImageView) answerLayout.findViewById(i);
			String audioType = answer.getAudioList().get(i).getAudioType();
			// Clips not typed "student" get positions recomputed from their current view centre
			// over the picture size, e.g. left 495 + 45 over 1080 gives 0.5. Each index needs a
			// matching view here.
			if (StringUtils.isBlank(audioType)
					|| !audioType.equals("student")) {
				answer.getAudioList()
						.get(i)
						.setX((v.getLeft() + v.getWidth() / 2f)
								/ answerImage.getWidth());
				answer.getAudioList()
						.get(i)
						.setY((v.getTop() + v.getHeight() / 2f)
								/ answerImage.getHeight());
			}
		}
		Intent intent = new Intent();
		Gson gson = new Gson();
		String answerStr = gson.toJson(answer);
		// The extra's key depends on where the picture came from: "intent_add_answer" for remote
		// pictures, "answer" for local ones.
		if (answer.getPicUrl().startsWith("http")) {
			intent.putExtra("intent_add_answer", answerStr);// 更改后的答案
		} else {// 本地图片
			intent.putExtra("answer", answerStr);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onMove() {
	}

	/**
	 * 停止录音
	 * */
	private void stopRecording() {
		// ACTION_UP can arrive before any dialog exists, so one is created to make the isShowing
		// check possible.
		if (volumeDialog == null) {
			volumeDialog = (VolumeDialogFragment) VolumeDialogFragment
					.instantiate(AddAnswerAudiosActivity.this,
							VolumeDialogFragment.class.getName(), null);
		}
		if (volumeDialog.isShowing()) {
			volumeDialog.dismiss();
		}
		handler.removeCallbacks(timerRunnable);
		// Acts only while recording and below ten new clips, the same limit onTouch enforces.
		if (recording && answer.getAudioList().size() - initialAudioCount < 10) {
			recording = !recording;
			recordButton.setSelected(false);
			try {
				// stop can throw, e.g. when stopped right after start; the exception is caught and
				// the recorder is reset regardless.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.reset();
			long duration = System.currentTimeMillis() - recordStartTime;
			// Clips shorter than one second are discarded along with their file.
			if (duration < 1000) {
				audioFile.delete();
				this.showMessage(R.string.audio_is_too_short);
			} else {
				AudioImageView audioImageView = new AudioImageView(this);
				audioImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				audioImageView.setImageResource(R.drawable.icon_jiaoshi_naba3);
                // 存储语音图像控件的宽度（放在FrameLayout里面的时候使用）
				FrameLayout.LayoutParams audioParams = new FrameLayout.LayoutParams(
						audioSize, audioSize);
                // 存储它在屏幕中放置的列数和行数
				int columns = answer.getAudioList().size() % columnCount;
				int rows = answer.getAudioList().size() / columnCount;
                // 存储语音控件在屏幕上面放置的位置
				int x = columns * (audioSize + audioSpacing * 2) + audioSpacing;
				int y = rows * (audioSize + audioSpacing * 2) + audioSpacing;
                // 将语音图像控件按照在屏幕里面放置的位置加入到FrameLayout中
				audioParams.leftMargin = x;
				audioParams.topMargin = y;
				audioImageView.setLayoutParams(audioParams);
				// This is the index the clip will have once it is added at the end of this branch.
				audioImageView.setId(answer.getAudioList().size());
				// 设置录音名字，序号+1
				audioImageView
						.setText(getString(R.string.resolve_question)
								+ ((answer.getAudioList().size() - initialAudioCount) + 1));
				audioImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedIndex = v.getId();
                        // 恢复（或者停止）所有语音控件的播放动画
						if (playingAnimation != null) {
							playingAnimation.stop();
						}
						for (int i = 0; i < answer.getAudioList().size(); i++) {
							if (i != selectedIndex) {
								ImageView vImageView = (ImageView) answerLayout.findViewById(i);
								if (vImageView != null && vImageView.isSelected()) {
									String audioType = answer.getAudioList().get(i).getAudioType();
									if (!StringUtils.isBlank(audioType)
											&& audioType.equals("student")) {
										vImageView.setImageResource(R.drawable.icon_naba3);
									} else {
										vImageView.setImageResource(R.drawable.icon_jiaoshi_naba3);
									}
								}
							} else {
								String audioType = answer.getAudioList()
										.get(i).getAudioType();
								if (!StringUtils.isBlank(audioType)
										&& audioType.equals("student")) {
									((ImageView) v).setImageResource(
											R.drawable.quiz_playing);
								} else {
									((ImageView) v).setImageResource(
											R.drawable.answer_playing);
								}
								((ImageView) v).setSelected(true);
								playingAnimation = (AnimationDrawable) ((ImageView) v)
										.getDrawable();
								playingAnimation.start();
							}
						}
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(answer.getAudioList()
									.get(selectedIndex).getAudioUrl());
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
                // 初始化生成语音图像时能够拖动
				ViewDragListener viewDragListener = new ViewDragListener(this);
				audioImageView.setOnLongClickListener(viewDragListener);
				audioImageView.setOnTouchListener(viewDragListener);
				answerLayout.addView(audioImageView);
				// 生成录音对象
				FAQData.Answer.InnerAudio innerAudio = answer.new InnerAudio();
				innerAudio.setAudioUrl(audioFile.getAbsolutePath());
				// 后面可以修改位置，先给初始值为0
				innerAudio.setX(0.0);
				innerAudio.setY(0.0);
				innerAudio.setAudioNum(answer.getAudioList().size()
						- initialAudioCount + 1 + "");
				// The "teacher" type selects the teacher idle and playing images and has
				// submitAnswer recompute the position.
				innerAudio.setAudioType("teacher");
				answer.getAudioList().add(innerAudio);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// 按下录音
		case MotionEvent.ACTION_DOWN: {
			// Pressing record stops playback and returns any running playing animation to its idle
			// image.
			mediaPlayer.reset();
			for (int i = 0; i < answer.getAudioList().size(); i++) {
				ImageView vImageView = (ImageView) answerLayout.findViewById(i);
				if (vImageView != null && vImageView.isSelected()
						&& vImageView.getDrawable() instanceof AnimationDrawable) {
					playingAnimation = (AnimationDrawable) vImageView
							.getDrawable();
					if (playingAnimation.isRunning()) {
						playingAnimation.stop();
						String audioType = answer.getAudioList().get(i).getAudioType();
						if (!StringUtils.isBlank(audioType)
								&& audioType.equals("student")) {
							vImageView
									.setImageResource(R.drawable.icon_naba3);
						} else {
							vImageView.setImageResource(R.drawable.icon_jiaoshi_naba3);
						}
					}
				}
			}
			// 如果录制超过10个, 不能再录
			if (answer.getAudioList().size() - initialAudioCount >= 10) {
				this.showMessage(R.string.can_not_add_more);
				break;
			}
			if (!recording) { // 开始录音
				// Always sets recording to true, since this branch runs only when it was false.
				recording = !recording ? true : false;
				recordButton.setSelected(true);
				// 录音设置
				mediaRecorder.reset();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

							@Override
							public void onInfo(MediaRecorder mr, int what,
									int extra) {
							}
						});
				audioFile = new File(CommonUtils.getAudioDirectory(), "audio"
						+ System.currentTimeMillis() + ".aac");
				mediaRecorder.setOutputFile(audioFile.getAbsolutePath());

				// If prepare fails, the recording state and button are rolled back and nothing
				// starts.
				try {
					mediaRecorder.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					recording = false;
					recordButton.setSelected(false);
					mediaRecorder.reset();
					break;
				}
				if (volumeDialog == null) {
					volumeDialog = (VolumeDialogFragment) VolumeDialogFragment
							.instantiate(AddAnswerAudiosActivity.this,
									VolumeDialogFragment.class.getName(), null);
				}
				if (!volumeDialog.isShowing()) {
					volumeDialog.show(this);
				}

				// The start time is taken after start; both the timer and the one-second check
				// measure from it.
				mediaRecorder.start();
				recordStartTime = System.currentTimeMillis();
				// 定时刷新录音时长和音量
				handler.postDelayed(timerRunnable, POLL_INTERVAL_MS);
			}
		}
			break;
		// 松开停止
		case MotionEvent.ACTION_UP: {
			this.stopRecording();
		}
			break;
		default:
			break;
		}
		// Every event is consumed so that ACTION_UP reaches this listener after ACTION_DOWN.
		return true;
	}

	@Override
	public void onBackPressed() {
		new Thread(new Runnable() {
			// The thread captures the answer and the boundary count, then deletes new clips from
			// the end down to the loaded ones, removing each file and entry.
			final FAQData.Answer answerSnapshot = answer;
			final int initialCount = initialAudioCount;
			@Override
			public final void run() {
				while (answerSnapshot.getAudioList().size() > initialCount) {
					int index = answerSnapshot.getAudioList().size() - 1;
					File file = new File(answerSnapshot.getAudioList().get(index)
							.getAudioUrl());
					if (file.exists()) {
						file.delete();
					}
					answerSnapshot.getAudioList().remove(index);
				}
			}

		}).start();
		// No result is set, so the caller receives RESULT_CANCELED.
		super.onBackPressed();
	}


}
