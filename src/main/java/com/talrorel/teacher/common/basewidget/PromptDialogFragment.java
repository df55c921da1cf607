/*
 * Shows a message dialog with a title, a message and one prompt button, which onCreateView fills
 * from the "title" and "message" arguments. Clicks on the prompt button and on the empty area go
 * to the OpClickListener given to setOpClickListener. Neither path dismisses the dialog, so the
 * listener decides when it closes.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;

public class PromptDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 需要用户处理的回调
     */
    public interface OpClickListener {
        /**
         * 按钮的点击回调
         */
        void onPromptClicked(DialogFragment dialog);

        /**
         * 空白处的点击回调
         */
        void onEmptyAreaClicked(DialogFragment dialog);
    }

    /**
     * Dismiss 回调
     */
    public interface DismissListener {
    }

    /**
     * 点击回调
     */
    private OpClickListener opClickListener;
    /**
     * dismiss 回调
     */
    private DismissListener dismissListener;
    /**
     * 提示按钮
     */
    private View promptButton;


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_prompt, container, false);

        TextView messageTextView = (TextView) view.findViewById(R.id.tvMessage);
        TextView titleTv = (TextView) view.findViewById(R.id.tvTitle);


        // getArguments() must return a bundle before the view is created; either key may be
        // absent.
        String titleStr = getArguments().getString("title");
        String messageStr = getArguments().getString("message");

        // TextUtils.isEmpty only skips null or empty strings, so whitespace-only text is still
        // shown. When a value is skipped, the view keeps its text from the layout, and unlike in
        // the input dialog the title is never hidden.
        if (!TextUtils.isEmpty(messageStr)) {
            messageTextView.setText(messageStr);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            titleTv.setText(titleStr);
        }
        promptButton = view.findViewById(R.id.prompt_button);

        // The prompt button is wired only if the layout contains it.
        if (promptButton != null) {
            promptButton.setOnClickListener(this);
        }

        View emptyAreaButton = view.findViewById(R.id.dlg_empty_area_btn);
        emptyAreaButton.setOnClickListener(this);
        // Unlike the input and progress dialogs, an outside touch does not cancel this one.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_empty_area_btn:
                if (opClickListener != null) {
                    opClickListener.onEmptyAreaClicked(this);
                }
                break;
            // The prompt click only notifies the listener and leaves the dialog open.
            case R.id.prompt_button:
                if (opClickListener != null) {
                    opClickListener.onPromptClicked(this);
                }
                break;
            default:
                break;
        }
    }

    public void setOpClickListener(OpClickListener opClickListener) {
        this.opClickListener = opClickListener;
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

}
