package com.inqbarna.citypass.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.inqbarna.citypass.AppTestBase;
import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.UserInfo;
import com.inqbarna.citypass.utils.SecurePreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

public class ModelRulesTest extends AppTestBase {

	private ModelController configured() {
		GetUrlsController.getInstance().getURLs(null);
		assertTrue(waitFor(() -> GetUrlsController.getInstance().areURLsSaved()));
		return ModelController.initInstance();
	}

	@Test
	public void filterValueHasTheBitOfEachEnabledParkingType() throws Exception {
		final ModelController model = configured();
		assertTrue(GetBasicDataController.getInstance(RuntimeEnvironment.getApplication()).requestBasicData());
		assertTrue(waitFor(() -> model.getParkingTypes() != null));
		assertFalse(GetBasicDataController.getInstance(RuntimeEnvironment.getApplication()).requestBasicData());
		assertEquals(1 + 2 + 4 + 128, model.getFilterValue());

		model.setParkingTypeEnabled(3, false);
		assertEquals(1 + 2 + 128, model.getFilterValue());
		assertFalse(model.isParkAndRideEnabled());
		CPPOI parkAndRide = new CPPOI(new JSONObject("{\"CityID\":1,\"ID\":1,\"Name\":\"P\",\"POIType\":3,\"Y\":0,\"X\":0}"));
		CPPOI taxi = new CPPOI(new JSONObject("{\"CityID\":1,\"ID\":2,\"Name\":\"T\",\"POIType\":5,\"Y\":0,\"X\":0}"));
		assertTrue(model.isFilteredPOI(parkAndRide));
		assertFalse(model.isFilteredPOI(taxi));

		model.enableAllParkingTypes();
		assertEquals(135, model.getFilterValue());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(CityPassApplication.CONFIGURATION_PREFS, Context.MODE_PRIVATE)
				.contains(CityPassApplication.DATE_POIS_SAVED));
	}

	@Test
	public void securePreferencesStoreNoPlainText() {
		Context context = RuntimeEnvironment.getApplication();
		new SecurePreferences(context, "secure", "secret", true).put("servers", "[{\"Name\":\"Production\"}]");

		for (Map.Entry<String, ?> entry : context.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll().entrySet()) {
			assertFalse(entry.getKey().contains("servers"));
			assertFalse(entry.getValue().toString().contains("Production"));
		}
		SecurePreferences again = new SecurePreferences(context, "secure", "secret", true);
		assertTrue(again.containsKey("servers"));
		assertEquals("[{\"Name\":\"Production\"}]", again.getString("servers"));
		assertFalse(new SecurePreferences(context, "secure", "other", true).containsKey("servers"));
	}

	@Test
	public void getInstanceThrowsUntilAnInstanceIsMade() throws Exception {
		try {
			ModelController.getInstance();
			fail();
		} catch (ModelController.MyException expected) {
		}
		assertTrue(ModelController.initInstance() == ModelController.getInstance());
	}

	@Test
	public void aFailedRequestGivesNull() {
		ModelController model = configured();
		StubServer.fail("/POIs");
		final AtomicReference<Object> pois = new AtomicReference<Object>("none");
		model.getPOIs(new ModelController.OnPOIsReceived() {
			@Override
			public void onPOIsReceived(List<CPPOI> POIs) {
				pois.set(POIs);
			}
		}, 3, -33.409618, -70.567799);

		StubServer.errorCode("/UserInfo", 7);
		final AtomicReference<Object> info = new AtomicReference<Object>("none");
		model.getUserInfo(new ModelController.OnGetUserInfo() {
			@Override
			public void onUserInfoReceived(int errorCode, UserInfo ui) {
				info.set(errorCode + " " + ui);
			}
		}, "abc");

		assertTrue(waitFor(() -> !"none".equals(pois.get()) && !"none".equals(info.get())));
		assertNull(pois.get());
		assertEquals("7 null", info.get());
	}
}
