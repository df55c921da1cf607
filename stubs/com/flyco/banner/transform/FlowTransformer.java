package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for FlycoBanner's FlowTransformer (not served by any registry): pages turn about their vertical axis as
 * they slide, like cards in a flow.
 */
public class FlowTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setRotationY(-30f * position);
    }
}
