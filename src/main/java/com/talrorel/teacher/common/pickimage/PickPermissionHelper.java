/*
 * Routes a CropPictureFragment's storage-permission requests: the read permission leads to
 * pickImage and the write permission to saveCroppedImage. Each request method runs the action at
 * once, shows a rationale whose callback requests later, or requests directly, and handleResult
 * maps request code 0 or 1 back to the same action. Codes 0 and 1 are shared by the request calls,
 * the callbacks and handleResult, so they must stay in step.
 */
package com.talrorel.teacher.common.pickimage;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

final class PickPermissionHelper {
    private static final String[] READ_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] WRITE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Tries three outcomes in order: the image is picked now if the first check on
     * READ_PERMISSIONS passes, a rationale is shown if the second check passes, and otherwise the
     * permission is requested with code 0.
     */
    static void requestReadPermission(CropPictureFragment fragment) {
        if (a.a.b.a((Context) fragment.getActivity(), READ_PERMISSIONS)) {
            fragment.pickImage();
        } else if (a.a.b.a(fragment.getActivity(), READ_PERMISSIONS)) {
            fragment.showRationaleForPick(new PickPermissionHelper.ReadRationaleCallback(fragment));
        } else {
            fragment.requestPermissions(READ_PERMISSIONS, 0);
        }

    }

    /**
     * Same three outcomes as requestReadPermission, but for WRITE_PERMISSIONS, ending in
     * saveCroppedImage or a request with code 1.
     */
    static void requestWritePermission(CropPictureFragment fragment) {
        if (a.a.b.a((Context) fragment.getActivity(), WRITE_PERMISSIONS)) {
            fragment.saveCroppedImage();
        } else if (a.a.b.a(fragment.getActivity(), WRITE_PERMISSIONS)) {
            fragment.showRationaleForCrop(new PickPermissionHelper.WriteRationaleCallback(fragment));
        } else {
            fragment.requestPermissions(WRITE_PERMISSIONS, 1);
        }

    }

    /**
     * Receives the outcome of requestPermissions. An unknown code does nothing, and the action
     * runs only when both parts of the condition hold.
     */
    static void handleResult(CropPictureFragment fragment, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 0:
                if ((a.a.b.a(fragment.getActivity()) >= Build.VERSION_CODES.M || a.a.b.a((Context) fragment.getActivity(), READ_PERMISSIONS)) && a.a.b.a(grantResults)) {
                    fragment.pickImage();
                }
                break;
            case 1:
                if ((a.a.b.a(fragment.getActivity()) >= Build.VERSION_CODES.M || a.a.b.a((Context) fragment.getActivity(), WRITE_PERMISSIONS)) && a.a.b.a(grantResults)) {
                    fragment.saveCroppedImage();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Holds the fragment only weakly, so a() does nothing if the fragment has been collected by
     * the time the rationale is answered. Otherwise it requests with code 1, which handleResult
     * expects.
     */
    private static final class WriteRationaleCallback implements a.a.a_2 {
        private final WeakReference<CropPictureFragment> fragmentRef;

        private WriteRationaleCallback(CropPictureFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void a() {
            CropPictureFragment fragmentQualified = this.fragmentRef.get();
            if (fragmentQualified != null) {
                fragmentQualified.requestPermissions(WRITE_PERMISSIONS, 1);
            }

        }
    }

    /**
     * Read counterpart of WriteRationaleCallback; it requests with code 0, which handleResult maps
     * back to pickImage.
     */
    private static final class ReadRationaleCallback implements a.a.a_2 {
        private final WeakReference<CropPictureFragment> fragmentRef;

        private ReadRationaleCallback(CropPictureFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void a() {
            CropPictureFragment fragmentQualified = this.fragmentRef.get();
            if (fragmentQualified != null) {
                fragmentQualified.requestPermissions(READ_PERMISSIONS, 0);
            }

        }
    }
}
