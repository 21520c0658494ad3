/*
 * Runs the itinerary choice as a chain of list dialogs and reports the picks to an
 * OnDoItineraryListener. setListener must be called before the activity is created, because every
 * path ends in a listener call. A two-option dialog yields one String. Otherwise each filter's
 * dialog records the clicked value and opens the next dialog, until the index reaches the filter
 * count.
 */
package com.inqbarna.citypass.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.interfaces.OnDoItineraryListener;
import com.inqbarna.citypass.model.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment without view that asks the itinerary options of the host's POI type ("POITypeId" of the
 * activity): bike (2) and public transport (5) one choice, other types a value for each routing
 * filter. The answer goes to the listener, then the fragment removes itself.
 */
public class RoutingDialogsFragment extends Fragment {

	private OnDoItineraryListener listener;
	/**
	 * Holds one value per answered filter, in the order they were asked; only askFilter fills it.
	 */
	private final List<String> values = new ArrayList<String>();

	public void setListener(OnDoItineraryListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing extra gives -1, which falls through to the filter branch.
		int type = getActivity().getIntent().getIntExtra("POITypeId", -1);
		if (type == 2) {
			askOption(R.string.drop_bike, R.string.keep_bike);
		} else if (type == 5) {
			askOption(R.string.fastest, R.string.less_changes);
		} else {
			askFilter(ModelController.initInstance().getPOITypeById(type).getRouting().getRouting(), 0);
		}
	}

	private void askOption(int first, int second) {
		final String[] options = { getString(first), getString(second) };
		new AlertDialog.Builder(getActivity()).setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes options, so the listener gets the text that was shown: the second
				// row gives getString(second).
				done();
				listener.onDoItinerary(options[which]);
			}
		}).show();
	}

	/**
	 * Asks the filter at index, then the next ones; after the last, sends the values in filter order.
	 */
	private void askFilter(final List<Filter> filters, final int index) {
		// An empty filter list reaches this at index 0 and sends an empty values list without
		// showing any dialog.
		if (index == filters.size()) {
			done();
			listener.onDoItinerary(values);
			return;
		}
		final String[] options = filters.get(index).getValues().toArray(new String[0]);
		new AlertDialog.Builder(getActivity()).setTitle(filters.get(index).getFilterName())
				.setItems(options, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						values.add(options[which]);
						// The next step runs only from this click, so each dialog opens after the
						// previous answer; with three filters the listener fires on the third
						// click.
						askFilter(filters, index + 1);
					}
				}).show();
	}

	private void done() {
		// commitAllowingStateLoss lets the removal go through even when the click arrives after
		// the state was saved.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}
}
