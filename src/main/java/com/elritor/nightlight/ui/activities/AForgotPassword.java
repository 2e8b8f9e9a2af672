package com.elritor.nightlight.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.utils.Dimensions;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UString;
import com.elritor.nightlight.utils.UViews;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.entities.resetpassword.RResetPassword;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.squareup.picasso.Picasso;

/**
 * Lets a user set a new password from a deep link, then logs in automatically and restarts the
 * app.
 */
public class AForgotPassword extends ABilling {

    //Bundle param
    public static final String BUNDLE_EMAIL_FROM_DEEP_LINK_STRING = "email_from_deeplinking";
    public static final String BUNDLE_BUNDLEID_FROM_DEEP_LINK_STRING = "bundleid_from_deeplinking";

    //persistence
    private static final String SHARED_PREF_RECOVER_EMAIL = "recover_email";
    private static final String SHARED_PREF_RECOVER_EMAIL_TIMESTAMP = "recover_email_timestamp";


    /*
        VIEWS
     */

    View vInnerContainer;
    TextView tvEmail;
    EditText etNewPass;
    EditText etConfirmPass;
    ImageView ivBckgnd;

    //props
    private String mEmail;
    private String mBundleId;
    /**
     * 5 * 1000 * 60 * 60 = 18,000,000 ms, i.e. 5 hours; it fits in int, so there is no overflow.
     */
    private final long REQUEST_ACTIVE_TIMEOUT_MS = 5 * 1000 * 60 * 60; //5 hours

    /*
        PUBLIC METHODS
     */

    public static void openActivity(Context context, String bundleId, String email) {
        AForgotPassword_.intent(context)
                .extra(BUNDLE_BUNDLEID_FROM_DEEP_LINK_STRING, bundleId)
                .extra(BUNDLE_EMAIL_FROM_DEEP_LINK_STRING, email)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .start();
    }

    public static boolean hasStoredEmail(Context context){
        // Only checks for a stored email address; it does not compare it with the email in the
        // link.
        return UString.stringExists(UPersistent.getApp().getString(SHARED_PREF_RECOVER_EMAIL, null));
    }

    /**
     * Builds the reset email text by putting the package id and the URL-encoded email into the URL
     * template, then the URL into the message; encoding also keeps '$' and '\\' out of the
     * replacement text.
     */
    public static String getEmailContent(Context context, String email){
        String bundleId = context.getPackageName();
        String fullUrl  = String.format(context.getResources().getString(R.string.forgot_pass_email_full_url))
                .replaceFirst("BUNDLEID_PLACEHOLDER", bundleId)
                .replaceFirst("EMAIL_PLACEHOLDER", Uri.encode(email));
        return context.getResources().getString(R.string.a_login_forgot_pass_email_content)
                .replaceFirst("KLINK_REPLACE",fullUrl);
    }

    /**
     * Records the email and send time; requestStillActive checks that time against the 5-hour
     * window.
     */
    public static void setSentForgotPasswordResetRequest(Context context, String email){
        UPersistent.getApp().setString(SHARED_PREF_RECOVER_EMAIL, email);
        UPersistent.getApp().setLong(SHARED_PREF_RECOVER_EMAIL_TIMESTAMP, System.currentTimeMillis());
    }

    /*
        EVENTS
     */

    void onContinueBtnClicked(){
        if(!isInputValid()){ return;}
        callResetPassword();
    }

    /*
        View setup
     */

    @Override
    protected void onNewIntent(Intent intent) {
        // A later link reaches this single-top screen here: its email replaces the old one.
        super.onNewIntent(intent);
        setIntent(intent);
        init();
    }

    void init(){
        //background
        float width = UScreen.getScreenWidth(this) * 0.8f;
        int h = (int)(0.74895835f*width);
        Picasso.get().load(R.drawable.bckgnd_login).resize((int)width,h).noFade().into(ivBckgnd);

        //inner container ratio start Y
        int rPaddingTop = (int)(UScreen.getScreenWidth(this) * 1258.0f/1680.0f * 0.92f);
        UViews.setDimensions(vInnerContainer, new Dimensions().topPadding(rPaddingTop));

        //get email
        mEmail = getIntent().getExtras().getString(BUNDLE_EMAIL_FROM_DEEP_LINK_STRING);
        mBundleId = getIntent().getExtras().getString(BUNDLE_BUNDLEID_FROM_DEEP_LINK_STRING);
        boolean isBundleAndEmailValid = UString.stringsExist(mBundleId, mEmail);
        boolean requestStillActive = requestStillActive();

        //if the request is not still active, or the preference has not been seen
        if(!isBundleAndEmailValid || !hasStoredEmail(this) || requestStillActive == false){
            // An expired stored request shows the "expired" text; an invalid link within the window,
            // or no stored request at all, shows the "no request in progress" text.
            int resId = requestStillActive || !hasStoredEmail(this) ? R.string.a_forgot_pass_dialog_no_req_in_progress :
                    R.string.a_forgot_pass_dialog_pass_req_expired;

            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_error)
                    .content(resId)
                    .positiveText(R.string.dialog_ok)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        // Cancel and OK both restart, once, so every way out of the dialog
                        // leaves this screen.
                        @Override public void onCancel(DialogInterface dialog) {
                            restartApp();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(MaterialDialog dialog,
                                DialogAction which) {
                            restartApp();
                        }
                    })
                    .show();
            return;
        }

        //set email to text view
        tvEmail.setText(mEmail);
    }

    /*
        HELPERS
     */

    /**
     * Validates the entered passwords
     */
    private boolean isInputValid() {
        String newPass     = etNewPass.getText().toString();
        String confirmPass = etConfirmPass.getText().toString();

        //stop if both fields are empty
        if (!UString.stringExists(newPass) && !UString.stringExists(confirmPass)) {
            return false;
        }

        int resId = 0;

        //check for matching fields
        if (!newPass.equals(confirmPass)) {
            resId = R.string.a_forgot_pass_dialog_pass_dont_match;
        }

        //check for minimum password length
        else if (newPass.length() < 6) {
            resId =  R.string.form_password_too_short;
        }

        //show the dialog
        if(resId != 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_error)
                    .content(resId)
                    .positiveText(R.string.dialog_ok)
                    .show();

            return false;
        }

        return true;
    }

    //Asynchronous methods
    private void callResetPassword() {
        showLoader();
        // The new password is sent together with the email taken from the deep link.
        WsBuilder.build(this).resetPassword(new ResponseListenerString<RResetPassword>() {
            @Override public void onSuccess(RResetPassword response) {
                callLoginAutomatically();
            }

            @Override public void onError(WsErrorDetails wsError) {
                hideLoader();
                HWsErrors.showDialog(AForgotPassword.this, wsError, null);
            }
        }, mEmail, etNewPass.getText().toString());
    }

    private void callLoginAutomatically(){
        showLoader();

        // Logs in with the just-reset credentials; the recovery preferences are cleared only on
        // success, so a failed login keeps the request usable.
        HUser.instance().login(this, new ResponseListenerString<RLogin>() {
            @Override public void onSuccess(RLogin response) {
                //close loader
                hideLoader();

                //remove saved preferences
                UPersistent.getApp().removeKeyValuePair(SHARED_PREF_RECOVER_EMAIL);
                UPersistent.getApp().removeKeyValuePair(SHARED_PREF_RECOVER_EMAIL_TIMESTAMP);

                //finish login activity
                restartApp();
                // restartApp clears the task anyway; finish also ends this activity in case the
                // clear is not immediate.
                finish();
            }

            @Override public void onError(WsErrorDetails wsError) {
                hideLoader();
                HWsErrors.showDialog(AForgotPassword.this, wsError, null);
            }
        }, mEmail, etNewPass.getText().toString());

    }

    private void restartApp(){
        ASplashscreen_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
    }

    /**
     * Check if the request that is used for recovering password is still active = has not yet passed the time that
     * it is active for
     * @return
     */
    private boolean requestStillActive(){
        Long currentTime = System.currentTimeMillis();
        Long lastRecordedRequestTime = UPersistent.getApp().getLong(SHARED_PREF_RECOVER_EMAIL_TIMESTAMP, 0L);
        // abs also accepts a recorded time up to 5 hours in the future, for example after a clock
        // change; with no stored time (0) the difference is huge, so the check fails.
        return Math.abs(currentTime - lastRecordedRequestTime) <= REQUEST_ACTIVE_TIMEOUT_MS;
    }


}
