/*
 * Empty activity that adds nothing to BaseActivity.
 */
package com.talrorel.teacher.home.course.rongmessage;

import com.talrorel.teacher.common.basewidget.BaseActivity;

public class NetworkClassAddQuestionActivity extends BaseActivity {
}
