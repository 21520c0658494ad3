/*
 * Shows the stored pay by phone user id in a text field. On save, it hands the trimmed text to the
 * PayByPhoneController and closes.
 */
package com.inqbarna.citypass.activities.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.controllers.PayByPhoneController;

/**
 * The user enters the pay by phone account's id; saving it makes the controller active.
 */
public class PayByPhoneSettingsActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_phone_settings);
		getSupportActionBar().setTitle(R.string.parking_payment);

		final PayByPhoneController controller = ModelController.initInstance().getPayByPhoneController();
		final EditText userId = (EditText) findViewById(R.id.pbp_user_id);
		userId.setText(controller.getUserId());

		findViewById(R.id.pbp_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so stray spaces typed around the id are not stored. Leaving the screen
				// without tapping save keeps the old id.
				controller.setUserId(userId.getText().toString().trim());
				finish();
			}
		});
	}
}
