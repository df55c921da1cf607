/*
 * Holder that pairs an image URL with a title for one SimpleImageBanner page.
 */
package com.talrorel.teacher.common.basewidget.AdsBanner.model;

/**
 * 类的用途：广告banner条目属性
 *
 */
public final class BannerItem {

  public String imageUrl;
  public String title;
}
