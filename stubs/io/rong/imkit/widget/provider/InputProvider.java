package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the RongCloud IM kit's input bar provider (not served by any registry). A ConversationFragment
 * attaches the plugins registered for its type (RongIM.resetInputExtensionProvider) with its conversation;
 * startActivityForResult goes through that fragment, whose results come back to onActivityResult.
 */
public abstract class InputProvider {

    private final RongContext context;
    private Fragment fragment;
    private Conversation conversation;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    /** Called by ConversationFragment when it opens a conversation. */
    public void setCurrentConversation(Fragment fragment, Conversation conversation) {
        this.fragment = fragment;
        this.conversation = conversation;
    }

    public Conversation getCurrentConversation() {
        return conversation;
    }

    /** Through the attached fragment; with none, the activity is started from the context without a result. */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A plugin of the input bar's "more" panel. */
    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
