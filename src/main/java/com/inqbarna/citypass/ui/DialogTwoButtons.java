/*
 * Sets only the title and the text. The close and remember_pass buttons get no handlers here, so
 * the caller must find them by id and attach handlers before showing the dialog.
 */
package com.inqbarna.citypass.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.inqbarna.citypass.R;

/**
 * A title, a text and two buttons, close and remember_pass, whose actions the caller sets.
 */
public class DialogTwoButtons extends Dialog {

	public DialogTwoButtons(Activity activity, int title, int text) {
		super(activity, R.style.MyDialog);
		setContentView(R.layout.dialog_two_buttons);

		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.text)).setText(text);
	}
}
