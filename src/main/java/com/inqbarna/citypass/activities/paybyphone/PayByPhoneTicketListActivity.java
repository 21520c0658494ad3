/*
 * Lists the tickets handed in through the intent, each shown by its toString(); this screen makes
 * no request of its own.
 */
package com.inqbarna.citypass.activities.paybyphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.inqbarna.citypass.R;

import java.util.ArrayList;

/**
 * Lists the user's current pay by phone tickets (UserInfo.Ticket).
 */
public class PayByPhoneTicketListActivity extends SherlockListActivity {

	/**
	 * tickets travels as a Serializable extra, so every item in it must be Serializable as well.
	 */
	public static Intent getCallingIntent(Context context, ArrayList tickets, double lat, double lon) {
		Intent i = new Intent(context, PayByPhoneTicketListActivity.class);
		i.putExtra("tickets", tickets);
		i.putExtra("lat", lat);
		i.putExtra("lon", lon);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.parking_payment);

		// Same key as in getCallingIntent; the list is shown as it came, in its order.
		ArrayList tickets = (ArrayList) getIntent().getSerializableExtra("tickets");
		setListAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, tickets));
	}
}
