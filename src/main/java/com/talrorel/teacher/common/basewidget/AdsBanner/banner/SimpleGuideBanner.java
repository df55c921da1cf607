/*
 * Guide-page banner whose pages each show one drawable resource id, taken from d by position and
 * loaded through ImageLoader, with a jump text visible only on the last page. A click on that text
 * goes to the OnJumpClickListener given to setOnJumpClickL; if none was set, the click does
 * nothing.
 */
package com.talrorel.teacher.common.basewidget.AdsBanner.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.talrorel.teacher.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 类的用途：引导页的banner
 *
 */
public class SimpleGuideBanner extends BaseIndicatorBanner<Integer, SimpleGuideBanner> {

    public interface OnJumpClickListener {

        void onJumpClick();
    }

    /**
     * Null until setOnJumpClickL is called. The click handler reads this field when the click
     * happens, so a listener set after the pages are built still takes effect.
     */
    private OnJumpClickListener jumpClickListener;

    public SimpleGuideBanner(Context context) {
        this(context, null, 0);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final View a(int position) {
        View inflate = View.inflate(a, R.layout.adapter_simple_guide, null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.iv);
        TextView tvJump = (TextView) inflate.findViewById(R.id.tv_jump);
        Integer imageRes = d.get(position);
        // Example: with three entries in d, only position 2 shows the text, while positions 0 and
        // 1 use GONE so the text takes no space.
        tvJump.setVisibility(position == d.size() - 1 ? VISIBLE : GONE);
        ImageLoader.getInstance().displayImage("drawable://" + imageRes, imageView);
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpClickListener != null) {
                    jumpClickListener.onJumpClick();
                }
            }
        });
        return inflate;
    }

    public void setOnJumpClickL(OnJumpClickListener jumpClickListener) {
        this.jumpClickListener = jumpClickListener;
    }
}
