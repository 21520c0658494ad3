/*
 * Application entry point that starts crash reporting, publishes itself as a static singleton,
 * initializes the shared DataSource with the cache directory and switches Flurry to HTTPS. Other
 * code reads settings through getConfigs, which wraps the singleton in a resource-backed
 * ProjectConfigs, so both getters depend on onCreate having already run.
 */
package com.inqbarna.citypass;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.inqbarna.datasource.DataSource;

public class CityPassApplication extends Application {
	
	public static final String DATE_POIS_SAVED = "DATE_POIS_SAVED";
	public static final String DATE_STREETS_SAVED = "DATE_STREETS_SAVED";
	public static final String CONFIGURATION_PREFS = "configurationPrefs";


	/**
	 * Set in onCreate and null until then, so getInstance returns null and getConfigs fails in the
	 * AppGlobals constructor if either is used earlier.
	 */
	private static CityPassApplication instance;
	
	public static CityPassApplication getInstance(){
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("CLYTCS", "Register crashlytics");
		Crashlytics.start(this);
		
		instance = this;

		DataSource.initInstance(this, 10485760L, getCacheDir(), false);
		
		FlurryAgent.setUseHttps(true);
	}
	
	/**
	 * Builds a fresh wrapper on every call, and each getter reads resources live, so nothing is
	 * cached between calls.
	 */
	public static ProjectConfigs getConfigs() { return new AppGlobals(instance); }
	
	private static class AppGlobals implements ProjectConfigs {
		private Context appCtx;

		AppGlobals(Context ctxt) {
            appCtx = ctxt.getApplicationContext();
		}

		@Override
		public boolean isDebug() {
			return appCtx.getResources().getBoolean(R.bool.global_debug);
		}

        @Override
        public boolean hasDebugPosition() {
            // Always true whatever the build or resources, unlike isDebug, which reads a resource
            // flag.
            return true;
        }

		@Override
		public String getFlurryKey() {
			return appCtx.getString(R.string.flurry_key);
		}

		@Override
		public String apiProjectUrl() {
            return appCtx.getString(R.string.base_project_url);
		}

		@Override
		public String apiProjectId() {
            return appCtx.getString(R.string.api_project_id);
		}

		@Override
		public String apiCompanyId() {
            return appCtx.getString(R.string.api_company_id);
		}

		@Override
		public String apiProductId() {
            return appCtx.getString(R.string.api_product_id);
		}

		@Override
		public int apiProductMode() {
            return appCtx.getResources().getInteger(R.integer.api_project_mode);
		}
	}

}
