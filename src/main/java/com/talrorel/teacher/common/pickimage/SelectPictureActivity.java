/*
 * Shows a grid of device images with a folder picker, lets the user tick up to a maximum number of
 * them or take a new photo, and sends the chosen picture through CropPictureActivity before
 * returning its path. onCreate scans the MediaStore into dirs, whose entry 0 collects every image;
 * the grid shows currentDir with a camera tile in front, and ticks go into selectedPaths. A camera
 * shot (request 10) or the Next button leads to startPhotoZoom, which launches cropping (request
 * 11). The crop result is downscaled, saved back to tempUri and returned as intent_picture_path,
 * while cameraPath and tempUri survive recreation through the saved instance state.
 */
package com.talrorel.teacher.common.pickimage;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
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

public class SelectPictureActivity extends BaseActivity implements View.OnClickListener{

    final class GridViewHolder{
        ImageView thumbnail;
        ImageView checkIcon;
    }

    final class DirViewHolder{
        ImageView thumbnail;
        TextView nameText;
        TextView countText;
        ImageView checkIcon;
    }

    final class ImageEntry{
        String path;

        public ImageEntry(String path){
            this.path = path;
        }
    }

    /**
     * One folder entry for the folder list. images holds every picture found in that folder, in
     * scan order.
     */
    final class ImageDirectory{
        private String dirPath;
        private String firstImagePath;
        private String dirName;
        public List<ImageEntry> images = new ArrayList<ImageEntry>();


        /**
         * dirName keeps the leading slash: "/storage/DCIM/Camera" gives "/Camera". The caller must
         * pass a non-null path.
         */
        public void setDir(String dir){
            this.dirPath = dir;
            int lastSlash = this.dirPath.lastIndexOf("/");
            this.dirName = this.dirPath.substring(lastSlash);
        }

        public String getFirstImagePath(){
            return firstImagePath;
        }

        public void setFirstImagePath(String firstImagePath){
            this.firstImagePath = firstImagePath;
        }

        public String getDirName(){
            return this.dirName;
        }

    }


    /**
     * Upper limit on selectedPaths, read from the launching intent's "intent_max_num" extra, which
     * defaults to 1.
     */
    private int maxCount;
    /**
     * Passed only for the camera tile; the photo thumbnails and folder thumbnails are loaded
     * without these options.
     */
    private DisplayImageOptions displayOptions;
    private ImageDirectory allImagesDir;
    private GridView gridView;
    private ListView dirListView;
    /**
     * Index 0 is always allImagesDir, added before scanImages, so real folders start at index 1.
     */
    ArrayList<ImageDirectory> dirs = new ArrayList<ImageDirectory>();
    /**
     * The folder whose images the grid shows; the folder list puts its check mark on this entry.
     */
    ImageDirectory currentDir;
    PictureAdapter pictureAdapter;
    private TextView rightTextView;
    private TextView countText;
    Button selectButton;
    private DirAdapter dirAdapter;
    /**
     * Paths ticked by the user in tick order, shared across folders so a tick survives switching
     * folders. Next crops only the first entry.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Absolute path of the file the camera app was asked to write; onActivityResult reads it for
     * request 10.
     */
    private String cameraPath = null;
    /**
     * Stays Uri.EMPTY until startPhotoZoom sets it. After that, every later crop writes to the
     * same file.
     */
    private Uri tempUri = Uri.EMPTY;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_picture);
        setTitle(getIntent().getStringExtra("title"));
        initTitleBar();
        setRightButton(R.string.next, 0, this);
        maxCount = getIntent().getIntExtra("intent_max_num", 1);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed).showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        countText = (TextView) findViewById(R.id.tv_count);
        // Starts as "0/" plus the limit, for example "0/1", and is updated on each tick change.
        countText.setText(selectedPaths.size()+"/"+maxCount);

        // allImagesDir must exist and be in dirs before scanImages runs, because the scan adds
        // every path to it.
        allImagesDir = new ImageDirectory();
        allImagesDir.setDir("/所有图片");
        currentDir = allImagesDir;
        dirs.add(allImagesDir);
        scanImages();

        rightTextView = (TextView) findViewById(R.id.tv_right);
        selectButton = (Button) findViewById(R.id.btn_select);
        gridView = (GridView) findViewById(R.id.gridview);
        pictureAdapter = new PictureAdapter();
        gridView.setAdapter(pictureAdapter);

        dirListView = (ListView) findViewById(R.id.listview);
        dirAdapter = new DirAdapter();
        dirListView.setAdapter(dirAdapter);
        // Switching folders only changes currentDir and refreshes the grid; selectedPaths is left
        // untouched.
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                currentDir = dirs.get(position);
                Log.d("zyh", position + "-------" + currentDir.getDirName() + "----" + currentDir.images.size());
                hideDirList();
                pictureAdapter.notifyDataSetChanged();
                selectButton.setText(currentDir.getDirName());
            }
        });

        // The camera permission is requested only when it is not granted and no rationale is due.
        // When a rationale is due, nothing is requested here. The answer arrives in
        // onRequestPermissionsResult under code 0.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 0);
            }
        }
    }

    private void saveCroppedImageResult() {
        showLoading();
    }

    private void cleanupCompressFailure() {
        hideLoading();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        Log.e("SelectPictureActivity", "onSaveInstanceState");
        // Both values are written only when set, so onRestoreInstanceState sees null for absent
        // keys and keeps its defaults.
        if(!StringUtils.isBlank(cameraPath)){
            outState.putString("cameraPath", cameraPath);
        }
        if(tempUri != Uri.EMPTY){
            outState.putString("uritempFile", tempUri.toString());
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        Log.e("SelectPictureActivity", "onRestoreInstanceState");
        String path = savedInstanceState.getString("cameraPath");
        String uritempFile = savedInstanceState.getString("uritempFile");
        if(!StringUtils.isBlank(path)){
            this.cameraPath = path;
        }
        // Turns the saved string back into a Uri so that a crop result arriving after recreation
        // still finds tempUri.
        if(!StringUtils.isBlank(uritempFile)){
            this.tempUri = Uri.parse(uritempFile);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Toggles the folder list: it hides with a slide-down if visible, or becomes visible and
     * slides up from its own height.
     */
    public void select(View v){
        if(this.dirListView.getVisibility() == View.VISIBLE){
            hideDirList();
        }else{
            dirListView.setVisibility(View.VISIBLE);
            TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            slideUp.setDuration(200L);
            dirListView.startAnimation(slideUp);
            dirAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter over currentDir. Cell 0 is the camera tile and cell n shows currentDir.images
     * at n-1, so three images give four cells, and position 2 shows images at index 1.
     */
    final class PictureAdapter extends BaseAdapter{
        @Override
        public Object getItem(int position){
            return getPictureAt(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        private ImageEntry getPictureAt(int position){
            // The empty entry stands in for the camera tile at position 0; its path is never used.
            ImageEntry imageEntry = new ImageEntry("");
            return position == 0 ? imageEntry : currentDir.images.get(position - 1);
        }

        @Override
        public int getCount(){
            return currentDir.images.size() + 1;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            final GridViewHolder viewHolder;
            if(convertView == null){
                convertView = View.inflate(SelectPictureActivity.this, R.layout.grid_item_picture, null);
                viewHolder = new GridViewHolder();
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            final ImageEntry imageEntry = getPictureAt(position);
            // Recycled views can come from photo cells, so the tile resets alpha, hides and
            // unselects the check icon, and replaces the click listener.
            if(position == 0){ // 打开相机
                ImageLoader.getInstance().displayImage("drawable://2130837841", viewHolder.thumbnail, displayOptions);
                viewHolder.thumbnail.setImageAlpha(255);
                viewHolder.checkIcon.setVisibility(View.GONE);
                viewHolder.checkIcon.setSelected(false);
                viewHolder.thumbnail.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        takePhoto();
                    }
                });
            }else{
                // Clears any camera click listener left on a recycled view, so tapping a photo's
                // thumbnail does nothing; only the check icon toggles.
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.thumbnail.setOnClickListener(null);
                // 显示图片
                ImageLoader.getInstance().displayImage("file://" + imageEntry.path, viewHolder.thumbnail);

                // 设置图片选中
                if(selectedPaths.contains(imageEntry.path)){
                    // Alpha 100 of 255 dims a ticked picture; the value must match the one used
                    // when toggling.
                    viewHolder.thumbnail.setImageAlpha(100);
                    viewHolder.checkIcon.setSelected(true);
                }else{
                    viewHolder.thumbnail.setImageAlpha(255);
                    viewHolder.checkIcon.setSelected(false);
                }
                // 添加已选删选
                viewHolder.checkIcon.setOnClickListener(new View.OnClickListener(){
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v){
                        // The limit is checked only when adding. With maxCount 1 and one path
                        // ticked, ticking another shows the message, while unticking the ticked
                        // one still works.
                        if(!viewHolder.checkIcon.isSelected() && selectedPaths.size() + 1 > maxCount){
                            showMessage(String.format(getString(R.string.you_just_can_select_less_than), maxCount));
                        }else{
                            if(selectedPaths.contains(imageEntry.path)){
                                selectedPaths.remove(imageEntry.path);
                                viewHolder.thumbnail.setImageAlpha(255);
                                viewHolder.checkIcon.setSelected(false);
                            }else{
                                selectedPaths.add(imageEntry.path);
                                viewHolder.thumbnail.setImageAlpha(100);
                                viewHolder.checkIcon.setSelected(true);
                            }
                            // The Next text stays enabled only while at least one path is ticked.
                            rightTextView.setEnabled(selectedPaths.size() > 0 ? true : false);
                            countText.setText(selectedPaths.size() + "/" + maxCount);
                        }
                    }
                });

            }

            return convertView;
        }

    }

    /**
     * Folder list adapter over dirs. It shows each folder's first image, its image count with the
     * "张" suffix and its name, and a check icon on currentDir only.
     */
    final class DirAdapter extends BaseAdapter{
        @Override
        public Object getItem(int position){
            return getDirAt(position);
        }

        private ImageDirectory getDirAt(int position){
            return dirs.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public int getCount(){
            return dirs.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            DirViewHolder viewHolder;
            if(convertView == null){
                convertView = View.inflate(SelectPictureActivity.this, R.layout.list_dir_item, null);
                viewHolder = new DirViewHolder();
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.id_dir_item_name);
                viewHolder.countText = (TextView) convertView.findViewById(R.id.id_dir_item_count);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.choose);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (DirViewHolder) convertView.getTag();
            }
            ImageDirectory imageDir = getDirAt(position);
            // For folders, firstImagePath is the newest image because the scan is sorted newest
            // first.
            ImageLoader.getInstance().displayImage("file://" + imageDir.getFirstImagePath(), viewHolder.thumbnail);
            viewHolder.countText.setText(imageDir.images.size() + "张");
            viewHolder.nameText.setText(imageDir.getDirName());
            viewHolder.checkIcon.setVisibility(currentDir == imageDir ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * The list stays visible while sliding down and becomes GONE only when the animation ends.
     * Registering the listener right after start still works because the end arrives later.
     */
    public final void hideDirList(){
        TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        slideDown.setDuration(200L);
        dirListView.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){

            }

            @Override
            public void onAnimationRepeat(Animation animation){

            }

            @Override
            public void onAnimationEnd(Animation animation){
                dirListView.setVisibility(View.GONE);
            }
        });
    }

    protected final void takePhoto(){
        // A new photo counts toward the limit, so with maxCount 1 and one path ticked the camera
        // is refused.
        if((selectedPaths.size() + 1) > maxCount){
            showMessage(String.format(getString(R.string.you_just_can_select_less_than), maxCount));
        }else{
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断存储卡是否可以用，可用进行存储
            boolean hasSDCard = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if(hasSDCard){
                File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File storePath = new File(publicDirectory, "TALROREL");
                Uri uri;
                // Creates the subfolder of the public Pictures directory on first use. If it
                // neither exists nor can be made, the user is told and the camera is not started.
                if(!storePath.exists() && !storePath.mkdirs()){
                    Log.d("MyCameraApp", "failed to create directory");
                    uri = null;
                    showMessage(R.string.please_check_sdcard);
                    return;
                }else{
                    // A second-resolution timestamp makes the name, for example
                    // IMG_20240101_120000.jpg, so two shots in the same second map to the same
                    // file.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File mediaFile = new File(storePath.getAbsoluteFile() + File.separator + "IMG_" + timeStamp + ".jpg");
                    // cameraPath must be set before the camera starts, because onActivityResult
                    // for request 10 reads it, possibly after recreation.
                    cameraPath = mediaFile.getAbsolutePath();
                    uri = Uri.fromFile(mediaFile);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            }else{
                showMessage(R.string.please_check_sdcard);
                return;
            }
            startActivityForResult(takePictureIntent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Canceled or failed results from either request are ignored, leaving the screen as it
        // was.
        if(resultCode == RESULT_OK){
            // Request 11 is the crop started by startPhotoZoom, which wrote its output to tempUri.
            if(requestCode == 11){
                saveCroppedImageResult();
                Bitmap bitmap = com.litesuits.common.b.a_2.a(tempUri.getPath());
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Fits the picture into 1920x1080 in its own orientation without enlarging it. A
                // 4000x3000 landscape gets min(1080/3000, 1920/4000) = 0.36, giving 1440x1080, and
                // a 3000x4000 portrait gets min(1920/4000, 1080/3000) = 0.36, giving 1080x1440.
                // Smaller pictures keep scale 1.
                float scale = 1.0f;
                if(bitmapWidth > bitmapHeight){ // 横向
                    if(bitmapHeight > 1080 || bitmapWidth > 1920){
                        scale = Math.min( 1080f / bitmapHeight, 1920f / bitmapWidth);
                    }
                }else{
                    if(bitmapHeight > 1920 || bitmapWidth > 1080){
                        scale = Math.min( 1920f / bitmapHeight, 1080f / bitmapWidth);
                    }
                }
                Bitmap scaleImg = com.litesuits.common.b.a_2.a(bitmap, scale, scale);
                // The result overwrites the file at tempUri; the returned flag decides between
                // returning it and reporting a compression failure.
                boolean save = com.litesuits.common.b.a_2.a(scaleImg, tempUri.getPath(), Bitmap.CompressFormat.JPEG);
                if(save){
                    if(!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                    // Refreshes the album for the new file, then hands the cropped path back to
                    // the caller and closes.
                    CommonUtils.updateAlbum(tempUri);
                    selectedPaths.add(tempUri.getPath());
                    Intent it = new Intent();
                    it.putExtra("intent_picture_path", tempUri.getPath());
                    setResult(RESULT_OK, it);
                    finish();
                }else{
                    // Undoes the loading indicator started by saveCroppedImageResult before
                    // reporting the failure.
                    cleanupCompressFailure();
                    showMessage(R.string.compress_bitmap_failed);
                }
            }else if(requestCode == 10){
                if(cameraPath != null){
                    Uri photoUri = Uri.fromFile(new File(cameraPath));
                    CommonUtils.updateAlbum(photoUri);
                    startPhotoZoom(photoUri);

                }
            }
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            // Next requires at least one tick and crops only selectedPaths at index 0; any further
            // ticks are not used.
            case R.id.rl_right:
                if(selectedPaths.isEmpty()){
                    showMessage(R.string.rc_notice_select_one_picture_at_last);
                    return;
                }
                startPhotoZoom(Uri.fromFile(new File(selectedPaths.get(0))));
            default:
                break;
        }
    }

    /**
     * Fills allImagesDir and one ImageDirectory per parent folder from a single MediaStore query
     * sorted newest first. dirMap maps a folder path to its index in dirs; since index 0 is
     * allImagesDir, the first folder found gets 1. An image with no parent folder is still counted
     * in allImagesDir.
     */
    private void scanImages(){
        HashMap<String, Integer> dirMap = new HashMap<String, Integer>();
        ContentResolver mContentResolver = getContentResolver();
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.Media.DATA }, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // An empty result skips the loop and leaves only allImagesDir, with no images and no first
        // image.
        if(cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do{
                String path = cursor.getString(columnIndex);
                allImagesDir.images.add(new ImageEntry(path));
                if(allImagesDir.getFirstImagePath() == null){
                    allImagesDir.setFirstImagePath(path);
                }
                // 获取该图片的父路径名
                File parentFile = new File(path).getParentFile();
                if(parentFile == null){
                    continue;
                }
                ImageDirectory imageFolder = null;
                String dirPath = parentFile.getAbsolutePath();
                if(!dirMap.containsKey(dirPath)){
                    // 初始化imageFolder
                    imageFolder = new ImageDirectory();
                    imageFolder.setDir(dirPath);
                    imageFolder.setFirstImagePath(path);
                    dirs.add(imageFolder);
                    // indexOf finds the entry just added at the end of dirs, so the stored index
                    // equals dirs.size() - 1.
                    dirMap.put(dirPath, dirs.indexOf(imageFolder));
                }else{
                    imageFolder = dirs.get(dirMap.get(dirPath));
                }
                imageFolder.images.add(new ImageEntry(path));
            }while(cursor.moveToNext());
        }
        cursor.close();
    }

    public void startPhotoZoom(Uri uri){
        if(uri == null){
            Log.e("tag", "The uri is not exist.");
        }else{
            Intent intent = new Intent(this, CropPictureActivity.class);
            intent.setData(uri);
            // tempUri is created once, in the image cache directory, and then reused, so a second
            // crop overwrites the first output.
            if (tempUri == Uri.EMPTY) {
                File dir = CommonUtils.getImageCacheDir();
                File file = new File(dir, "picture" + System.currentTimeMillis() + ".jpg");
                tempUri = Uri.fromFile(file);
            }
            intent.putExtra("output_path", tempUri);
            // The crop activity reads the source from the intent data and the target from
            // "output_path"; its result returns as request 11.
            startActivityForResult(intent, 11);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 0, the camera request from onCreate, is handled; the user is told whether the
        // first permission was granted.
        switch(requestCode){
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMessage(R.string.get_camera_permission_success);
                }else{
                    showMessage(R.string.get_camera_permission_failed);
                }
                break;
            default:
                break;
        }
    }
}
