/*
 * Shows a tabbed search screen with an address tab and a POI tab, plus a city spinner that narrows
 * whichever tab is showing. onCreateView builds the two tabs and fills the spinner, and
 * onActivityCreated then attaches the tab listener and loads the address fragment. On every tab
 * change, updateTab puts a new search fragment into that tab's placeholder, registered under the
 * same tag as the tab. Picking a city stores its id, passes it to the hosting EzparkGOActivity and
 * calls filter on the fragment found by the current tab's tag.
 */
package com.inqbarna.citypass.fragments.ezpark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkGOActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.CPCity;

import java.util.ArrayList;
import java.util.List;

public class EzparkGOTabFragment extends Fragment implements TabHost.OnTabChangeListener{

	private TabHost mTabHost;
	/**
	 * 0 means the address tab and 1 the POI tab; onTabChanged keeps it in step and the spinner
	 * listener reads it.
	 */
	private int mCurrentTab = 0;
	/**
	 * -1 matches the "any" entry that sits first in the spinner.
	 */
	private int currentCityId = -1;
	/**
	 * Each tag names both the tab spec and the fragment placed in it, so findFragmentByTag can
	 * reach the visible tab's fragment.
	 */
	public static final String TAB_ADDRESS = "adress";
	public static final String TAB_POIS = "POIs";

	public EzparkGOTabFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_go_screen, container, false);
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		setupTabs(view);
		initFilterSpinner(view);
		return view;
	}



	/**
	 * Returns the index of the first city whose id is 1, or 0 (the "any" entry) when the list has
	 * none, e.g. [any, id 3, id 1] gives 2.
	 */
	private int getPosNice(List<CPCity> cities) {
		for (CPCity city : cities) {
			if (city.getCityId() == 1)
				return cities.indexOf(city);
		}

		return 0;

	}

	/**
	 * Fills the city spinner and filters the current tab when a city is selected
	 * @param view
	 */
	private void initFilterSpinner(final View view) {
		// Always at position 0, so a spinner position indexes straight into listCities.
		CPCity EMPTY_CITY = new CPCity();
		EMPTY_CITY.setCityId(-1);
		EMPTY_CITY.setCityName(getActivity().getResources().getString(R.string.any));
		final List<CPCity> listCities = new ArrayList<CPCity>();
		listCities.add(EMPTY_CITY);
		List<CPCity> citiesData;
		try {
			citiesData = ModelController.getInstance().getCities();
			listCities.addAll(citiesData);
			ArrayAdapter<CPCity> adapter = new ArrayAdapter<CPCity>(getActivity(), R.layout.ab_list_item, listCities);
			Spinner cities = (Spinner) view.findViewById(R.id.city);
			adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			cities.setAdapter(adapter);
			cities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					currentCityId = listCities.get(position).getCityId();
					((EzparkGOActivity) getActivity()).setCurrentCityId(currentCityId);
					// Reads the search box text at selection time and refilters only the fragment
					// of the visible tab.
					if (mCurrentTab == 0)
						((EzparkBaseGOFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAB_ADDRESS)).filter(((EditText)view.findViewById(R.id.search)).getText().toString(), currentCityId);    
					else
						((EzparkBaseGOFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAB_POIS)).filter(((EditText)view.findViewById(R.id.search)).getText().toString(), currentCityId);
						
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// Chooses the starting entry; the listener above then applies it through its filter
			// call.
			cities.setSelection(getPosNice(listCities));
		} catch (ModelController.MyException e) {
			// When cities cannot be loaded, this returns to the main menu and clears the
			// activities stacked above it.
			Intent intent = new Intent(getActivity(), MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			e.printStackTrace();
		}
	}

	/**
	 * Adds the address and POI tabs to the tab host
	 * 
	 * @param view
	 */
	private void setupTabs(View view) {
		// The TabHost must be set up before any tab is added.
		mTabHost.setup();

		mTabHost.addTab(newTab(view, TAB_ADDRESS, R.string.streets, R.id.tab_1));
		mTabHost.addTab(newTab(view, TAB_POIS, R.string.pois, R.id.tab_2));
	}

	/**
	 * 
	 * @param view
	 * @param tag
	 * @param title
	 * @param tabContentId
	 * @return
	 */
	private TabHost.TabSpec newTab(View view, String tag, int title, int tabContentId) {
		// The tabs widget is passed as parent only for layout parameters; addTab attaches the
		// indicator later.
		final View vTab = LayoutInflater.from(getActivity()).inflate(R.layout.tab, (ViewGroup) view.findViewById(android.R.id.tabs), false);
		final TextView tvTitle = (TextView) vTab.findViewById(R.id.text);
		tvTitle.setText(title);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(vTab);
		// The content id is the placeholder that updateTab later fills with a fragment.
		tabSpec.setContent(tabContentId);

		return tabSpec;
	}

	/**
	 * Adds the tab switch listener and loads the address tab
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps this instance, with mCurrentTab and currentCityId, across configuration changes.
		setRetainInstance(true);

		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(mCurrentTab);
		updateTab(TAB_ADDRESS, R.id.tab_1);
	}

	/**
	 * Each call commits a new fragment into the placeholder; any tabId other than the two tags
	 * does nothing.
	 */
	private void updateTab(String tabId, int placeholder) {
		if (tabId.equals(TAB_ADDRESS)) {
			Fragment fragment = new EzparkGOByStreetAndNumberFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(placeholder, fragment, TAB_ADDRESS).commit();
		} else if (tabId.equals(TAB_POIS)) {
			Fragment fragment = new EzparkGOByPOIFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(placeholder, fragment, TAB_POIS).commit();
		}
	}


	/**
	 * Handle when the tabs changes from one to another
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (TAB_ADDRESS.equals(tabId)) {
			updateTab(tabId, R.id.tab_1);
			mCurrentTab = 0;
		} else if (TAB_POIS.equals(tabId)) {
			updateTab(tabId, R.id.tab_2);
			mCurrentTab = 1;
		}
	}



}
