package com.talrorel.teacher.home.aids.favor;

import com.talrorel.teacher.common.basewidget.BaseActivity;

/**
 * 收藏的班级
 */
public class FavoriteClassesActivity extends BaseActivity {

}
