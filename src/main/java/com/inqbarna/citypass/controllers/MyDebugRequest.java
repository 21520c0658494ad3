/*
 * Request subclass whose four constructors pass their arguments straight to the matching Request
 * constructor and then apply the same two settings. Debug output follows CityPassApplication's
 * config, and certificate trust is turned off. The constructors differ only in whether extra
 * headers and a forceReload flag are passed.
 */
package com.inqbarna.citypass.controllers;

import android.util.Pair;

import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.datasource.Request;

import java.util.List;

public class MyDebugRequest extends Request {

	public MyDebugRequest(String url, List<Pair<String, Object>> paramsPairList, RequestMethod method){
		super(url, paramsPairList, method);
		// The config is read when the request is built, so a later change to the debug setting
		// affects only requests created afterwards.
		setEnableDebug(CityPassApplication.getConfigs().isDebug());
		setTrustCertificates(false); //para forzar comprobación de certificados.
	}

	public MyDebugRequest(String url, List<Pair<String, Object>> paramsPairList, RequestMethod method, boolean forceReload) {
		super(url, paramsPairList, method, forceReload);
		setEnableDebug(CityPassApplication.getConfigs().isDebug());
		setTrustCertificates(false); //para forzar comprobación de certificados.
	}

	public MyDebugRequest(String url, List<Pair<String, Object>> paramsPairList, RequestMethod method, List<Pair<String, String>> headers) {
		super(url, paramsPairList, method, headers);
		setEnableDebug(CityPassApplication.getConfigs().isDebug());
		setTrustCertificates(false); //para forzar comprobación de certificados.
	}

	public MyDebugRequest(String url, List<Pair<String, Object>> paramsPairList, RequestMethod method, List<Pair<String, String>> headers, boolean forceReload) {
		super(url, paramsPairList, method, headers, forceReload);
		setEnableDebug(CityPassApplication.getConfigs().isDebug());
		setTrustCertificates(false); //para forzar comprobación de certificados.
	}
}
