/*
 * Registration screen: it lays out a scaled background, checks a name, email and password form,
 * and on a valid submit registers the account and then signs the new user in. A click runs
 * onRegisterClicked, which runs callRegister only when isInputValid passes; a successful register
 * leads to callLogin, which chains login, favorites and playlists through the HUser singleton.
 * Only when all four calls succeed does the activity set RESULT_OK and finish, so the caller can
 * refresh its signed-in state. The ARegister_ subclass assigns the view fields before init runs,
 * and every request reads its values straight from the EditTexts.
 */
package com.elritor.nightlight.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.utils.Dimensions;
import com.elritor.nightlight.utils.UDebug;
import com.elritor.nightlight.utils.UForm;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UString;
import com.elritor.nightlight.utils.UViews;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.entities.playlists.RAllPlaylists;
import com.elritor.nightlight.ws.entities.register.RRegister;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.squareup.picasso.Picasso;

public class ARegister extends ABilling {

    /**
     * These views stay null here until ARegister_ fills them from R.layout.a_register and then
     * calls init, so nothing may touch them earlier.
     */
    View vInnerContainer;
    EditText etFirstName;
    EditText etEmail;
    EditText etPass;
    ImageView ivBckgnd;

    /**
     * The result arrives in the caller's onActivityResult under requestCode. CLEAR_TOP with
     * SINGLE_TOP brings back an instance already in the task instead of stacking a second one.
     */
    public static void openActivity(Context context, int requestCode){
        ARegister_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .startForResult(requestCode);
    }

    void onRegisterClicked(){
        if(isInputValid()){
            callRegister();
        }
    }

    void init(){
        // The background is 80% of the screen width, with its height a fixed fraction of that
        // width; on a 1080-pixel screen w is 864 and h is (int)597.6 = 597.
        float screenWidthPerc = 0.80f;
        float imageWidth = UScreen.getScreenWidth(ARegister.this) * screenWidthPerc;
        int w = (int)(imageWidth);
        int h = (int)(imageWidth * 0.69166666f);
        Picasso.get().load(R.drawable.bckgnd_register)
                .resize(w, h)
                .noFade()
                .into(ivBckgnd);

        // The form content is pushed down by a share of the screen width, so it scales with the
        // image above it; at 1080 pixels, 1080 * 1162 / 1680 gives 747.
        int topPadding = (int)(UScreen.getScreenWidth(ARegister.this) * 1162/1680f);
        UViews.setDimensions(vInnerContainer, new Dimensions().topPadding(topPadding));

        // Debuggable builds start with the three fields prefilled with fixed values; other builds
        // show them empty.
        if(UDebug.isDebuggable()){
            etFirstName.setText("Sam");
            etEmail.setText("sam.tester@mail.example");
            etPass.setText("PLACEHOLDER_PASSWORD");
        }
    }

    @Override
    public void onBackPressed() {
        // The fade is set after super so that it applies to the closing transition this back press
        // starts.
        super.onBackPressed();

        //Fade anim
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //region HELPERS
    private boolean isInputValid(){
        String email = etEmail.getText().toString();
        String pass  = etPass.getText().toString();
        String name  = etFirstName.getText().toString();

        // An empty field ends validation with no dialog, so the button appears to do nothing until
        // all three fields are filled.
        if(!UString.stringsExist(email, pass, name)){
            return false;
        }

        //Check for errors
        int errorString = 0;
        boolean emailFormatValid = UForm.isValidEmail(email);
        if(!emailFormatValid) {
            errorString = R.string.form_invalid_email;
        }else if(pass.length() < 6){
            errorString = R.string.form_password_too_short;
        }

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
    //endregion

    //region WS REQUESTS
    private void callRegister(){
        showLoader();
        WsBuilder.build(this).register(new ResponseListenerString<RRegister>() {

            @Override
            public void onSuccess(RRegister aRegister) {
                // The register response itself is not read; the loader is hidden here and
                // callLogin shows it again for the follow-up calls.
                hideLoader();
                callLogin();
            }

            @Override
            public void onError(WsErrorDetails errorDetails) {
                hideLoader();

                HWsErrors.showDialog(ARegister.this, errorDetails, null);
            }
        }, etEmail.getText().toString(),
                etPass.getText().toString(),
                etFirstName.getText().toString(),
                false, false);
    }

    private void callLogin(){
        showLoader();

        // Each step starts only inside the previous onSuccess, so the order login, favorites,
        // playlists is fixed. A failure at any step hides the loader, shows the error dialog and
        // stops, leaving the activity open with no result set.
        HUser.instance().login(this, new ResponseListenerString<RLogin>() {
            @Override
            public void onSuccess(RLogin login) {
                HUser.instance().getFavorites(ARegister.this, new ResponseListenerString<RFavorites>() {
                    @Override
                    public void onSuccess(RFavorites favorites) {
                        HUser.instance().getPlaylists(ARegister.this, new ResponseListenerString<RAllPlaylists>() {
                            @Override
                            public void onSuccess(RAllPlaylists playlists) {
                                hideLoader();

                                // RESULT_OK is what the caller checks for; finishing here returns
                                // control to it.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onError(WsErrorDetails errorDetails) {
                                hideLoader();
                                HWsErrors.showDialog(ARegister.this, errorDetails, null);
                            }
                        }, etEmail.getText().toString(), etPass.getText().toString());
                    }

                    @Override
                    public void onError(WsErrorDetails errorDetails) {
                        hideLoader();
                        HWsErrors.showDialog(ARegister.this, errorDetails, null);
                    }
                }, etEmail.getText().toString(), etPass.getText().toString());
            }

            @Override
            public void onError(WsErrorDetails errorDetails) {
                hideLoader();
                HWsErrors.showDialog(ARegister.this, errorDetails, null);
            }
        }, etEmail.getText().toString(), etPass.getText().toString());
    }
    //endregion

}
