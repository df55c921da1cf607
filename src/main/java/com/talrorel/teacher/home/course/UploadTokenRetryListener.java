/*
 * Handles the buttons of the dialog shown when no upload token is available. The left button and
 * empty-area clicks just dismiss it, while the right button dismisses it and asks the activity for
 * a new token with isUploading true, so the cover upload resumes once the token arrives.
 */
package com.talrorel.teacher.home.course;

import android.app.DialogFragment;

import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;

 final class UploadTokenRetryListener implements ConfirmDialogFragment.ConfirmDialogListener {
    final CreatePocketClassActivity activity;

    UploadTokenRetryListener(CreatePocketClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClicked(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onRightClicked(DialogFragment dialog) {
        dialog.dismiss();
        activity.requestUploadToken(true);
    }

    @Override
    public void onEmptyAreaClicked(DialogFragment dialog) {
        dialog.dismiss();
    }
}
