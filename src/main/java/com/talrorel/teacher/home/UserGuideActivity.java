/*
 * Shows four full-screen guide images in a banner, advances them automatically and then opens
 * HomeActivity. The "position" extra can pick a page transformer by index. onResume and every page
 * selection cancel any pending AutoScrollRunnable and schedule one that moves to the next page 2
 * seconds later. The skip button posts a run from the last page, which opens HomeActivity at once.
 * onDestroy clears the handler so no step fires after the activity is gone.
 */
package com.talrorel.teacher.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.flyco.banner.transform.DepthTransformer;
import com.flyco.banner.transform.FadeSlideTransformer;
import com.flyco.banner.transform.FlowTransformer;
import com.flyco.banner.transform.RotateDownTransformer;
import com.flyco.banner.transform.RotateUpTransformer;
import com.flyco.banner.transform.ZoomOutSlideTransformer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.AdsBanner.banner.SimpleGuideBanner;
import com.talrorel.teacher.common.basewidget.BaseActivity;

import java.util.ArrayList;

/**
 * 引导页
 */
public class UserGuideActivity extends BaseActivity {
    private SimpleGuideBanner guideBanner;

    private View rootView;
    /**
     * Null when the "position" extra is missing, which leaves the banner without a transformer.
     */
    private Class<? extends ViewPager.PageTransformer> transformerClass;

    ArrayList<Integer> guidePages = new ArrayList<>();

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen();
        setContentView(R.layout.activity_user_guide);

        // The default -1 means no transformer, and any other value indexes transformers, so valid
        // values are 0 to 5. The array is an instance field, so it is already built when onCreate
        // reads it.
        int transformerPosition = getIntent().getIntExtra("position", -1);
        transformerClass = transformerPosition == -1 ? null : transformers[transformerPosition];
        rootView = getWindow().getDecorView();

        guidePages.add(R.mipmap.userguide1);
        guidePages.add(R.mipmap.userguide2);
        guidePages.add(R.mipmap.userguide3);
        guidePages.add(R.mipmap.userguide4);
        guideBanner = (SimpleGuideBanner) rootView.findViewById(R.id.sgb);
        guideBanner.setSource(guidePages).setTransformerClass(transformerClass).setupIndicator().startScroll();

        guideBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Nothing
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(this.getClass().getSimpleName(), "page " + position + "selected");
                // Cancelling first restarts the 2-second timer from the selected page. For
                // example, a manual swipe to page 2 advances to page 3 two seconds later instead
                // of firing an older step.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new AutoScrollRunnable(position, guidePages.size()), 2000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        guideBanner.setOnJumpClickL(new SimpleGuideBanner.OnJumpClickListener() {
            @Override
            public void onJumpClick() {
                // Starting from position count - 1 (3 for four pages) takes the finish branch at
                // once, skipping the rest.
                handler.post(new AutoScrollRunnable(guidePages.size() - 1, guidePages.size()));
            }
        });
    }

    private Class<? extends ViewPager.PageTransformer>[] transformers = new Class[]{
            DepthTransformer.class,
            FadeSlideTransformer.class,
            FlowTransformer.class,
            RotateDownTransformer.class,
            RotateUpTransformer.class,
            ZoomOutSlideTransformer.class
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the chain: after 2 s the current page advances to the next, and onPageSelected
        // schedules each next step.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new AutoScrollRunnable(guideBanner.getViewPager().getCurrentItem(), guidePages.size()), 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Carries the page shown when it was scheduled. From the last page it opens HomeActivity and
     * finishes; otherwise it selects the next page, whose onPageSelected schedules the following
     * step. With four pages and no swipes, 0 to 1 to 2 to 3 then home takes about 8 seconds.
     */
    final class AutoScrollRunnable implements Runnable {
        private final int count;
        private int position;

        public AutoScrollRunnable(int position, int count) {
            this.position = position;
            this.count = count;
        }

        @Override
        public void run() {
            if (position == count - 1) {
                Intent intent = new Intent();
                intent.setClass(UserGuideActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                guideBanner.getViewPager().setCurrentItem(position + 1);
            }
        }
    }
}
