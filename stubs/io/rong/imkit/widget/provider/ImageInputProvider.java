/*
 * Picks an image with the system ACTION_GET_CONTENT chooser and sends its content URI as both
 * thumbnail and image, with no upload, whereas the kit's own image plugin compresses and uploads
 * the picture before sending.
 */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/**
 * Stand-in for the RongCloud IM kit's image plugin (not served by any registry): lets the user pick an
 * image and sends it as an ImageMessage to the current conversation.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {

    private static final int REQUEST_PICK = 21;

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery, null);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "图片";
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Conversation conversation = getCurrentConversation();
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || conversation == null) {
            return;
        }
        RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(),
                conversation.getTargetId(), ImageMessage.obtain(data.getData(), data.getData()), null, null, null, null);
    }
}
