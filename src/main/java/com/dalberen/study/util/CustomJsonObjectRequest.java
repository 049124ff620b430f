package com.dalberen.study.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest that sends the login token as "Authorization: Bearer <token>". No header is
 * sent when the token is empty. The body is null for GET, PUT and DELETE. Volley's default retry
 * policy applies (2.5 s timeout, one retry).
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {
    private String token;

    public CustomJsonObjectRequest(String token, int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (token != null && token.length() > 0) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
