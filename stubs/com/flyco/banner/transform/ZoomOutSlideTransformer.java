package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for FlycoBanner's ZoomOutSlideTransformer (not served by any registry): pages shrink and fade while they
 * slide, and come back to full size at the centre.
 */
public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1f || position > 1f) {
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        float vertMargin = page.getHeight() * (1f - scale) / 2f;
        float horzMargin = page.getWidth() * (1f - scale) / 2f;
        page.setTranslationX(position < 0f ? horzMargin - vertMargin / 2f : -horzMargin + vertMargin / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
