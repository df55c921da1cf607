/*
 * Dialog fragment that shows one of fourteen recording images in the iv_volume view of
 * dialog_fragment_volume. The image is chosen by the volume passed to refrehView. onCreateView
 * finds the ImageView and lets a tap outside close the dialog. Before onCreateView runs,
 * refrehView changes nothing. setOnDismissListener only stores the listener it is given.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrorel.teacher.R;

public class VolumeDialogFragment extends BaseDialogFragment {

    private ImageView volumeImage;
    private DismissListener dismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_fragment_volume, container, false);
        volumeImage = (ImageView) contentView.findViewById(R.id.iv_volume);
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        return contentView;
    }

    /**
     * Each range includes its lower bound and excludes its upper one. The bounds double from 200
     * up to 3200, then rise by 1800 to 4000 per step up to 28000. Example: 450 falls in the range
     * from 400 to 800 and shows image 03. 28000 or more shows 14. Anything below 200, negative
     * values included, shows 01. NaN fails every comparison and leaves the image unchanged.
     */
    public void refrehView(double volume) {
        // Null until onCreateView runs, so calls made before the view exists are ignored.
        if (volumeImage != null) {
            if (volume < 200.0) {
                volumeImage.setImageResource(R.mipmap.record_animate_01);
            } else if (volume >= 200.0 && volume < 400) {
                volumeImage.setImageResource(R.mipmap.record_animate_02);
            } else if (volume >= 400.0 && volume < 800) {
                volumeImage.setImageResource(R.mipmap.record_animate_03);
            } else if (volume >= 800.0 && volume < 1600) {
                volumeImage.setImageResource(R.mipmap.record_animate_04);
            } else if (volume >= 1600.0 && volume < 3200) {
                volumeImage.setImageResource(R.mipmap.record_animate_05);
            } else if (volume >= 3200.0 && volume < 5000) {
                volumeImage.setImageResource(R.mipmap.record_animate_06);
            } else if (volume >= 5000.0 && volume < 7000) {
                volumeImage.setImageResource(R.mipmap.record_animate_07);
            } else if (volume >= 7000.0 && volume < 10000) {
                volumeImage.setImageResource(R.mipmap.record_animate_08);
            } else if (volume >= 10000.0 && volume < 14000) {
                volumeImage.setImageResource(R.mipmap.record_animate_09);
            } else if (volume >= 14000.0 && volume < 17000) {
                volumeImage.setImageResource(R.mipmap.record_animate_10);
            } else if (volume >= 17000.0 && volume < 20000) {
                volumeImage.setImageResource(R.mipmap.record_animate_11);
            } else if (volume >= 20000.0 && volume < 24000) {
                volumeImage.setImageResource(R.mipmap.record_animate_12);
            } else if (volume >= 24000.0 && volume < 28000) {
                volumeImage.setImageResource(R.mipmap.record_animate_13);
            } else if (volume >= 28000.0) {
                volumeImage.setImageResource(R.mipmap.record_animate_14);
            }
        }

    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static interface DismissListener {

    }
}
