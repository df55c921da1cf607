package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IM kit's item provider (not served by any registry): makes and fills the view
 * of one item of a chat list. The stand-in draws no chat list, so providers are only called by tests.
 */
public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    /** Draws one kind of message content (named by its ProviderTag). */
    abstract class MessageProvider implements IContainerItemProvider {

        public abstract void bindView(View v, int position, MessageContent content, UIMessage message);

        public abstract Spannable getContentSummary(MessageContent content);

        public abstract void onItemClick(View view, int position, MessageContent content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, MessageContent content, UIMessage message);
    }
}
