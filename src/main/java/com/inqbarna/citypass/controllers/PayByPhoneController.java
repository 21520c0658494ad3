/*
 * Keeps the pay-by-phone user id in private shared preferences and fetches the fees for a
 * position. isActive and getUserId read the stored id on every call, so a setUserId takes effect
 * at once. getFees sends the position as Lat and Lon GET parameters through ModelController and
 * turns the reply's Fees array into Fee objects for the listener.
 */
package com.inqbarna.citypass.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.model.Server;
import com.inqbarna.datasource.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay by phone account (its id kept in the "PayByPhone" preferences) and the fees offered at a position.
 */
public class PayByPhoneController {

	/**
	 * The preferences file name and USER_ID are the only state, so the controller object itself
	 * holds nothing between calls.
	 */
	private static final String PREFS = "PayByPhone";
	private static final String USER_ID = "userId";

	private SharedPreferences getPrefs() {
		return CityPassApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isActive() {
		String userId = getUserId();
		// An empty string counts as no account, the same as a missing key: after setUserId("")
		// isActive is false.
		return userId != null && userId.length() > 0;
	}

	public String getUserId() {
		return getPrefs().getString(USER_ID, null);
	}

	public void setUserId(String userId) {
		// commit writes synchronously, so a getUserId right after this call already sees the new
		// id.
		getPrefs().edit().putString(USER_ID, userId).commit();
	}

	/**
	 * Requests the fees at that position; the listener gets them, or null when the request fails.
	 */
	public Object getFees(final OnFeesReceived listener, double lat, double lon) {
		List<Pair<String, Object>> data = new ArrayList<Pair<String, Object>>();
		data.add(new Pair<String, Object>("Lat", lat));
		data.add(new Pair<String, Object>("Lon", lon));

		// Whatever ModelController.request returns is handed back to the caller unchanged.
		return ModelController.initInstance().request(Server.URLType.Fees, Request.RequestMethod.GET, data, new ModelController.Reply() {
			@Override
			void received(JSONObject json) throws JSONException {
				// getJSONArray and getJSONObject throw JSONException when Fees or an entry is
				// missing, so received then stops before the listener is called.
				JSONArray array = json.getJSONArray("Fees");
				List<Fee> fees = new ArrayList<Fee>();
				for (int i = 0; i < array.length(); i++) {
					fees.add(new Fee(array.getJSONObject(i)));
				}
				listener.onFeesReceived(fees);
			}

			@Override
			void failed(int errorCode) {
				listener.onFeesReceived(null);
			}
		});
	}

	public interface OnFeesReceived {
		void onFeesReceived(List<Fee> fees);
	}

	public static class Fee {

		private String name;
		private String price;
		private String zone;

		public Fee(JSONObject json) throws JSONException {
			// All three keys are required: getString throws when one is missing, and that aborts
			// the whole fee list.
			name = json.getString("Name");
			price = json.getString("Price");
			zone = json.getString("Zone");
		}

		/**
		 * The text of the fee's row in the fee list.
		 */
		@Override
		public String toString() {
			return zone + " - " + name + " - " + price;
		}
	}
}
