/*
 * Shows a text-entry dialog set up from its arguments bundle, with a title, a hint, an input type
 * and a left and a right button. onCreateView reads the bundle, wires the buttons and the empty
 * area to onClick, and registers this fragment as the text watcher. onTextChanged records where
 * each edit began, so afterTextChanged can cut text that goes past maxLength. Clicks go to the
 * OpClickListener given to setOpClickListener; the left button also dismisses, while the right
 * button only reports text that meets minLength.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;

import org.apache.commons.lang3.StringUtils;

public class InputDialogFragment extends BaseDialogFragment implements TextWatcher, View.OnClickListener {

	public interface OpClickListener {
		void onLeftClicked(DialogFragment dialog);

		void onTextConfirmed(DialogFragment dialog, String text);

		void onEmptyAreaClicked(DialogFragment dialog);
	}

	public interface DismissListener {
	}

	private OpClickListener opClickListener;
	private DismissListener dismissListener;

	private View leftButton;

	private View rightButton;

	/**
	 * The length bounds come from the "max_length" and "min_length" arguments, which default to 25
	 * and 0, and both appear as the min-max range in the warning toast.
	 */
	private int maxLength;
	private int minLength;
	private int textCount;
	/**
	 * Start offset of the latest edit, set in onTextChanged and read by afterTextChanged to choose
	 * which character to remove.
	 */
	private int textStart;
	private EditText messageEdit;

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
		View view = inflater.inflate(R.layout.dialog_fragment_input, container, false);
		TextView titleTextView = (TextView) view.findViewById(R.id.tvTitle);

		messageEdit = (EditText) view.findViewById(R.id.etMessage);
		messageEdit.addTextChangedListener(this);

		TextView leftButtonTextView = (TextView) view.findViewById(R.id.left_button);

		TextView rightButtonTextView = (TextView) view.findViewById(R.id.right_button);

		// getArguments() must return a bundle before the view is created; each key is optional,
		// and a missing string counts as blank below.
		String titleStr = getArguments().getString("title");
		String messageStr = getArguments().getString("message");
		String leftButtonStr = getArguments().getString("left");
		String rightButtonStr = getArguments().getString("right");
		minLength = getArguments().getInt("min_length", 0);
		maxLength = getArguments().getInt("max_length", 25);
		int type = getArguments().getInt("type", InputType.TYPE_CLASS_TEXT);
		boolean singleLine = getArguments().getBoolean("singleLine", true);

		// StringUtils.isBlank treats null, empty and whitespace-only text alike, so a title of
		// spaces hides the title view, and blank button labels keep the layout's own text.
		if (!StringUtils.isBlank(titleStr)) {
			titleTextView.setText(titleStr);
		} else {
			titleTextView.setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(messageStr)) {
			// The message becomes a hint, not initial text, so it never counts toward the length
			// checks.
			messageEdit.setHint(messageStr);
		}
		messageEdit.setSingleLine(singleLine);
		messageEdit.setInputType(type);
		if (!StringUtils.isBlank(leftButtonStr)) {
			leftButtonTextView.setText(leftButtonStr);
		}
		if (!StringUtils.isBlank(rightButtonStr)) {
			rightButtonTextView.setText(rightButtonStr);
		}
		leftButton = view.findViewById(R.id.left_button);
		rightButton = view.findViewById(R.id.right_button);

		if (leftButton != null) {
			leftButton.setOnClickListener(this);
		}
		if (rightButton != null) {
			rightButton.setOnClickListener(this);
		}
		View emptyAreaButton = view.findViewById(R.id.dlg_empty_area_btn);
		emptyAreaButton.setOnClickListener(this);

		// Touching outside cancels the dialog without calling any OpClickListener method.
		getDialog().setCanceledOnTouchOutside(true);

		return view;
	}

	public void setOpClickListener(OpClickListener opClickListener) {
		this.opClickListener = opClickListener;
	}

	public void setOnDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			if (opClickListener != null) {
				opClickListener.onLeftClicked(this);
			}
			// The left button dismisses after the callback whether or not a listener is set.
			dismiss();
			break;
		case R.id.right_button:
			// With minLength at its default of 0, any text passes, even empty text; with a
			// minLength of 2, a one-character entry shows the range toast and the dialog stays
			// open.
			if (messageEdit.getText().length() < minLength) {
				Toast.makeText(
						TeacherApplication
								.getInstance()
								.getBaseContext(),
						getResources()
								.getString(
										R.string.please_input)
								+ minLength
								+ "-"
								+ maxLength
								+ getResources().getString(
										R.string.a_string),
						Toast.LENGTH_SHORT).show();
			} else {
				// Confirming does not dismiss, so the listener has to close the dialog itself.
				String input = messageEdit.getText().toString();
				if (opClickListener != null) {
					opClickListener.onTextConfirmed(this, input);
				}
			}
			break;

		case R.id.dlg_empty_area_btn:
			if (opClickListener != null) {
				opClickListener.onEmptyAreaClicked(this);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only start is read later: it is where the change began, for example 25 when a 26th
		// character is appended to 25.
		textCount = count;
		textStart = start;
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Over the limit, blank or not, the one character at the edit start is
		// removed and the cursor moves to the end. For example, typing a 26th character with max
		// 25 drops that character.
		if (s.toString().length() > maxLength) {
			s.delete(textStart, textStart + 1);
			messageEdit.setText(s);
			messageEdit.setSelection(s.length());
			Toast.makeText(
					TeacherApplication
							.getInstance()
							.getBaseContext(),
					getResources()
							.getString(
									R.string.please_input)
							+ minLength
							+ "-"
							+ maxLength
							+ getResources().getString(
									R.string.a_string),
					Toast.LENGTH_SHORT).show();
		}
	}

}
