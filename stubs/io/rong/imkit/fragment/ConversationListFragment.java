package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the RongCloud IM kit's conversation list screen (not served by any registry): there is no
 * server, so the list is always empty and the view is an empty FrameLayout. The "rong://&lt;package&gt;/conversationlist"
 * URI given by setUri is kept in the arguments under "uri".
 */
public class ConversationListFragment extends Fragment {

    public static ConversationListFragment getInstance() {
        return new ConversationListFragment();
    }

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
