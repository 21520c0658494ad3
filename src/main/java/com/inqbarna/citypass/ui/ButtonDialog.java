/*
 * Builds one button per value under a title; a click dismisses the dialog and hands that button's
 * value string to the listener. The public constructor fixes the four travel modes, while
 * subclasses pass their own labels and values.
 */
package com.inqbarna.citypass.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.inqbarna.citypass.R;

/**
 * Offers the travel modes, one button each. Choosing one closes the dialog and passes the mode
 * to the listener.
 */
public class ButtonDialog extends Dialog {

	public interface OnClickButtonListener {
		void onClickOk(String value);
	}

	private OnClickButtonListener listener;

	public ButtonDialog(Activity activity) {
		this(activity, R.string.travel_mode, new int[] { R.string.walk, R.string.drive, R.string.public_transport, R.string.bike },
				new String[] { "walk", "Drive", "PublicTransport", "Bike" });
	}

	/**
	 * labels[i] is the text of the button that passes values[i].
	 */
	ButtonDialog(Activity activity, int title, int[] labels, String[] values) {
		super(activity, R.style.MyDialog);
		setContentView(R.layout.button_dialog);
		((TextView) findViewById(R.id.title)).setText(title);
		ViewGroup buttons = (ViewGroup) findViewById(R.id.buttons);
		// The loop runs over values.length, so labels must be at least as long as values.
		for (int i = 0; i < values.length; i++) {
			// Copied to a final local so each anonymous listener captures its own value.
			final String value = values[i];
			Button button = new Button(activity);
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs. The listener is read at
					// click time, so setOnClickOkListener must have been called before any button
					// is clicked.
					dismiss();
					listener.onClickOk(value);
				}
			});
			buttons.addView(button);
		}
	}

	public void setOnClickOkListener(OnClickButtonListener listener) {
		this.listener = listener;
	}
}
