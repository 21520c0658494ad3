/*
 * Adds no fields or behaviour; FactoryEDIs picks this subclass so that logo items can be told
 * apart by their class.
 */
package com.inqbarna.citypass.model;

import org.json.JSONObject;

/**
 * Extra information of type 3: the POI's logo, its first value being the image url.
 */
public class EDILogo extends EDI {

	private static final long serialVersionUID = 1L;

	public EDILogo(JSONObject edi) {
		super(edi);
	}
}
