package a.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the obfuscated permission helper's static checks (package a.a, not served by any
 * registry), done through the support library's ContextCompat and ActivityCompat.
 */
public final class b {
	private b() {
	}

	/** True when every permission is granted to the context. */
	public static boolean a(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** True when the activity should explain one of the permissions before asking for it. */
	public static boolean a(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}

	/** The app's target SDK version. */
	public static int a(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}

	/** True when there are results and all of them are grants. */
	public static boolean a(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
