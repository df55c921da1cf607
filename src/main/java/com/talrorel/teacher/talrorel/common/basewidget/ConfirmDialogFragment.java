/*
 * Two-button confirmation dialog configured from its arguments: "title", "message", "left",
 * "right" and an optional "style". Left, right and empty-area clicks are forwarded to an
 * OpClickListener, and none of them dismiss the dialog by themselves. isShown is set by
 * show(Activity), kept across state saving, and gates both dismiss paths. As a result, the
 * OnDismissListener fires once per show.
 */
package com.talrorel.teacher.talrorel.common.basewidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.util.SystemBarTintManager;
import com.talrorel.teacher.vender.base.BaseFragmentActivity;

import org.apache.commons.lang3.StringUtils;

public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
	private View mLeftButton, mRightButton;
	protected SystemBarTintManager mTintManager;

	private OpClickListener opClickListener;
	private OnDismissListener onDismissListener;
	private boolean isShown;

	/**
	 * Returns without showing if the activity is a BaseActivity or the imported
	 * BaseFragmentActivity that is not currently resumed; other activity types always show.
	 */
	public void show(Activity activity) {
		if((activity instanceof BaseActivity) && !((BaseActivity)activity).isOnShowing()){
			return;
		}
		if((activity instanceof BaseFragmentActivity) && !((BaseFragmentActivity)activity).isOnShowing()){
			return;
		}
		isShown=true;
		// Committed with a null tag, so the fragment cannot be found later by tag.
		show(activity.getFragmentManager().beginTransaction(), null);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// isShown makes dismissal run once: a second dismiss after the flag is cleared skips super
		// and the listener. If the dialog was shown without show(Activity), neither runs.
		if (isShown) {
			isShown = false;
			super.onDismiss(dialog);
			if (onDismissListener != null) {
				onDismissListener.onDissmiss();
			}
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		if(isShown) {
			isShown = false;
			super.dismissAllowingStateLoss();
			if(onDismissListener != null){
				onDismissListener.onDissmiss();
			}
		}
	}

	public interface OnDismissListener {
		void onDissmiss();
	}

	public interface OpClickListener {
		void onLeftClicked(DialogFragment dialogFragment);//左边按钮
		void onRightClicked(DialogFragment dialogFragment);//右边按钮
		void onEmptyAreaClicked(DialogFragment dialogFragment);
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the flag, so a dialog recreated after a configuration change still
			// dismisses and notifies.
			isShown = savedInstanceState.getBoolean("isShown", isShown);
		}
		int defaultStyle = R.style.DimPanel;
		if (getArguments() != null) {
			// "style" replaces the DimPanel theme, and DimPanel also stays the default when
			// arguments are absent.
			defaultStyle = getArguments().getInt("style", R.style.DimPanel);
		}
		setStyle(DialogFragment.STYLE_NORMAL, defaultStyle);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isShown", isShown);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_confirm, container, false);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		TextView tvLeft = (TextView) view.findViewById(R.id.left_button);
		TextView tvRight = (TextView) view.findViewById(R.id.right_button);
		// Unlike onCreate, this reads arguments without a null check, so they must be set before
		// showing.
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String left = getArguments().getString("left");
		String right = getArguments().getString("right");
		// A blank title hides the title view. A blank message or button text keeps the layout's
		// own text.
		if (!StringUtils.isBlank(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(message)) {
			tvMessage.setText(message);
		}
		if (!StringUtils.isBlank(left)) {
			tvLeft.setText(left);
		}
		if (!StringUtils.isBlank(right)) {
			tvRight.setText(right);
		}

		mLeftButton = view.findViewById(R.id.left_button);
		mRightButton = view.findViewById(R.id.right_button);
		if (mLeftButton != null) {
			mLeftButton.setOnClickListener(this);
		}

		if (mRightButton != null) {
			mRightButton.setOnClickListener(this);
		}

		View emptyArea = view.findViewById(R.id.dlg_empty_area_btn);
		// The layout must contain dlg_empty_area_btn; its clicks go to onEmptyAreaClicked.
		emptyArea.setOnClickListener(this);

		// Touching outside cancels the dialog, which ends in onDismiss and the dismiss listener.
		getDialog().setCanceledOnTouchOutside(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because getActivity() is available once the activity exists.
		mTintManager = new SystemBarTintManager(getActivity());
		mTintManager.setTranslucentStatusbar(true);
		mTintManager.setNavigationBarTintEnabled(true);
	}

	protected int inflateLayout() {
		return 0;
	}

	protected void onEmptyAreaClicked() {
		if(opClickListener != null){
			opClickListener.onEmptyAreaClicked(this);
		}
	}

	protected void onLeftButtonClicked() {
		if(opClickListener != null){
			opClickListener.onLeftClicked(this);
		}
	}

	protected void onRightButtomClicked() {
		if(opClickListener != null){
			opClickListener.onRightClicked(this);
		}
	}

	public void setOpClickListener(OpClickListener opClickListener) {
		this.opClickListener = opClickListener;
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onClick(View v) {
		// Without an OpClickListener, clicks do nothing; the listener receives the fragment so it
		// can dismiss it.
		switch (v.getId()) {
			case R.id.left_button:
				onLeftButtonClicked();
				break;
			case R.id.right_button:
				onRightButtomClicked();
				break;
			case R.id.dlg_empty_area_btn:
				onEmptyAreaClicked();
				break;
		}
	}

}
