/*
 * Map screen for parking zones that keeps the base map fragment's flow but turns several of its
 * hooks into no-ops. After the first batch of locations arrives, it shows a one-time disclaimer
 * dialog. A Handler created in onCreate delays that dialog by 200 ms. Utils records whether it was
 * shown, so it appears only while needsShowTutorial says so. The dialog renders disclaimer.html
 * from assets in a WebView.
 */
package com.inqbarna.citypass.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.inqbarna.citypass.EntelInfoActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.fragments.ezpark.EzParkMapFragment;
import com.inqbarna.citypass.model.CPParkingZone;
import com.inqbarna.citypass.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EzParkEntelFragment extends EzParkMapFragment {
	private static final String DIALOG_FIRST_RUN = "FirstRUN_DialogTag";
	/**
	 * Created in onCreate; onLocationsReceived posts to it, so it needs onCreate to have run
	 * first.
	 */
	private Handler handler;

    @Override
    protected void OnWillRequestLocations() {
    }
	
	@Override
	public void onLocationsReceived(List<CPParkingZone> locations) {
		super.onLocationsReceived(locations);
		// The activity is fetched inside the task because the fragment may lose it during the 200
		// ms delay.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				final FragmentActivity activity = getActivity();
				if (activity != null && Utils.needsShowTutorial(activity)) {
					// Marked shown before the dialog is created, so later location batches do not
					// open a second copy.
					Utils.commitTutorialShown(activity);
					FirstRunDialogFragment df = new FirstRunDialogFragment();
					// Using the child fragment manager ties the dialog to this fragment rather
					// than to the activity.
					df.show(getChildFragmentManager(), DIALOG_FIRST_RUN);
				}
			}
		}, 200);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}
	
	@Override
	protected void OnPointsPainted() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// Puts the buttons container in selected state so its selected-state drawables apply.
		v.findViewById(R.id.buttons).setSelected(true);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.getSherlockActivity().getSupportActionBar().setTitle(R.string.app_name);
	}
	
	@Override
	protected void showWhereIsMyCarButton(View v) {
	}
	
	@Override
	protected Intent getInfoIntent() {
		return new Intent(getActivity(), EntelInfoActivity.class);
	}

	/**
	 * Static nested class, so the framework can recreate the dialog fragment without an outer
	 * instance.
	 */
	public static final class FirstRunDialogFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			WebView wv = new WebView(getActivity());
			// A transparent WebView lets the dialog's own background show behind the HTML.
			wv.setBackgroundColor(Color.TRANSPARENT);
			try {
				InputStream inputStream = this.getResources().getAssets().open("disclaimer.html");
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int nRead;
				byte[] data = new byte[4096];

				// Copies the asset in 4096-byte chunks until read returns -1; buffer.toString then
				// decodes with the platform default charset.
				while ((nRead = inputStream.read(data)) > 0) {
					buffer.write(data, 0, nRead);
				}
				wv.loadData(buffer.toString(), "text/html; charset=UTF-8", null);
				inputStream.close();
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			builder.setView(wv)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							FirstRunDialogFragment.this.dismiss();
						}
					});
			Dialog retVal = builder.create();
			// Must be called before the dialog's content is shown; here it runs before the dialog
			// is returned to be displayed.
			retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return retVal;
		}
		
	}

}
