/*
 * Builds a point of interest from a server JSON object and serves it to maps and lists. The ID,
 * name, type, city and coordinates come from the JSON, and the extra-info entries come from
 * FactoryEDIs. Icon, type and the city label in toString are looked up in the data that
 * ModelController has loaded. The pin URL, title, snippet and marker kind come from the type
 * number and the extra-info entries.
 */
package com.inqbarna.citypass.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.interfaces.GetOverlaysAndUrls;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CPPOI extends Place implements Comparable<CPPOI> , Serializable, GetOverlaysAndUrls
{
	private static final long serialVersionUID = 1L;
	private int cityId, POIId, type;
    private String name, addressId;
    private List<EDI> extraInfo;


    /**
     * Starts at 0,0 and then takes the position from the JSON, passing "Y" before "X". A missing
     * or mistyped key stops parsing there: earlier fields keep their values and later ones stay at
     * their defaults.
     */
    public CPPOI(JSONObject POI) {
        super(0.0, 0.0);
        try {
            this.cityId = POI.getInt("CityID");
            this.POIId = POI.getInt("ID");
            this.name = POI.getString("Name");
            this.extraInfo = FactoryEDIs.createEDIs(POI);
            this.type = POI.getInt("POIType");
            
            this.setLocation(POI.getDouble("Y"), POI.getDouble("X"));
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String toString(){
        // POIs of city 1 get the first loaded city's name appended, e.g. "Museum (Cityname)".
        if(cityId == 1)
            return name + " (" + ModelController.initInstance().getCities().get(0).getCityName() + ")";
        return name;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getPOIId() {
        return POIId;
    }

    

    public POIType getPOIType() {
		// A linear scan of the loaded POI types; null when no type id matches.
		for (POIType type : ModelController.initInstance().getPOITypes()) {
			if (type.getId() == this.type)
				return type;
		}
		return null;
	}
    
    /**
     * An EDI of type 4 whose description is "PinHR" (high) or "PinLR" supplies a pin URL for this
     * POI only. The last match wins. Without one, the POI type's icon is used, and null when no
     * loaded POI type has this id.
     */
    public String getIconMapUrl(boolean high) {
		String result = null;
		String size = "PinLR";
		if (high)
			size = "PinHR";
		if (this.extraInfo != null) {
			for (EDI edi : this.extraInfo) {
				if (edi.getEDITypeId() == 4 && edi.getDescription().equals(size))
					result = edi.getValues().get(0);
			}
		}
		if (result == null) {
			POIType type = this.getPOIType();
			if (type != null)
				result = type.getIconMapUrl(high);
		}

		return result;
	}

    
    

    public void setPOIId(int POIId) {
        this.POIId = POIId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(CPPOI place) {
        // Case-sensitive String order of names, so "Zoo" sorts before "aquarium".
        return this.name.compareTo(place.name);
    }

    @Override
    public Object requestPlaces(ModelController.OnLocationsReceived fragment) {
        // Asks ModelController for locations linked to this POI id, with the current filter value.
        return ModelController.initInstance().getLocationsByPOIs(fragment,
                this.POIId,
                -1,
                ModelController.initInstance().getFilterValue(),
                -1);
    }
    
    @Override
    public String getDestinationText() {
    	return this.name;
    }
    
    public List<EDI> getExtraInfo() {
		return extraInfo;
	}
    
 	@Override
 	public String getPinUrl(boolean high) {
 		// Uses the same lookup as getIconMapUrl: the last type-4 "PinHR"/"PinLR" entry, else the
 		// POI type's icon.
 		String size = "PinLR";
 		String result = null;
 		if (high)
 			size = "PinHR";
 		if (this.extraInfo != null) {
 			for (EDI edi : this.extraInfo) {
 				if (edi.getEDITypeId() == 4 && edi.getDescription().equals(size))
 					result = edi.getValues().get(0);
 			}
 		}
 		if (result == null) {
			POIType type = this.getPOIType();
			if (type != null)
				result = type.getIconMapUrl(high);
		}
 		return result;
 	}
 	@Override
 	public String getTitle() {
 		return this.getName();
 	}
 	@Override
 	public String getSnippet(Context context) {
 		String result = "";
 		// For types 1 and 2, each entry not of type 4 gives its name and then each value not
 		// containing "http", one per line.
 		if (this.getType() == 1 || this.getType() == 2) {
 			for (EDI edi : this.getExtraInfo()) {
 				if (edi.getEDITypeId() != 4) {
 					result += edi.getEDIName() + "\n";
 					for (String value : edi.getValues()) {
 						if (!value.contains("http"))
 							result += value + "\n";
 					}
 				}
 			}

 		} else {
 			// For types 3 and 8, only the first type-1 entry with one of the four capacity names
 			// counts, and the method returns as soon as it finds it.
 			if (this.getType() == 3 || this.getType() == 8) {
 				for (EDI edi : this.getExtraInfo()) {
 					if (edi.getEDITypeId() == 1) {
 						String ediName = edi.getEDIName().toLowerCase();
 						if (ediName.equals("numcapacity") || ediName.equals("numremaincapacity")) {
 							if (edi.getValues().size() > 0) {
 								// e.g. values ["12"] gives "12 " followed by the free-places
 								// string; an empty value list gives "".
 								result = edi.getValues().get(0) + " " + context.getResources().getString(R.string.free_places);
 							}
 							return result;
 						} else if (ediName.equals("capacity") || ediName.equals("remaincapacity")) {
 							if (edi.getValues().size() > 0) {
 								result = edi.getValues().get(0);
 							}
 							return result;
 						}
 					}
 				}
 			}
 		}
 		return result;
 	}
 
 	@Override
 	public LatLng getLatLng() {
 		// The geo point holds microdegrees, so 41385064 becomes 41.385064.
 		return new LatLng(((double) this.getGeoPoint().getLatitudeE6()) / 1000000, ((double) this.getGeoPoint().getLongitudeE6()) / 1000000);
 	}


 	@Override
 	public int getId() {
 		return this.POIId;
 	}



	@Override
	public MarkerTypeId.MarkerType getMarkerType() {
		// Types 1 and 2 share the POIAutoAndVelo marker; every other type uses the plain POI
		// marker.
		return type == 1 || type == 2 ? MarkerTypeId.MarkerType.POIAutoAndVelo : MarkerTypeId.MarkerType.POI;
	}

}
