/*
 * Banner whose pages each show the image of one BannerItem, loaded by ImageLoader from its
 * imageUrl and stretched to b.widthPixels wide and 35% of that high. The item's title is written
 * into the TextView passed to a(TextView, int). One grey ColorDrawable is shown while loading, for
 * an empty URI, on a load failure and when imageUrl is null or empty. Every page shares one
 * DisplayImageOptions instance.
 */
package com.talrorel.teacher.common.basewidget.AdsBanner.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.AdsBanner.model.BannerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 使用ImageLoader加载广告图片
 *
 */
public class SimpleImageBanner extends BaseIndicatorBanner<BannerItem, SimpleImageBanner> {
  /**
   * One drawable instance, shared by every page and used by displayOptions as the loading, empty
   * and failure image.
   */
  private ColorDrawable placeholderDrawable = new ColorDrawable(Color.parseColor("#555555"));
  /**
   * Keeps decoded bitmaps in both the memory and the disk cache. RGB_565 uses two bytes per pixel
   * instead of four and has no alpha channel.
   */
  private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
          .showImageOnLoading(placeholderDrawable)
          .showImageForEmptyUri(placeholderDrawable)
          .showImageOnFail(placeholderDrawable)
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .build();
  public SimpleImageBanner(Context context) {
    this(context, null, 0);
  }

  public SimpleImageBanner(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public final View a(int position) {

    View inflate = View.inflate(a, R.layout.adapter_simple_image, null);

    ImageView imageView = (ImageView) inflate.findViewById(R.id.iv);

    BannerItem item = d.get(position);

    //高度为屏幕宽度的35%
    int widthPixels = b.widthPixels;
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    // FIT_XY stretches the image to exactly this box. Example: with widthPixels 1080, the sum
    // 1080*35 = 37800 becomes a float, is divided by 100 and is cast to 378.
    imageView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, (int) (widthPixels*35*1.0f/100)));

    String imageUrl=item.imageUrl;
    // TextUtils.isEmpty is true for both null and "", so neither value reaches ImageLoader, and
    // the placeholder is set directly.
    if (!TextUtils.isEmpty(imageUrl)) {
      ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions);
    }else
      imageView.setImageDrawable(placeholderDrawable);
    return inflate;
  }

  @Override
  public final void a(TextView textView, int position) {
    // Reads the title of the item at the same position that a(int) used for the image.
    textView.setText(d.get(position).title);
  }
}
