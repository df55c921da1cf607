/*
 * Camera plugin for the chat input bar. A click points the system camera at a new timestamped file
 * in the picture directory and starts it for a result. The result callback acts only if it matches
 * REQUEST_CAMERA and succeeded: it then adds the file to the album and sends it as an image
 * message to the current conversation. photoFile is the state shared by the two calls, so
 * onActivityResult only sends after onPluginClick has set it in this same instance.
 */
package com.talrorel.teacher.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/**
 * 输入栏“拍照”插件：用相机拍一张照片，发送到当前会话
 */
public final class NewCameraInputProviders extends InputProvider.ExtendProvider {

    private static final int REQUEST_CAMERA = 31;

    /**
     * 相机写入照片的文件，拍照返回后发送
     */
    private File photoFile;

    public NewCameraInputProviders(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_paizhao);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.take_photo);
    }

    @Override
    public void onPluginClick(View view) {
        // The file name has second resolution, as IMG_yyyyMMdd_HHmmss.jpg. getPictureDir creates
        // the directory first so the camera has somewhere to write.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        photoFile = new File(CommonUtils.getPictureDir(), "IMG_" + timeStamp + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Conversation conversation = getCurrentConversation();
        // Any other request code, a cancelled capture, a file the camera didn't write, or no open
        // conversation ends here without sending anything.
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || photoFile == null
                || !photoFile.exists() || conversation == null) {
            return;
        }
        Uri uri = Uri.fromFile(photoFile);
        CommonUtils.updateAlbum(uri);
        // The same file URI is passed as both arguments of ImageMessage.obtain. All callbacks are
        // null, so no send result comes back to this class.
        RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(),
                conversation.getTargetId(), ImageMessage.obtain(uri, uri), null, null, null, null);
        // Clearing the file means a repeated result can't send the same photo twice.
        photoFile = null;
    }
}
