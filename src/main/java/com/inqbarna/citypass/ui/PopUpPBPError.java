package com.inqbarna.citypass.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.inqbarna.citypass.R;

/**
 * Tells the user why the pay by phone service refused the request (its error code).
 */
public class PopUpPBPError extends Dialog {

	public PopUpPBPError(Activity activity, int errorCode) {
		super(activity, R.style.MyDialog);
		setContentView(R.layout.pop_up_pay_by_phone);

		((TextView) findViewById(R.id.title)).setText(R.string.parking_payment);
		TextView text = (TextView) findViewById(R.id.text2);
		switch (errorCode) {
			case 1:
				text.setText(R.string.pbp_error_1);
				break;
			case 2:
				text.setText(R.string.pbp_error_2);
				break;
			case 3:
				text.setText(R.string.pbp_error_3);
				break;
			default:
				text.setText(activity.getString(R.string.pbp_error_generic, errorCode));
		}

		findViewById(R.id.go_settings).setVisibility(View.GONE);
		findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
