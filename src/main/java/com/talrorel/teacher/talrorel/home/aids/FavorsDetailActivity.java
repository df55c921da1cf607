/*
 * Detail screen opened from the favorites list; adds nothing to BaseActivity.
 */
package com.talrorel.teacher.talrorel.home.aids;

import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;

public class FavorsDetailActivity extends BaseActivity {
}
