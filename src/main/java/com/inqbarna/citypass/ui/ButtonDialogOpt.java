/*
 * Routing-option dialog with two buttons: fastest passes "time" and shortest passes "distance",
 * both delivered through the inherited listener.
 */
package com.inqbarna.citypass.ui;

import android.app.Activity;

import com.inqbarna.citypass.R;

/**
 * Offers what the route is optimised for (time or distance), as a ButtonDialog does the modes.
 */
public class ButtonDialogOpt extends ButtonDialog {

	public ButtonDialogOpt(Activity activity) {
		super(activity, R.string.route_option, new int[] { R.string.fastest, R.string.shortest }, new String[] { "time", "distance" });
	}
}
