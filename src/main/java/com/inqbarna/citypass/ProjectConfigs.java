/*
 * Settings contract for debug flags, the Flurry key and API identifiers; CityPassApplication
 * supplies the resource-backed implementation.
 */
package com.inqbarna.citypass;

public interface ProjectConfigs {
	
	boolean isDebug();
	
	boolean hasDebugPosition();

	String getFlurryKey();

	String apiProjectUrl();
	
	String apiProjectId();
	
	String apiCompanyId();
	
	String apiProductId();

	int apiProductMode();
}
