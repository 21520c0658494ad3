/*
 * Lists the EzMove transport modes and opens the screen for the tapped one. If the basic data
 * still has to be fetched, the fragment registers as listener and shows a cancellable progress
 * dialog. onBasicDataReceived then, on the UI thread, either paints the list or shows a server
 * error that closes the activity. The rows are the POI type names from ModelController followed by
 * one extra row, and onListItemClick relies on types keeping that same order.
 */
package com.inqbarna.citypass.fragments.ezmove;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.ezmove.EzMoveInfoActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveRentalMapFragmentActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveSocialTrafficActivity;
import com.inqbarna.citypass.controllers.GetBasicDataController;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.POIType;
import com.inqbarna.citypass.ui.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * EzMove modes: one row per POI type of the basic data, then the social traffic map.
 */
public class EzMoveListFragment extends SherlockListFragment implements GetBasicDataController.GetBasicData {

	/**
	 * Has the same order as the rows, so its size is the index of the trailing social traffic row.
	 */
	private List<POIType> types;
	private ProgressDialog progressDialog;

	public static EzMoveListFragment newInstance() {
		return new EzMoveListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The types come with the basic data, which is asked first when it is not kept yet.
		if (GetBasicDataController.getInstance(getActivity()).requestBasicData()) {
			GetBasicDataController.getInstance(getActivity()).setBasicDataListener(this);
			// Kept in a field so that onBasicDataReceived can dismiss it when the data arrives.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.loading_data));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the wait stops the request and leaves the screen, because the
					// list cannot be built without the data.
					GetBasicDataController.getInstance(getActivity()).cancelRequest();
					getActivity().finish();
				}
			});
			progressDialog.show();
		} else {
			paintList();
		}
	}

	private void paintList() {
		types = ModelController.initInstance().getPOITypes();
		List<String> names = new ArrayList<String>();
		for (POIType type : types)
			names.add(type.getName());
		names.add(getResources().getString(R.string.ezmove_social_traffic));
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onBasicDataReceived(final boolean error) {
		// The callback may arrive after the fragment is detached; there is then no activity to
		// post to, and the reply is dropped.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This is null when paintList ran directly or the dialog was already dismissed.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (!error) {
					paintList();
				} else {
					AlertDialog alert = new AlertDialog(getActivity(), R.string.server_error);
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							getActivity().finish();
						}
					});
					alert.show();
				}
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		// With three types, rows 0 to 2 are types and row 3, equal to types.size(), is social
		// traffic.
		if (position == types.size()) {
			intent = new Intent(getActivity(), EzMoveSocialTrafficActivity.class);
		} else {
			int typeId = types.get(position).getId();
			// Car and bike renting show their stations; any other mode starts on its information.
			if (typeId == 1 || typeId == 2) {
				intent = new Intent(getActivity(), EzMoveRentalMapFragmentActivity.class);
				intent.putExtra("POITypeId", typeId);
			} else {
				intent = EzMoveInfoActivity.getCallingIntent(getActivity(), true, typeId);
			}
		}
		startActivity(intent);
	}
}
