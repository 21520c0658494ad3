/*
 * Pay by phone error popup with a fixed title and a second text that formats errorCode into
 * pbp_error_generic. One button opens PayByPhoneSettingsActivity, the other just closes the popup.
 */
package com.inqbarna.citypass.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.preferences.PayByPhoneSettingsActivity;

/**
 * Tells the user that the pay by phone service refused the request, with its error code, and offers
 * the pay by phone settings, where the account id can be corrected.
 */
public class PopUpPBPError extends Dialog {

	public PopUpPBPError(final Activity activity, int errorCode) {
		super(activity, R.style.MyDialog);
		setContentView(R.layout.pop_up_pay_by_phone);

		((TextView) findViewById(R.id.title)).setText(R.string.parking_payment);
		((TextView) findViewById(R.id.text2)).setText(activity.getString(R.string.pbp_error_generic, errorCode));

		findViewById(R.id.go_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen is started before the dismiss. The activity parameter is
				// final so the anonymous listener can use it.
				activity.startActivity(new Intent(activity, PayByPhoneSettingsActivity.class));
				dismiss();
			}
		});
		findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip only closes the popup; nothing else changes.
				dismiss();
			}
		});
	}
}
