/*
 * Renders a class's QR code from the "url" extra and lets the user save or share it as an image.
 * onResume writes the QR image on a background task and displays it. The save and share buttons
 * get this activity as their click listener only when that display completes, so neither action
 * can run before the code is on screen. Both actions capture contentLayout at 280 by 337 dp into
 * the path from ShareImageUtils.getShareImagePath, reusing an existing file instead of capturing
 * again. Sharing goes through ShareHelper with a QZone publisher that calls Tencent, and
 * onActivityResult routes share results to Tencent or UMShareAPI.
 */
package com.talrorel.teacher.home.course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.ShareConfig;
import com.talrorel.teacher.common.share.ShareImageUtils;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.ShareHelper;
import com.talrorel.teacher.common.UserSessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.UMShareAPI;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class ClassQRCodeActivity extends BaseActivity implements View.OnClickListener {

	/** 控件声明 */

	private String title;

	/**
	 * Shown under the code and used as the QZone share summary.
	 */
	String className;
	/**
	 * Class id from the "id" extra, -1 when absent; it is part of the file name of the generated
	 * image and is passed when building the saved image path.
	 */
	int classId;

	/**二维码路径
	 * */
	String url;

	/**
	 * 二维码布局
	 */
	RelativeLayout contentLayout;

	/**
	 * 二维码图片
	 */
	ImageView qrImage;

	/**
	 * 班级名称
	 */
	private TextView classNameView;

	/**
	 * 保存按钮
	 */
	Button saveButton;
	/**
	 * 分享按钮
	 */
	Button shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_qrcode);
		// Created here so that publishToQzone has a client; the share path checks it for null
		// before use.
		tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
		Intent intent = getIntent();
		classId = intent.getIntExtra("id", -1);
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		className = intent.getStringExtra("name");
		setTitle(title);
		initTitleBar();
		contentLayout = (RelativeLayout) findViewById(R.id.rl_qrcode_content);
		qrImage = (ImageView) findViewById(R.id.iv_qrcode);
		classNameView = (TextView) findViewById(R.id.tv_class_name);
		classNameView.setText(className);
		saveButton = (Button) findViewById(R.id.btn_save);
		shareButton = (Button) findViewById(R.id.btn_share);
		// The buttons start with no listener; the image loader's completion callback installs
		// them.
		saveButton.setOnClickListener(null);
		shareButton.setOnClickListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, getString(R.string.class_qrcode_page));
		// Runs on every resume, so the QR file is written again each time the screen comes back.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				final ShareConfig.EventType shareType = ShareConfig.EventType.QRCODE;
				// The file name joins the session user's uuid, the class id and the QR event type,
				// for example uuid_12_type.jpg in the image directory, so each user and class gets
				// a separate file.
				final String localPath = CommonUtils.getImageDir().getAbsolutePath()
						+ File.separator
						+ UserSessionManager.getInstance().getSession().getUuid()
						+ "_"
						+ classId
						+ "_"
						+ shareType.getType()
						+ ".jpg";
				boolean isSuc = ShareImageUtils.createQrCodeFile(url,
						localPath);
				if (isSuc) {
					// Displaying the image touches views, so it is posted to the UI thread from
					// the worker.
					ClassQRCodeActivity.this.runOnUiThread(new Runnable() {

						public void run() {
							ImageLoader.getInstance()
									.displayImage(
											Uri.fromFile(new File(localPath))
													.toString(), qrImage,
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String arg0, View arg1) {

												}

												@Override
												public void onLoadingFailed(
														String arg0, View arg1,
														FailReason arg2) {

												}

												@Override
												public void onLoadingComplete(
														String arg0, View arg1,
														Bitmap arg2) {
													// Because save and share are enabled only here, both
													// actions capture a layout that already shows the QR
													// image.
													saveButton
															.setOnClickListener(ClassQRCodeActivity.this);
													shareButton
															.setOnClickListener(ClassQRCodeActivity.this);
												}

												@Override
												public void onLoadingCancelled(
														String arg0, View arg1) {

												}
											});
						}
					});
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
			}

		}.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getString(R.string.class_qrcode_page));
	}

	public void onClick(View v) {


		switch (v.getId()) {
		/**
		 * 点击保存二维码
		 */
		case R.id.btn_save:
			TCAgent.onEvent(this, getString(R.string.class_qrcode_page_btnSave_click));
			if (!RapidClickGuard.isRapidClick()) {
				// Local final copy of contentLayout for use inside the background task.
				final RelativeLayout layout = contentLayout;
				new AsyncTask<Void, Void, Integer>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoadingDialog();
					}

					@Override
					protected Integer doInBackground(Void... arg0) {
						// Result codes read by onPostExecute: 0 means the file already exists, 1
						// saved, 2 write failed. 3 is kept when captureViewBitmap returns null and
						// is shown as a QR creation failure.
						int flag = 3;
						String localPath;

						localPath = ShareImageUtils.getShareImagePath(
								classId, ShareConfig.EventType.QRCODE);
						File saveFile = new File(localPath);
						// An existing file is never overwritten, so a second save tap for the same
						// class reports picture_exist instead of capturing again.
						if (saveFile.exists()) {
							flag = 0;
						} else {
							// The capture size is the 280 by 337 dp box passed through
							// CommonUtils.dipToPx.
							int width = CommonUtils.dipToPx(ClassQRCodeActivity.this, 280);
							int height = CommonUtils.dipToPx(ClassQRCodeActivity.this, 337);

							Bitmap saveBmp = ShareImageUtils
									.captureViewBitmap(layout, width, height);
							if (saveBmp != null) {
								boolean isSuc = CommonUtils.saveBitmap(
										saveBmp, localPath);
								flag = isSuc ? 1 : 2;
							}
						}

						return flag;
					}

					@Override
					protected void onPostExecute(Integer ret) {
						super.onPostExecute(ret);
						dismissLoadingDialog();
						switch (ret) {

						case 0:
							showMessage(R.string.picture_exist);
							break;
						case 1:
							showMessage(R.string.picture_save_success);
							break;
						case 2:
							showMessage(R.string.picture_save_failed);
							break;
						case 3:
							showMessage(R.string.create_qrcode_failed);
							break;


						}

					}

				}.execute();
			}
			break;
		/**
		 * 点击分享
		 */
		case R.id.btn_share:
			TCAgent.onEvent(this, getString(R.string.class_qrcode_page_btnShare_click));
			if (!RapidClickGuard.isRapidClick()) {
				new AsyncTask<Void, Void, File>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoadingDialog();
					}

					@Override
					protected File doInBackground(Void... arg0) {
						// Stays null when capture or writing fails, and onPostExecute then skips
						// sharing without a message.
						File shareFile = null;
						String localPath = ShareImageUtils.getShareImagePath(
								classId, ShareConfig.EventType.QRCODE);

						File saveFile = new File(localPath);
						if (saveFile.exists()) {
							shareFile = saveFile;
						} else {
							int width = CommonUtils.dipToPx(ClassQRCodeActivity.this, 280);
							int height = CommonUtils.dipToPx(ClassQRCodeActivity.this, 337);

							Bitmap saveBmp = ShareImageUtils
									.captureViewBitmap(contentLayout, width,
											height);
							if (saveBmp != null) {
								boolean isSuc = CommonUtils.saveBitmap(
										saveBmp, localPath);
								if (isSuc) {
									shareFile = saveFile;
								}
							}
						}

						return shareFile;
					}

					@Override
					protected void onPostExecute(File shareFile) {
						super.onPostExecute(shareFile);
						dismissLoadingDialog();
						// ShareHelper receives the file and a publisher that it calls for QZone;
						// the publisher's loading dialog is dismissed by qqListener when the share
						// ends.
						if (shareFile != null) {
							ShareHelper.shareQrCode(ClassQRCodeActivity.this,
									shareFile, new ShareHelper.QzonePublisher() {

										@Override
										public void doPublishToQzone(final File file) {
											showLoadingDialog();
											final Bundle params = new Bundle();
											// Builds the QZone parameters: req_type 3, the class
											// name as the summary, and the local image path in the
											// imageUrl list.
											params.putInt("req_type", 3);
											params.putString("summary",
													className);

											ArrayList<String> imageSet = new ArrayList<String>();
											imageSet.add(file.getAbsolutePath());
											params.putStringArrayList("imageUrl", imageSet);

											// publishToQzone is posted to the main thread's
											// handler, so it runs on the UI thread whichever
											// thread calls doPublishToQzone.
											ThreadManager.getMainHandler().post(new Runnable() {

												@Override
												public void run() {
													if (tencent != null) {
														tencent.publishToQzone(ClassQRCodeActivity.this, params, qqListener);
													}
												}
											});
										}
									});
						}

					}

				}.execute();
			}
			break;
		}

	}


	Tencent tencent;

	/**
	 * Every outcome of a QZone share dismisses the dialog shown by doPublishToQzone and shows a
	 * message; on error, UiError's message is appended to share_failed.
	 */
	IUiListener qqListener = new IUiListener() {
		@Override
		public void onCancel() {
			dismissLoadingDialog();
			showMessage(R.string.share_canceled);
		}

		@Override
		public void onError(UiError e) {
			dismissLoadingDialog();
			showMessage(ClassQRCodeActivity.this.getString(R.string.share_failed)
					+ e.errorMessage);
		}

		@Override
		public void onComplete(Object response) {
			dismissLoadingDialog();
			showMessage(R.string.share_success);

		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code of the QZone share
		if (requestCode == 10104) {
			// Results for this request code go to Tencent with qqListener; any other code is
			// handed to UMShareAPI.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		} else {
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data) ;
		}
	}

}
