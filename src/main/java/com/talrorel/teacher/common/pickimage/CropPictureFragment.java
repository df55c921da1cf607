/*
 * Lets the user adjust a crop over an image in a CropImageView, pick a different image, and save
 * the crop to a given output URI. Picking and saving first go through PickPermissionHelper for
 * read or write permission, and its result handler receives the permission callback. Each image
 * load or save shows a progress dialog tagged "ProgressDialog", and the load or save callbacks
 * remove it on both success and failure. A successful save is reported to the host activity, which
 * must implement OnSaveSuccessListener. The fragment is retained, so its URIs and callbacks
 * survive configuration changes.
 */
package com.talrorel.teacher.common.pickimage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.b.b;
import com.isseiaoki.simplecropview.b.c;
import com.isseiaoki.simplecropview.b.d;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.SysProgressDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CropPictureFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CropPictureFragment extends Fragment {
    private Uri photoUri;
    private Uri outputUri;
    private CropImageView cropImageView;
    private OnSaveSuccessListener listener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonDone:
                    // Done does not save directly; it only asks for write permission.
                    PickPermissionHelper.requestWritePermission(CropPictureFragment.this);
                    break;
                case R.id.buttonFitImage:
                    cropImageView.setCropMode(CropImageView.a_2.FIT_IMAGE);
                    break;
                case R.id.button1_1:
                    cropImageView.setCropMode(CropImageView.a_2.SQUARE);
                    break;
                case R.id.button3_4:
                    cropImageView.setCropMode(CropImageView.a_2.RATIO_3_4);
                    break;
                case R.id.button4_3:
                    cropImageView.setCropMode(CropImageView.a_2.RATIO_4_3);
                    break;
                case R.id.button9_16:
                    cropImageView.setCropMode(CropImageView.a_2.RATIO_9_16);
                    break;
                case R.id.button16_9:
                    cropImageView.setCropMode(CropImageView.a_2.RATIO_16_9);
                    break;
                case R.id.buttonCustom:
                    // Unlike the other ratio buttons, this one calls cropImageView.a with 7 and 5
                    // instead of setCropMode.
                    cropImageView.a(7, 5);
                    break;
                case R.id.buttonFree:
                    cropImageView.setCropMode(CropImageView.a_2.FREE);
                    break;
                case R.id.buttonCircle:
                    cropImageView.setCropMode(CropImageView.a_2.CIRCLE);
                    break;
                case R.id.buttonShowCircleButCropAsSquare:
                    cropImageView.setCropMode(CropImageView.a_2.CIRCLE_SQUARE);
                    break;
                case R.id.buttonPickImage:
                    // Picking an image first asks for read permission through the helper.
                    PickPermissionHelper.requestReadPermission(CropPictureFragment.this);
                    break;
                case R.id.buttonRotateLeft:
                    cropImageView.rotateImage(CropImageView.b.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    cropImageView.rotateImage(CropImageView.b.ROTATE_90D);
                    break;
            }
        }

    };

    /**
     * Both methods dismiss the dialog, so it closes whether the load started in onActivityResult
     * succeeds or fails.
     */
    private final c loadCallback = new c() {
        @Override
        public void b() {
            dismissProgressDialog();
        }

        @Override
        public void a() {
            dismissProgressDialog();
        }
    };

    /**
     * Neither method does anything; the save outcome is handled by saveBitmap.
     */
    private final b cropCallback = new b() {
        @Override
        public void onSuccess(Bitmap croppedBitmap) {

        }

        @Override
        public void a() {


        }
    };

    /**
     * onSuccess forwards the saved URI to the host activity set in onAttach. The other method only
     * closes the dialog, so the user stays on the crop screen.
     */
    private final d saveBitmap = new d() {
        @Override
        public void onSuccess(Uri outputUri) {
            dismissProgressDialog();
            listener.onSaveSuccess(outputUri);
        }

        @Override
        public void a() {
            dismissProgressDialog();
        }
    };

    /**
     * Must be implemented by the host activity, which onAttach enforces by casting the context.
     */
    public interface OnSaveSuccessListener {
        void onSaveSuccess(Uri pathUri);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment CropPictureFragment.
     */
    public static CropPictureFragment newInstance(Uri photoUri, Uri outputUri) {
        CropPictureFragment fragment = new CropPictureFragment();
        Bundle args = new Bundle();
        // The "param1" and "param2" keys are read back in onCreate; the arguments survive fragment
        // recreation.
        args.putParcelable("param1", photoUri);
        args.putParcelable("param2", outputUri);
        fragment.setArguments(args);
        return fragment;
    }

    public CropPictureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            photoUri = getArguments().getParcelable("param1");
            outputUri = getArguments().getParcelable("param2");
        }
        // Keeps this instance and its fields across configuration changes, which pairs with the
        // activity adding the fragment only when savedInstanceState is null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_crop_picture, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
        // JPEG is set before any save, so the output file is written as JPEG whatever the source
        // format.
        cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);
        view.findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonFitImage).setOnClickListener(clickListener);
        view.findViewById(R.id.button1_1).setOnClickListener(clickListener);
        view.findViewById(R.id.button3_4).setOnClickListener(clickListener);
        view.findViewById(R.id.button4_3).setOnClickListener(clickListener);
        view.findViewById(R.id.button9_16).setOnClickListener(clickListener);
        view.findViewById(R.id.button16_9).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonFree).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonPickImage).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonCustom).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonCircle).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonShowCircleButCropAsSquare).setOnClickListener(clickListener);
        // The photo is loaded through ImageLoader only when cropImageView.a() returns null and a
        // photo URI was given.
        if (cropImageView.a() == null) {
            if (photoUri != null) {
                ImageLoader.getInstance().displayImage(photoUri.toString(), cropImageView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request 10011 comes from the pre-KitKat GET_CONTENT picker, whose result URI is loaded
        // directly. Request 10012 comes from OPEN_DOCUMENT, whose result goes through the library
        // helper first. Non-OK results show no dialog and load nothing.
        if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
            showProgressDialog();
            cropImageView.a(result.getData(), loadCallback);
        } else if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            showProgressDialog();
            cropImageView.a(com.isseiaoki.simplecropview.c.b.a(getContext(), result), loadCallback);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper matches the request code and grant results.
        PickPermissionHelper.handleResult(this, requestCode, grantResults);
    }

    public final void pickImage() {
        // The request code records which picker was used, so onActivityResult knows how to read
        // the returned intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                    10011);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 10012);
        }
    }

    public final void saveCroppedImage() {
        showProgressDialog();
        // The dialog shown here is removed by saveBitmap on either outcome.
        cropImageView.a(outputUri, cropCallback, saveBitmap);
    }


    /**
     * Takes the request object from the permission flow and shows the pick rationale.
     */
    public void showRationaleForPick(a.a.a_2 request) {

        showRationaleDialog(R.string.permission_pick_rationale, request);
    }

    /**
     * Shows the crop rationale for the same kind of request object.
     */
    public void showRationaleForCrop(a.a.a_2 request) {
        showRationaleDialog(R.string.permission_crop_rationale, request);
    }

    /**
     * Each call adds a new dialog under the same tag, and dismissProgressDialog removes the one
     * findFragmentByTag returns. commitAllowingStateLoss lets this run after the host's state has
     * been saved, such as from onActivityResult, without throwing.
     */
    private void showProgressDialog() {
        SysProgressDialogFragment dialogFragment = SysProgressDialogFragment.newInstance();
        getFragmentManager().beginTransaction().add(dialogFragment, "ProgressDialog").commitAllowingStateLoss();
    }

    public final void dismissProgressDialog() {
        // Callbacks may arrive after the fragment has been detached. The isAdded check skips the
        // fragment manager then, so there is nothing to dismiss.
        if (isAdded()) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                SysProgressDialogFragment progress = (SysProgressDialogFragment) fm.findFragmentByTag("ProgressDialog");
                if (progress != null) {
                    fm.beginTransaction().remove(progress).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Builds a dialog with the given message. One listener calls request.a() and the other does
     * nothing.
     */
    private void showRationaleDialog(int messageResId, final a.a.a_2 request) {
        new android.support.v7.app.b.a_2(getActivity()).
                a(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.a();
                    }
                }).b(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        }).b().a(messageResId).d();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnSaveSuccessListener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the host that failed the cast.
            throw new ClassCastException(context.toString()
                    + " must implement OnSaveSuccessListener");
        }
    }
}
