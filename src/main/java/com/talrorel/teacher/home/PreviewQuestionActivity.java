/*
 * Shows a question picture in a square, zoomable view with tappable audio markers laid over it,
 * plays each marker's recording, and lets the user save a downloaded picture. onCreate reads the
 * picture path, the mode and a JSON answer from the intent, numbers the audio entries, sizes the
 * frame to the screen width, starts the image load and adds one marker per audio entry. Marker
 * taps drive a single shared MediaPlayer, whose completion callback restores the marker's idle
 * icon. onMove repositions the markers whenever the image is zoomed or panned. Saving copies the
 * image loader's disk-cache file on a background thread and reports the result through a Handler
 * on the main thread.
 */
package com.talrorel.teacher.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.basewidget.AudioImageView;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ProgressDialogFragment;
import com.talrorel.teacher.common.basewidget.TouchImageView;
import com.talrorel.teacher.common.bean.FAQData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PreviewQuestionActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnLongClickListener,
		TouchImageView.OnTouchImageViewListener {
	/**
	 * Either a remote URL (starting with "http") or a local file path. It is also the disk-cache
	 * key used when the picture is saved.
	 */
	String picPath;
	private int questionType; // 提问类型，0：预览，1：查看
	private TouchImageView questionImage;
	private DisplayImageOptions imageOptions;
	PopupWindow savePopup;
	private View popupView;
	private int screenWidth;
	private int audioSize;
	/**
	 * Square frame that holds the image and all markers. Markers are looked up inside it by id.
	 */
	FrameLayout questionLayout;
	FAQData.Answer answer;

	private int audioSpacing;
	private int audioPerRow;
	/**
	 * Marker i gets view id audioIdBase + i, so a tapped view's id minus this base gives its index
	 * in the audio list. For example, id 102 is entry 2.
	 */
	int audioIdBase = 100;

	/**
	 * Index of the marker tapped last. The tap handler sets it, and onCompletion uses it to reset
	 * that marker's icon.
	 */
	int selectedAudioIndex;
	MediaPlayer mediaPlayer;
	/**
	 * Animation of the marker now playing. It is stopped before another marker starts and when
	 * playback completes.
	 */
	AnimationDrawable playingAnimation;

	private float imageOffsetX = 0; // 图片的左边x轴距离
	private float initialOffsetX = 0; // 开始时图片的左边x轴距离

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_question);
		// The caller must supply quizPic, because startsWith is called on it below.
		picPath = getIntent().getStringExtra("quizPic");
		questionType = getIntent().getIntExtra("type", 0);
		String questionStr = getIntent().getStringExtra("question");
		// With no question JSON, an empty answer with an empty audio list is used, so the later
		// loops over the list never see null.
		if (!StringUtils.isBlank(questionStr)) {
			Gson gson = new Gson();
			answer = gson.fromJson(questionStr, FAQData.Answer.class);
			if (answer.getAudioList() != null && answer.getAudioList().size() > 0) {
				int index = 1;
				for (int i = 0; i < answer.getAudioList().size(); i++) {
					String audioType = (answer.getAudioList().get(i)).getAudioType();
					// Entries not marked "student" are renumbered from 1 in list order and marked
					// "teacher"; student entries keep their number. Example: types [student, null,
					// teacher] give the null entry "1" and the teacher entry "2".
					if (StringUtils.isBlank(audioType) || !audioType.equals("student")) {
						(answer.getAudioList().get(i)).setAudioNum(String.valueOf(index));
						(answer.getAudioList().get(i)).setAudioType("teacher");
						index++;
					}
				}
			} else {
				answer.setAudioList(new ArrayList<FAQData.Answer.InnerAudio>());
			}
		} else {
			FAQData faqData = new FAQData();
			answer = faqData.new Answer();
			answer.setAudioList(new ArrayList<FAQData.Answer.InnerAudio>());
		}

		initTitleBar();
		// Only mode 0 adds the delete button and the preview title; other modes just set the
		// detail title.
		if (questionType == 0) {
			setRightButton(R.string.delete, 0, this);
			setTitle(R.string.preview_question);
		} else
			setTitle(R.string.question_detail);
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true) // add cached file

				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
				.showImageOnLoading(R.mipmap.ic_picture_loading)
				.showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
		questionImage = (TouchImageView) findViewById(R.id.iv_question);
		// Only remote pictures get the options and the loading listener, so only they become
		// long-pressable for saving.
		if (picPath.startsWith("http"))
			ImageLoader.getInstance().displayImage(picPath, questionImage,
					imageOptions, imageLoadingListener);
		else
			ImageLoader.getInstance().displayImage("file://" + picPath, questionImage);
		questionImage.setOnTouchImageViewListener(this);
		popupView = LayoutInflater.from(this).inflate(
				R.layout.pop_window_save_pic, null);
		SavePicClickListener savePicClickListener = new SavePicClickListener();
		popupView.findViewById(R.id.tv_save).setOnClickListener(
				savePicClickListener);
		popupView.findViewById(R.id.tv_cancel).setOnClickListener(
				savePicClickListener);
		// The screen width sets every size below. The frame and image are made screenWidth square,
		// so a marker's fractional coordinates map to pixels by multiplying by screenWidth.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		questionLayout = (FrameLayout) findViewById(R.id.fl_question);

		RelativeLayout.LayoutParams questionLayoutParams = (RelativeLayout.LayoutParams) questionLayout
				.getLayoutParams();
		questionLayoutParams.height = screenWidth;
		questionLayoutParams.width = screenWidth;
		questionLayout.setLayoutParams(questionLayoutParams);

		FrameLayout.LayoutParams questionImageParams = (FrameLayout.LayoutParams) questionImage
				.getLayoutParams();
		questionImageParams.height = screenWidth;
		questionImageParams.width = screenWidth;
		questionImage.setLayoutParams(questionImageParams);

		audioSize = getResources().getDimensionPixelOffset(
				R.dimen.faq_answer_audio_width);

		// Spacing is a third of a marker's width.
		audioSpacing = (getResources().getDimensionPixelOffset(
				R.dimen.faq_answer_audio_width) / 3);
		audioPerRow = (screenWidth) / (audioSize + audioSpacing * 2);

		addAudioViews();
		// One player serves all markers. onPrepared starts playback once the asynchronous prepare
		// begun by a tap finishes.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
	}

	/**
	 * Positions are stored as fractions of the square, and the margins centre the icon on that
	 * point. Example: with width 1080 and a 90 px marker, x 0.5 gives leftMargin 540 - 45 = 495.
	 */
	private void addAudioViews() {
		for (int i = 0; i < answer.getAudioList().size(); i++) {
			AudioImageView audioImageView = new AudioImageView(this);
			audioImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			audioImageView.setImageResource(R.drawable.icon_naba3);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(audioSize,
					audioSize);
			int marginLeft = (int) (answer.getAudioList().get(i).getX()
					* screenWidth - audioSize / 2);
			int marginTop = (int) (answer.getAudioList().get(i).getY()
					* screenWidth - audioSize / 2);
			params.leftMargin = marginLeft;
			params.topMargin = marginTop;
			audioImageView.setLayoutParams(params);
			audioImageView.setId(audioIdBase + i);
			audioImageView.setText(getString(R.string.quiz)
					+ answer.getAudioList().get(i).getAudioNum());
			audioImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedAudioIndex = v.getId() - audioIdBase;
					// A tap stops any running animation, shows the idle icon on every other marker
					// and starts the animated icon on the tapped one.
					if (playingAnimation != null)
						playingAnimation.stop();
					for (int j = 0; j < answer.getAudioList().size(); j++) {
						ImageView tmpImageView = (ImageView) questionLayout
								.findViewById(audioIdBase + j);
						if (j != selectedAudioIndex) {
							if (tmpImageView != null) {
								tmpImageView
										.setImageResource(R.drawable.icon_naba3);
							}
						} else {
							((ImageView) v)
									.setImageResource(R.drawable.quiz_playing);
							((ImageView) v).setSelected(true);
							playingAnimation = (AnimationDrawable) ((ImageView) v)
									.getDrawable();
							playingAnimation.start();
						}
					}
					// The player is stopped and reset before the new source is set. On any
					// exception, onCompletion restores the marker as if playback had ended.
					if (mediaPlayer != null)
						mediaPlayer.stop();
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(answer.getAudioList()
								.get(selectedAudioIndex).getAudioUrl());
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
						onCompletion(mediaPlayer);
					}
				}
			});

			questionLayout.addView(audioImageView);
		}
	}

	/**
	 * Used only for remote loads.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// After a successful load, the cached file is copied to the save path off the main
			// thread, and long-press is then enabled on the image.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (ImageLoader.getInstance().getDiskCache().get(picPath)
							.exists()) {
						CommonUtils.copyFile(ImageLoader.getInstance()
								.getDiskCache().get(picPath), CommonUtils.getSaveImagePath());
					}
				}
			}).start();
			questionImage.setOnLongClickListener(PreviewQuestionActivity.this);

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared player created in onCreate.
		mediaPlayer.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_right: {
			Intent intent = new Intent();
			intent.putExtra("intent_flag", 100);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The popup is built once and reused. Any touch that reaches its root view dismisses it,
		// and returning false leaves the long press unconsumed.
		if (savePopup == null) {
			savePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			savePopup.setBackgroundDrawable(new ColorDrawable(0xAA000000));
			popupView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (savePopup != null && savePopup.isShowing())
						savePopup.dismiss();
					return false;
				}
			});
		}
		savePopup.showAtLocation(questionImage, android.view.Gravity.CENTER, 0, 0);
		return false;
	}

	/**
	 * Handles the save and cancel buttons inside the popup.
	 */
	final class SavePicClickListener implements View.OnClickListener {

		ProgressDialogFragment progressDialog;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				if (savePopup != null && savePopup.isShowing())
					savePopup.dismiss();
				break;
			// The copy runs on a worker thread and posts 1 on success, or 0 when the cache file is
			// missing or the copy fails. Control then continues into default, which dismisses the
			// popup while the progress dialog stays up.
			case R.id.tv_save:
				// 1.先显示进度对话框
				progressDialog = (ProgressDialogFragment) ProgressDialogFragment
						.instantiate(PreviewQuestionActivity.this,
								ProgressDialogFragment.class.getName(), null);
				progressDialog.show(PreviewQuestionActivity.this);

				// 2.保存图片
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (ImageLoader.getInstance().getDiskCache()
								.get(picPath).exists()) {
							if (CommonUtils.copyFile(ImageLoader
									.getInstance().getDiskCache().get(picPath),
									CommonUtils.getSaveImagePath()))
								resultHandler.sendEmptyMessage(1);
							else
								resultHandler.sendEmptyMessage(0);
						} else {
							resultHandler.sendEmptyMessage(0);
						}
					}
				}).start();
			default:
				if (savePopup != null && savePopup.isShowing())
					savePopup.dismiss();
				break;
			}
		}

		/**
		 * Created with the listener in onCreate on the main thread, so handleMessage runs there.
		 * It closes the progress dialog and shows a toast chosen by the result code.
		 */
		Handler resultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				switch (msg.what) {
				case 0:
					Toast.makeText(TeacherApplication.getInstance(),
							getString(R.string.save_image_failure),
							Toast.LENGTH_SHORT).show();
					break;

				case 1:
					Toast.makeText(TeacherApplication.getInstance(),
							getString(R.string.save_image_success),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}

			}

		};
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.reset();
		if (playingAnimation != null)
			playingAnimation.stop();
		ImageView tmpImageView = (ImageView) questionLayout
				.findViewById(selectedAudioIndex + audioIdBase);
		if (tmpImageView != null) {
			tmpImageView.setSelected(false);
			tmpImageView.setImageResource(R.drawable.icon_naba3);
		}
	}

	@Override
	public void onMove() {
		Matrix matrix = questionImage.getImageMatrix();
		float[] floats = new float[10];
		matrix.getValues(floats);
		imageOffsetX = floats[Matrix.MTRANS_X];
		if( questionImage.getZoomedRect().left  == 0  && questionImage.getScrollPosition().x == 0.5){
			initialOffsetX = imageOffsetX;
		}
		for (int i = 0; i < answer.getAudioList().size(); i++) {
			ImageView audioView = (ImageView) findViewById(audioIdBase + i);
			// At any zoom but exactly 1.0, markers follow the scaled and panned image. Example
			// with width 1080 and zoom 2: a marker at x 0.75 moves right by (0.75-0.5)*1*1080 =
			// 270, and scrolling the centre to 0.6 shifts it by (0.5-0.6)*1080*2 = -216.
			if(questionImage.getCurrentZoom() != 1.0){
				float zoomedTop = questionImage.getZoomedRect().top;
				
				int offsetX = (int) (answer.getAudioList().get(i).getX()*screenWidth - audioSize/2 );
			
				int zoomShiftX = (int) ((answer.getAudioList().get(i).getX() - 0.5) * (questionImage.getCurrentZoom() - 1.0f) * screenWidth);
				int zoomedLeft = offsetX + zoomShiftX;
				
				float centerX = questionImage.getScrollPosition().x;
				
				int panShiftX =  (int) ((0.5 - questionImage.getScrollPosition().x) * screenWidth *questionImage.getCurrentZoom());
				
				int leftMargin = zoomedLeft + panShiftX;
				
				// Vertical position is the distance below the visible top, scaled by zoom.
				// Example: width 1080, zoom 2, top 0.25, y 0.5 and a 90 px marker give 0.25*1080*2
				// - 45 = 495.
				int offsetY  = (int) ((answer.getAudioList().get(i).getY() - zoomedTop) * screenWidth * questionImage.getCurrentZoom() - audioSize /2);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						audioSize, audioSize);
				params.leftMargin = leftMargin;
				params.topMargin = offsetY;
				audioView.setLayoutParams(params);
			} else {
				int marginLeft = (int) (answer.getAudioList().get(i).getX()
						* screenWidth - audioSize / 2) ;
				int marginTop = (int) (answer.getAudioList().get(i).getY()
						* screenWidth - audioSize / 2) ;
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						audioSize, audioSize);
				params.leftMargin = marginLeft;
				params.topMargin = marginTop;
				audioView.setLayoutParams(params);
			}
		}
	}
}
