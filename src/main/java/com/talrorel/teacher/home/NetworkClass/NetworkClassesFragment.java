/*
 * Hosts two child tabs, ProgressNetworkClassesFragment and AllNetworkClassesFragment, inside
 * R.id.contentPanel, under a title bar whose right button opens CreateNetworkClassActivity.
 * onCreateView builds the tab items and both child fragments, then shows the one at currentIndex.
 * A tab click records previousIndex and currentIndex and calls switchFragment, which replaces the
 * content and moves the highlight. The host activity must implement LoadingListener, which
 * onAttach checks.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.LoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NetworkClassesFragment extends Fragment implements View.OnClickListener {
    private static String TAG = NetworkClassesFragment.class.getSimpleName();

    /**
     * Read from the optional arguments in onCreate; both stay null when there are no arguments.
     */
    private String param1;
    private String param2;
    private LoadingListener listener;

    public NetworkClassesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,getClass().getSimpleName() + "/onCreate");
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG,getClass().getSimpleName() + "/onCreateView");
        View parentView = inflater.inflate(R.layout.fragment_classes, container, false);

        TextView textView = (TextView) parentView.findViewById(R.id.tv_title);
        textView.setText(R.string.network_class);

        View rightView = parentView.findViewById(R.id.rl_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        TextView rightText = (TextView) parentView.findViewById(R.id.tv_right);
        rightText.setText(R.string.add);
        // Tab items are added in the same order as the fragments below, so index 0 pairs tv_doing
        // with the progress list and index 1 pairs tv_all with the full list.
        initView(parentView);

        childFragmentManager = getChildFragmentManager();
        ProgressNetworkClassesFragment fragment1 = ProgressNetworkClassesFragment.newInstance("", "");
        AllNetworkClassesFragment fragment2 = AllNetworkClassesFragment.newInstance("", "");

        fragments.add(fragment1);
        fragments.add(fragment2);

        FragmentTransaction childFragmentTransaction = childFragmentManager
                .beginTransaction();
        // currentIndex is a field, so a rebuilt view shows whichever tab was last selected rather
        // than always the first.
        childFragmentTransaction.replace(R.id.contentPanel, fragments.get(currentIndex));
        childFragmentTransaction.commit();

        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView appends to both lists again, so clearing them here keeps index 0 and 1
        // pointing at the new views and fragments instead of stale ones.
        tabItems.clear();
        fragments.clear();
    }

    private FragmentManager childFragmentManager;
    private int currentIndex = 0;
    /**
     * Stays -1 until the first tab change; switchFragment is only reached after onClick has set it
     * to a real index.
     */
    private int previousIndex = -1;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
    /**
     * Wraps one tab label; being selected changes both its selected state and its text color.
     */
    final class TabItem {
        TextView textView;

        public TabItem(TextView textView) {
            this.textView = textView;
        }

        public final void setSelected(boolean selected) {
            textView.setSelected(selected);
            if (selected) {
                textView.setTextColor(getResources().getColor(R.color.button_high_background));
            } else {
                textView.setTextColor(getResources().getColor(R.color.button_touch_background));
            }
        }
    }

    public void initView(View view) {
        TextView tv = (TextView) view.findViewById(R.id.tv_doing);
        tv.setOnClickListener(this);
        tabItems.add(new TabItem(tv));

        tv = (TextView) view.findViewById(R.id.tv_all);
        tv.setOnClickListener(this);
        tabItems.add(new TabItem(tv));

        // Highlights the tab that matches the fragment onCreateView is about to show.
        tabItems.get(currentIndex).setSelected(true);
    }

    // 导航切换Fragment显示
    private void switchFragment() {
        // If the fragment is already added, nothing happens, including the highlight change.
        if (!fragments.get(currentIndex).isAdded()) {
            FragmentTransaction childFragmentTransaction = childFragmentManager
                    .beginTransaction();
            childFragmentTransaction.replace(R.id.contentPanel, fragments.get(currentIndex));
            childFragmentTransaction.commit();
            tabItems.get(previousIndex).setSelected(false);
            tabItems.get(currentIndex).setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_doing:
                // The guard ignores clicks on the tab that is already current, so previousIndex
                // never equals currentIndex.
                if (currentIndex != 0) {
                    previousIndex = currentIndex;
                    currentIndex = 0;
                    switchFragment();
                }
                break;
            case R.id.tv_all:
                if (currentIndex != 1) {
                    previousIndex = currentIndex;
                    currentIndex = 1;
                    switchFragment();
                }
                break;
            case R.id.rl_right:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CreateNetworkClassActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG,getClass().getSimpleName() + "/onAttach");
        try {
            // An activity without LoadingListener makes attaching fail at once with a
            // ClassCastException.
            listener = (LoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        try {
            // Uses reflection to set Fragment's private mChildFragmentManager field to null on
            // detach; if the field is missing or cannot be accessed, the error is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
