/*
 * Shows the about screen under a title bar, with the app's version name filled into a format
 * string.
 */
package com.talrorel.teacher.vender.settings;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;

/** 关于：应用名称和版本号 */
public class AboutActivity extends BaseTitleActivity {

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_about);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setTitle(R.string.setting_about);
        initTitleBar();
        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        // If the package lookup fails, the exception is only printed and the version text keeps
        // whatever the layout gives it.
        try {
            // getPackageInfo with flags 0 returns basic package info, which includes versionName.
            versionText.setText(getString(R.string.about_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
