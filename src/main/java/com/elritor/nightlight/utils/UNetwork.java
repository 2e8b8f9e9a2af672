/*
 * isNetworkAvailable queries ConnectivityManager synchronously. getFinalUrl runs resolve on a new
 * thread, sending one request per hop with automatic redirects off, and posts the outcome to the
 * main looper so listener callbacks may touch the UI. resolve signals every failure with null,
 * which becomes onFinalUrlError.
 */
package com.elritor.nightlight.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers: connectivity check and resolving a download URL through its redirects.
 */
public class UNetwork {

    /**
     * The loop runs for i from 0 to 10, so up to 11 requests are sent; an address that still
     * redirects after 10 hops yields null.
     */
    private static final int MAX_REDIRECTS = 10;

    public interface IFinalUrlListener {
        void onFinalUrlObtained(String finalUrl);
        void onFinalUrlError();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Follows HTTP redirects off the main thread; the listener is called on the main thread with
     * the address that finally answers 2xx, or with an error.
     */
    public static void getFinalUrl(final String url, final IFinalUrlListener listener) {
        // Bound to the main looper, not the calling thread's, so getFinalUrl may be called from
        // any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String finalUrl = resolve(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalUrl == null) listener.onFinalUrlError();
                        else listener.onFinalUrlObtained(finalUrl);
                    }
                });
            }
        }).start();
    }

    private static String resolve(String url) {
        try {
            String current = url;
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                // Redirects are followed by hand so hops can be counted and relative locations
                // resolved.
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code >= 300 && code < 400 && location != null) {
                    // A relative Location such as "../track" is resolved against the address just
                    // requested.
                    current = new URL(new URL(current), location).toString();
                } else {
                    // A 3xx without Location, or any 1xx, 4xx or 5xx code, gives null; only 2xx
                    // returns the address.
                    return code >= 200 && code < 300 ? current : null;
                }
            }
        } catch (Exception e) {
            // Malformed addresses and I/O failures all end in the null return below.
            System.out.println("=== ERROR :: FINAL URL :: " + e.getMessage());
        }
        return null;
    }
}
