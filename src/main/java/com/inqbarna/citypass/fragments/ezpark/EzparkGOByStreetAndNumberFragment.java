/*
 * Supplies the streets known to ModelController as the tab's places; the base class filters them
 * by name and city.
 */
package com.inqbarna.citypass.fragments.ezpark;

import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.Street;

import java.util.List;

/**
 * Streets tab: the chosen Street is the destination.
 */
public class EzparkGOByStreetAndNumberFragment extends EzparkBaseGOFragment {

	@Override
	protected List<Street> getPlaces() throws ModelController.MyException {
		return ModelController.getInstance().getStreets();
	}
}
