/*
 * Shows the feature introduction layout under a titled title bar.
 */
package com.talrorel.teacher.vender.settings;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;

/** 功能介绍 */
public class FeatureActivity extends BaseTitleActivity {

    /**
     * Both overrides are final, so subclasses cannot change this setup.
     */
    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_feature);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setTitle(R.string.setting_feature);
        initTitleBar();
    }
}
