/*
 * Banner whose pages each show one string from d, placed in the tv view of adapter_simple_text.
 */
package com.talrorel.teacher.common.basewidget.AdsBanner.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.talrorel.teacher.R;

/**
 * 类的用途：文字广告banner
 *
 */
public class SimpleTextBanner extends BaseIndicatorBanner<String, SimpleTextBanner> {

    public SimpleTextBanner(Context context) {
        this(context, null, 0);
    }

    public SimpleTextBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTextBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public final View a(int position) {
        View inflate = View.inflate(a, R.layout.adapter_simple_text, null);
        TextView tv = (TextView) inflate.findViewById(R.id.tv);
        // Each call inflates a new view, so no view is shared between positions.
        tv.setText(d.get(position));
        return inflate;
    }

    /**
     * Empty on purpose: the text view passed in is left unchanged, because the page itself already
     * shows the text.
     */
    @Override
    public final void a(TextView textView, int position) {

    }
}
