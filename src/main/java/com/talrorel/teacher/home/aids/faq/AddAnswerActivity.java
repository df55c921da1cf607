/*
 * Lets the user pick a picture from the device's images, grouped by folder, or take a new photo.
 * The chosen picture is then cropped and scaled down, and is passed on to AddAnswerAudiosActivity.
 * loadImages fills dirs, the grid shows currentDir with a camera tile first, and the check marks
 * toggle paths in selectedPaths. The next button sends the first selected path to the cropper.
 * onActivityResult chains the steps by request code: 10 is the camera, 11 is the crop, and 1 is
 * the audio screen, whose "answer" extra is returned to the caller. cameraPath and tempUri are
 * kept across recreation through the saved instance state.
 */
package com.talrorel.teacher.home.aids.faq;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

public class AddAnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Overwritten in onCreate by the "intent_max_num" extra, which defaults to 6 when absent, so 9
     * only holds before onCreate runs.
     */
    private int maxSelectCount = 9;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Absolute path of the file the camera was asked to write. It stays null when no target file
     * could be built, and onActivityResult then skips cropping.
     */
    private String cameraPath = null;
    /**
     * Crop output target. Uri.EMPTY means "not yet chosen", and it is compared by reference, so a
     * parsed or built Uri never counts as empty.
     */
    private Uri tempUri = Uri.EMPTY;

    private DisplayImageOptions displayOptions;

    private ListView dirListView;
    Button selectButton;

    private GridView gridView;
    private DirAdapter dirAdapter;
    PictureGridAdapter gridAdapter;

    /**
     * Index 0 is always allImagesDir; folders found by loadImages follow in the order their first
     * image appears.
     */
    ArrayList<PhotoDir> dirs = new ArrayList<>();
    private PhotoDir allImagesDir;
    /**
     * Folder whose images the grid shows; PictureGridAdapter reads it on every call, so changing
     * it needs notifyDataSetChanged.
     */
    PhotoDir currentDir;
    private TextView rightTextView;
    private TextView countTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_answer);
        setTitle(R.string.add_answer);

        initTitleBar();
        setRightButton(R.string.next, 0, this);
        maxSelectCount = getIntent().getIntExtra("intent_max_num", 6);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_picture_loadfailed) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();// 构建完成

        countTextView = (TextView) findViewById(R.id.tv_count);
        // Shows the selection as count over limit, e.g. "0/6" with the default limit.
        countTextView.setText(selectedPaths.size() +  "/" + maxSelectCount);
        // allImagesDir must exist and sit at index 0 of dirs before loadImages runs, because
        // loadImages adds every image to it and stores folder indexes into dirs.
        allImagesDir = new PhotoDir();
        allImagesDir.setDir("/所有图片");
        currentDir = allImagesDir;
        dirs.add(allImagesDir);
        loadImages();

        rightTextView = (TextView) findViewById(R.id.tv_right);

        selectButton = (Button) findViewById(R.id.btn_select);
        gridView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new PictureGridAdapter();
        gridView.setAdapter(gridAdapter);

        dirListView = (ListView) findViewById(R.id.listview);
        dirAdapter = new DirAdapter();
        dirListView.setAdapter(dirAdapter);
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into dirs, so position 0 selects the all-images entry.
                currentDir = dirs.get(position);
                Log.d("DirSelect", position + "-------" + currentDir.getDirName() + "----" + currentDir.images.size());

                hideDirList();

                gridAdapter.notifyDataSetChanged();

                selectButton.setText(currentDir.getDirName());
            }
        });
        // Requests the camera permission only when it is missing and no rationale is due; the
        // request code 0 is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 返回值:
            //              如果应用之前请求过此权限但用户拒绝了请求，此方法将返回 true。
            //              如果用户在过去拒绝了权限请求，并在权限请求系统对话框中选择了 Don't ask again 选项，此方法将返回 false。
            //              如果设备规范禁止应用具有该权限，此方法也会返回 false。
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                //请求获取摄像头
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("SelectPictureActivity", "onSaveInstanceState");
        // Blank paths are not saved, so onRestoreInstanceState leaves cameraPath untouched in that
        // case.
        if (!StringUtils.isBlank(cameraPath)) {
            outState.putString("cameraPath", cameraPath);
        }
        // Skipped while tempUri is still the Uri.EMPTY instance; any built or parsed Uri is saved
        // as a string.
        if(tempUri != Uri.EMPTY)
            outState.putString("uritempFile", tempUri.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("SelectPictureActivity", "onRestoreInstanceState");
        // Keys must match those written in onSaveInstanceState; a missing key yields null, which
        // isBlank filters out.
        String camera = savedInstanceState.getString("cameraPath");
        String uritempFile = savedInstanceState.getString("uritempFile");
        if(!StringUtils.isBlank(camera)) {
            cameraPath = camera;
        }
        if(!StringUtils.isBlank(uritempFile)) {
            tempUri  = Uri.parse(uritempFile);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Toggles the folder list; it is shown by sliding it up from one own height below, and hidden
     * through hideDirList.
     */
    public void select(View button) {
        if (dirListView.getVisibility() == View.VISIBLE) {
            hideDirList();
        } else {
            dirListView.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f
            );
            animation.setDuration(200);
            dirListView.startAnimation(animation);

            // Refreshes the rows so the check mark follows the current currentDir.
            dirAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Slides the list down by its own height over 200 ms; visibility becomes GONE only when the
     * animation ends, so the list stays drawn while it moves.
     */
    public final void hideDirList() {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f
        );
        animation.setDuration(200);
        dirListView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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

    final class DirViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView; // 目标数量的显示
        ImageView checkView;
    }

    /**
     * Adapter over dirs for the folder chooser; each row shows the cover, name, image count and a
     * check on the current folder.
     */
    final class DirAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getDir(position);
        }

        @Override
        public int getCount() {
            return dirs.size();
        }

        private PhotoDir getDir(int position) {
            return dirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DirViewHolder holder;
            // Reuses recycled rows through the holder stored as the view tag, so findViewById runs
            // once per row view.
            if (convertView == null) {
                convertView = View.inflate(AddAnswerActivity.this, R.layout.list_dir_item, null);
                holder = new DirViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_dir_item_name);
                holder.countView = (TextView) convertView.findViewById(R.id.id_dir_item_count);
                holder.checkView = (ImageView) convertView.findViewById(R.id.choose);
                convertView.setTag(holder);
            } else {
                holder = (DirViewHolder) convertView.getTag();
            }

            final PhotoDir item = getDir(position);
            // 异步加载图片
            String path = "file://" + item.getFirstImagePath();
            ImageLoader.getInstance().displayImage(path, holder.coverView);

            holder.countView.setText(item.images.size() + "张");
            holder.nameView.setText(item.getDirName());
            // Compared by reference: only the exact PhotoDir object held in currentDir gets the
            // check mark.
            holder.checkView.setVisibility(currentDir == item?View.VISIBLE:View.GONE);
            return convertView;
        }
    }

    /**
     * Counts the new photo against the limit, e.g. with limit 6 and 6 selected it only shows the
     * message. Otherwise it opens the camera with request code 10.
     */
    protected final void takePhoto() {
        if (selectedPaths.size() + 1 > maxSelectCount) {
            showMessage(String.format(getString(R.string.you_just_can_select_less_than), maxSelectCount));
        } else {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Reset first, so a failed directory or missing storage leaves no stale path from an
            // earlier photo.
            cameraPath = null;
            // 判断SD卡是否存在
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (sdCardExist) {

                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "PHOTOAPP");
                Uri outputUri;
                // The target file is built when the folder exists or could be created; otherwise a
                // null output Uri is put in the intent.
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.d("MyCameraApp", "failed to create directory");
                    outputUri = null;
                } else {
                    // Names the file by second, e.g. IMG_ followed by date, underscore and time,
                    // then .jpg, under the PHOTOAPP folder in the public pictures directory.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // 拍照路径 + 文件名拼接
                    File file = new File(dir.getAbsoluteFile() + File.separator + "IMG_" + timeStamp + ".jpg");
                    // cameraPath is set only when a target file was built. Otherwise it stays
                    // null.
                    cameraPath = file.getAbsolutePath();
                    outputUri = Uri.fromFile(file);
                }
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            } else {
                showMessage(R.string.please_check_sdcard);
            }
            // Starts the camera even when storage is missing; then cameraPath is null and the
            // result is not cropped.
            startActivityForResult(openCameraIntent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // A camera result goes to the cropper only when a target path was set; non-OK results
            // are ignored for all request codes.
            if (requestCode == 10 && cameraPath != null) {
                startPhotoZoom(Uri.fromFile(new File(cameraPath)));
            } else if (requestCode == 11) {
                // Crop finished: the cropped file at tempUri is loaded, scaled to fit 1080 by 1920
                // in its own orientation, and written back to the same path.
                showLoadingDialog();
                String picPath = tempUri.getPath();
                Bitmap bt = a_2.a(picPath);
                final int w = bt.getWidth();
                final int h = bt.getHeight();
                final int wh = 1080;
                final int hh = 1920;
                float f;
                //缩放图片的倍数
                if (w > h) {
                    if (h > wh || w > hh) {
                        f = Math.min(wh / (h * 1f), hh / (w * 1f));
                    } else {
                        f = 1.0f;
                    }
                } else {
                    // Portrait or square limits height to 1920 and width to 1080. For 3000x4000, f
                    // = min(1920/4000, 1080/3000) = 0.36, giving 1080x1440; for 800x600 f stays 1.
                    if (h > hh || w > wh) {
                        f = Math.min(hh / (h * 1f), wh / (w * 1f));
                    } else {
                        f = 1.0f;
                    }
                }
                // The same factor is used for both axes, so the aspect ratio is kept.
                Bitmap result = a_2.a(bt, f, f);
                boolean isSuccess = a_2.a(result, picPath, Bitmap.CompressFormat.JPEG);
                // Only on success does the flow move to the audio screen with the path as
                // "answerPic", using request code 1.
                if(isSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(AddAnswerActivity.this, AddAnswerAudiosActivity.class);
                    intent.putExtra("answerPic", picPath);
                    startActivityForResult(intent, 1);
                    dismissLoadingDialog();
                    // Reset so that the next startPhotoZoom builds a fresh file name instead of
                    // reusing this one.
                    if(tempUri != Uri.EMPTY) {
                        tempUri = Uri.EMPTY;
                    }
                    if(!bt.isRecycled()) {
                        bt.recycle();//Bitmap一定要记得释放
                    }
                } else {
                    dismissLoadingDialog();
                    showMessage(R.string.compress_bitmap_failed);
                }
            } else if(requestCode == 1) {
                // The audio screen's "answer" extra is handed back unchanged to this activity's
                // caller under "intent_add_answer".
                String path = data.getStringExtra("answer");
                Intent intent = new Intent();
                intent.putExtra("intent_add_answer", path);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right button is handled here; other ids fall through with no
        // action.
        switch (v.getId()) {
            case R.id.rl_right:
                if(selectedPaths.isEmpty()) {
                    showMessage(R.string.rc_notice_select_one_picture_at_last);
                } else {
                    // Crops only the first path in selectedPaths, i.e. the earliest one still
                    // selected, even when several are selected.
                    startPhotoZoom(Uri.fromFile( new File(selectedPaths.get(0))));
                }
                break;
        }
    }

    /**
     * Grid over currentDir with an extra camera tile in front. Position p greater than 0 shows
     * images[p - 1], so 3 images make 4 cells.
     */
    final class PictureGridAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getPictureItem(position);
        }

        @Override
        public int getCount() {
            return currentDir.images.size() + 1;
        }

        private ImageItem getPictureItem(int position) {
            // Position 0 gets an item with an empty path that stands for the camera tile and is
            // never added to the selection.
            ImageItem pictureItem = new ImageItem("");
            if (position != 0) {
                pictureItem = currentDir.images.get(position - 1);
            }
            return pictureItem;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PictureViewHolder pictureViewHolder;
            if (convertView == null) {
                convertView = View.inflate(AddAnswerActivity.this, R.layout.grid_item_picture, null);
                pictureViewHolder = new PictureViewHolder();
                pictureViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
                pictureViewHolder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(pictureViewHolder);
            } else {
                pictureViewHolder = (PictureViewHolder) convertView.getTag();
            }
            final ImageItem pictureItem = getPictureItem(position);
            // Views are recycled, so each branch resets the alpha, check state and click listener
            // that another cell may have left behind.
            if (position == 0) {
                ImageLoader.getInstance().displayImage("drawable://2130837841", pictureViewHolder.imageView, displayOptions);
                pictureViewHolder.imageView.setImageAlpha(255);
                pictureViewHolder.checkView.setVisibility(View.GONE);
                pictureViewHolder.checkView.setSelected(false);
                pictureViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                    }
                });
            } else {
                pictureViewHolder.checkView.setVisibility(View.VISIBLE);
                // Clears a takePhoto listener that a recycled camera-tile view may still carry.
                pictureViewHolder.imageView.setOnClickListener(null);
                ImageLoader.getInstance().displayImage("file://" + pictureItem.path, pictureViewHolder.imageView);
                // Selection is matched by path string, so the same file stays checked when seen
                // under its folder and under all images.
                if (selectedPaths.contains(pictureItem.path)) {
                    pictureViewHolder.imageView.setImageAlpha(100);
                    pictureViewHolder.checkView.setSelected(true);
                } else {
                    pictureViewHolder.imageView.setImageAlpha(255);
                    pictureViewHolder.checkView.setSelected(false);
                }
                pictureViewHolder.checkView.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // The limit applies only when adding. With limit 6 and 6 selected, tapping
                        // an unchecked image shows the message, while tapping a checked one still
                        // removes it.
                        if (!pictureViewHolder.checkView.isSelected()) {
                            if (selectedPaths.size() + 1 > maxSelectCount) {
                                showMessage(String.format(getString(R.string.you_just_can_select_less_than), maxSelectCount));
                                return;
                            }
                        }
                        if (selectedPaths.contains(pictureItem.path)) {
                            selectedPaths.remove(pictureItem.path);
                            pictureViewHolder.imageView.setImageAlpha(255);
                            pictureViewHolder.checkView.setSelected(false);
                        } else {
                            selectedPaths.add(pictureItem.path);
                            pictureViewHolder.imageView.setImageAlpha(100);
                            pictureViewHolder.checkView.setSelected(true);
                        }
                        // The next button is enabled only while at least one path is selected.
                        rightTextView.setEnabled(selectedPaths.size() > 0);
                        countTextView.setText(selectedPaths.size() + "/" + maxSelectCount);
                    }
                });
            }
            return convertView;
        }
    }

    final class PictureViewHolder {
        ImageView imageView;
        ImageView checkView;
    }

    /**
     * Wraps one image path; a path may appear as separate ImageItem objects in allImagesDir and in
     * its folder.
     */
    final class ImageItem {
        String path;

        public ImageItem(String path) {
            this.path = path;
        }
    }

    /**
     * 目标文件夹
     */
    final class PhotoDir {
        private String dirPath;
        private String firstImagePath;
        private String dirName;
        public List<ImageItem> images = new ArrayList<>();

        /**
         * The name keeps the leading slash: "/storage/DCIM/Camera" gives "/Camera", and "/所有图片"
         * gives itself.
         */
        public void setDir(String dir) {
            this.dirPath = dir;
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

    /**
     * Reads the DATA column of every external image, newest first, and fills allImagesDir plus one
     * PhotoDir per parent folder.
     */
    private void loadImages() {

        // Maps a folder path to its index in dirs, so each folder becomes one PhotoDir even when
        // its images are not adjacent.
        HashMap<String, Integer> tempDirRecord = new HashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                // 获取图片的路径
                String path = cursor.getString(columnIndex);
                allImagesDir.images.add(new ImageItem(path));
                // The first row read is the newest image, so it becomes the cover of all images.
                if (allImagesDir.getFirstImagePath() == null) {
                    allImagesDir.setFirstImagePath(path);
                }
                File dirPath = new File(path).getParentFile();
                // Images without a parent folder are kept only in allImagesDir.
                if (dirPath != null) {
                    String dirPathString = dirPath.getAbsolutePath();
                    PhotoDir photoDir;
                    if (!tempDirRecord.containsKey(dirPathString)) {
                        photoDir = new PhotoDir();
                        photoDir.setDir(dirPathString);
                        photoDir.setFirstImagePath(path);
                        dirs.add(photoDir);
                        // indexOf finds the entry just appended, e.g. 1 for the first folder,
                        // since index 0 is allImagesDir.
                        tempDirRecord.put(dirPathString, dirs.indexOf(photoDir));
                    } else {
                        photoDir = dirs.get(tempDirRecord.get(dirPathString));
                    }
                    // Also runs for a new folder, so its first image is both its cover and its
                    // first item.
                    photoDir.images.add(new ImageItem(path));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * 裁切图片
     *
     * @param uri 原图Uri
     */
    public void startPhotoZoom(Uri uri) {
        // A null Uri is logged and ignored, so no crop is started.
        if (uri == null) {
            Log.e("tag", "The uri is not exist.");
            return;
        }
        Intent intent = new Intent(this, CropPictureActivity.class);
        intent.setData(uri);
        // Reuses an existing target, e.g. one restored after recreation; otherwise it builds a
        // name from the current milliseconds under CommonUtils.ferretImagesPath().
        if(tempUri == Uri.EMPTY) {
            tempUri = Uri.fromFile(new File(CommonUtils.ferretImagesPath(),
                    "picture" + System.currentTimeMillis() + ".jpg"));
        }
        //裁剪图片保存到tempUri中
        intent.putExtra("output_path", tempUri);//输出地址
        /*1-PNG,2-WEBP，0-JPEG,看CompressFormat枚举类定义*/
        intent.putExtra("compress_style", Bitmap.CompressFormat.JPEG.ordinal());
        // The crop result arrives in onActivityResult with request code 11, which reads the file
        // back from tempUri.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Matches request code 0 from onCreate; an empty result array, as when the request
                // is cancelled, counts as failure.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMessage(R.string.get_camera_permission_success);
                } else {
                    showMessage(R.string.get_camera_permission_failed);
                }
                break;
        }
    }
}
