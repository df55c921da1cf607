package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongCloud IM kit's RongContext (not served by any registry): the application context
 * given to RongIM.init, and where the kit's parts ask for what the app registered on RongIM.
 */
public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    /** Null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    /** Asks the registered UserInfoProvider; null when none is registered. */
    public UserInfo getUserInfo(String userId) {
        return RongIM.userInfoProvider == null ? null : RongIM.userInfoProvider.getUserInfo(userId);
    }

    /** Asks the registered GroupInfoProvider; null when none is registered. */
    public Group getGroupInfo(String groupId) {
        return RongIM.groupInfoProvider == null ? null : RongIM.groupInfoProvider.getGroupInfo(groupId);
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return RongIM.conversationBehaviorListener;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return RongIM.locationProvider;
    }

    /** The plugins set by resetInputExtensionProvider for this type; empty when none were set. */
    public InputProvider.ExtendProvider[] getExtendProviders(Conversation.ConversationType conversationType) {
        InputProvider.ExtendProvider[] providers = RongIM.extendProviders.get(conversationType);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }
}
