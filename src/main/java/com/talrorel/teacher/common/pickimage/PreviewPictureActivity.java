/*
 * Shows an image from the intent's data URI in a TouchImageView and adds a save button to the
 * title bar once the image has loaded. For a local image, save returns the same URI as the result.
 * For an http or https image, save runs on an AsyncTask: it reads the file ImageLoader cached on
 * disk, combines it with the bundled watermark.png through a library helper, and writes the result
 * into the picture directory. It then refreshes the album and returns the new file's URI. A
 * progress dialog covers both the load and the save.
 */
package com.talrorel.teacher.common.pickimage;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PreviewPictureActivity extends BaseActivity implements View.OnClickListener {
    private Uri imageUri;
    private TouchImageView previewImage;
    /**
     * Stays null for local URIs, in which case ImageLoader uses its configured default options.
     */
    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        setTitle(R.string.preview_picture);
        initTitleBar();

        previewImage = (TouchImageView) findViewById(R.id.iv_preview);
        imageUri = getIntent().getData();

        if (imageUri != null) {
            if (imageUri.toString().startsWith("http://") || imageUri.toString().startsWith("https://")) {
                // Disk caching is required here because saving reads the downloaded image back
                // from ImageLoader's disk cache. RGB_565 uses two bytes per pixel instead of four.
                displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                        .showImageOnLoading(R.mipmap.ic_picture_loading)
                        .showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
            }


            ImageLoader.getInstance().displayImage(imageUri.toString(), previewImage, this.displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgressDialog();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    dismissProgressDialog();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    dismissProgressDialog();

                    // The save button is added only after a successful load, so a failed or
                    // cancelled load leaves nothing to save.
                    PreviewPictureActivity.this.addTitleBarButton(R.string.save, 0, PreviewPictureActivity.this);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    dismissProgressDialog();
                }
            });

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right: {
                // A local image is returned unchanged, without copying or watermarking.
                if (!imageUri.toString().startsWith("http://") && !imageUri.toString().startsWith("https://")) {
                    Intent resultIntent = new Intent();
                    resultIntent.setData(imageUri);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    new AsyncTask() {


                        @Override
                        protected Object doInBackground(Object[] objects) {
                            return saveWatermarkedImage();
                        }

                        private Uri saveWatermarkedImage() {
                            Uri output = null;
                            // The output file reuses the cache file's name, so saving the same
                            // remote image twice writes to the same file in the picture directory.
                            File diskCacheFile = ImageLoader.getInstance().getDiskCache().get(imageUri.toString());
                            File outFile = new File(CommonUtils.getPictureDir() + File.separator + diskCacheFile.getName());

                            // If the cached file is gone, output stays null and the failure
                            // message is shown.
                            if (diskCacheFile.exists()) {
                                Bitmap sourceBitmap = BitmapFactory.decodeFile(diskCacheFile.getPath());
                                try {
                                    InputStream markStream = TeacherApplication.getInstance().getApplicationContext().getAssets().open("watermark.png");
                                    Bitmap markBitmap;
                                    try {
                                        markBitmap = BitmapFactory.decodeStream(markStream);
                                    } finally {
                                        // Closing in finally releases the asset stream even if
                                        // decoding throws.
                                        markStream.close();
                                    }

                                    Bitmap bitmap = com.litesuits.common.b.a_2.a(sourceBitmap, markBitmap);
                                    // The combined bitmap, the output file, JPEG and 100 go to a
                                    // second helper. Only a true return sets the output URI.
                                    if (com.litesuits.common.b.a_2.a(bitmap, outFile, Bitmap.CompressFormat.JPEG, 100)) {
                                        output = Uri.fromFile(outFile);
                                    }
                                } catch (IOException e) {
                                    // An IOException from opening the asset leaves output null,
                                    // which reports a save failure.
                                    e.printStackTrace();
                                }
                            }

                            return output;
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgressDialog();
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            // Runs on the UI thread, so the dialog, message and result can be
                            // handled here.
                            Uri output = (Uri) o;
                            super.onPostExecute(o);
                            dismissProgressDialog();
                            if (output != null) {
                                // Tells the album about the new file before the URI is returned to
                                // the caller.
                                CommonUtils.updateAlbum(output);
                                showMessage(R.string.save_image_success);
                                Intent resultIntent = new Intent();
                                resultIntent.setData(output);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } else {
                                showMessage(R.string.save_image_failure);
                            }
                        }
                    }.execute();

                }
            }
            // Views other than rl_right reach no case and are ignored.
            break;
        }
    }

}
