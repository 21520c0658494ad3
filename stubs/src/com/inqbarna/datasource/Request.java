// Stand-in for the maker's HTTP library (com.inqbarna.datasource): a request's URL, parameters, method and headers.
package com.inqbarna.datasource;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class Request {

    public enum RequestMethod {
        GET, POST
    }

    final String url;
    final RequestMethod method;
    final List<Pair<String, String>> headers;
    private final List<Pair<String, Object>> params;
    boolean debug;

    public Request(String url, List<Pair<String, Object>> params, RequestMethod method) {
        this(url, params, method, null, false);
    }

    public Request(String url, List<Pair<String, Object>> params, RequestMethod method, boolean forceReload) {
        this(url, params, method, null, forceReload);
    }

    public Request(String url, List<Pair<String, Object>> params, RequestMethod method, List<Pair<String, String>> headers) {
        this(url, params, method, headers, false);
    }

    /** forceReload: the stand-in keeps no cache, so every request is loaded from the network anyway. */
    public Request(String url, List<Pair<String, Object>> params, RequestMethod method, List<Pair<String, String>> headers,
            boolean forceReload) {
        this.url = url;
        this.params = params != null ? params : Collections.<Pair<String, Object>>emptyList();
        this.method = method;
        this.headers = headers != null ? headers : Collections.<Pair<String, String>>emptyList();
    }

    /** Logs each call and its HTTP status. */
    public void setEnableDebug(boolean enable) {
        debug = enable;
    }

    /** false: certificates are checked, which HttpURLConnection always does (the app never asks true). */
    public void setTrustCertificates(boolean trust) {
    }

    /** The parameters as k=v&... , URL-encoded (a GET's query string, a POST's form body). */
    String encodedParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, Object> p : params) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(p.first, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(p.second), "UTF-8"));
        }
        return sb.toString();
    }
}
