/*
 * Process-wide singleton that holds the data loaded from the chosen server and issues every server
 * request. Each request method builds name/value params and passes them with a Reply to request().
 * request() looks up the url through GetUrlsController for APIController's server, runs it on
 * DataSource and routes the reply's ErrorCode to received() or failed(). Basic data is written by
 * setBasicData() and cleared by resetData(). The parking type filter is kept as a set of disabled
 * ids, and downloaded pins are cached per url.
 */
package com.inqbarna.citypass.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Pair;

import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.model.CPCity;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.CPParkingZone;
import com.inqbarna.citypass.model.Incident;
import com.inqbarna.citypass.model.IncidentCategory;
import com.inqbarna.citypass.model.Itinerary;
import com.inqbarna.citypass.model.POIType;
import com.inqbarna.citypass.model.Server;
import com.inqbarna.citypass.model.Street;
import com.inqbarna.citypass.model.UserInfo;
import com.inqbarna.datasource.DataSource;
import com.inqbarna.datasource.HttpListener;
import com.inqbarna.datasource.Request;
import com.inqbarna.datasource.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's data: the basic data of the current server (cities, POI types, parking types and which
 * of them are shown, streets, every POI) and the server requests. Each request returns its
 * DataSource ticket and answers its listener on a worker thread; a null list (or error = true)
 * means the request failed.
 */
public class ModelController {

	/**
	 * Made by initInstance(); getInstance() only returns it.
	 */
	private static ModelController instance;

	private List<CPCity> cities;
	private List<POIType> poiTypes;
	private List<POIType> parkingTypes;
	/**
	 * Ids the user turned off. Storing the disabled ones means every type, known or not, is shown
	 * by default and again after clear().
	 */
	private Set<Integer> disabledParkingTypes = new HashSet<Integer>();
	private List<Street> streets;
	private List<CPPOI> allPOIs;
	private List<IncidentCategory> categories;
	private Itinerary itinerary;
	/**
	 * Decoded pins by url. This map is also the lock for pendingDrawables, so both maps change
	 * together.
	 */
	private final Map<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * Listeners waiting for a url whose download is running. A url is in this map or in drawables,
	 * never in both.
	 */
	private final Map<String, List<OnDrawableReceived>> pendingDrawables = new HashMap<String, List<OnDrawableReceived>>();
	private final PayByPhoneController payByPhoneController = new PayByPhoneController();

	/**
	 * Creates the instance on first use; every caller gets the same one.
	 */
	public static synchronized ModelController initInstance() {
		if (instance == null)
			instance = new ModelController();
		return instance;
	}

	/**
	 * @throws MyException when no instance was made yet (the app was restarted past its start).
	 */
	public static synchronized ModelController getInstance() throws MyException {
		if (instance == null)
			throw new MyException();
		return instance;
	}

	/**
	 * Thrown only by getInstance().
	 */
	public static class MyException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * True when the server list is already saved; otherwise asks for it and returns false, and the
	 * listener hears of it.
	 */
	public boolean getConfiguration(GetUrlsController.URLsReceived listener) {
		if (GetUrlsController.getInstance().areURLsSaved())
			return true;
		GetUrlsController.getInstance().getURLs(listener);
		return false;
	}

	public List<Server> getServers() {
		return GetUrlsController.getInstance().getServers();
	}

	/**
	 * Drops the data loaded from the server, so that it is loaded again (from another server).
	 */
	public synchronized void resetData() {
		cities = null;
		poiTypes = null;
		parkingTypes = null;
		streets = null;
		allPOIs = null;
		categories = null;
		itinerary = null;
		// Types turned off before are shown again for the new data.
		disabledParkingTypes.clear();
	}

	/**
	 * cities is the last field that setBasicData() writes, so non-null cities means the other
	 * lists were set too.
	 */
	boolean hasBasicData() {
		return cities != null;
	}

	/**
	 * Keeps the basic data of a /BasicData reply, every parking type shown.
	 */
	synchronized void setBasicData(JSONObject json) throws JSONException {
		// Cities, POI types, parking types and streets are parsed into locals first, so a
		// JSONException among them leaves every field untouched.
		List<CPCity> newCities = new ArrayList<CPCity>();
		JSONArray array = json.getJSONArray("Cities");
		for (int i = 0; i < array.length(); i++) {
			CPCity city = new CPCity();
			city.setCityId(array.getJSONObject(i).getInt("CityID"));
			city.setCityName(array.getJSONObject(i).getString("Name"));
			newCities.add(city);
		}
		List<POIType> newPOITypes = new ArrayList<POIType>();
		array = json.getJSONArray("POITypes");
		for (int i = 0; i < array.length(); i++)
			newPOITypes.add(new POIType(array.getJSONObject(i)));
		List<POIType> newParkingTypes = new ArrayList<POIType>();
		array = json.getJSONArray("ParkingTypes");
		for (int i = 0; i < array.length(); i++)
			newParkingTypes.add(new POIType(array.getJSONObject(i)));
		List<Street> newStreets = new ArrayList<Street>();
		array = json.getJSONArray("Streets");
		for (int i = 0; i < array.length(); i++)
			newStreets.add(new Street(array.getJSONObject(i)));
		// Fields are replaced only after that parsing; cities goes last because hasBasicData()
		// tests it.
		poiTypes = newPOITypes;
		allPOIs = parsePOIs(json);
		parkingTypes = newParkingTypes;
		streets = newStreets;
		cities = newCities;
		disabledParkingTypes.clear();
	}

	public List<CPCity> getCities() {
		return cities;
	}

	public List<POIType> getPOITypes() {
		return poiTypes;
	}

	/**
	 * Null when no loaded POI type has this id.
	 */
	public POIType getPOITypeById(int id) {
		// Linear search over the loaded types.
		if (poiTypes != null) {
			for (POIType type : poiTypes) {
				if (type.getId() == id)
					return type;
			}
		}
		return null;
	}

	public List<POIType> getParkingTypes() {
		return parkingTypes;
	}

	public List<Street> getStreets() {
		return streets;
	}

	public List<CPPOI> getAllPOIs() {
		return allPOIs;
	}

	public synchronized void enableAllParkingTypes() {
		disabledParkingTypes.clear();
	}

	/**
	 * Ids never disabled, including ones not in parkingTypes, count as enabled.
	 */
	public synchronized boolean isParkingTypeEnabled(int id) {
		return !disabledParkingTypes.contains(id);
	}

	/**
	 * Adding or removing the same id twice changes nothing, since the set holds each id once.
	 */
	public synchronized void setParkingTypeEnabled(int id, boolean enabled) {
		if (enabled)
			disabledParkingTypes.remove(id);
		else
			disabledParkingTypes.add(id);
	}

	public boolean isParkAndRideEnabled() {
		return isParkingTypeEnabled(3);
	}

	public boolean isParkingGarageEnabled() {
		return isParkingTypeEnabled(8);
	}

	/**
	 * The zones requests' filter: bit (id - 1) set for every enabled parking type; 0 while no
	 * parking types are loaded.
	 */
	public synchronized int getFilterValue() {
		// Example: with types 1, 2 and 3 loaded and 2 disabled, the filter is 1 << 0 plus 1 << 2,
		// that is 1 + 4 = 5. Ids above 32 wrap around, since Java takes int shift counts modulo
		// 32.
		int filter = 0;
		if (parkingTypes != null) {
			for (POIType type : parkingTypes) {
				if (isParkingTypeEnabled(type.getId()))
					filter += 1 << (type.getId() - 1);
			}
		}
		return filter;
	}

	/**
	 * Park and ride (type 3) and garage (type 8) POIs are parking places too: they are filtered
	 * out while their parking type is disabled. Other POIs never are.
	 */
	public boolean isFilteredPOI(CPPOI poi) {
		return (poi.getType() == 3 && !isParkAndRideEnabled()) || (poi.getType() == 8 && !isParkingGarageEnabled());
	}

	/**
	 * The "auto_refresh" setting of the settings screen.
	 */
	public boolean isAutoRefreshEnabled() {
		// Read fresh from the default preferences on each call; false until the user sets it.
		return PreferenceManager.getDefaultSharedPreferences(CityPassApplication.getInstance()).getBoolean("auto_refresh", false);
	}

	public PayByPhoneController getPayByPhoneController() {
		return payByPhoneController;
	}

	public Itinerary getItinerary() {
		return itinerary;
	}

	public List<IncidentCategory> getCategories() {
		return categories;
	}

	public Object getLocationsByMyLocation(final OnLocationsReceived listener, double latitude, double longitude, int radius,
			int filter, int city) {
		List<Pair<String, Object>> params = params("Lat", latitude, "Lon", longitude, "Radius", radius, "Filter", filter, "City", city);
		// Returns the DataSource ticket, or null when there is no url for this type; in that case
		// the listener has already been given null.
		return request(Server.URLType.LocationsByPosition, Request.RequestMethod.GET, params, zonesReply(listener));
	}

	public Object getLocationsByPOIs(final OnLocationsReceived listener, int poiId, int radius, int filter, int city) {
		List<Pair<String, Object>> params = params("POI", poiId, "Radius", radius, "Filter", filter, "City", city);
		return request(Server.URLType.LocationsByPOI, Request.RequestMethod.GET, params, zonesReply(listener));
	}

	/**
	 * Shared by both location requests: the "Zones" array becomes CPParkingZone objects.
	 */
	private Reply zonesReply(final OnLocationsReceived listener) {
		return new Reply() {
			@Override
			void received(JSONObject json) throws JSONException {
				List<CPParkingZone> zones = new ArrayList<CPParkingZone>();
				JSONArray array = json.getJSONArray("Zones");
				for (int i = 0; i < array.length(); i++)
					zones.add(new CPParkingZone(array.getJSONObject(i)));
				listener.onLocationsReceived(zones);
			}

			@Override
			void failed(int errorCode) {
				// The listener gets null both for a server error code and for a transport error.
				listener.onLocationsReceived(null);
			}
		};
	}

	/**
	 * The POIs of that type within 3 km.
	 */
	public Object getPOIs(final OnPOIsReceived listener, int type, double latitude, double longitude) {
		// The reply's "POIs" array is parsed the same way as in the basic data.
		return request(Server.URLType.POIs, Request.RequestMethod.GET, params("Type", type, "Lat", latitude, "Lon", longitude),
				new Reply() {
					@Override
					void received(JSONObject json) throws JSONException {
						listener.onPOIsReceived(parsePOIs(json));
					}

					@Override
					void failed(int errorCode) {
						listener.onPOIsReceived(null);
					}
				});
	}

	private static List<CPPOI> parsePOIs(JSONObject json) throws JSONException {
		List<CPPOI> pois = new ArrayList<CPPOI>();
		JSONArray array = json.getJSONArray("POIs");
		for (int i = 0; i < array.length(); i++)
			pois.add(new CPPOI(array.getJSONObject(i)));
		return pois;
	}

	/**
	 * Requests a route; once received it is kept for getItinerary(). filters may be null.
	 */
	public Object getItinerary(final OnItineraryReceived listener, String mode, double fromLatitude, double fromLongitude,
			double toLatitude, double toLongitude, String opt, String units, String indications, String filters, long modeBike) {
		// A null filters is dropped by params(), so the request then has no Filters parameter.
		List<Pair<String, Object>> params = params("Mode", mode, "FromLat", fromLatitude, "FromLon", fromLongitude, "ToLat", toLatitude,
				"ToLon", toLongitude, "Opt", opt, "Units", units, "Indications", indications, "Filters", filters, "ModeBike", modeBike);
		return request(Server.URLType.Itinerary, Request.RequestMethod.GET, params, new Reply() {
			@Override
			void received(JSONObject json) throws JSONException {
				// Stored before the listener runs, so getItinerary() already returns the new route
				// inside the callback; a failure keeps the previous route.
				itinerary = new Itinerary(json);
				listener.onItineraryReceived(false);
			}

			@Override
			void failed(int errorCode) {
				listener.onItineraryReceived(true);
			}
		});
	}

	/**
	 * Loads the incident categories, kept for getCategories().
	 */
	public Object getCategories(final OnGetCategoriesReceived listener, boolean high) {
		return request(Server.URLType.Categories, Request.RequestMethod.GET, params("High", high), new Reply() {
			@Override
			void received(JSONObject json) throws JSONException {
				List<IncidentCategory> list = new ArrayList<IncidentCategory>();
				JSONArray array = json.getJSONArray("Categories");
				for (int i = 0; i < array.length(); i++)
					list.add(new IncidentCategory(array.getJSONObject(i)));
				// Replaced only after the whole array has parsed, so a failure keeps the old
				// categories.
				categories = list;
				listener.onCategoriesReceived(false);
			}

			@Override
			void failed(int errorCode) {
				listener.onCategoriesReceived(true);
			}
		});
	}

	/**
	 * The incidents around a position; category and subCategory -1 for any.
	 */
	public Object getIncidents(final OnGetIncidentsReceived listener, double latitude, double longitude, int category,
			int subCategory, boolean high) {
		List<Pair<String, Object>> params = params("Lat", latitude, "Lon", longitude, "Category", category, "SubCategory", subCategory,
				"High", high);
		return request(Server.URLType.Incidents, Request.RequestMethod.GET, params, new Reply() {
			@Override
			void received(JSONObject json) throws JSONException {
				List<Incident> incidents = new ArrayList<Incident>();
				JSONArray array = json.getJSONArray("Incidents");
				for (int i = 0; i < array.length(); i++)
					incidents.add(new Incident(array.getJSONObject(i)));
				listener.onIncidentsReceived(incidents);
			}

			@Override
			void failed(int errorCode) {
				// null tells the listener that the request failed, unlike an empty list.
				listener.onIncidentsReceived(null);
			}
		});
	}

	/**
	 * Sends a report with the photo's bytes (none when photo is null or unreadable); the listener
	 * is called on the activity's UI thread.
	 */
	public Object reportIncident(final OnIncidentReported listener, String text, int category, int subCategory, double latitude,
			double longitude, Uri photo, final Activity activity) {
		String photoData = "";
		if (photo != null) {
			try {
				// Read through the ContentResolver, so the Uri may come from a content provider as
				// well as a file.
				InputStream in = activity.getContentResolver().openInputStream(photo);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read() reports the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;)
					bytes.write(buffer, 0, n);
				in.close();
				// NO_WRAP keeps the Base64 text free of line breaks inside the parameter value.
				photoData = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		List<Pair<String, Object>> params = params("Text", text, "Category", category, "SubCategory", subCategory, "Lat", latitude,
				"Lon", longitude, "Photo", photoData);
		return request(Server.URLType.ReportIncident, Request.RequestMethod.POST, params, new Reply() {
			@Override
			void received(JSONObject json) {
				// The body is not read; ErrorCode 0 alone means success.
				answer(true);
			}

			@Override
			void failed(int errorCode) {
				answer(false);
			}

			// Unlike the other requests, this one moves its answer to the activity's UI thread.
			private void answer(final boolean success) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onIncidentReported(success);
					}
				});
			}
		});
	}

	/**
	 * The pay by phone account's tickets: errorCode 0 with its UserInfo, the server's error code
	 * with null, or -300 with null when the request fails.
	 */
	public Object getUserInfo(final OnGetUserInfo listener, String userId) {
		return request(Server.URLType.UserInfo, Request.RequestMethod.GET, params("UserId", userId), new Reply() {
			@Override
			void received(JSONObject json) throws JSONException {
				// 0 is the ErrorCode that request() lets through to received().
				listener.onUserInfoReceived(0, new UserInfo(json.getJSONObject("UserInfo")));
			}

			@Override
			void failed(int errorCode) {
				listener.onUserInfoReceived(errorCode, null);
			}
		});
	}

	/**
	 * The pin at that url: the downloaded one when cached, otherwise def while it is downloaded;
	 * the listener then gets it (on a worker thread).
	 */
	public Drawable getDrawableFromUrl(OnDrawableReceived listener, final String url, final Activity activity, Drawable def) {
		synchronized (drawables) {
			// A cached pin is returned at once, and the listener is not called.
			if (drawables.containsKey(url))
				return drawables.get(url);
			List<OnDrawableReceived> listeners = pendingDrawables.get(url);
			// A download is already running, so the listener waits for it; it is registered once
			// even if it asks twice.
			if (listeners != null) {
				if (!listeners.contains(listener))
					listeners.add(listener);
				return def;
			}
			listeners = new ArrayList<OnDrawableReceived>();
			listeners.add(listener);
			pendingDrawables.put(url, listeners);
		}
		// Started outside the lock, so DataSource is not called while the maps are held.
		MyDebugRequest request = new MyDebugRequest(url, null, Request.RequestMethod.GET);
		DataSource.getInstance().executeRequest(request, new HttpListener() {
			@Override
			public void onDataReceived(Object ticket, Response response) {
				byte[] bytes = response.getBytes();
				// Decoded outside the lock; bytes that are not an image give null.
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// The activity's resources give the drawable the screen's density.
				Drawable drawable = bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
				List<OnDrawableReceived> listeners;
				synchronized (drawables) {
					listeners = pendingDrawables.remove(url);
					// An undecodable image is not cached and its listeners are not called, so the
					// next request downloads it again.
					if (drawable != null)
						drawables.put(url, drawable);
				}
				// Listeners run outside the lock, on the request's thread, so they may call
				// getDrawableFromUrl() again and find the pin cached.
				for (int i = 0; drawable != null && i < listeners.size(); i++)
					listeners.get(i).onDrawableReceived(drawable, url);
			}

			@Override
			public void onErrorOccurred(Object ticket, Exception error) {
				synchronized (drawables) {
					// Dropping the pending entry lets a later call retry; the listeners that were
					// waiting are never told.
					pendingDrawables.remove(url);
				}
			}
		});
		// The caller shows def until its listener hears of the download.
		return def;
	}

	/**
	 * Name/value pairs; null values are left out.
	 */
	private static List<Pair<String, Object>> params(Object... namesAndValues) {
		List<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		// Example: params("Type", 2, "Filters", null) gives the single pair Type=2. The array must
		// hold an even count, with a String name at each even index.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null)
				params.add(new Pair<String, Object>((String) namesAndValues[i], namesAndValues[i + 1]));
		}
		return params;
	}

	/**
	 * What a request does with its reply: received() with a reply whose ErrorCode is 0, failed()
	 * with the reply's ErrorCode, or -300 for an HTTP error, a bad reply or no url.
	 */
	abstract static class Reply {
		/**
		 * Package-private, so GetBasicDataController in this package can pass its own Reply to
		 * request().
		 */
		abstract void received(JSONObject json) throws JSONException;

		abstract void failed(int errorCode);
	}

	Object request(Server.URLType type, Request.RequestMethod method, List<Pair<String, Object>> params, final Reply reply) {
		// The url depends on APIController's current server, which is read again at each request.
		String url = GetUrlsController.getInstance().getURL(type, APIController.getServer());
		if (url == null) {
			// With no url, the reply fails at once on the caller's thread and there is no ticket.
			reply.failed(-300);
			return null;
		}
		return DataSource.getInstance().executeRequest(new MyDebugRequest(url, params, method), new HttpListener() {
			@Override
			public void onDataReceived(Object ticket, Response response) {
				int errorCode;
				JSONObject json;
				try {
					json = response.getJSON();
					// A reply without ErrorCode throws and is treated as -300, as is unparsable
					// JSON.
					errorCode = json.getInt("ErrorCode");
					if (errorCode == 0) {
						// A JSONException thrown inside received() also lands in the catch, so the
						// listener then hears failed(-300).
						reply.received(json);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorCode = -300;
				}
				reply.failed(errorCode);
			}

			@Override
			public void onErrorOccurred(Object ticket, Exception error) {
				// Transport errors carry no server code, so they report -300.
				reply.failed(-300);
			}
		});
	}

	public interface OnLocationsReceived {
		void onLocationsReceived(List<CPParkingZone> locations);
	}

	public interface OnPOIsReceived {
		void onPOIsReceived(List<CPPOI> POIs);
	}

	public interface OnItineraryReceived {
		void onItineraryReceived(boolean error);
	}

	public interface OnGetCategoriesReceived {
		void onCategoriesReceived(boolean error);
	}

	public interface OnGetIncidentsReceived {
		void onIncidentsReceived(List<Incident> incidents);
	}

	public interface OnIncidentReported {
		void onIncidentReported(boolean success);
	}

	/**
	 * ui is null whenever errorCode is not 0.
	 */
	public interface OnGetUserInfo {
		void onUserInfoReceived(int errorCode, UserInfo ui);
	}

	public interface OnDrawableReceived {
		void onDrawableReceived(Drawable d, String url);
	}
}
