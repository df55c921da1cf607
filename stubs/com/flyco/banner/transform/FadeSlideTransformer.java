package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for FlycoBanner's FadeSlideTransformer (not served by any registry): pages slide as usual and fade with
 * their distance from the centre.
 */
public class FadeSlideTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0f);
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
