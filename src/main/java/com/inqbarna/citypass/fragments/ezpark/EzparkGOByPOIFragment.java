/*
 * Supplies every POI from ModelController as the tab's places; the base class filters them by name
 * and city.
 */
package com.inqbarna.citypass.fragments.ezpark;

import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.CPPOI;

import java.util.List;

/**
 * POIs tab: the chosen CPPOI is the destination.
 */
public class EzparkGOByPOIFragment extends EzparkBaseGOFragment {

	@Override
	protected List<CPPOI> getPlaces() throws ModelController.MyException {
		return ModelController.getInstance().getAllPOIs();
	}
}
