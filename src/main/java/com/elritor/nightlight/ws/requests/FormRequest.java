/*
 * Extends Volley's StringRequest so that a caller-supplied map is returned from getParams, which
 * Volley form-encodes into the body of requests that carry one, and the response arrives as a
 * string.
 */
package com.elritor.nightlight.ws.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class FormRequest extends StringRequest {

    private Map<String, String> mParams;
    public FormRequest(int method, String url, Map<String, String> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        mParams = params;
    }

    /**
     * Uses StringRequest's default method, GET, for which Volley sends no body.
     */
    public FormRequest(String url, Map<String, String> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(url, responseListener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }
}
