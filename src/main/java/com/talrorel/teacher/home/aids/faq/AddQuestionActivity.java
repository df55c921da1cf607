/*
 * Lets the user pick photos from the device's image library, grouped by folder, or take a new one
 * with the camera, then crops the first chosen image and hands its path back to the caller.
 * loadImages fills dirs from the media store, and the two adapters show dirs and the images of
 * selectedDir. selectedPaths is shared by both the grid and the next button, and holds checked
 * photos up to maxCount. Camera request 10 leads to crop request 11, whose output is scaled down,
 * saved over the crop file and returned under "intent_add_question" before the activity finishes.
 * cameraPath and tempUri are kept in the saved instance state so this chain survives recreation.
 */
package com.talrorel.teacher.home.aids.faq;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.pickimage.CropPictureActivity;
import com.litesuits.common.b.a_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	Button selectButton;
	private TextView rightText;
	private ListView dirListView;
	private GridView gridView;
	PhotoAdapter photoAdapter;
	private DirAdapter dirAdapter;
	private DisplayImageOptions displayOptions;
	/**
	 * Upper bound on selectedPaths; this initializer is replaced in onCreate by the
	 * "intent_max_num" extra, which itself falls back to 6 when absent.
	 */
	private int maxCount = 9;
	/**
	 * Pseudo-folder at index 0 of dirs that receives every image from the media query, so it is
	 * the default grid content.
	 */
	private ImageDir allImagesDir;
	/**
	 * Folder whose images fill the grid after the camera cell; DirAdapter marks it by reference
	 * comparison.
	 */
	ImageDir selectedDir;
	// 相册的文件夹类型
	ArrayList<ImageDir> dirs = new ArrayList<ImageDir>();
	private TextView countText;// 数目
	/**
	 * Absolute paths of checked photos in tap order; its size is compared against maxCount before
	 * any addition.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private String cameraPath = null;// 拍照所产生的图片保存的路径
	private Uri tempUri = Uri.EMPTY;// 调用系统截图所保存的图片的路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_question);
		setTitle(R.string.add_question);
		initTitleBar();
		setRightButton(R.string.next, 0, this);
		maxCount = getIntent().getIntExtra("intent_max_num", 6);
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_picture_loading)
				.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
				.showImageOnFail(R.mipmap.ic_picture_loadfailed).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		countText = (TextView) findViewById(R.id.tv_count);
		countText.setText(selectedPaths.size() + "/" + maxCount);
		allImagesDir = new ImageDir();
		allImagesDir.setDir("/所有图片");
		// selectedDir must be set before the grid adapter is attached, since PhotoAdapter.getCount
		// reads selectedDir.images.
		selectedDir = allImagesDir;
		dirs.add(allImagesDir);
		// Runs on the main thread and fills dirs before DirAdapter is created, so the folder list
		// starts complete.
		loadImages();
		rightText = (TextView) findViewById(R.id.tv_right);
		selectButton = (Button) findViewById(R.id.btn_select);
		gridView = (GridView) findViewById(R.id.gridview);
		photoAdapter = new PhotoAdapter();
		gridView.setAdapter(photoAdapter);
		dirListView = (ListView) findViewById(R.id.listview);
		dirAdapter = new DirAdapter();
		dirListView.setAdapter(dirAdapter);
		dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// position maps straight into dirs because DirAdapter reports dirs in list order,
				// with the all-images entry at 0.
				selectedDir = dirs.get(position);
				Log.d("AddQuestion", position+"-------"+selectedDir.getDirName()+"----"+selectedDir.images.size());
				hideDirList();
				photoAdapter.notifyDataSetChanged();
				selectButton.setText(selectedDir.getDirName());
			}
		});
		// The request is made only when no rationale is due, and request code 0 is handled in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA }, 0);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("SelectPictureActivity", "onSaveInstanceState");
		// cameraPath must survive if the system destroys this activity while the camera app runs,
		// otherwise the result for request 10 would be skipped.
		if (!StringUtils.isBlank(cameraPath)) {
			outState.putString("cameraPath", cameraPath);
		}
		// Uri.EMPTY is compared by identity; a tempUri restored through Uri.parse is a new object
		// and so counts as set.
		if (tempUri != Uri.EMPTY) {
			outState.putString("uritempFile", tempUri.toString());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		Log.e("SelectPictureActivity", "onRestoreInstanceState");
		String cameraPathState = state.getString("cameraPath");
		String uritempFile = state.getString("uritempFile");
		if (!StringUtils.isBlank(cameraPathState)) {
			cameraPath = cameraPathState;
		}
		if (!StringUtils.isBlank(uritempFile)) {
			tempUri = Uri.parse(uritempFile);
		}
		super.onRestoreInstanceState(state);
	}

	public void select(View view) {
		// Toggles the folder list; showing slides it up from one full height below its place over
		// 200 ms, and the adapter is refreshed so the check mark follows selectedDir.
		if (dirListView.getVisibility() == View.VISIBLE) {
			hideDirList();
		} else {
			dirListView.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					0);
			ta.setDuration(200);
			dirListView.startAnimation(ta);
			dirAdapter.notifyDataSetChanged();
		}
	}

	public final void hideDirList() {
		// Slides the list down by its own height; visibility becomes GONE only when the animation
		// ends, so the list stays drawn during the slide.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		ta.setDuration(200);
		dirListView.startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dirListView.setVisibility(View.GONE);
			}
		});
	}

	protected final void takePhoto() {
		// A new photo counts toward the limit, e.g. with maxCount 6 and 6 selected, 7 > 6 blocks
		// the camera.
		if (selectedPaths.size() + 1 > maxCount) {
			showMessage(String.format(
					getString(R.string.you_just_can_select_less_than),
					maxCount));
			return;
		}
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Cleared first, so unmounted storage or a folder that can't be made leaves cameraPath
		// null and onActivityResult then skips the crop for request 10.
		cameraPath = null;
		// 判断存储卡是否可以用，可用进行存储
		boolean mediaState = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mediaState = true;
		} else {
			showMessage(R.string.please_check_sdcard);
		}
		if (mediaState) {
			// 设置好路径名称

			Uri uri = null;
			File folder = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"TALROREL");// 创建文件夹来保存
			// Photos go into a subfolder of the public Pictures directory; if it is missing and
			// can't be created, uri stays null and no file path is recorded.
			if (!folder.exists() && !folder.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
			} else {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				File mediaFile = new File(folder.getAbsoluteFile()
						+ File.separator + "IMG_" + timeStamp + ".jpg");
				// 获取当前拍照的图片名称
				cameraPath = mediaFile.getAbsolutePath();

				uri = Uri.fromFile(mediaFile);
			}

			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		}
		// The camera is launched even when storage is not mounted; in that case no EXTRA_OUTPUT is
		// set.
		startActivityForResult(openCameraIntent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored and the
		// activity stays open.
		if (resultCode == RESULT_OK) {
			// Request 11 is the crop result: the image at tempUri is reduced to fit 1920x1080 when
			// landscape or 1080x1920 otherwise, written back to the same path, and returned to the
			// caller.
			if (requestCode == 11) {
				showLoading();// 等待中提示
				Bitmap b = a_2.a(tempUri.getPath());
				int width = b.getWidth();
				int height = b.getHeight();
				float scaleImge = 1.0f;
				// The smaller of the two ratios is used so both sides fit, e.g. 4000x3000 gives
				// min(1080/3000=0.36, 1920/4000=0.48)=0.36, i.e. 1440x1080.
				if (width > height) {// 横的图片
					if (height <= 1080 && width <= 1920) {// 不超过1080p的话就不要进行缩放
						scaleImge = 1.0f;
					} else {
						scaleImge = Math.min((float) 1080 / height,
								(float) 1920 / width);// 取最小的比例
					}
				} else {
					// Square images fall here too: 2000x2000 gives min(1920/2000=0.96,
					// 1080/2000=0.54)=0.54, i.e. 1080x1080.
					if (height <= 1920 && width <= 1080) {// 不超过1080p的话就不要进行缩放
						scaleImge = 1.0f;
					} else {
						scaleImge = Math.min((float) 1920 / height,
								(float) 1080 / width);// 取最小的比例
					}
				}
				Bitmap scaled = a_2.a(b, scaleImge, scaleImge);
				boolean isSaveBitmap = a_2.a(
						scaled, tempUri.getPath(), Bitmap.CompressFormat.JPEG);
				if (isSaveBitmap) {
					if (!b.isRecycled()) {
						b.recycle();
					}
					// The album is updated with the saved file before its path is returned; the
					// loading indicator shown above is only dismissed on the failure branch.
					CommonUtils.updateAlbum(tempUri);
					selectedPaths.add(tempUri.getPath());
					Intent intent = new Intent();
					intent.putExtra("intent_add_question", tempUri.getPath());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					dismissLoading();// 取消等待
					showMessage(R.string.compress_bitmap_failed);
				}
			} else if (requestCode == 10 && cameraPath != null) {// 点击拍照之后完成之后执行
				startPhotoZoom(Uri.fromFile(new File(cameraPath)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_right:
			// Only the earliest checked photo that is still selected reaches the crop, since
			// selectedPaths keeps tap order.
			if (selectedPaths.isEmpty()) {
				showMessage(R.string.rc_notice_select_one_picture_at_last);
			} else {
				// 裁剪第一张选中的图片
				startPhotoZoom(Uri.fromFile(new File(selectedPaths.get(0))));
			}
			break;
		}
	}

	/**
	 * Folder entry: images lists every photo found in it, and firstImagePath, the newest one given
	 * the query order, serves as its thumbnail.
	 */
	final class ImageDir {
		public List<ImageItem> images = new ArrayList<ImageItem>();
		private String dirPath;// 文件夹路径
		private String firstImagePath;// 第一个图片的路径
		private String dirName;// 文件夹的名称

		public void setDir(String dir) {
			this.dirPath = dir;
			// dirName keeps the leading slash: "/storage/DCIM/Camera" gives "/Camera", and "/所有图片"
			// stays whole.
			int lastIndexOf = this.dirPath.lastIndexOf("/");
			this.dirName = this.dirPath.substring(lastIndexOf);
		}

		public String getFirstImagePath() {
			return firstImagePath;
		}

		public void setFirstImagePath(String firstImagePath) {
			this.firstImagePath = firstImagePath;
		}

		public String getDirName() {
			return dirName;
		}

	}

	final class ImageItem {
		String path;// 图片路径

		public ImageItem(String path) {
			this.path = path;
		}
	}

	/**
	 * Queries the file path of every external image, newest first, and adds each one to
	 * allImagesDir and to the ImageDir of its parent folder, creating that entry the first time
	 * the folder is seen.
	 */
	private void loadImages() {
		// Maps a folder path to its index in dirs so repeat folders are found without scanning the
		// list.
		HashMap<String, Integer> dirPaths = new HashMap<String, Integer>();

		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, "", null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// An empty result skips the loop, leaving only the all-images entry with no images and no
		// thumbnail path.
		if (cursor.moveToFirst()) {
			int columndDataIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			do {
				String path = cursor.getString(columndDataIndex);
				allImagesDir.images.add(new ImageItem(path));
				if (allImagesDir.getFirstImagePath() == null) {
					allImagesDir.setFirstImagePath(path);
				}
				File parentFile = new File(path).getParentFile();
				if (parentFile != null) {
					String dirPath = parentFile.getAbsolutePath();
					ImageDir imageDir = null;
					if (!dirPaths.containsKey(dirPath)) {
						imageDir = new ImageDir();
						imageDir.setDir(dirPath);
						imageDir.setFirstImagePath(path);
						dirs.add(imageDir);
						// indexOf finds the entry just appended, so the stored index is its last
						// position; index 0 stays with allImagesDir.
						dirPaths.put(dirPath, dirs.indexOf(imageDir));
					} else {
						imageDir = dirs.get(dirPaths.get(dirPath));
					}
					imageDir.images.add(new ImageItem(path));
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	/**
	 * One row per entry in dirs, with the folder's first image as thumbnail, its image count and a
	 * check mark on selectedDir.
	 */
	final class DirAdapter extends BaseAdapter {
		@Override
		public Object getItem(int arg0) {
			return getDir(arg0);
		}

		@Override
		public int getCount() {
			return dirs.size();
		}

		private ImageDir getDir(int position) {
			return dirs.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DirViewHolder holder;
			// Inflated rows cache their child views in a DirViewHolder tag, so recycled rows skip
			// the lookups.
			if (convertView == null) {
				convertView = View.inflate(AddQuestionActivity.this,
						R.layout.list_dir_item, null);
				holder = new DirViewHolder();
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.id_dir_item_image);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.id_dir_item_name);
				holder.countView = (TextView) convertView
						.findViewById(R.id.id_dir_item_count);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.choose);
				convertView.setTag(holder);
			} else {
				holder = (DirViewHolder) convertView.getTag();
			}

			ImageDir imageDir = getDir(position);
			ImageLoader.getInstance().displayImage(
					"file://" + imageDir.getFirstImagePath(),
					holder.thumbView);
			// For the all-images entry this count is the total number of images found.
			holder.countView.setText(imageDir.images.size() + "张");
			holder.nameView.setText(imageDir.getDirName());
			holder.checkView
					.setVisibility(selectedDir == imageDir ? View.VISIBLE
							: View.GONE);

			return convertView;
		}
	}

	final class PhotoAdapter extends BaseAdapter {

		@Override
		public Object getItem(int arg0) {
			return getPhoto(arg0);
		}

		@Override
		public int getCount() {
			// One extra cell holds the camera entry at position 0, so image i of selectedDir sits
			// at grid position i+1.
			return selectedDir.images.size() + 1;
		}

		private ImageItem getPhoto(int position) {
			// Position 0 yields a placeholder item with an empty path; getView never loads it as a
			// file.
			ImageItem item = new ImageItem("");
			return position == 0 ? item : selectedDir.images.get(position - 1);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@TargetApi(16)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(AddQuestionActivity.this,
						R.layout.grid_item_picture, null);
				holder = new PhotoViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_image);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}
			final ImageItem item = getPhoto(position);
			// Recycled views may come from either kind of cell, so each branch resets alpha, check
			// state and the image click listener.
			if (position == 0) {
				// 第一格为拍照入口
				ImageLoader.getInstance().displayImage(
						"drawable://2130837841", holder.imageView);
				holder.imageView.setImageAlpha(255);
				holder.checkView.setVisibility(View.GONE);
				holder.checkView.setSelected(false);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						takePhoto();
					}
				});
			} else {
				holder.checkView.setVisibility(View.VISIBLE);
				holder.imageView.setOnClickListener(null);
				ImageLoader.getInstance().displayImage("file://" + item.path,
						holder.imageView);

				// Selection shows as image alpha 100 plus a selected check view; matching is by
				// path, so a photo stays checked when seen in another folder or the all-images
				// view.
				if (selectedPaths.contains(item.path)) {
					holder.imageView.setImageAlpha(100);
					holder.checkView.setSelected(true);
				} else {
					holder.imageView.setImageAlpha(255);
					holder.checkView.setSelected(false);
				}
				final PhotoViewHolder holderSelf = holder;
				holder.checkView.setOnClickListener(new View.OnClickListener() {

					@Override
					@TargetApi(16)
					public void onClick(View view) {

						// The limit applies only to adding; unchecking is always allowed, e.g. at
						// 6 of 6 a checked photo can still be cleared.
						if (!holderSelf.checkView.isSelected()) {// 如果是没有选中的状态
							if (selectedPaths.size() + 1 > maxCount) {
								showMessage(String
										.format(getString(R.string.you_just_can_select_less_than),
												maxCount));
								return;
							}
						}
						if (selectedPaths.contains(item.path)) {// 已经存在的话就将其移除
							selectedPaths.remove(item.path);
							holderSelf.imageView.setImageAlpha(255);
							holderSelf.checkView.setSelected(false);
						} else {
							selectedPaths.add(item.path);// 没有的话就加入到临时变量
							holderSelf.imageView.setImageAlpha(100);
							holderSelf.checkView.setSelected(true);
						}
						// The counter text is refreshed after every change, e.g. "3/6".
						rightText
								.setEnabled(selectedPaths.size() > 0 ? true
										: false);// 有选中的图片时才变为可点击点击
						countText.setText(selectedPaths.size() + "/" + maxCount);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Opens the crop screen with request 11; the output path is fixed in tempUri on first use and
	 * reused by later crops, and the JPEG format is passed as its enum ordinal.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.e("tag", "The uri is not exist.");
			return;
		}
		Intent intent = new Intent(this, CropPictureActivity.class);
		intent.setData(uri);
		// 因为只有一张截图
		if (tempUri == Uri.EMPTY) {
			tempUri = Uri.fromFile(new File(CommonUtils.getPictureDir(),
					"picture" + System.currentTimeMillis() + ".jpg"));
		}
		// 同上截图uri
		intent.putExtra("output_path", tempUri);
		intent.putExtra("compress_style", Bitmap.CompressFormat.JPEG.ordinal());
		startActivityForResult(intent, 11);
	}

	/**
	 * Caches a folder row's child views in its tag.
	 */
	final class DirViewHolder {
		ImageView thumbView;
		ImageView checkView;
		TextView countView;
		TextView nameView;
	}

	/**
	 * Caches a grid cell's image and check views in its tag.
	 */
	final class PhotoViewHolder {
		ImageView imageView;
		ImageView checkView;
	}

	/**
	 * Only request 0, the camera request from onCreate, is handled; the message depends on the
	 * first entry of grantResults, with an empty array treated as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 0:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showMessage(R.string.get_camera_permission_success);
			} else {
				showMessage(R.string.get_camera_permission_failed);
			}
			break;
		}
	}
}
