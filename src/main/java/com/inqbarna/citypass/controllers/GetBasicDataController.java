/*
 * Singleton that runs at most one basic data request at a time. requestBasicData() starts the
 * request, setBasicDataListener() names who hears the outcome, and finished() hands the result
 * over once. A result that arrives with no listener waiting is kept in unheardError and posted to
 * the next listener. The ticket, listener and unheardError fields are guarded by the instance's
 * monitor.
 */
package com.inqbarna.citypass.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.model.Server;
import com.inqbarna.datasource.DataSource;
import com.inqbarna.datasource.Request;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the basic data (cities, POI and parking types, streets, POIs) into the ModelController
 * and keeps the streets' and POIs' JSON with the date they were saved in the configuration
 * preferences.
 */
public class GetBasicDataController {

	private static GetBasicDataController instance;
	private final Context context;
	private GetBasicData listener;
	private Object ticket;
	/**
	 * The result that came while no listener was set, given to the next listener.
	 */
	private Boolean unheardError;

	private GetBasicDataController(Context context) {
		// The application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized GetBasicDataController getInstance(Context context) {
		if (instance == null)
			instance = new GetBasicDataController(context);
		return instance;
	}

	/**
	 * Starts loading the basic data unless the model has it: true when a request was started (or
	 * is still running), and the listener will hear of it.
	 */
	public synchronized boolean requestBasicData() {
		final ModelController model = ModelController.initInstance();
		if (model.hasBasicData())
			return false;
		// A running request is not duplicated; a listener set later still hears its result.
		if (ticket == null) {
			// An old unheard result must not reach a listener of the new request.
			unheardError = null;
			ticket = model.request(Server.URLType.BasicData, Request.RequestMethod.GET, new ArrayList<Pair<String, Object>>(),
					new ModelController.Reply() {
						@Override
						void received(JSONObject json) throws JSONException {
							model.setBasicData(json);
							long now = new Date().getTime();
							// The raw Streets and POIs arrays are stored with one timestamp shared
							// by both saved dates.
							context.getSharedPreferences(CityPassApplication.CONFIGURATION_PREFS, Context.MODE_PRIVATE).edit()
									.putString("Streets", json.getJSONArray("Streets").toString())
									.putLong(CityPassApplication.DATE_STREETS_SAVED, now)
									.putString("POIs", json.getJSONArray("POIs").toString())
									.putLong(CityPassApplication.DATE_POIS_SAVED, now).commit();
							finished(false);
						}

						@Override
						void failed(int errorCode) {
							finished(true);
						}
					});
		}
		return true;
	}

	/**
	 * Runs on the request's callback thread. The listener is taken and cleared under the lock and
	 * then called outside it, so the listener may call back into this controller; each listener
	 * hears one result only.
	 */
	private void finished(boolean error) {
		GetBasicData heard;
		synchronized (this) {
			ticket = null;
			heard = listener;
			listener = null;
			if (heard == null)
				unheardError = error;
		}
		if (heard != null)
			heard.onBasicDataReceived(error);
	}

	/**
	 * A result that came before the listener was set is handed on through the main looper, after
	 * the caller has shown its spinner.
	 */
	public void setBasicDataListener(final GetBasicData listener) {
		final Boolean error;
		synchronized (this) {
			this.listener = listener;
			error = unheardError;
			unheardError = null;
		}
		// error is non-null only when a result came while no listener was set; a null listener
		// drops that result, since it was already cleared.
		if (error != null && listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onBasicDataReceived(error);
				}
			});
	}

	/**
	 * Stops the running request; its listener is not called.
	 */
	public synchronized void cancelRequest() {
		if (ticket != null)
			DataSource.getInstance().forceStop(ticket);
		ticket = null;
		listener = null;
	}

	public interface GetBasicData {
		void onBasicDataReceived(boolean error);
	}
}
