/*
 * Asks the PayByPhoneController for the fees at the latitude and longitude in the intent and lists
 * them, each shown by its toString(). The answer comes through onFeesReceived, and the list or the
 * alert is set up on the UI thread. A null list means an error alert whose dismissal closes the
 * screen.
 */
package com.inqbarna.citypass.activities.paybyphone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.controllers.PayByPhoneController;
import com.inqbarna.citypass.ui.AlertDialog;

import java.util.List;

/**
 * Lists the pay by phone fees offered at the given position.
 */
public class PayByPhoneFeeListActivity extends SherlockListActivity implements PayByPhoneController.OnFeesReceived {

	/**
	 * Builds the intent that onCreate reads, with the "lat" and "lon" extras.
	 */
	public static Intent getCallingIntent(Context context, double lat, double lon) {
		Intent i = new Intent(context, PayByPhoneFeeListActivity.class);
		i.putExtra("lat", lat);
		i.putExtra("lon", lon);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.parking_payment);

		// initInstance() makes the ModelController if the process has none yet; missing extras
		// default to 0.
		ModelController.initInstance().getPayByPhoneController().getFees(this,
				getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
	}

	@Override
	public void onFeesReceived(final List<PayByPhoneController.Fee> fees) {
		// Views are touched only on the UI thread, whichever thread the controller answers on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (fees != null) {
					setListAdapter(new ArrayAdapter<PayByPhoneController.Fee>(PayByPhoneFeeListActivity.this,
							android.R.layout.simple_list_item_1, fees));
				} else {
					// Without fees there is nothing to pay here: the screen closes with the alert.
					AlertDialog alert = new AlertDialog(PayByPhoneFeeListActivity.this, R.string.server_error);
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					alert.show();
				}
			}
		});
	}
}
