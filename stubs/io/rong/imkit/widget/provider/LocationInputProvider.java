/*
 * A location plugin for the chat input: a click asks the registered LocationProvider for a place
 * and sends the returned message to the current conversation.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

/**
 * Stand-in for the RongCloud IM kit's location plugin (not served by any registry): asks the app's
 * LocationProvider for a place and sends the LocationMessage it returns to the current conversation.
 */
public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_mylocation, null);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "位置";
    }

    @Override
    public void onPluginClick(View view) {
        RongIM.LocationProvider provider = getContext().getLocationProvider();
        if (provider == null) {
            return;
        }
        provider.onStartLocation(getContext(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                Conversation conversation = getCurrentConversation();
                if (conversation != null) {
                    RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(),
                            conversation.getTargetId(), message, null, null, null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
