package com.inqbarna.citypass.activities.ezmove;

/**
 * The EzMove map of the type in the "POITypeId" extra, as EzMoveBaseActivity shows it.
 */
public class EzMoveTaxiActivity extends EzMoveBaseActivity {

}
