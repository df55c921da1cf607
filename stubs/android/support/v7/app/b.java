package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the obfuscated appcompat alert dialog (android.support.v7.app.b, not served by any
 * registry): its builder {@link a_2} shows a plain android.app.AlertDialog.
 */
public final class b {
	private b() {
	}

	/** Builder: a(listener) OK button, b(listener) cancel button, b() not cancelable, a(id) message, d() shows. */
	public static class a_2 {
		private final AlertDialog.Builder builder;

		public a_2(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public a_2 a(DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(android.R.string.ok, listener);
			return this;
		}

		public a_2 b(DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(android.R.string.cancel, listener);
			return this;
		}

		public a_2 b() {
			builder.setCancelable(false);
			return this;
		}

		public a_2 a(int messageId) {
			builder.setMessage(messageId);
			return this;
		}

		public AlertDialog d() {
			return builder.show();
		}
	}
}
