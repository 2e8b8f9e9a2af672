/*
 * Runs the launch screen: it sizes and shows three images, loads sounds, then drives a chain of
 * asynchronous steps before opening the main screen. Sounds finishing starts a remote config
 * refresh and store inventory setup, and the billing callbacks then start the force-update check.
 * That check gates login, the favorites and playlist refresh, and subscription binding. Each step
 * passes control to the next through callbacks, and the chain ends in jumpToAppropriateActivity
 * unless a dialog, a deep link or a finished activity stops it. mStartTimestamp, set in init, lets
 * that last step keep the screen up for at least two seconds.
 */
package com.elritor.nightlight.ui.activities;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritor.nightlight.R;
import com.elritor.nightlight.gpstore.HGPStore;
import com.elritor.nightlight.helpers.HRemoteConfig;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HTrust;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.utils.UNetwork;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.RBase;
import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.entities.forceupdate.RForceUpdate;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.entities.playlists.RAllPlaylists;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.a_splashscreen)
public class ASplashscreen extends ABilling implements HSounds.ISounds {

    /**
     * Minimum time in milliseconds the splash stays visible; jumpToAppropriateActivity waits out
     * whatever part of it the startup calls have not used.
     */
    private final int SPLASHSCREEN_DELAY_MS = 2000;

    @ViewById ImageView ivBckgnd, ivMoon, ivTrees;

    /**
     * Set once the images are requested; read only by jumpToAppropriateActivity.
     */
    private long mStartTimestamp;


    /**
     * Returns false so the billing base shows no loader when a purchase starts from this screen.
     */
    @Override
    protected boolean shouldShowLoaderOnPurchaseStarted() {
        return false;
    }

    /**
     * Runs once the layout views are bound. When another activity already sits below this one in
     * the task, it only forwards a password-reset link if there is one and closes itself, instead
     * of starting the whole startup chain again.
     */
    @AfterViews
    void init() {

        if (!isTaskRoot()) {
            checkIfDeepLinkingParams();
            finish();
            return;
        }

        float w = UScreen.getScreenWidth(this);

        // Background width is 70% of the screen, and the height follows from a fixed ratio: a 1080
        // px wide screen gives 756 x 1563 px, since 756 * 2.0677083 is truncated to 1563.
        float w_bckgnd = w * 0.7f;
        float h_bckgnd = w_bckgnd * 2.0677083f;
        // Picasso skips its memory cache for both reading and writing, so this large one-off
        // bitmap is not kept once the screen is gone.
        Picasso.get().load(R.drawable.bckgnd_splashscreen).resize((int) w_bckgnd, (int) h_bckgnd).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivBckgnd);

        float w_trees = w * 0.8f;
        // On the same 1080 px screen, the trees are 864 px wide and (int)(864 * 0.333) = 287 px
        // tall.
        int h_trees = (int) (w_trees * 0.333f);
        Picasso.get().load(R.drawable.ic_splashscreen_bottom).resize((int) w_trees, h_trees).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivTrees);

        // A square 80% of 240 dp, truncated twice: if convertDpToPixel yields 720 px, the image is
        // 576 x 576 px.
        int w_sheep = (int) (0.8f * ((int) UScreen.convertDpToPixel(240, this)));
        Picasso.get().load(R.drawable.ic_splashscreen_sheep).resize(w_sheep, w_sheep).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivMoon);


        // this is used to ensure a minimum splash screen display time
        mStartTimestamp = System.currentTimeMillis();


        // initialize sounds
        HSounds.instance().initializeAsync(this, this);
    }

    /**
     * Clears the three image views after the base teardown so they drop the uncached bitmaps; the
     * null checks guard a destroy that happens before the views were bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ivBckgnd != null) ivBckgnd.setImageBitmap(null);
        if (ivMoon != null) ivMoon.setImageBitmap(null);
        if (ivTrees != null) ivTrees.setImageBitmap(null);
    }

    /**
     * On success it moves on to purchase setup and hides the loader. On failure it goes straight
     * to the force-update check, so a billing failure does not stall startup.
     */
    @Override
    public void onInventorySetupFinished(boolean success) {
        super.onInventorySetupFinished(success);

        if (success) {

            // configure purchases, hide loader
            configureGPStorePurchases();
            hideLoader();

        } else {

            // check for forced update
            callCheckForceUpdate();
        }
    }



    /**
     * Runs whether or not purchase setup succeeded; in both cases the force-update check follows.
     */
    @Override
    public void onPurchasesSetupFinished(boolean success) {

        // hide loader, check for forced update
        hideLoader();
        callCheckForceUpdate();
    }


    /**
     * Runs on the UI thread through the subclass override. A pending password-reset link ends
     * startup here. Otherwise remote config is refreshed, and inventory setup starts whether the
     * refresh succeeded or not.
     */
    @Override
    public void onInitializedSounds() {

        if (checkIfDeepLinkingParams()) return;

        HRemoteConfig.instance().updateFromCloud(this, new HRemoteConfig.IRemoteConfig() {
            @Override
            public void onFinished(boolean isSuccess) {
                // initialize inventory
                configureGPStoreInventory();
            }
        });
    }


    /**
     * The validity checks before the request and inside both callbacks stop the chain if the
     * activity has finished meanwhile. A request error continues with a fresh RForceUpdate rather
     * than blocking the user.
     */
    private void callCheckForceUpdate() {
        if (UMisc.isContextInvalid(this)) return;
        WsBuilder.build(this).getForceUpdate(new ResponseListenerString<RForceUpdate>() {
            @Override
            public void onSuccess(final RForceUpdate rForceUpdate) {
                if (UMisc.isContextInvalid(ASplashscreen.this)) return;
                checkVersionsIfAllowedToContinue(rForceUpdate);
            }

            @Override
            public void onError(WsErrorDetails wsErrorDetails) {
                if (UMisc.isContextInvalid(ASplashscreen.this)) return;
                checkVersionsIfAllowedToContinue(new RForceUpdate());  // CONTINUE ANYWAY!
            }
        });
    }


    /**
     * Compares this build's number 891 with the server limits. Below getForcedVersion it shows the
     * blocking dialog; otherwise, below getInfoVersion it shows the optional one; login starts
     * only when neither applies. With forced 900 the blocking dialog appears; with forced 800 and
     * info 900 the optional one does. An exception from the getters is logged and treated as no
     * update needed.
     */
    private void checkVersionsIfAllowedToContinue(final RForceUpdate versions) {
        try {
            int app_version = 891;

            if (app_version < versions.getForcedVersion()) {
                showBlockingDialog(); return;
            } else if (app_version < versions.getInfoVersion()) {
                showNormalDialog();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callLoginIfPossible();
    }


    /**
     * Cancel hides the overlay and resumes the chain with login. Update only opens the store
     * listing and leaves the splash waiting.
     */
    private void showNormalDialog() {
        final View vForceUpdate = findViewById(R.id.vForceUpdate);
        TextView tvContent  = vForceUpdate.findViewById(R.id.tvContent);
        tvContent.setText(R.string.force_update_content_optional);

        View btnCancel = vForceUpdate.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vForceUpdate.setVisibility(View.GONE);
                callLoginIfPossible();
            }
        });

        View btnUpdate = vForceUpdate.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMisc.openAppInGoogleStore(ASplashscreen.this, getPackageName());
            }
        });

        vForceUpdate.setVisibility(View.VISIBLE);
    }


    /**
     * Cancel is hidden and login is never called, so the store button is the only way forward.
     */
    private void showBlockingDialog() {
        View vForceUpdate = findViewById(R.id.vForceUpdate);
        TextView tvContent  = vForceUpdate.findViewById(R.id.tvContent);
        tvContent.setText(R.string.force_update_content_force);

        View btnCancel = vForceUpdate.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);

        View btnUpdate = vForceUpdate.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMisc.openAppInGoogleStore(ASplashscreen.this, getPackageName());
            }
        });

        vForceUpdate.setVisibility(View.VISIBLE);
    }


    /**
     * Logs in again with the stored credentials only when a user is saved and the network is up.
     * After a successful login, favorites and then playlists are refreshed in turn, and any later
     * failure still continues with hasLoggedIn set to true. A login failure clears the saved user
     * only when the server reports invalid credentials, and then continues with false.
     */
    private void callLoginIfPossible() {

        if (HUser.instance().isLoggedIn() && UNetwork.isNetworkAvailable(this)) {

            HUser.instance().login(this, new ResponseListenerString<RLogin>() {
                @Override
                public void onSuccess(RLogin response) {
                    // logged in, refresh favorites and playlists

                    HUser.instance().getFavorites(ASplashscreen.this, new ResponseListenerString<RFavorites>() {
                        @Override
                        public void onSuccess(RFavorites response) {

                            HUser.instance().getPlaylists(ASplashscreen.this, new ResponseListenerString<RAllPlaylists>() {
                                @Override public void onSuccess(RAllPlaylists response) {
                                    checkForSubscriptionInconsistencies(true);
                                }
                                @Override
                                public void onError(WsErrorDetails errorDetails) {
                                    checkForSubscriptionInconsistencies(true);
                                }
                            }, HUser.instance().getEmail(), HUser.instance().getPassword());

                        }
                        @Override
                        public void onError(WsErrorDetails errorDetails) {
                            checkForSubscriptionInconsistencies(true);
                        }
                    }, HUser.instance().getEmail(), HUser.instance().getPassword());
                }

                @Override
                public void onError(WsErrorDetails errorDetails) {
                    // check if the error corresponds to wrong credentials
                    if (HWsErrors.areLoginCredentialsInvalid(errorDetails)) {
                        HUser.instance().onLogout();
                    }

                    // continue normally
                    checkForSubscriptionInconsistencies(false);
                }
            }, HUser.instance().getEmail(), HUser.instance().getPassword());


        } else {
            checkForSubscriptionInconsistencies(false);
        }
    }






    /**
     * Binds the store subscription to the account only when login just succeeded, subscriptions
     * are enabled, the user is still logged in and the server user has no subscription. In any
     * other case, and after the bind call whether it succeeds or fails, it goes on to the final
     * delay step.
     */
    private void checkForSubscriptionInconsistencies(final boolean hasLoggedIn) {

        // check if user is premium in app but not on back end. if so, call the bind subscription ws
        if (!hasLoggedIn || !HGPStore.isSubscriptionEnabled() || !HUser.instance().isLoggedIn() || HUser.instance().wsUserHasSubscription()) {
            jumpToAppropriateActivity(hasLoggedIn);
            return;
        }


        // bind app's subscription with user

        HUser.instance().callSubscription(this, new ResponseListenerString<RBase>() {
            @Override
            public void onSuccess(RBase response) {
                jumpToAppropriateActivity(hasLoggedIn);
            }

            @Override
            public void onError(WsErrorDetails errorDetails) {
                jumpToAppropriateActivity(hasLoggedIn);
            }
        }, HGPStore.getSubscriptionPurchaseToken());
    }






    /**
     * If 500 ms have passed, jumpToMain is posted 1500 ms later; after 2500 ms it is posted with
     * no delay.
     */
    private void jumpToAppropriateActivity(boolean hasLoggedIn) {

        int elapsedTime = (int) (System.currentTimeMillis() - mStartTimestamp);
        int remainingTime = (elapsedTime > SPLASHSCREEN_DELAY_MS) ? 0 : (SPLASHSCREEN_DELAY_MS - elapsedTime);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToMain();
            }
        }, remainingTime);
    }


    /**
     * The delayed run can fire after the activity has finished, hence the validity check. When the
     * trust dialog is due, its view is shown and the activity stays open; otherwise the main
     * screen opens and this one closes.
     */
    private void jumpToMain() {
        if (UMisc.isContextInvalid(this)) return;
        if (HTrust.shouldShowDialog()) {
            findViewById(R.id.vTrust).setVisibility(View.VISIBLE);
        } else {
            AMain.openActivity(this);
            finish();
        }
    }


    /**
     * Hands over to the password-reset screen and returns true only when no user is logged in and
     * the launch intent carries a data URI. The reset query parameter is passed as it is, and it
     * is null when the URI lacks it.
     */
    private boolean checkIfDeepLinkingParams() {
        if (!HUser.instance().isLoggedIn()) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String password_reset_code = uri.getQueryParameter("reset");
                AForgotPassword.openActivity(this, getPackageName(), password_reset_code);
                finish();
                return true;
            }
        }
        return false;
    }

}
