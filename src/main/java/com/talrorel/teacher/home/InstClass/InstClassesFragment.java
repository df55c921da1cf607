/*
 * Hosts two tabs that switch between ProgressInstClassesFragment and AllInstClassesFragment in one
 * content panel. onCreateView builds the radio buttons, sizes a cursor image, creates both child
 * fragments and shows the first. TabCheckedChangeListener reads and writes this fragment's
 * package-visible fields (currentIndex, fragments, fragmentManager, cursorView and the offsets) to
 * switch panels and slide the cursor. onDestroyView clears both lists, so the next onCreateView
 * fills them again from the start.
 */
package com.talrorel.teacher.home.InstClass;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.LoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class InstClassesFragment extends Fragment {
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    FragmentManager fragmentManager;
    /**
     * Horizontal cursor position for the second tab, in pixels; the first tab's position is
     * cursorStartOffset.
     */
    int cursorEndOffset;
    int cursorStartOffset;
    int currentIndex = 0;
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private LoadingListener listener;
    ImageView cursorView;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lessons, container, false);
        currentIndex = 0;
        ((RadioGroup)view.findViewById(R.id.rg_navigate_classes)).setOnCheckedChangeListener(new TabCheckedChangeListener(this));
        radioButtons.add((RadioButton)view.findViewById(R.id.rbtn_network_classes));
        radioButtons.add((RadioButton)view.findViewById(R.id.rbtn_schedule_classes));
        radioButtons.get(currentIndex).setChecked(true);

        cursorView = (ImageView)view.findViewById(R.id.cursor);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen width left after the padding on both sides, minus 25. For example, a
        // width of 1080 with padding 30 gives (1080 - 60) / 2 - 25 = 485.
        cursorEndOffset = (displayMetrics.widthPixels -
                getResources().getDimensionPixelOffset(R.dimen.padding_navigate_classes) * 2) / 2 - 25;
        cursorStartOffset = 0;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorStartOffset, 0);
        cursorView.setImageMatrix(matrix);

        fragmentManager = getChildFragmentManager();
        fragments.add(new ProgressInstClassesFragment());
        fragments.add(new AllInstClassesFragment());
        // Shows the first tab's fragment; the listener later replaces it only when the tab
        // changes.
        fragmentManager.beginTransaction().replace(R.id.contentPanelRadio, fragments.get(currentIndex)).commit();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next onCreateView does not append to old entries, since it addresses both
        // lists by index 0 and 1.
        fragments.clear();
        radioButtons.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (LoadingListener)activity;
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
            // Sets Fragment's private mChildFragmentManager field to null through reflection after
            // detach. A missing field or blocked access is rethrown as a RuntimeException.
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
