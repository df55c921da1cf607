package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the RongCloud IM kit's chat screen (not served by any registry): no messages are shown and
 * the view is an empty FrameLayout. From the "rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=.." URI
 * given by setUri (kept in the arguments under "uri") it opens the conversation for the input plugins
 * registered for its type, and hands activity results back to them.
 */
public class ConversationFragment extends Fragment {

    private InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[0];

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("uri");
        if (uri == null || RongContext.getInstance() == null) {
            return;
        }
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(
                uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        Conversation conversation = Conversation.obtain(type, uri.getQueryParameter("targetId"),
                uri.getQueryParameter("title"));
        providers = RongContext.getInstance().getExtendProviders(type);
        for (InputProvider.ExtendProvider provider : providers) {
            provider.setCurrentConversation(this, conversation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (InputProvider.ExtendProvider provider : providers) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }
}
