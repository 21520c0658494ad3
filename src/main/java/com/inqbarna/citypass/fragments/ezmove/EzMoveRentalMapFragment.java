package com.inqbarna.citypass.fragments.ezmove;

/**
 * Renting stations of the activity's "POITypeId" around the position: the EzMove map of that type.
 */
public class EzMoveRentalMapFragment extends EzMoveMapFragment {

}
