/*
 * Runs the picture flow end to end under Robolectric with native graphics. The picker lists
 * pictures registered in a test gallery provider and hands a picked or camera photo to the crop
 * screen, which writes the cut picture and opens the preview; each screen's result is fed back by
 * hand to the screen that started it. Real PNG files with known colours let the tests check the
 * crop geometry and the watermark pixel by pixel. Background work is awaited with idleUntil.
 * Gallery.paths is a static list shared by every test, so it is cleared after each one, and the
 * remote-preview test also runs an HTTP backend over a file directory.
 */
package com.talrorel.teacher.common.pickimage;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.talrorel.Gallery;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * I1-I3: pick a picture (gallery or camera, count cap), crop it through the crop view, preview and
 * save it (watermark for remote images).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickCropPreviewTest {

    /**
     * Set only by the remote-preview test and null otherwise, which is why tearDown checks it
     * before stopping it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Without this, paths added by one test would show up as extra tiles in the next.
        Gallery.paths.clear();
        if (server != null) {
            server.stop();
        }
    }

    /** A 200x100 picture, red on the left half and blue on the right, written as PNG. */
    private static File makePicture(File dir, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        // mkdirs also covers the camera case, where the directory of the file chosen by the picker
        // may not exist yet.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the source colours are exactly red and blue before cropping.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * maxNum becomes the picker's selection cap, and each path becomes one gallery picture.
     */
    private static SelectPictureActivity startPicker(int maxNum, String... paths) {
        for (String path : paths) {
            Gallery.paths.add(path);
        }
        // Registers the gallery provider under the MediaStore authority, so the picker's media
        // query returns the paths just added.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // Camera permission and mounted external storage are set up front so neither check blocks
        // the picker or the camera tile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPictureActivity.class);
        intent.putExtra("title", "选择图片");
        intent.putExtra("intent_max_num", maxNum);
        SelectPictureActivity activity = Robolectric.buildActivity(SelectPictureActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // A GridView creates its child tiles only during layout, so it is measured and laid out at
        // 720x1280 to make getChildAt return tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return activity;
    }

    private static View tile(SelectPictureActivity activity, int position) {
        // getChildAt counts from the first visible tile; with the grid unscrolled, position 0 is
        // the camera tile and 1 onward are the pictures.
        return ((GridView) activity.findViewById(R.id.gridview)).getChildAt(position);
    }

    @Test
    public void pickCropPreviewReturnsTheCroppedPicture() throws Exception {
        File picture = makePicture(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        SelectPictureActivity picker = startPicker(1, picture.getAbsolutePath());

        // Pick the gallery picture (tile 1; tile 0 is the camera), then 下一步.
        tile(picker, 1).findViewById(R.id.iv_check).performClick();
        assertEquals("1/1", ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());
        picker.findViewById(R.id.rl_right).performClick();
        // Robolectric records started activities instead of launching them, so each next screen is
        // built by hand from the recorded Intent.
        Intent cropIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropPictureActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), cropIntent.getData());

        // Crop: the picture shows in the crop view; 1:1 then 完成 cuts the centre square.
        final CropPictureActivity crop = Robolectric.buildActivity(CropPictureActivity.class, cropIntent).setup().get();
        final CropImageView cropView = (CropImageView) crop.findViewById(R.id.cropImageView);
        // The crop view fills asynchronously; buttons are pressed only once a() no longer returns
        // null.
        idleUntil(() -> cropView.a() != null);
        // For the 200x100 picture a 1:1 frame is 100x100, centred on x 50 to 150.
        crop.findViewById(R.id.button1_1).performClick();
        crop.findViewById(R.id.buttonDone).performClick();
        // Writing needs the storage permission: the screen asks, the user allows.
        String[] asked = shadowOf(crop).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(crop.getApplication()).grantPermissions(asked);
        // Robolectric does not answer permission requests, so the callback is called directly with
        // the same request code.
        crop.onRequestPermissionsResult(shadowOf(crop).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent previewIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), previewIntent.getComponent().getClassName());
        // The picker chose the crop output location and put it in the crop Intent; the preview
        // must be started with that same Uri.
        Uri output = (Uri) cropIntent.getParcelableExtra("output_path");
        assertEquals(output, previewIntent.getData());
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // Cropped x 10 is original x 60, in the red half; cropped x 90 is original x 140, in the
        // blue half. The loose bounds allow for colour shifts from scaling or encoding.
        assertTrue(Color.red(cropped.getPixel(10, 50)) > 200 && Color.blue(cropped.getPixel(10, 50)) < 60);
        assertTrue(Color.blue(cropped.getPixel(90, 50)) > 200 && Color.red(cropped.getPixel(90, 50)) < 60);

        // Preview: 保存 appears once the picture is shown; a local picture comes back as it is.
        final PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class, previewIntent).setup().get();
        idleUntil(() -> preview.findViewById(R.id.rl_right).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.rl_right).performClick();
        // A local picture needs no download, so the preview finishes at once with the same Uri.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(output, shadowOf(preview).getResultIntent().getData());

        // The results travel back: crop returns the preview's Uri, the picker returns the path.
        shadowOf(crop).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(crop.isFinishing());
        shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("intent_picture_path");
        // The picker returns a path string, not a Uri, under intent_picture_path.
        assertEquals(output.getPath(), path);
        assertEquals(100, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void countCapNextWithoutPickAndCamera() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        SelectPictureActivity picker = startPicker(1, makePicture(dir, "a.png").getAbsolutePath(),
                makePicture(dir, "b.png").getAbsolutePath());
        // The cap message is the format string filled with the cap, 1.
        String capMessage = String.format(picker.getString(R.string.you_just_can_select_less_than), 1);

        // 下一步 with nothing picked only asks for a picture.
        picker.findViewById(R.id.rl_right).performClick();
        assertEquals(picker.getString(R.string.rc_notice_select_one_picture_at_last), ShadowToast.getTextOfLatestToast());
        // No screen is started when nothing is picked.
        assertNull(shadowOf(picker).getNextStartedActivity());

        // One picked: a second pick and the camera are refused; unpicking is always allowed.
        View first = tile(picker, 1).findViewById(R.id.iv_check);
        View second = tile(picker, 2).findViewById(R.id.iv_check);
        first.performClick();
        second.performClick();
        // The second pick is refused with the cap message and its check mark stays off.
        assertEquals(capMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(second.isSelected());
        // Reset so the camera refusal has to raise its own toast.
        ShadowToast.reset();
        tile(picker, 0).findViewById(R.id.iv_image).performClick();
        assertEquals(capMessage, ShadowToast.getTextOfLatestToast());
        // The camera is not opened while the cap is reached.
        assertNull(shadowOf(picker).getNextStartedActivity());
        first.performClick();
        assertFalse(first.isSelected());
        // Unpicking drops the counter to 0/1, which frees the camera tile again.
        assertEquals("0/1", ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());

        // Camera: the photo is written to a file the picker chose, then cropped.
        tile(picker, 0).findViewById(R.id.iv_image).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picker supplies the file Uri the camera app is to write the photo to.
        Uri photo = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        // Writes a picture where the camera would have saved its photo.
        makePicture(new File(photo.getPath()).getParentFile(), new File(photo.getPath()).getName());
        // With an output Uri given, the camera returns no data Intent, so null is passed and the
        // picker must read the file it chose.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropPictureActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(photo, cropIntent.getData());
    }

    @Test
    public void previewOfARemotePictureSavesAWatermarkedCopy() throws Exception {
        // The backend serves a 400x300 grey picture.
        java.nio.file.Path data = Files.createTempDirectory("images");
        Bitmap remote = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        remote.eraseColor(Color.GRAY);
        Files.createDirectories(data.resolve("img"));
        try (FileOutputStream out = new FileOutputStream(data.resolve("img/photo.json").toFile())) {
            remote.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Serves the temp directory over HTTP; the server is stopped in tearDown.
        server = TestBackend.startOn(data.toString());
        Uri url = Uri.parse(server.url() + "/img/photo");

        final PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewPictureActivity.class).setData(url)).setup().get();
        // The save button turns visible only after the remote picture has loaded.
        idleUntil(() -> preview.findViewById(R.id.rl_right).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.rl_right).performClick();
        // Saving a remote picture writes a watermarked copy in the background, so the test waits
        // until the screen finishes.
        idleUntil(preview::isFinishing);

        assertEquals(preview.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
        Uri saved = shadowOf(preview).getResultIntent().getData();
        // The result is a local file copy, not the remote URL.
        assertEquals("file", saved.getScheme());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        Bitmap mark = BitmapFactory.decodeStream(preview.getAssets().open("watermark.png"));
        // Same width as the source: the watermark is drawn onto the picture, not added beside it.
        assertEquals(400, out.getWidth());
        // The watermark sits in the bottom right corner (checked away from its JPEG-blurred
        // edges); the rest is the picture.
        assertTrue(near(Color.GRAY, out.getPixel(5, 5)));
        // The mark's top-left corner when aligned to the bottom right of the 400x300 picture; a
        // 100x40 mark, for example, would start at 300,260.
        int left = 400 - mark.getWidth();
        int top = 300 - mark.getHeight();
        int checked = 0;
        // An 8-pixel border of the mark is skipped, and only fully opaque mark pixels unlike grey
        // are compared, since only those differ clearly from the picture underneath.
        for (int y = 8; y < mark.getHeight() - 8; y++) {
            for (int x = 8; x < mark.getWidth() - 8; x++) {
                int m = mark.getPixel(x, y);
                if (Color.alpha(m) == 255 && !near(Color.GRAY, m)) {
                    assertTrue("watermark at " + x + "," + y, near(m, out.getPixel(left + x, top + y)));
                    checked++;
                }
            }
        }
        // Guards against a mark with no comparable pixels passing without checking anything.
        assertTrue(checked > 0);
    }

    /**
     * True when the red, green and blue channels each differ by less than 24; alpha is ignored.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }
}
