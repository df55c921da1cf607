/*
 * Hosts the crop screen. It reads the source image from the intent data and the save target from
 * the "output_path" extra. It adds a CropPictureFragment only on first creation, so a recreated
 * activity keeps the retained fragment instead of stacking a second one. When the fragment reports
 * a saved crop, the saved URI opens PreviewPictureActivity with request code 100. An OK result
 * from the preview is passed back to this activity's caller before finishing.
 */
package com.talrorel.teacher.common.pickimage;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;

public class CropPictureActivity extends BaseActivity implements CropPictureFragment.OnSaveSuccessListener {
    private Uri inputUri;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_picture);
        initTitleBar();
        setTitle(R.string.photo_crop);

        Intent intent = getIntent();
        inputUri = intent.getData();
        outputUri = (Uri) intent.getParcelableExtra("output_path");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CropPictureFragment.newInstance(inputUri,
                            this.outputUri)).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Code 100 matches the preview started in onSaveSuccess. Cancelled previews and other
            // codes leave this activity open.
            if (requestCode == 100) {
                Intent resultIntent = new Intent();
                // Forwards the URI the preview returned, which can differ from the cropped file
                // when the preview saves a new copy.
                resultIntent.setData(data.getData());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveSuccess(Uri uri) {
        // No preview is started once the activity is finishing, for example after back was pressed
        // while the save was running.
        if (!isFinishing()) {
            Intent intent = new Intent(CropPictureActivity.this, PreviewPictureActivity.class);
            intent.setData(uri);
            startActivityForResult(intent, 100);
        }
    }
}
