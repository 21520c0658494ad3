/*
 * Reads the Tickets array into Ticket objects, each keeping the server's zone, expiry and price
 * strings as they are.
 */
package com.inqbarna.citypass.model;

import com.inqbarna.citypass.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pay by phone account: the "UserInfo" object of the UserInfo reply, with its current tickets.
 */
public class UserInfo {

	private List<Ticket> feeTickets = new ArrayList<Ticket>();

	public UserInfo(JSONObject json) throws JSONException {
		// Throws a JSONException when Tickets is missing. A single ticket that lacks Zone, Expires
		// or Price fails the whole UserInfo.
		JSONArray tickets = json.getJSONArray("Tickets");
		for (int i = 0; i < tickets.length(); i++) {
			feeTickets.add(new Ticket(tickets.getJSONObject(i)));
		}
	}

	public List<Ticket> getFeeTickets() {
		return feeTickets;
	}

	public static class Ticket implements Serializable {

		private String zone;
		private String expires;
		private String price;

		public Ticket(JSONObject json) throws JSONException {
			zone = json.getString("Zone");
			expires = json.getString("Expires");
			price = json.getString("Price");
		}

		/**
		 * The text of the ticket's row in the ticket list.
		 */
		@Override
		public String toString() {
			// Only the expiry is reformatted: zone "A" and price "1.50" give "A - <formatted
			// expiry> - 1.50".
			return zone + " - " + Utils.serverDate2FormattedString(expires) + " - " + price;
		}
	}
}
