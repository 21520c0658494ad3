/*
 * Shows a map of points of interest for one POI type and plans routes from the user to a chosen
 * destination. When the activity is created and map setup is done, doTask shows a progress dialog
 * and starts the location listener. The first location callback that reports callDone loads POIs
 * around the user, or around the configured debug position; onPOIsReceived then stores them and
 * repaints the map. Tapping the destination view opens a destination picker, and doCalls receives
 * the chosen Place and attaches a routing dialogs fragment, whose answers come back through either
 * onDoItinerary overload to request an itinerary. The steps share myPosition, destination,
 * callDone and progressDialog, so myPosition must be set before a refresh without destination or
 * any itinerary request, and destination must be set before onDoItinerary.
 */
package com.inqbarna.citypass.fragments.ezmove;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.ProjectConfigs;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.ezmove.EzMoveInfoActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkGOActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.BaseMapFragment;
import com.inqbarna.citypass.fragments.RoutingDialogsFragment;
import com.inqbarna.citypass.interfaces.GetOverlaysAndUrls;
import com.inqbarna.citypass.interfaces.OnDoItineraryListener;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.Filter;
import com.inqbarna.citypass.model.Place;
import com.inqbarna.citypass.model.Routing;
import com.inqbarna.citypass.utils.map.GetMapPins;
import com.inqbarna.citypass.utils.map.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Modulo MAPA EzMove
 * @see OnDoItineraryListener
 *
 */
public class EzMoveMapFragment extends BaseMapFragment implements
		ModelController.OnPOIsReceived, View.OnClickListener, OnDoItineraryListener {
	/**
	 * @var POITypeId Tipo de POI que abre el modulo
	 */
	private int POITypeId;
	/**
	 * @var DIALOGS_FRAGMENT Fragmento donde debe cargarse el dialog de Filtros
	 *      de Itinerario
	 */
	private static final String DIALOGS_FRAGMENT = "dialogs_fragment";
	/**
	 * @var SELECT_DESTINATION Request code: Se ha seleccionado destino
	 */
	private static final int SELECT_DESTINATION = 0;

	/**
	 * Reuses the base map layout: the pay-by-phone and actions views are removed, the buttons view
	 * is shown, and taps on the info and destination views go to onClick.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ///////////////////////////////////////////////////////////////////
		// UI
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// INVISIBLE keeps the filters view's space in the layout, unlike the GONE used for the
		// views below.
		v.findViewById(R.id.filters).setVisibility(View.INVISIBLE);

		View info = v.findViewById(R.id.info);

		info.setOnClickListener(this);

		View pay_by_phone = v.findViewById(R.id.pay_by_phone_view);
		pay_by_phone.setVisibility(View.GONE);

		v.findViewById(R.id.destination).setOnClickListener(this);

		View actions = v.findViewById(R.id.actions);
		actions.setVisibility(View.GONE);

		v.findViewById(R.id.buttons).setVisibility(View.VISIBLE);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();

		// Loading starts here only when the base class reports the map is ready and the fragment
		// is attached to an activity; otherwise nothing is requested.
		if (this.setupMapDone() & activity != null) {
			doTask();
		}
	}

	@Override
	public void doTask() {
		// The dialog is created before requestMyLocation, which builds its own only when
		// progressDialog is null, so that method reuses this one and replaces its cancel listener.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(
				R.string.aquiring_location));

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});

		progressDialog.show();

		// Si se ha finalizado por completo la preparacion del mapa se continua
		requestMyLocation();

		// Starts with an empty list so that paintPOIs can iterate before any server response has
		// arrived.
		locations_POIs = new ArrayList<CPPOI>();

		// Reads the POI type from the launching intent, or -1 when the extra is absent;
		// getModeItinerary maps -1 to "Drive".
		POITypeId = getActivity().getIntent().getIntExtra("POITypeId", -1);
	}

	/**
	 * Does nothing until the first location callback has set callDone. After that it reloads POIs
	 * around the destination when one is set, otherwise around the debug coordinates if
	 * configured, or else around myPosition.
	 */
	public void refresh() {
		if (callDone) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(
					R.string.loading_data));

			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							getActivity().finish();
						}
					});

			progressDialog.show();

			/*
			 * Se hacen las llamadas al servidor
			 */

			if (destination != null) {
				modelController.getPOIs(this, POITypeId, destination
						.getLocation().getLatitude(), destination.getLocation()
						.getLongitude());
			} else {
				// myPosition is dereferenced even when the debug position is used, so it must
				// already have been assigned.
				double latitude = myPosition.getLocation().getLatitude();
				double longitude = myPosition.getLocation().getLongitude();

				ProjectConfigs configs = CityPassApplication.getConfigs();
				if (configs.hasDebugPosition()) {
					modelController.getPOIs(this, POITypeId, myFakeLatitude,
							myFakeLongitude);
				} else
					modelController.getPOIs(this, POITypeId, latitude,
							longitude);
			}
		}
	}

	/**
	 * Called with the result intent of the destination picker, whose chosen place is in the
	 * "Place" extra. commitAllowingStateLoss lets the dialogs fragment be added even after the
	 * activity has saved its state.
	 */
	@Override
	public void doCalls(Intent data) {
		// ///////////////////////
		// Se obtiene el destino
		destination = (Place) data.getSerializableExtra("Place");

		RoutingDialogsFragment dialogs = new RoutingDialogsFragment();
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(dialogs, DIALOGS_FRAGMENT).commitAllowingStateLoss();

		// The commit only schedules the transaction, so the listener is in place before the
		// fragment's dialogs can report a choice.
		dialogs.setListener(this);
	}

	/**
	 * Builds myPosition at the configured debug coordinates with a fixed accuracy of 10. The
	 * anonymous Place returns null or 0 for the members that describe a searchable place.
	 */
	private void fakePosition() {
		myPosition = new Place(myFakeLatitude, myFakeLongitude) {

			private static final long serialVersionUID = 1L;

			@Override
			public Object requestPlaces(ModelController.OnLocationsReceived locationReceiver) {
				return null;
			}

			@Override
			public String getDestinationText() {
				return null;
			}

			@Override
			public int getCityId() {
				return 0;
			}
		};
		myPosition.setAccuracy(10);
	}

	/**
	 * With a fix, myPosition becomes that point with its accuracy. A null location is taken to
	 * mean location providers are off: myPosition keeps its old value, and an alert on the UI
	 * thread offers Skip, which only closes it, or Settings.
	 */
	private void realPosition(Location location) {
		if (location != null) {

			myPosition = new Place(location.getLatitude(),
					location.getLongitude()) {

				private static final long serialVersionUID = 1L;

				@Override
				public Object requestPlaces(ModelController.OnLocationsReceived locationReceiver) {
					return null;
				}

				@Override
				public String getDestinationText() {
					return null;
				}

				@Override
				public int getCityId() {
					return 0;
				}
			};
			myPosition.setAccuracy(location.getAccuracy());
		} else {
			// location == null --> Location providers desactivados
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The wait is over because no position will be used, so the current dialog is
					// closed before the alert appears.
					if (progressDialog != null) progressDialog.dismiss();
					progressDialog = null;

					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.location)
							.setMessage(R.string.review_locations_settings)

							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.skip,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton(R.string.settings,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent myIntent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivityForResult(myIntent,
													MyLocation.RETURN_FROM_SETTINGS);
										}
									}).show();

				}
			});
		}
	}

	/**
	 * Clears destination so that a later refresh queries around the user again. A new MyLocation
	 * is created on each call.
	 */
	@Override
	public void requestMyLocation() {
		// ///////////////////////////////////////////////////////////////
		// Se pide la posicion del usuario y ejecutamos las llamadas al
		// servidor
		destination = null;
		myLocation = new MyLocation();

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(
					R.string.aquiring_location));
			progressDialog.show();
		}

		// Applied even to a dialog reused from doTask, so cancelling also stops location updates
		// before finishing the activity.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				myLocation.removeUpdates();
				getActivity().finish();
			}
		});

		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

			// Can run many times. Only the first call with callDone true while the field is still
			// false loads POIs; every other call just repaints the user's position.
			@Override
			public void updateLocation(Location location, boolean callDone) {
				// ///////////////////////////////////////////////////////////////
				// Solo si el fragment sigue vivo
				if (getActivity() == null || getView() == null)
					return;

				// Any pending dialog is closed first, whichever branch follows.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				ProjectConfigs configs = CityPassApplication.getConfigs();

				// Example: an update (fix, false) paints and centres the map; (fix, true) starts
				// the POI load and sets the field; a later (fix, true) only repaints, without
				// recentring.
				if (callDone && !EzMoveMapFragment.this.callDone) {

					// Only the dialog is built inside runOnUiThread; the POI request below is
					// issued directly from this callback.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog = new ProgressDialog(getActivity());
							progressDialog
									.setMessage(getResources().getString(
											R.string.loading_data));
							progressDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											getActivity().finish();
										}
									});
							progressDialog.show();
						}
					});

					// The field is set before the request, so later callbacks take the
					// repaint-only branch and cannot start a second load.
					EzMoveMapFragment.this.callDone = true;

					/*
					 * Se hacen las llamadas al servidor
					 */
					// ///////////////////////
					// !!!DEBUG POSITION!!!
					// ///////////////////////
					if (configs.hasDebugPosition()) {
						// POSICION DE DEBUG/DEFECTO
						fakePosition();
						double latitude = myPosition.getLocation()
								.getLatitude();
						double longitude = myPosition.getLocation()
								.getLongitude();

						if (configs.hasDebugPosition()) {
							modelController.getPOIs(EzMoveMapFragment.this,
									POITypeId, myFakeLatitude, myFakeLongitude);
						} else
							modelController.getPOIs(EzMoveMapFragment.this,
									POITypeId, latitude, longitude);

					} else {
						// POSICION REAL
						realPosition(location);

						// When realPosition got no fix, no request is made and the settings alert
						// is shown instead.
						if (location != null) {
							double latitude = myPosition.getLocation()
									.getLatitude();
							double longitude = myPosition.getLocation()
									.getLongitude();

							if (configs.hasDebugPosition()) {
								modelController.getPOIs(EzMoveMapFragment.this,
										POITypeId, myFakeLatitude, myFakeLongitude);
							} else
								modelController.getPOIs(EzMoveMapFragment.this,
										POITypeId, latitude, longitude);

						}
						// SI NO SE HA OBTENIDO LOCATION NO SE HACEN LLAMADAS

					}

				} else {
					// SOLO PINTAR LA POSICION

					if (configs.hasDebugPosition()) {
						// POSICION DE DEBUG/DEFECTO
						fakePosition();
						paintMyPosition();

					} else {
						// POSICION REAL
						realPosition(location);
						paintMyPosition();
					}

					// The camera is recentred on the user only until the first POI load has
					// started.
					if (!EzMoveMapFragment.this.callDone)
						goToMyPosition();

				}

			}
		};

		// Iniciamos el listener de posicion
		if (!myLocation.getLocation(getActivity(), this, locationResult)) {

			// getLocation returned false, so listening could not start; the alert offers only a
			// button that opens the system location settings.
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.location)
					.setMessage(R.string.settings_location_off)

					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(
							getResources().getString(R.string.settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(myIntent,
											MyLocation.RETURN_FROM_SETTINGS);
								}
							}).show();

		}

	}

	/**
	 * The base class handles the click first; the branches here then dispatch on the view id.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.actions) {
			// ABRIR SIDEMENU
			View filtersLayout = getView().findViewById(R.id.actions_layout);

			View listView = getView().findViewById(R.id.buttons);

			hideShowLayouts(listView, filtersLayout, false, false);
		} else if (v.getId() == R.id.info) {
			// ABRIR DETALLE
			Intent intent = new Intent(getActivity(), EzMoveInfoActivity.class);
			intent.putExtra("POIType", getPOITypeId());

			startActivity(intent);

		} else if (v.getId() == R.id.destination) {
			// //Flurry
			String refUrl = "MOVE_TYPE" + POITypeId + "_GO_ACTION";
			FlurryAgent.logEvent(refUrl);

			selectTravelClick();
		}
	}

	@Override
	public void selectTravelClick() {
		Intent intent = new Intent(getActivity(), EzparkGOActivity.class);
		// The picker's result comes back under SELECT_DESTINATION.
		startActivityForResult(intent, SELECT_DESTINATION);
	}

	public int getPOITypeId() {
		return POITypeId;
	}

	/**
	 * Redraws everything on the UI thread: it clears the map, then paints the user, the unfiltered
	 * POIs and, when itinerary is set, the route. The camera then goes to the user at zoom 16, not
	 * to the bounds collected in the builder, and any progress dialog is dismissed.
	 */
	@Override
	public void paintMapPoints(boolean animate) {

		// PINTAMOS TODOS LOS PUNTOS DE INTERES
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mMap.clear();

				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				paintMyPosition();
				paintPOIs(builder);
				if (itinerary)
					paintRoute();

				// Depends on paintMyPosition above having placed markerMyPosition.
				CameraPosition MY_POSITION = new CameraPosition.Builder()
						.target(markerMyPosition.getPosition()).zoom(16).bearing(0)
						.build();

				mMap.animateCamera(
						CameraUpdateFactory.newCameraPosition(MY_POSITION),
						null);

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

			}
		});

	}

	/**
	 * Passes GetMapPins only the POIs that modelController does not filter out, together with the
	 * shared markerIds and the bounds builder.
	 */
	private void paintPOIs(final LatLngBounds.Builder builder) {
		// Paint the POIs that are not filtered out

		List<GetOverlaysAndUrls> items = new ArrayList<GetOverlaysAndUrls>();
		CPPOI cppoi;

		for (int i = 0; i < locations_POIs.size(); i++) {
			cppoi = locations_POIs.get(i);
			if (!modelController.isFilteredPOI(cppoi))
				items.add(cppoi);
		}

		new GetMapPins(items, getActivity(), mMap, R.drawable.default_pin,
				markerIds, builder);
	}

	/**
	 * A null list signals a connection error and shows a server error alert, and dismissing that
	 * alert finishes the activity. A non-null list is stored and painted only while the fragment
	 * still has an activity and a view.
	 */
	@Override
	public void onPOIsReceived(List<CPPOI> POIs) {
		if (POIs != null) {
			if (getActivity() != null & getView() != null) {
				locations_POIs = POIs;
				paintMapPoints(true);

			}
		} else {
			// ///////////////////////////
			// CONNECTION ERROR
			// //////////////////////////
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(
								getActivity(), R.string.server_error);
						alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								getActivity().finish();
							}
						});
						alert.show();
					}
				});
		}
	}

	/**
	 * Maps the POI type to the routing mode string; for example, 2 gives "PublicBikeRenting", and
	 * any unlisted type, including -1, gives "Drive".
	 */
	private String getModeItinerary() {
		String mode;

		switch (POITypeId) {

		case 1:
			mode = "PublicCarRenting";
			break;
		case 2:
			mode = "PublicBikeRenting";
			break;
		case 5:
			mode = "PublicTransport";
			break;
		default:
			mode = "Drive";
			break;
		}

		return mode;
	}

	// LLAMADA AL SERVICEWEB
	@Override
	public void onDoItinerary(List<String> values) {
		if (getActivity() == null | getView() == null)
			return;

		// Obtenemos todos los parametros del Model
		Routing mRouting = ModelController.initInstance()
				.getPOITypeById(POITypeId).getRouting();

		List<Filter> filters = mRouting.getRouting();

		// CONSTRUIMOS LA URL DINAMICAMENTE Y LANZAMOS LA TASK CORRESPONDIENTE
		String filterRes = "";

		for (int i = 0; i < filters.size(); i++) {

			if (i < filters.size() - 1) {
				filterRes += filters.get(i).getFilterName() + "="
						+ values.get(i) + "&";
			} else {
				filterRes += filters.get(i).getFilterName() + "="
						+ values.get(i);
			}

		}

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(
				R.string.loading_data));

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});

		progressDialog.show();

		// Both myPosition and destination are dereferenced, so a location fix and a chosen
		// destination must exist before this runs.
		double latitude = myPosition.getLocation().getLatitude();
		double longitude = myPosition.getLocation().getLongitude();

		ProjectConfigs configs = CityPassApplication.getConfigs();
		// With filters, results are always sorted by distance in kilometres and the bike mode is
		// 0.
		if (configs.hasDebugPosition()) {
			modelController.getItinerary(this, getModeItinerary(),
					myFakeLatitude, myFakeLongitude,
					destination.getLocation().getLatitude(), destination
							.getLocation().getLongitude(), "distance",
					"kilometer", "end", filterRes, 0L);
		} else
			modelController.getItinerary(this, getModeItinerary(), latitude,
					longitude, destination.getLocation().getLatitude(),
					destination.getLocation().getLongitude(), "distance",
					"kilometer", "end", filterRes, 0L);
	}

	/**
	 * Single-answer variant: sorting defaults to distance and bike mode to 0. For type 2, a
	 * drop-bike answer sets mode 2; for type 5, the answer picks the sort criterion. No filter
	 * string is sent.
	 */
	@Override
	public void onDoItinerary(String value) {

		if (getActivity() == null | getView() == null || value == null)
			return;

		int modeBike = 0;
		String byTime = "distance";

		if (POITypeId == 2) {
			// Si hay dialog de Bike
			if (value.equals(getResources().getString(R.string.drop_bike))) {
				// For example, choosing drop_bike with type 2 sends modeBike 2 together with the
				// "PublicBikeRenting" mode.
				modeBike = 2;
			} else if (value.equals(getResources().getString(
					R.string.keep_bike))) {
				modeBike = 0;
			}
		} else if (POITypeId == 5) {
			// Si es Publico
			if (value.equals(getResources().getString(R.string.fastest))) {
				// Only type 5 changes the sort criterion. Fastest sorts by time.
				byTime = "time";
			} else if (value.equals(getResources().getString(
					R.string.less_changes))) {
				byTime = " LessChanges";
			}

		}

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(
				R.string.loading_data));

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});

		progressDialog.show();

		// Read before the debug check, so myPosition must be non-null even when the debug
		// coordinates are sent.
		double latitude = myPosition.getLocation().getLatitude();
		double longitude = myPosition.getLocation().getLongitude();

		ProjectConfigs configs = CityPassApplication.getConfigs();
		if (configs.hasDebugPosition()) {

			modelController.getItinerary(this, getModeItinerary(),
					myFakeLatitude, myFakeLongitude,
					destination.getLocation().getLatitude(), destination
							.getLocation().getLongitude(), byTime, "kilometer",
					"end", null, modeBike);
		} else {
			modelController.getItinerary(this, getModeItinerary(), latitude,
					longitude, destination.getLocation().getLatitude(),
					destination.getLocation().getLongitude(), byTime,
					"kilometer", "end", null, modeBike);
		}
	}
}
