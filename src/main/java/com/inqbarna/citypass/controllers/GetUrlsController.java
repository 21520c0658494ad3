/*
 * Fetches the project's server configuration over HTTP and keeps it in SecurePreferences, then
 * answers URL and server lookups from that stored copy. getURLs sends a GET with Product, Company,
 * Project and Mode parameters to the configured project URL. On ErrorCode 0 it stores the "Info"
 * JSON array as text under CityPassApplication.CONFIGURATION_PREFS and notifies the listener.
 * areURLsSaved, getURL and getServers each reopen the same preferences and re-parse that text on
 * every call. They return data only after some successful getURLs call, in this run or an earlier
 * one.
 */
package com.inqbarna.citypass.controllers;

import android.util.Pair;

import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.ProjectConfigs;
import com.inqbarna.citypass.model.Server;
import com.inqbarna.citypass.utils.SecurePreferences;
import com.inqbarna.datasource.DataSource;
import com.inqbarna.datasource.HttpListener;
import com.inqbarna.datasource.Request;
import com.inqbarna.datasource.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlsController {

    /**
     * Shared instance, created on first getInstance call; the method is synchronized so two
     * threads cannot both create it.
     */
    private static GetUrlsController instance;
    /**
     * Every SecurePreferences built in this class uses this same file name and key, so the lookups
     * can read what onDataReceived wrote.
     */
    private final String KEY_PREF = "PREFS_KEY_PLACEHOLDER";
    private final String PREF = "MyPrefs";

    public GetUrlsController(){

    }

    public static synchronized GetUrlsController getInstance(){
        if (instance == null)
            instance = new GetUrlsController();
        return instance;
    }

    /**
     * Returns whatever DataSource.executeRequest returns; the listener, which may be null, hears
     * the outcome through the HttpListener callbacks below.
     */
    public Object getURLs(final URLsReceived listener){
        List<Pair<String, Object>> data = new ArrayList<Pair<String,Object>>();
        ProjectConfigs configs = CityPassApplication.getConfigs();

        data.add(new Pair("Product", configs.apiProductId()));
        data.add(new Pair("Company", configs.apiCompanyId()));
        data.add(new Pair("Project", configs.apiProjectId()));
        data.add(new Pair("Mode", configs.apiProductMode()));

        MyDebugRequest request = new MyDebugRequest(configs.apiProjectUrl(), data, Request.RequestMethod.GET);

        return DataSource.getInstance().executeRequest(request, new HttpListener() {

            @Override
            public void onDataReceived(Object reqData, Response response) {

                try {
                    // The response must hold an object "GetProjectInfoResult" with an int
                    // "ErrorCode" and an array "Info"; a missing field throws JSONException, which
                    // is reported below as urlsError.
                    JSONObject json = response.getJSON().getJSONObject("GetProjectInfoResult");
                    if (json.getInt("ErrorCode") == 0){
                        SecurePreferences sP = new SecurePreferences(CityPassApplication.getInstance(), PREF, KEY_PREF, true);
                        // Overwrites any previously stored configuration with the array serialized
                        // back to text.
                        sP.put(CityPassApplication.CONFIGURATION_PREFS, json.getJSONArray("Info").toString());
                        if (listener != null)
                            listener.urlsReceived();
                    } else {
                        if (listener != null)
                            listener.urlsError();
                    }

                } catch (JSONException e) {
                    if (listener != null)
                        listener.urlsError();
                    e.printStackTrace();
                }
            }

			// Transport failures end the same way as a non-zero ErrorCode: urlsError.
			@Override
			public void onErrorOccurred(Object arg0, Exception arg1) {
				if (listener != null)
		            listener.urlsError();
			}
        });
    }

    /**
     * Checks only that the key exists, not that the stored text parses.
     */
    public boolean areURLsSaved() {
        SecurePreferences sP = new SecurePreferences(CityPassApplication.getInstance(), PREF, KEY_PREF, true);
        return sP.containsKey(CityPassApplication.CONFIGURATION_PREFS);
    }

    public String getURL(Server.URLType urlType, Server.ServerType serverType){
        String url = null;
        try {
            SecurePreferences sP = new SecurePreferences(CityPassApplication.getInstance(), PREF, KEY_PREF, true);
            JSONArray jArray = new JSONArray(sP.getString(CityPassApplication.CONFIGURATION_PREFS));

            Map<Server.ServerType,Server> servers = new HashMap<Server.ServerType,Server>();

            int tam = jArray.length();
            // With exactly one stored server, serverType is not consulted: if the only entry has
            // type A and type B is asked for, A's URL is returned.
            if( tam == 1){
                Server server = new Server(jArray.getJSONObject(0));
                url = server.getUrls().get(urlType);
            }
            else{
                // Entries are keyed by server type, so a later entry with a repeated type replaces
                // the earlier one.
                for (int i=0; i<tam; i++) {
                    Server server = new Server(jArray.getJSONObject(i));
                    servers.put(server.getServerType(), server);
                }
                Server server = servers.get(serverType);
                if (server != null)
                    url = server.getUrls().get(urlType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when the stored text cannot be parsed, or no stored server has serverType.
        return url;
    }

    /**
     * Returns null if the stored text fails to parse, otherwise a new list in stored order,
     * duplicates included.
     */
    public List<Server> getServers(){
        List<Server> servers=null;
        try {
            SecurePreferences sP = new SecurePreferences(CityPassApplication.getInstance(), PREF, KEY_PREF, true);
            JSONArray jArray = new JSONArray(sP.getString(CityPassApplication.CONFIGURATION_PREFS));
            servers = new ArrayList<Server>();

            int tam = jArray.length();
            for (int i=0; i<tam; i++) {
                Server server = new Server(jArray.getJSONObject(i));
                servers.add(server);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return servers;
    }

    /**
     * For each DataSource callback, getURLs calls exactly one of these on a non-null listener.
     */
    public interface URLsReceived{
        void urlsReceived();
        void urlsError();
    }
}
