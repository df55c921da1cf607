package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for FlycoBanner's RotateUpTransformer (not served by any registry): pages swing about their top centre
 * as they slide.
 */
public class RotateUpTransformer implements ViewPager.PageTransformer {
    private static final float MAX_ROTATION = 20f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(0f);
        page.setRotation(-MAX_ROTATION * position);
    }
}
