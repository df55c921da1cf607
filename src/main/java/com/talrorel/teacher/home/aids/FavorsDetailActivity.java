package com.talrorel.teacher.home.aids;

import com.talrorel.teacher.common.basewidget.BaseActivity;

/**
 * 收藏详情信息
 */
public class FavorsDetailActivity extends BaseActivity {

}
