/*
 * Switches the tabs of InstClassesFragment when a radio button is checked. It updates the
 * fragment's currentIndex, puts the matching child fragment into the content panel, and slides the
 * cursor image between the two offsets.
 */
package com.talrorel.teacher.home.InstClass;

import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;

import com.talrorel.teacher.R;

final class TabCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    final InstClassesFragment fragment;

    TabCheckedChangeListener(InstClassesFragment instClassesFragment) {
        fragment = instClassesFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stays null unless the tab really moves, so checking the already selected tab starts no
        // animation.
        Animation animation = null;
        switch (checkedId) {
            case R.id.rbtn_network_classes:
                // The cursor slides back only when coming from tab 1, from the end offset to the
                // start offset.
                if (fragment.currentIndex == 1) {
                    animation = new TranslateAnimation(fragment.cursorEndOffset,
                            fragment.cursorStartOffset, 0, 0);
                }
                if (fragment.currentIndex != 0) {
                    fragment.currentIndex = 0;
                    // The panel is replaced only when the target fragment is not already added,
                    // which skips a second transaction for a fragment already shown.
                    if (!fragment.fragments.get(fragment.currentIndex).isAdded()) {
                        FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        transaction.replace(R.id.contentPanelRadio, fragment.fragments.get(fragment.currentIndex));
                        transaction.commit();
                    }
                }
                break;

            // Mirrors the first tab: it slides the cursor forward from tab 0 and shows the second
            // fragment.
            case R.id.rbtn_schedule_classes:
                if (fragment.currentIndex == 0) {
                    animation = new TranslateAnimation(fragment.cursorStartOffset, fragment.cursorEndOffset,
                            0, 0);
                }
                if (fragment.currentIndex != 1) {
                    fragment.currentIndex = 1;
                    if (!fragment.fragments.get(fragment.currentIndex).isAdded()) {
                        FragmentTransaction ft = fragment.fragmentManager.beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                        ft.replace(R.id.contentPanelRadio, fragment.fragments.get(fragment.currentIndex));
                        ft.commit();
                    }
                }
                break;

            default:
                break;
        }
        if (animation != null) {
            // fillAfter keeps the cursor at its end position after the 300 ms slide, instead of
            // snapping back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            fragment.cursorView.startAnimation(animation);
        }
    }
}
