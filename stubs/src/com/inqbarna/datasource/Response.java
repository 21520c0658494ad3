// Stand-in for the maker's HTTP library (com.inqbarna.datasource): the body of a reply.
package com.inqbarna.datasource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class Response {
    private final byte[] body;

    Response(byte[] body) {
        this.body = body;
    }

    /** The body read as a JSON object; JSONException when it is not one. */
    public JSONObject getJSON() throws JSONException {
        return new JSONObject(new String(body, Charset.forName("UTF-8")));
    }

    public byte[] getBytes() {
        return body;
    }
}
