/*
 * Holds one Volley request queue in a static field shared by the lazily created singleton and the
 * static init and getRequestQueue methods; whichever of the constructor or init ran last decides
 * the queue in use.
 */
package com.elritor.nightlight.ws.managers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MRequest {
    private static RequestQueue mRequestQueue;
    private static MRequest mrequest_instance;
    private MRequest(Context context){
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first call's context builds the queue; later contexts are ignored once the instance
     * exists.
     */
    public static MRequest getInstance(Context context){
        if(mrequest_instance == null){
            mrequest_instance = new MRequest(context);
        }
        return mrequest_instance;
    }
    /**
     * The context argument is not used; the request goes straight onto the shared queue.
     */
    public void call(Context context, Request request){
        mRequestQueue.add(request);
    }
    public void onDestroy(Object tag){
        mRequestQueue.cancelAll(tag);
    }
    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Throws until init or getInstance has built the queue.
     */
    public static RequestQueue getRequestQueue() throws IllegalStateException {

        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }
}
