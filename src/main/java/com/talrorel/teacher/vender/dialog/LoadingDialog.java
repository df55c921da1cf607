/*
 * Progress dialog that is not dismissed by touching outside it.
 */
package com.talrorel.teacher.vender.dialog;

import android.app.ProgressDialog;
import android.content.Context;

final public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

}
