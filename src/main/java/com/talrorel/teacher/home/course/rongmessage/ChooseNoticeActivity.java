/*
 * Activity with no behaviour of its own beyond what BaseActivity provides.
 */
package com.talrorel.teacher.home.course.rongmessage;

import com.talrorel.teacher.common.basewidget.BaseActivity;

public class ChooseNoticeActivity extends BaseActivity {

}
