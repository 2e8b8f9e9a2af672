/*
 * Implements WsInterface by turning each call into a form request on MRequest's queue. Each
 * account method hands its fields to post as alternating names and values. post collects them into
 * a map, and send joins the endpoint to the base URL and builds a FormRequest that uses the one
 * listener for both its success and its error callback. Results reach the caller only through that
 * listener, after the method has returned. getForceUpdate is the one call that goes out as a GET,
 * with no fields.
 */
package com.elritor.nightlight.ws;

import android.content.Context;

import com.android.volley.Request;
import com.elritor.nightlight.R;
import com.elritor.nightlight.ws.entities.forceupdate.RForceUpdate;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.entities.forgotpass.RForgotPassword;
import com.elritor.nightlight.ws.entities.playlists.RAllPlaylists;
import com.elritor.nightlight.ws.entities.playlists.RDeletePlaylist;
import com.elritor.nightlight.ws.entities.playlists.RPlaylist;
import com.elritor.nightlight.ws.entities.register.RRegister;
import com.elritor.nightlight.ws.entities.resetpassword.RResetPassword;
import com.elritor.nightlight.ws.entities.subscription.RSubscription;
import com.elritor.nightlight.ws.entities.updateuser.RUpdateUser;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.elritor.nightlight.ws.interfaces.WsInterface;
import com.elritor.nightlight.ws.managers.MRequest;
import com.elritor.nightlight.ws.requests.FormRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the web service client: every call is a form POST (the update check a GET) to the base
 * URL in R.string.ws_base_url, queued through MRequest. The listener gets both the reply and the
 * error. The caller's e-mail and password travel with every account call.
 */
public class WsBuilder {

    public static WsInterface build(Context context) {
        return new Ws(context);
    }

    private static final class Ws implements WsInterface {

        /**
         * Used both to read the base URL and to reach MRequest's shared instance on each send.
         */
        private final Context mCtx;

        private Ws(Context context) {
            mCtx = context;
        }

        /**
         * The URL is the resource string and the endpoint joined with no separator, so any
         * separator has to be part of the resource string.
         */
        private void send(int method, String endpoint, Map<String, String> params, ResponseListenerString<?> listener) {
            final String url = mCtx.getString(R.string.ws_base_url) + endpoint;
            MRequest.getInstance(mCtx).call(mCtx, new FormRequest(method, url, params, listener, listener));
        }

        /**
         * Names and values alternate, and a trailing name with no value is ignored. A pair whose
         * value is null is left out rather than sent empty, and a repeated name keeps its last
         * non-null value.
         */
        private void post(String endpoint, ResponseListenerString<?> listener, String... keysAndValues) {
            final Map<String, String> params = new HashMap<>();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            send(Request.Method.POST, endpoint, params, listener);
        }

        @Override
        public void register(ResponseListenerString<RRegister> responseL, String email, String password,
                String firstName, boolean newsletter, boolean btnFree) {
            // Booleans go out as "1" or "0": newsletter true and btnFree false send newsletter=1
            // and btn_free=0.
            post("register", responseL, "email", email, "password", password, "first_name", firstName,
                    "newsletter", newsletter ? "1" : "0", "btn_free", btnFree ? "1" : "0");
        }

        @Override
        public void login(ResponseListenerString<RLogin> responseL, String email, String password) {
            post("login", responseL, "email", email, "password", password);
        }

        @Override
        public void registerDevice(ResponseListenerString<RLogin> responseL, String userId, String authToken,
                String deviceId, String platform, String timezone) {
            // The auth token is sent under the name security_token. A null argument, such as a
            // missing timezone, drops that field.
            post("register_device", responseL, "user_id", userId, "security_token", authToken,
                    "device_id", deviceId, "platform", platform, "timezone", timezone);
        }

        @Override
        public void forgotPassword(ResponseListenerString<RForgotPassword> responseL, String email,
                String subject, String content) {
            // subject and content come from the caller and are passed on unchanged as form fields.
            post("forgot_password", responseL, "email", email, "subject", subject, "content", content);
        }

        @Override
        public void resetPassword(ResponseListenerString<RResetPassword> responseL, String email, String password) {
            post("reset_password", responseL, "email", email, "password", password);
        }

        @Override
        public void subscription(ResponseListenerString<RSubscription> responseL, String email, String password,
                String sku, String purchaseToken) {
            post("subscription", responseL, "email", email, "password", password, "sku", sku,
                    "purchase_token", purchaseToken);
        }

        @Override
        public void getFavorites(ResponseListenerString<RFavorites> responseL, String email, String password) {
            post("favorites", responseL, "email", email, "password", password);
        }

        @Override
        public void updateFavorites(ResponseListenerString<RFavorites> responseL, String email, String password,
                ArrayList<Integer> listItems) {
            // The list is sent as its toString text, so items 4 and 7 become "[4, 7]" in one
            // field.
            post("update_favorites", responseL, "email", email, "password", password,
                    "sounds_array", String.valueOf(listItems));
        }

        @Override
        public void getForceUpdate(ResponseListenerString<RForceUpdate> responseL) {
            // Takes no params and no credentials.
            send(Request.Method.GET, "force_update", null, responseL);
        }

        @Override
        public void createPlaylist(ResponseListenerString<RPlaylist> responseL, String email, String password,
                String playlistName) {
            post("create_playlist", responseL, "email", email, "password", password, "playlist_name", playlistName);
        }

        @Override
        public void getPlaylists(ResponseListenerString<RAllPlaylists> responseL, String email, String password) {
            post("playlists", responseL, "email", email, "password", password);
        }

        @Override
        public void updatePlaylist(ResponseListenerString<RPlaylist> responseL, String email, String password,
                Integer playlistId, String name, ArrayList<Integer> soundsArray) {
            // The id goes through String.valueOf, so it is sent as the decimal text of the
            // Integer.
            post("update_playlist", responseL, "email", email, "password", password,
                    "playlist_id", String.valueOf(playlistId), "playlist_name", name,
                    "sounds_array", String.valueOf(soundsArray));
        }

        @Override
        public void deletePlaylist(ResponseListenerString<RDeletePlaylist> responseListener, String email,
                String password, Integer playlistId) {
            post("delete_playlist", responseListener, "email", email, "password", password,
                    "playlist_id", String.valueOf(playlistId));
        }

        @Override
        public void updateUser(ResponseListenerString<RUpdateUser> responseL, String email, String password,
                String newPassword) {
            // Both passwords are sent: the current one under "password", as in the other account
            // calls, and the new one under new_password.
            post("update_user", responseL, "email", email, "password", password, "new_password", newPassword);
        }
    }
}
