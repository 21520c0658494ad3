/*
 * Shows a filterable list of destinations for one search tab, backed by the activity's shared
 * search box. It listens to that EditText while its view exists and reruns filter on every edit
 * with the activity's current city. The matches are kept in shown, the adapter's backing list, so
 * a tapped row maps straight to its Place. If the places cannot be loaded, it sends the user back
 * to the main menu.
 */
package com.inqbarna.citypass.fragments.ezpark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkGOActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the destination search: lists the places of one kind whose name holds the search
 * text, in the chosen city, and returns the chosen one to the caller of EzparkGOActivity.
 */
public abstract class EzparkBaseGOFragment extends ListFragment implements TextWatcher {

	/**
	 * Rebuilt by every filter call; its positions match the list rows.
	 */
	private final List<Place> shown = new ArrayList<Place>();
	private EditText search;

	/**
	 * Every place this tab can list.
	 */
	protected abstract List<? extends Place> getPlaces() throws ModelController.MyException;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The box belongs to the activity, not to this fragment, so every tab that shares it adds
		// its own watcher.
		search = (EditText) getActivity().findViewById(R.id.search);
		search.addTextChangedListener(this);
		filter(search.getText().toString(), ((EzparkGOActivity) getActivity()).getCurrentCityId());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without removing the watcher, the activity's box would keep calling filter on a fragment
		// whose view is gone.
		search.removeTextChangedListener(this);
	}

	/**
	 * Lists the places of cityId (-1: any city) whose name contains text, ignoring case.
	 */
	public void filter(String text, int cityId) {
		try {
			shown.clear();
			// Both sides are lower-cased, so the match ignores case: "Gran" matches "Gran Via" and
			// "gran via", and an empty text matches every name.
			String lower = text.toLowerCase();
			for (Place place : getPlaces()) {
				if ((cityId == -1 || place.getCityId() == cityId) && place.getDestinationText().toLowerCase().contains(lower))
					shown.add(place);
			}
			// The adapter shows each Place through its toString.
			setListAdapter(new ArrayAdapter<Place>(getActivity(), android.R.layout.simple_list_item_1, shown));
		} catch (ModelController.MyException e) {
			Intent intent = new Intent(getActivity(), MainMenuActivity.class);
			// CLEAR_TOP brings back the main menu already in the stack and closes the screens
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Closes the search, handing the chosen place back as the "Place" extra.
		getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("Place", shown.get(position)));
		getActivity().finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		filter(s.toString(), ((EzparkGOActivity) getActivity()).getCurrentCityId());
	}
}
