package com.inqbarna.citypass.fragments.ezpark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.Place;
import com.inqbarna.citypass.model.Street;

import java.util.List;

/**
 * Streets tab: once a street is chosen the number is asked, and the destination is that address.
 */
public class EzparkGOByStreetAndNumberFragment extends EzparkBaseGOFragment {

	@Override
	protected List<Street> getPlaces() throws ModelController.MyException {
		return ModelController.getInstance().getStreets();
	}

	@Override
	protected void onPlaceChosen(final Place place) {
		final EditText number = new EditText(getActivity());
		number.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(getActivity()).setTitle(place.getDestinationText()).setMessage(R.string.street_number)
				.setView(number).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnPlace(new Address((Street) place, number.getText().toString()));
					}
				}).show();
	}

	/**
	 * A number of a street: at the street's position, named by both.
	 */
	static class Address extends Place {

		private static final long serialVersionUID = 1L;
		private final Street street;
		private final String number;

		Address(Street street, String number) {
			super(street.getLocation().getLatitude(), street.getLocation().getLongitude());
			this.street = street;
			this.number = number;
		}

		@Override
		public Object requestPlaces(ModelController.OnLocationsReceived locationReceiver) {
			return street.requestPlaces(locationReceiver);
		}

		@Override
		public String getDestinationText() {
			return (street.getName() + " " + number).trim();
		}

		@Override
		public int getCityId() {
			return street.getCityId();
		}
	}
}
