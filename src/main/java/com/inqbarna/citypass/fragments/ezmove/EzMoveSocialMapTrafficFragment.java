/*
 * Shows a map of traffic incidents around the user and lets the user report a new one. Startup
 * runs from onActivityCreated into requestBasicData, which downloads categories only if none are
 * loaded; then onCategoriesReceived or doTask calls requestMyLocation. Location fixes arrive in a
 * MyLocation.LocationResult. Fixes without doCalls only repaint the user's marker, while the first
 * doCalls fix sets callDone and sends one incidents request. The answer returns in
 * onIncidentsReceived and is drawn by paintMapPoints. reportIncident uses the same gating to send
 * a report, and the progressDialog, callDone, myPosition and ticket fields are shared across all
 * these steps.
 */
package com.inqbarna.citypass.fragments.ezmove;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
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
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveSocialTrafficIncidentDetail;
import com.inqbarna.citypass.adapters.FiltersIncidentAdapter;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.BaseMapFragment;
import com.inqbarna.citypass.interfaces.GetOverlaysAndUrls;
import com.inqbarna.citypass.model.Incident;
import com.inqbarna.citypass.model.Place;
import com.inqbarna.citypass.utils.Utils;
import com.inqbarna.citypass.utils.map.GetMapPins;
import com.inqbarna.citypass.utils.map.MyLocation;
import com.inqbarna.datasource.DataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered as the callback for incidents, categories and incident-report results and for the
 * filter adapter's repaint request, so each of those results re-enters through the methods below.
 */
public class EzMoveSocialMapTrafficFragment extends BaseMapFragment implements View.OnClickListener, ModelController.OnGetIncidentsReceived, FiltersIncidentAdapter.OnCallPaintMapPoints,
		ModelController.OnIncidentReported, ModelController.OnGetCategoriesReceived {
	
	/**
	 * Handle of the latest ModelController request; only the categories cancel listener hands it
	 * to DataSource.forceStop.
	 */
	private Object ticket;
	/**
	 * Null until onIncidentsReceived stores a list; paintMapPoints and getIncidentById both
	 * dereference it.
	 */
	public List<Incident> mIncidents;
	
	/**
	 * Request code that onActivityResult matches to forward the returned image Uri to
	 * mQuickAction.
	 */
	public static final int TAKE_PHOTO = 333;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The base layout's filters and actions controls are hidden, leaving the new-incident
		// button wired to onClick.
		View v = view.findViewById(R.id.filters);
		v.setVisibility(View.GONE);
		v = view.findViewById(R.id.actions);
		v.setVisibility(View.GONE);
		v = view.findViewById(R.id.new_incident);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Returns true when it started a categories download, in which case onCategoriesReceived
	 * continues startup; false means categories are already loaded and the caller must start the
	 * location step itself.
	 */
	private boolean requestBasicData() {

		if (modelController.getCategories() == null || modelController.getCategories().isEmpty()) {

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.loading_data));
			progressDialog.show();

			// The spinner stays up after this call; requestMyLocation later keeps it because
			// progressDialog is not null.
			this.ticket = ModelController.initInstance().getCategories(this, Utils.isHighResolution(getActivity()));

			// Cancelling aborts the pending categories request and closes the activity.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (ticket != null) {
						DataSource.getInstance().forceStop(ticket);
						getActivity().finish();
					}
				}
			});

			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity ac = getActivity();
		
		// With a categories download pending, doTask is skipped here and onCategoriesReceived
		// calls requestMyLocation instead.
		if (setupMapDone()) {
			if (!requestBasicData() && ac != null) {
				doTask();
			}
		}
	}
	
	@Override
	public void doTask() {
		if (getActivity() != null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.aquiring_location));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getActivity().finish();
				}
			});
			progressDialog.show();
			
			// PEDIR MI POSICION PRIMERO PARA DESPUES PEDIR LOS INCIDENTS
			requestMyLocation();
			
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TAKE_PHOTO:
				if (data != null) {
					// A null Intent adds no photo.
					mQuickAction.photoAdded(data.getData());
				}
				break;
		}
	}
	
	private void fakeLocation() {
		// The anonymous Place subclass supplies only stub overrides so a bare coordinate with a
		// fixed accuracy of 10 can be stored in myPosition.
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
	 * With a fix, myPosition takes its coordinates and accuracy; with null, myPosition keeps its
	 * previous value and the user is offered the location settings.
	 */
	private void realLocation(Location l) {
		if (l != null) {
			myPosition = new Place(l.getLatitude(), l.getLongitude()) {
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
			myPosition.setAccuracy(l.getAccuracy());
		} else {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Clearing the shared field makes later steps create a new dialog instead of
					// reusing this dismissed one.
					if (progressDialog != null) progressDialog.dismiss();
					progressDialog = null;
					// Ask the user if they want to turn on the locations
					new AlertDialog.Builder(EzMoveSocialMapTrafficFragment.this.getActivity())
							.setTitle(R.string.location)
							.setMessage(R.string.review_locations_settings)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// Continue with no real location...
								}
							})
							.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent myIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									EzMoveSocialMapTrafficFragment.this.startActivityForResult(myIntent,
											MyLocation.RETURN_FROM_SETTINGS);
								}

							})
							.show();

				}
			});

		}
	}

	@Override
	public void requestMyLocation() {
		// Each call replaces the myLocation field, and the cancel listeners below read that field,
		// so they stop the newest MyLocation.
		myLocation = new MyLocation();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.loading_data));
			progressDialog.show();
		}
		
		// This replaces any listener already on a reused dialog, such as doTask's finish-on-cancel
		// one, so cancelling here only stops updates.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				myLocation.removeUpdates();
			}
		});
		
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			// Example: a fix with doCalls false before callDone repaints and centers on the user;
			// the first doCalls fix with callDone false sends the incidents request; every later
			// fix only repaints the marker.
			public void updateLocation(final Location l, final boolean doCalls) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ProjectConfigs configs = CityPassApplication.getConfigs();
				if (!doCalls || doCalls && callDone) {
					if (configs.hasDebugPosition()) {
						fakeLocation();
						paintMyPosition();
					} else {
						realLocation(l);
						paintMyPosition();
					}
					// Centering happens only before the request is sent, so later fixes leave the
					// camera where paintMapPoints framed the pins.
					if (!callDone) {
						goToMyPosition();
					}
				} else {
					if (doCalls && !callDone) {
						// Set before the request so another doCalls fix arriving meanwhile takes
						// the repaint-only branch and no second request is sent.
						callDone = true;
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// onIncidentsReceived dismisses this spinner; cancelling it
									// stops updates and closes the activity.
									progressDialog = new ProgressDialog(getActivity());
									progressDialog.setMessage(getResources()
											.getString(R.string.loading_data));
									progressDialog.show();

									progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											myLocation.removeUpdates();
											getActivity().finish();
										}
									});

								}
							});

							if (configs.hasDebugPosition()) {
								fakeLocation();
								// In debug configuration the request uses the coordinates
								// fakeLocation just stored, whatever the fix l holds.
								double latitude = myPosition.getLocation().getLatitude();
								double longitude = myPosition.getLocation().getLongitude();
		
								if (configs.hasDebugPosition()) {
									ticket = ModelController.initInstance().getIncidents(
											EzMoveSocialMapTrafficFragment.this, latitude, longitude, -1, -1, Utils.isHighResolution(getActivity()));
								} else {
									ticket = ModelController.initInstance().getIncidents(
											EzMoveSocialMapTrafficFragment.this, myFakeLatitude, myFakeLongitude,
											-1, -1, Utils.isHighResolution(getActivity()));
								}
		
							} else {
								realLocation(l);
			
								// With no fix, no incidents request is sent; realLocation has
								// already offered the location settings, and the next fix with
								// doCalls sends it.
								if (l != null) {
									double latitude = myPosition.getLocation().getLatitude();
									double longitude = myPosition.getLocation().getLongitude();
		
									if (!configs.hasDebugPosition()) {
										ticket = ModelController.initInstance().getIncidents(
												EzMoveSocialMapTrafficFragment.this, latitude, longitude, -1, -1, Utils.isHighResolution(getActivity()));
									} else {
										ticket = ModelController.initInstance().getIncidents(
												EzMoveSocialMapTrafficFragment.this, myFakeLatitude, myFakeLongitude,
												-1, -1, Utils.isHighResolution(getActivity()));
									}
		
								} else
									callDone = false;
			
							}
						}
					}
				}
			}
		};
		
		
		// getLocation returned false, so no updates will arrive; offer the system location
		// settings. This class's onActivityResult has no case for RETURN_FROM_SETTINGS.
		if (!myLocation.getLocation(getActivity(), this, locationResult)) {
			// Ask the user if they want to turn on the locations
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.location)
					.setMessage(R.string.settings_location_off)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(getResources().getString(R.string.settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent myIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(myIntent, MyLocation.RETURN_FROM_SETTINGS);
								}
							}).show();
		}
	}
	
	
	
	/**
	 * Re-sends the incidents request for the current position and does nothing until callDone is
	 * set. Outside debug configuration it reads myPosition without a null check; in
	 * requestMyLocation, callDone stays true only after realLocation built a position from a
	 * non-null fix.
	 */
	public void refresh() {
		if (callDone) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getResources()
							.getString(R.string.loading_data));
					progressDialog.show();

					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							myLocation.removeUpdates();
							getActivity().finish();
						}
					});

				}
			});
			
			ProjectConfigs configs = CityPassApplication.getConfigs();
			if (configs.hasDebugPosition()) {
				fakeLocation();
				double latitude = myPosition.getLocation().getLatitude();
				double longitude = myPosition.getLocation().getLongitude();

				if (configs.hasDebugPosition()) {
					ticket = ModelController.initInstance().getIncidents(
							EzMoveSocialMapTrafficFragment.this, latitude, longitude, -1, -1, Utils.isHighResolution(getActivity()));
				} else {
					ticket = ModelController.initInstance().getIncidents(
							EzMoveSocialMapTrafficFragment.this, myFakeLatitude, myFakeLongitude,
							-1, -1, Utils.isHighResolution(getActivity()));
				}

			} else {
				double latitude = myPosition.getLocation().getLatitude();
				double longitude = myPosition.getLocation().getLongitude();
				if (!configs.hasDebugPosition()) {
					ticket = ModelController.initInstance().getIncidents(
							EzMoveSocialMapTrafficFragment.this, latitude, longitude, -1, -1, Utils.isHighResolution(getActivity()));
				} else {
					ticket = ModelController.initInstance().getIncidents(
							EzMoveSocialMapTrafficFragment.this, myFakeLatitude, myFakeLongitude,
							-1, -1, Utils.isHighResolution(getActivity()));
				}

			}
		}
		
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.filters) {
			View filtersLayout = getView().findViewById(R.id.filters_layout);
			View listViewLayout = getView().findViewById(R.id.listview);
			hideShowLayouts(listViewLayout, filtersLayout, false, false);
		} else if (v.getId() == R.id.new_incident) {
			try {
				// showDialog needs the category list; without it the server-error alert closes the
				// activity when dismissed.
				if (ModelController.getInstance().getCategories() != null) {
					showDialog();
				} else {
					com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(), R.string.server_error);
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							getActivity().finish();
						}
					});
					alert.show();
				}
			} catch (ModelController.MyException e) {
				// restart the app from the main menu
				Intent intent = new Intent(getActivity(), MainMenuActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainMenuActivity is brought back and
				// the activities above it are cleared.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	
	@Override
	public void callPaintMapPoints() {
		// Lets FiltersIncidentAdapter trigger the full redraw below.
		paintMapPoints();
	}

	
	public void paintMapPoints() {
		Activity ac = getActivity();
		if (ac != null) {
			ac.runOnUiThread(new Runnable() {
				public void run() {
					// The map is cleared first, so paintMyPosition must run afterwards to put the
					// user's marker back before the incident pins are added.
					mMap.clear();
					List<GetOverlaysAndUrls> items = new ArrayList<GetOverlaysAndUrls>();
					// addAll throws NullPointerException while mIncidents is still null, so this
					// runs correctly only after onIncidentsReceived stored a list.
					items.addAll(mIncidents);
					// Collect here the locations of each marker to auto-zoom the
					// map after putting
					// all the markers
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					paintMyPosition();
					new GetMapPins(items, getActivity(), mMap, R.drawable.default_pin, markerIds,
							builder);

					// With more than one entry in markerIds the camera fits every point collected
					// in builder, with 50 px padding. Otherwise it centers on markerMyPosition at
					// zoom 16 facing north, so that marker must exist by now.
					if (markerIds.size() > 1) {
						// zoom to show all the markers
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
					} else {
						CameraPosition MY_POSITION = new CameraPosition.Builder()
								.target(markerMyPosition.getPosition()) // my position
								.zoom(16) // Sets the zoom
								.bearing(0) // Sets the orientation of the camera to
										// north
								.build(); // Creates a CameraPosition from the builder

						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(MY_POSITION), null);
					}
					

				}
			});
		}
	}
	
	
	@Override
	public void goToIncidentDetail(int id) {
		Intent i = new Intent(getActivity(), EzMoveSocialTrafficIncidentDetail.class);
		// getIncidentById returns null when no incident has this id, and that null is passed on as
		// the extra.
		i.putExtra("incident", getIncidentById(id));
		startActivity(i);
	}


	/**
	 * Linear scan returning the first incident with a matching id; an empty list or no match
	 * yields null.
	 */
	private Incident getIncidentById(int id) {
		Incident incident = null;
		for (Iterator<Incident> iterator = mIncidents.iterator(); iterator.hasNext();) {
			incident = iterator.next();

			if (incident.getId() == id) {
				return incident;
			}
		}

		return null;
	}
	
	

	@Override
	public void onIncidentsReceived(final List<Incident> incidents) {
		// A null list signals failure: the spinner is removed and a server-error alert closes the
		// activity on dismiss. Both branches drop the result when no activity is attached.
		if (incidents != null) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null) progressDialog.dismiss();
						progressDialog = null;
						// Stored before painting because paintMapPoints reads mIncidents when its
						// posted Runnable runs.
						mIncidents = incidents;
						paintMapPoints();
					}
				});
			}
		} else {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(), R.string.server_error);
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
	}

	@Override
	public void onIncidentReported(boolean success) {
		// progressDialog is cleared first, so the requestMyLocation started on the UI thread
		// builds a new spinner.
		if (success) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					requestMyLocation();
				}
			});
			
		} else {
			// On failure the user is only informed; the activity stays open and the report is not
			// retried.
			new AlertDialog.Builder(getActivity())
					.setTitle(getResources().getString(R.string.report_incident))
					.setMessage(R.string.server_error)
					.setNeutralButton(getResources().getString(R.string.ok),
							null).show();
		}
	}
	
	
	/**
	 * Sends a new incident with category cat, subcategory subCat and the photo Uri at the next
	 * location fix, using the same doCalls and callDone gating as requestMyLocation.
	 */
	public void reportIncident(final int cat, final int subCat, final Uri photo) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.reporting_incident));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});
		progressDialog.show();
		
		// A local instance separate from the myLocation field, so the cancel listeners in
		// requestMyLocation do not stop these updates.
		final MyLocation myLocation = new MyLocation();
		// Reset so the first doCalls fix sends the report even after an earlier incidents request
		// set callDone.
		callDone = false;
		
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			
			public void updateLocation(Location l, boolean doCalls) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ProjectConfigs configs = CityPassApplication.getConfigs();
				if (!doCalls || doCalls && callDone) {
					// Fixes before or after the report only repaint the user's marker; unlike
					// requestMyLocation, the camera is not moved.
					if (configs.hasDebugPosition()) {
						fakeLocation();
						paintMyPosition();
					} else {
						realLocation(l);
						paintMyPosition();
					}

				} else {
					if (doCalls && !callDone) {
						// Set before reporting so later doCalls fixes cannot send the same report
						// twice.
						callDone = true;
						
						if (configs.hasDebugPosition()) {
							fakeLocation();
						} else {
							realLocation(l);
						}
	
						// A non-null fix is required even in debug configuration, where the
						// coordinates come from fakeLocation; without one callDone is reset and
						// the next doCalls fix retries.
						if (l != null) {
							double latitude = myPosition.getLocation().getLatitude();
							double longitude = myPosition.getLocation().getLongitude();
							FlurryAgent.logEvent("MOVE_TRAFFIC_REPORT_ACTION");
							// The text argument is sent empty; the outcome arrives in
							// onIncidentReported.
							ticket = ModelController.initInstance().reportIncident(
											EzMoveSocialMapTrafficFragment.this, "", cat, subCat, latitude, longitude, photo, getActivity());
	
						} else
							callDone = false;
					}
				}
			}
		};
		
		// When getLocation returns false no fix arrives, so the report is not sent and the user is
		// offered the location settings.
		if (!myLocation.getLocation(getActivity(), this, locationResult)) {
			// Ask the user if they want to turn on the locations
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.location)
					.setMessage(R.string.settings_location_off)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(getResources().getString(R.string.settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent myIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(myIntent, MyLocation.RETURN_FROM_SETTINGS);
								}
							}).show();
		}
	}



	@Override
	public void onCategoriesReceived(final boolean error) {

		// The result is ignored entirely, error alert included, when the fragment has no view.
		if (getView() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!error) {
						// This continues startup from requestBasicData; its spinner is still
						// showing and requestMyLocation reuses it.
						requestMyLocation();
					} else {
						com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(),
								R.string.server_error);
						alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								getActivity().finish();
							}
						});
						alert.show();
					}
				}
			});
		}
	}
}
