/*
 * Single-message dialog showing the "message" argument, closed only by its prompt button or close
 * icon. It is shown only while the host activity is resumed.
 */
package com.talrorel.teacher.talrorel.common.basewidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.util.SystemBarTintManager;

public class PromptDialogFragment extends DialogFragment implements View.OnClickListener {
	private View mPromptButton,mCloseButton;
	protected SystemBarTintManager mTintManager;


	private boolean isShown;
	
	/**
	 * Skips showing when the activity is not between onResume and onPause.
	 */
	public void show(BaseActivity activity) {
		if (activity.isOnShowing()){
			isShown = true;
			show(activity.getFragmentManager().beginTransaction(), null);
		}
	}

	/**
	 * Same check for this package's BaseFragmentActivity.
	 */
	public void show(BaseFragmentActivity activity) {
		if (activity.isOnShowing()){
			isShown = true;
			show(activity.getFragmentManager().beginTransaction(), null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int defaultStyle = R.style.DimPanel;
		if(getArguments() != null) {
			// "style" replaces the DimPanel theme; without arguments DimPanel is used.
			defaultStyle = getArguments().getInt("style", R.style.DimPanel);
		}
		setStyle(DialogFragment.STYLE_NORMAL, defaultStyle);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_prompt,container,false);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		// Arguments must be set before showing; an empty message keeps the layout's text.
		String message = getArguments().getString("message");
		if(!TextUtils.isEmpty(message)){
			tvMessage.setText(message);
		}
		mPromptButton = view.findViewById(R.id.prompt_button);

		if (mPromptButton != null) {
			mPromptButton.setOnClickListener(this);
		}
		mCloseButton = view.findViewById(R.id.iv_close);
		if(mCloseButton!=null){
			mCloseButton.setOnClickListener(this);
		}
		// Outside touches do not close this dialog, unlike ConfirmDialogFragment.
		getDialog().setCanceledOnTouchOutside(false);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both the close icon and the prompt button just dismiss; no callback is reported.
		switch (v.getId()){
			case R.id.iv_close:
			case R.id.prompt_button:
				dismiss();
				break;
		}
	}
}
