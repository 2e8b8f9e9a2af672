/*
 * Settings screen that switches between sign-in buttons and a signed-in panel, and handles
 * privacy, subscription restore, contact mail, password change and logout. updateUI reads the
 * HUser singleton to pick the visible panel; it runs from init, after logout, and when the login
 * or register screen returns RESULT_OK under request code 321. A password change is checked
 * locally against the stored password, sent through WsBuilder and, on success, saved in HUser
 * before the screen closes. Subscription restore consults HGPStore first and calls the server only
 * when the signed-in user has no server-side subscription yet.
 */
package com.elritor.nightlight.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.gpstore.HGPStore;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UString;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.RBase;
import com.elritor.nightlight.ws.entities.updateuser.RUpdateUser;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.squareup.picasso.Picasso;

public class ASettings extends ABilling {

    /**
     * This container is shown when signed out and vContainerAlreadyLoggedIn is its counterpart;
     * updateUI always makes exactly one of the two visible.
     */
    View vContainerConnectBtns;
    View vContainerAlreadyLoggedIn;

    TextView tvEmail;

    /**
     * These fields are read trimmed by both isInputValid and callUpdateAccount.
     */
    EditText etCurPass;
    EditText etNewPass;
    EditText etConfirmPass;

    TextView tvVersion;

    ImageView ivBckgnd;

    /**
     * Started without a result. CLEAR_TOP with SINGLE_TOP reuses an instance already in the task.
     */
    public static void openActivity(Context context){
        ASettings_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .start();
    }

    //region CALLBACKS
    void onLoginClicked(){
        // 321 must match the check in onActivityResult, which refreshes the panels after a
        // successful sign-in.
        ALogin.openActivity(ASettings.this, 321);

        //Fade anim
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void onRegisterClicked(){
        // Uses the same 321 code, so ARegister finishing with RESULT_OK also triggers updateUI.
        ARegister.openActivity(ASettings.this, 321);

        //Fade anim
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void onPrivacyClicked(){
        AWebView.openActivity(ASettings.this, "http://app-vendor.example/privacy-policy");
    }

    void onManageSubscriptionClicked(){
        // If the store knows of no purchase there is nothing to restore, whatever the account
        // state.
        if(!HGPStore.isSubscriptionEnabled()){
            showNoSubscriptionsToRestoreDialog();
            return;
        }

        //Restore subscription if needed
        if(!HUser.instance().isLoggedIn() || HUser.instance().wsUserHasSubscription()){
            showSubscriptionRestoredDialog();
        }else{
            //Request subscription status
            showLoader();

            HUser.instance().callSubscription(this, new ResponseListenerString<RBase>() {
                @Override
                public void onSuccess(RBase rBase) {
                    hideLoader();

                    showSubscriptionRestoredDialog();
                }

                @Override
                public void onError(WsErrorDetails errorDetails) {
                    hideLoader();
                    HWsErrors.showDialog(ASettings.this, errorDetails, null);

                }
            },
                    HGPStore.getSubscriptionPurchaseToken());
        }
    }

    private void showSubscriptionRestoredDialog(){
        new MaterialDialog.Builder(this)
                .title(R.string.a_settings_subscription_restore_title)
                .content(R.string.a_settings_subscription_restore_content)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    private void showNoSubscriptionsToRestoreDialog(){
        new MaterialDialog.Builder(this)
                .title(R.string.a_settings_no_subscription_to_restore_title)
                .content(R.string.a_settings_no_subscription_to_restore_content)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    void onContactUsClicked(){
        String contactEmail = "support@app-vendor.example";
        // The body is the greeting and a blank line, then one line each for OS release, device
        // model and app version; the app name becomes the subject.
        String body = getString(R.string.a_settings_contact_email_body) +"\n" +"\n";
               body+= getString(R.string.a_settings_contact_email_body_version) + " " +
                       android.os.Build.VERSION.RELEASE +"\n";
               body+= getString(R.string.a_settings_contact_email_body_device) + " " +
                        Build.MODEL +"\n";
               body+= getString(R.string.a_settings_contact_email_body_app_version) + " 4.0.7 (891)";
        UMisc.openEmail(this, contactEmail, getString(R.string.app_name), body, "");
    }

    void onUpdateAccountClicked(){
        if(isInputValid()){
            callUpdateAccount();
        }
    }

    void onLogoutClicked(){
        // Clears the user through HUser, and then updateUI shows the sign-in buttons again.
        HUser.instance().onLogout();
        updateUI();
    }
    //endregion

    void init(){
        // The background is 70% of the screen width with a fixed height ratio; on a 1080-pixel
        // screen w is 756 and h is (int)684.3 = 684.
        float screenWidthPerc = 0.7f;
        float imageWidth = UScreen.getScreenWidth(ASettings.this) * screenWidthPerc;
        int w = (int)(imageWidth);
        int h = (int)(imageWidth * 0.90520835f);
        Picasso.get().load(R.drawable.bckgnd_home_blurry)
                .resize(w, h)
                .noFade()
                .into(ivBckgnd);

        // This needs the views bound first, and ASettings_ calls init only after assigning them.
        updateUI();

        tvVersion.setText("V 4.0.7.891P");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //Fade anim
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled results leave the screen as it is.
        if(requestCode == 321 && resultCode == RESULT_OK){
            updateUI();
        }
    }

    private void updateUI(){
        if(HUser.instance().isLoggedIn()){
            vContainerConnectBtns.setVisibility(View.GONE);
            vContainerAlreadyLoggedIn.setVisibility(View.VISIBLE);
            // a_settings_hello is used as a format string, with the email as its argument.
            tvEmail.setText(String.format(getString(R.string.a_settings_hello), HUser.instance().getEmail()));
        }else{
            vContainerConnectBtns.setVisibility(View.VISIBLE);
            vContainerAlreadyLoggedIn.setVisibility(View.GONE);
        }
    }

    //region HELPERS
    private boolean isInputValid(){
        String curPass = etCurPass.getText().toString().trim();
        String newPass = etNewPass.getText().toString().trim();
        String confNewPass = etConfirmPass.getText().toString().trim();

        int errorString = 0;

        // When passFilledOut is false, for example because the current password is empty, this
        // returns false with no dialog.
        if(passFilledOut(curPass, newPass, confNewPass)){
            // The current password is compared with the copy held in HUser rather than checked by
            // the server, and the checks stop at the first failure. For example, new "secret1"
            // with an empty confirm passes passFilledOut and the length check, then fails the
            // match check.
            if(!curPass.equals(HUser.instance().getPassword())){
                errorString = R.string.a_settings_profile_wrong_password;
            }else if(newPass.length() < 6){
                errorString = R.string.form_password_too_short;
            }else if(!newPass.equals(confNewPass)){
                errorString = R.string.a_settings_profile_passwords_dont_match;
            }
        } else return false;

        if(errorString != 0){
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_error)
                    .content(errorString)
                    .positiveText(R.string.dialog_ok)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * This needs the current password plus at least one of the other two. A lone confirm value
     * passes here, and the length check then reports the empty new password as too short.
     */
    private boolean passFilledOut(String curPass, String newPass, String confNewPass){
        //Current pass is mandatory
        return UString.stringExists(curPass) && (UString.stringExists(newPass) || UString.stringExists(confNewPass));
    }
    //endregion

    //region WS CALLS
    private void callUpdateAccount(){
        showLoader();
        WsBuilder.build(this).updateUser(new ResponseListenerString<RUpdateUser>() {

            @Override
            public void onSuccess(RUpdateUser success) {
                hideLoader();

                // The fields are read again here, after the request returns. The new password is
                // stored in HUser so that later current-password checks compare against it.
                HUser.instance().updatedProfileSettings(etNewPass.getText().toString().trim());
                finish();
            }

            @Override
            public void onError(WsErrorDetails errorDetails) {
                hideLoader();
                HWsErrors.showDialog(ASettings.this, errorDetails, null);
            }
        }, HUser.instance().getEmail(),
                etCurPass.getText().toString().trim(),
                etNewPass.getText().toString().trim());
    }
    //endregion
}
