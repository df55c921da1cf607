/*
 * Opens a screen from an advert's type and value. Type 40 is the only type handled: it opens
 * BindAuthDetailActivity with the value as its "id" extra, and any other type does nothing.
 */
package com.talrorel.teacher.vender.common;

import android.content.Context;
import android.content.Intent;

import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.vender.contact.BindAuthDetailActivity;

import java.util.Map;

public class ActivityGoto {
	public static void activitygoto(Context context, Map<String, Object> advert){
		// Concatenating with "" turns a missing key into the text "null", and parseInt then throws
		// a NumberFormatException.
		String adType = "" + advert.get("adType");
		String adValue = "" + advert.get("adValue");

		switch (Integer.parseInt(adType)) {
			case 40:
				Intent bindAuthDetailIntent = new Intent(context, BindAuthDetailActivity.class);
				bindAuthDetailIntent.putExtra("id", adValue);
				context.startActivity(bindAuthDetailIntent);
				break;
		}
	}

	public static void activitygoto(HomeActivity context, int adType, String adValue){
		switch (adType) {
			case 40:
				Intent bindAuthDetailIntent = new Intent(context, BindAuthDetailActivity.class);
				bindAuthDetailIntent.putExtra("id", adValue);
				// The result comes back to HomeActivity tagged with request code 1010.
				context.startActivityForResult(bindAuthDetailIntent, 1010);
				break;
		}
	}
}
