/*
 * Keeps one shared record of the signed-in user (an EUser with id and subscription, plus the email
 * and password) and mirrors it in the UPersistent user store under the keys "user", "user_email"
 * and "user_pass". initialize() loads that record at startup, and save() writes it back after
 * login or a password change. Web-service calls go through WsBuilder, each wrapped in a private
 * listener that first applies the reply to local state and then passes it on to the caller's
 * target, which may be null. Logging out wipes the store, the analytics user id and the sound
 * lists held by HSounds.
 */
package com.elritor.nightlight.helpers;

import android.content.Context;

import com.elritor.nightlight.gpstore.CSkus;
import com.elritor.nightlight.gpstore.HGPStore;
import com.elritor.nightlight.types.TPlaylist;
import com.elritor.nightlight.utils.UGson;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.EPlaylists;
import com.elritor.nightlight.ws.entities.EUser;
import com.elritor.nightlight.ws.entities.RBase;
import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.entities.playlists.EWSPlaylist;
import com.elritor.nightlight.ws.entities.playlists.RAllPlaylists;
import com.elritor.nightlight.ws.entities.subscription.RSubscription;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;

import java.util.ArrayList;

public class HUser {

    /**
     * Created on the first instance() call, without locking, and kept for the life of the process.
     */
    private static HUser mInstance;

    private String mEmail;
    private String mPass;
    /**
     * Set either from a login reply or from the stored JSON; holds only the user id and the
     * subscription flag.
     */
    private EUser mUser;

    private HUser() {
    }

    public static HUser instance() {
        if (mInstance == null) mInstance = new HUser();
        return mInstance;
    }

    /**
     * Call this before isLoggedIn or getUserId, or a stored session reads as logged out. The
     * credentials load only when both keys exist, so a store holding an email but no password
     * leaves both fields null.
     */
    public void initialize() {
        if (UPersistent.getUser().contains("user")) {
            final String userString = UPersistent.getUser().getString("user");
            mUser = UGson.fromJson(userString, EUser.class);
        }
        if (UPersistent.getUser().contains("user_email") && UPersistent.getUser().contains("user_pass")) {
            mPass = UPersistent.getUser().getString("user_pass");
            mEmail = UPersistent.getUser().getString("user_email");
        }
    }

    /**
     * All three must be present; for example, a restored user with no stored credentials counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        return mUser != null && mEmail != null && mPass != null;
    }

    /**
     * clearAll empties the whole user store, so the next initialize() restores nothing.
     */
    public void purgeData() {
        mUser = null;
        mEmail = null;
        mPass = null;
        UPersistent.getUser().clearAll();
    }

    /**
     * Returns an empty string rather than null when logged out.
     */
    public String getUserId() {
        return isLoggedIn() ? mUser.getUserId() : "";
    }

    public String getEmail() {
        return mEmail == null ? "" : mEmail;
    }

    /**
     * The empty fallbacks mean callSubscription sends blank credentials when nobody is logged in.
     */
    public String getPassword() {
        return mPass == null ? "" : mPass;
    }

    /**
     * && binds tighter than ||, so this reads as store subscription OR (logged in AND server
     * flag); an active store subscription is enough even when logged out.
     */
    public boolean hasSubscription() {
        return HGPStore.isSubscriptionEnabled() || isLoggedIn() && mUser.hasSubscription();
    }

    /**
     * There is no login check here, so mUser must already be set by login or initialize() before
     * this is called.
     */
    public boolean wsUserHasSubscription() {
        return mUser.hasSubscription();
    }

    //region EndPoints calls
    public void login(final Context context, final ResponseListenerString<RLogin> target, final String email, final String password) {
        // The listener keeps the credentials so that a successful reply can be stored together
        // with them.
        WsBuilder.build(context).login(new LoginListener(target, email, password), email, password);
    }

    public void getFavorites(final Context context, final ResponseListenerString<RFavorites> target, final String email, final String password) {
        // Uses the credentials passed in, not the stored ones.
        WsBuilder.build(context).getFavorites(new FavoritesListener(target), email, password);
    }

    public void getPlaylists(final Context context, final ResponseListenerString<RAllPlaylists> target, final String email, final String password) {
        WsBuilder.build(context).getPlaylists(new PlaylistsListener(target), email, password);
    }

    public void callSubscription(final Context context, final ResponseListenerString<RBase> target, final String purchaseToken) {
        // Sends the stored credentials and the subscription SKU; the reply is only passed on and
        // never changes local state.
        WsBuilder.build(context).subscription(new SubscriptionUpdateListener(context, target), getEmail(), getPassword(), CSkus.SUBSCRIPTION.getSku(), purchaseToken);
    }
    //endregion

    public void updatedProfileSettings(final String newPassword) {
        mPass = newPassword;
        save();
    }

    /**
     * Clears the stored session first, then resets analytics and replaces the HSounds playlists
     * and favorites with empty ones.
     */
    public void onLogout() {
        purgeData();
        HAnalytics.instance().clearUserId();
        HSounds.instance().setRawPlaylists(new EPlaylists());
        HSounds.instance().setRawFavorites(new ArrayList<>());
    }

    /**
     * A failure here is printed and swallowed, so the in-memory state stays updated even when it
     * was not persisted.
     */
    private void save() {
        try {
            UPersistent.getUser().setString("user", UGson.objectToJson(mUser));
            UPersistent.getUser().setString("user_pass", mPass);
            UPersistent.getUser().setString("user_email", mEmail);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any previous user outright and saves before analytics is given the new user id.
     */
    private void fromLogin(final RLogin fromWS, final String email, final String password) {
        mUser = new EUser();
        mUser.setUserId(fromWS.getUserId());
        mUser.setSubscription(fromWS.getSubscription());
        mEmail = email;
        mPass = password;
        save();
        HAnalytics.instance().setUserId();
    }

    private void fromFavorites(final RFavorites fromWS) {
        HSounds.instance().setRawFavorites(fromWS.getFavorites());
    }

    /**
     * Rebuilds every server playlist as a USER_DEFINED EPlaylist and replaces the whole set in
     * HSounds; an empty reply leaves an empty set.
     */
    private void fromPlaylists(final RAllPlaylists fromWS) {
        final EPlaylists playlists = new EPlaylists();
        for (final EWSPlaylist wsPl : fromWS.getItems()) {
            final EPlaylist playlist = new EPlaylist();
            playlist.id = wsPl.getId();
            playlist.type = TPlaylist.USER_DEFINED.type;
            playlist.userDefinedName = wsPl.getName();
            playlist.items = wsPl.getSoundsArray();
            playlists.add(playlist);
        }
        HSounds.instance().setRawPlaylists(playlists);
    }

    //region Listeners

    private final class LoginListener extends ResponseListenerString<RLogin> {

        private final ResponseListenerString<RLogin> target;
        private final String email;
        private final String password;

        public LoginListener(final ResponseListenerString<RLogin> target, final String email, final String password) {
            this.target = target;
            this.email = email;
            this.password = password;
        }

        @Override
        public void onSuccess(final RLogin response) {
            // Local state is updated before the target is called, so the target already sees the
            // new login.
            fromLogin(response, email, password);
            if (target != null) target.onSuccess(response);
        }

        @Override
        public void onError(final WsErrorDetails wsErrorDetails) {
            // Errors leave local state untouched and are only passed on.
            if (target != null) target.onError(wsErrorDetails);
        }
    }

    private final class FavoritesListener extends ResponseListenerString<RFavorites> {

        private final ResponseListenerString<RFavorites> target;

        public FavoritesListener(final ResponseListenerString<RFavorites> target) {
            this.target = target;
        }

        @Override
        public void onSuccess(final RFavorites response) {
            // Favorites go straight to HSounds before the caller hears of them.
            fromFavorites(response);
            if (target != null) target.onSuccess(response);
        }

        @Override
        public void onError(final WsErrorDetails wsErrorDetails) {
            if (target != null) target.onError(wsErrorDetails);
        }
    }

    private final class PlaylistsListener extends ResponseListenerString<RAllPlaylists> {

        private final ResponseListenerString<RAllPlaylists> target;

        public PlaylistsListener(final ResponseListenerString<RAllPlaylists> target) {
            this.target = target;
        }

        @Override
        public void onSuccess(final RAllPlaylists response) {
            // The converted playlists are in HSounds by the time the target's onSuccess runs.
            fromPlaylists(response);
            if (target != null) target.onSuccess(response);
        }

        @Override
        public void onError(final WsErrorDetails wsErrorDetails) {
            if (target != null) target.onError(wsErrorDetails);
        }
    }

    private final class SubscriptionUpdateListener extends ResponseListenerString<RSubscription> {

        private final ResponseListenerString<RBase> target;
        private final Context context;

        public SubscriptionUpdateListener(final Context context, final ResponseListenerString<RBase> target) {
            super();
            this.context = context;
            this.target = target;
        }

        /**
         * Passes the response class to the base listener; callSubscription uses the other
         * constructor.
         */
        public SubscriptionUpdateListener(final Context context, final Class<RSubscription> type, final ResponseListenerString<RBase> target) {
            super(type);
            this.context = context;
            this.target = target;
        }

        @Override
        public void onSuccess(final RSubscription response) {
            System.out.println("PURCHASE TOKEN on SUCCESS::");
            if (target != null) target.onSuccess(response);
        }

        @Override
        public void onError(final WsErrorDetails errorDetails) {
            if (target != null) target.onError(errorDetails);
        }
    }

    //endregion
}
