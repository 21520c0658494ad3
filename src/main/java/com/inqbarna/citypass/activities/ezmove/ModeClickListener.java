/*
 * Second step of the route choice. After ButtonDialog reports a mode, this listener opens
 * ButtonDialogOpt. The chosen option, the mode and the POI's location are then returned as an OK
 * result, and the detail activity finishes.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.app.Activity;
import android.content.Intent;

import com.inqbarna.citypass.ui.ButtonDialog;
import com.inqbarna.citypass.ui.ButtonDialogOpt;

class ModeClickListener implements ButtonDialog.OnClickButtonListener {
	
	final DetailLocationActivity activity;
	ModeClickListener(DetailLocationActivity act)
	{
		activity = act;
	}

	@Override
	public void onClickOk(final String mode) {
		ButtonDialogOpt bdo = new ButtonDialogOpt(activity);
		bdo.setOnClickOkListener(new ButtonDialogOpt.OnClickButtonListener() {
			
			@Override
			public void onClickOk(String opt) {
				
				final Intent i = new Intent();
				// Reads the activity's poi field, which was set in its onCreate before the route
				// button could be pressed.
				i.putExtra("endPoint", activity.poi.getLocation());
				i.putExtra("mode", mode);
				i.putExtra("opt", opt);
				activity.setResult(Activity.RESULT_OK, i);
				activity.finish();
			}
		});
		bdo.show();
	}

}
