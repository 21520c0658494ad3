/*
 * Builds the app's one-button message dialog in the MyDialog style; the message is passed as a
 * string resource id, not as text.
 */
package com.inqbarna.citypass.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.inqbarna.citypass.R;

/**
 * A message with an OK button that dismisses it.
 */
public class AlertDialog extends Dialog {

	public AlertDialog(Activity activity, int message) {
		super(activity, R.style.MyDialog);
		setContentView(R.layout.alert_dialog);

		((TextView) findViewById(R.id.text)).setText(message);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing only closes the dialog; anything further is left to a dismiss
				// listener the caller sets.
				dismiss();
			}
		});
	}
}
