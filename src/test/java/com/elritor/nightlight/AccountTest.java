/*
 * Drives the login, register and settings screens through their real views, against the web
 * service on Device's port, and checks what the app shows, stores and sends. Accounts are created
 * straight on the server with ws, using the password secret1 that later checks reuse. App actions
 * fill fields with type and press buttons with click, and until waits for the server's answer.
 * Each test builds its own activities, and assertions compare against the app's own string
 * resources.
 */
package com.elritor.nightlight;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.ui.activities.ALogin_;
import com.elritor.nightlight.ui.activities.ARegister_;
import com.elritor.nightlight.ui.activities.ASettings_;
import com.elritor.nightlight.ui.activities.AWebView_;
import com.elritor.nightlight.utils.persist.UPersistent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 login, J12 register, J13 settings. */
public class AccountTest extends AppTest {

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each call builds a fresh login screen; dialog() still sees the newest dialog shown by any of
     * them.
     */
    private ALogin_ login(String email, String password) {
        ALogin_ login = Robolectric.buildActivity(ALogin_.class).setup().get();
        type(login, R.id.etEmail, email);
        type(login, R.id.etPass, password);
        click(login, R.id.btnLogIn);
        return login;
    }

    @Test
    public void loginChecksItsFieldsBeforeCallingTheServer() {
        // An empty e-mail shows no dialog at all, unlike the malformed and too-short cases below.
        ALogin_ login = login("", "secret1");
        assertNull(dialog());
        login = login("not-an-email", "secret1");
        assertEquals(string(R.string.form_invalid_email), dialogText());
        // newEmail gives a valid address, so only the password "short" is at fault.
        login = login(newEmail(), "short");
        assertEquals(string(R.string.form_password_too_short), dialogText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginShowsTheServersErrorForAWrongPassword() {
        String email = newEmail();
        // The account exists with secret1, so secret2 reaches the server and fails there.
        ws("register", "email", email, "password", "secret1", "first_name", "Sam");
        ALogin_ login = login(email, "secret2");
        // Polls for up to 8000 ms, since the answer comes back asynchronously.
        assertTrue(until(() -> string(R.string.ws_error_136).equals(dialogText())));
        assertFalse(HUser.instance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginBringsTheAccountsFavouritesAndPlaylistsThenReturns() {
        String email = newEmail();
        ws("register", "email", email, "password", "secret1", "first_name", "Sam");
        // The favourites are sent in the same list text the app itself sends, here a single sound
        // with id 4.
        ws("update_favorites", "email", email, "password", "secret1", "sounds_array", "[4]");
        ws("create_playlist", "email", email, "password", "secret1", "playlist_name", "Naps");
        ALogin_ login = login(email, "secret1");
        // The screen closing with RESULT_OK marks a completed login; the asserts below then expect
        // sound 4 and the playlist Naps in HSounds.
        assertTrue(until(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(HUser.instance().isLoggedIn());
        assertEquals(Arrays.asList(4), HSounds.instance().getRawFavorites());
        assertEquals("Naps", HSounds.instance().getUserDefinedPlaylists().get(0).userDefinedName);
    }

    @Test
    public void forgotPasswordRecordsTheRequest() {
        String email = newEmail();
        ws("register", "email", email, "password", "secret1", "first_name", "Sam");
        ALogin_ login = Robolectric.buildActivity(ALogin_.class).setup().get();
        type(login, R.id.etEmail, email);
        click(login, R.id.btnForgotPass);
        // The forgot-password dialog opens with the address from the form already filled in.
        assertEquals(email, dialog().getInputEditText().getText().toString());
        press(DialogAction.POSITIVE);
        assertTrue(until(() -> string(R.string.a_login_forgot_pass_success).equals(dialogText())));
        // The address is also kept in the app store under recover_email.
        assertEquals(email, UPersistent.getApp().getString("recover_email"));

        click(login, R.id.btnRegister);
        assertEquals(ARegister_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerChecksTheNameThenCreatesTheAccountAndLogsIn() {
        ARegister_ register = Robolectric.buildActivity(ARegister_.class).setup().get();
        String email = newEmail();
        type(register, R.id.etEmail, email);
        type(register, R.id.etPass, "secret1");
        click(register, R.id.btnRegister);
        assertNull(dialog()); // no first name: nothing happens

        type(register, R.id.etFirstName, "Sam");
        click(register, R.id.btnRegister);
        assertTrue(until(register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(HUser.instance().isLoggedIn());
        assertEquals(email, HUser.instance().getEmail());

        // A second registration with the same address must be refused by the server with its error
        // 137.
        register = Robolectric.buildActivity(ARegister_.class).setup().get();
        type(register, R.id.etFirstName, "Sam");
        type(register, R.id.etEmail, email);
        type(register, R.id.etPass, "secret1");
        click(register, R.id.btnRegister);
        assertTrue(until(() -> string(R.string.ws_error_137).equals(dialogText())));
    }

    private ASettings_ settings() {
        return Robolectric.buildActivity(ASettings_.class).setup().get();
    }

    @Test
    public void settingsOffersLoginWhenLoggedOutAndOpensThePrivacyPage() {
        ASettings_ settings = settings();
        // When logged out, the connect buttons show and the logged-in block is gone from the
        // layout, not just hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.vContainerConnectBtns).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.vContainerAlreadyLoggedIn).getVisibility());
        assertEquals("V 4.0.7.891P", text(settings, R.id.tvVersion));
        click(settings, R.id.btnLogIn);
        assertEquals(ALogin_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(settings, R.id.btnPrivacy);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(AWebView_.class.getName(), privacy.getComponent().getClassName());
        // The intent is replayed into a real AWebView_ to check which page its WebView loads.
        AWebView_ page = Robolectric.buildActivity(AWebView_.class, privacy).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.vWebView));
        assertEquals("http://app-vendor.example/privacy-policy", web.getLastLoadedUrl());

        click(settings, R.id.btnManageSubscription);
        // With no subscription on the account, the manage button only explains that there is
        // nothing to restore.
        assertEquals(string(R.string.a_settings_no_subscription_to_restore_content), dialogText());
        press(DialogAction.POSITIVE);

        click(settings, R.id.btnContactUs);
        // Contact opens a send intent whose first recipient is the support address.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app-vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void settingsChangesThePasswordAfterItsChecks() {
        String email = signIn();
        ASettings_ settings = settings();
        assertEquals(string(R.string.a_settings_hello, email), text(settings, R.id.tvEmail));
        // Each case pairs a row of inputs with the message it must produce: row 0 has a wrong
        // current password, row 1 a new password that is too short, and row 2 two new passwords
        // that differ.
        int[][] cases = {{0, R.string.a_settings_profile_wrong_password}, {1, R.string.form_password_too_short},
                {2, R.string.a_settings_profile_passwords_dont_match}};
        String[][] inputs = {{"wrong1", "newpass1", "newpass1"}, {"secret1", "short", "short"}, {"secret1", "newpass1", "newpass2"}};
        type(settings, R.id.etNewPass, "newpass1");
        type(settings, R.id.etConfirmPass, "newpass1");
        click(settings, R.id.btnUpdateAccount); // no current password: nothing happens
        // Waits the full 2000 ms and expects no dialog to have appeared.
        assertFalse(Device.pump(() -> dialog() != null, 2000));
        assertFalse(settings.isFinishing());
        for (int[] c : cases) {
            type(settings, R.id.etCurPass, inputs[c[0]][0]);
            type(settings, R.id.etNewPass, inputs[c[0]][1]);
            type(settings, R.id.etConfirmPass, inputs[c[0]][2]);
            click(settings, R.id.btnUpdateAccount);
            assertEquals(string(c[1]), dialogText());
            press(DialogAction.POSITIVE);
        }
        // etCurPass still holds secret1 from the last case, so only the two new fields need
        // typing.
        type(settings, R.id.etNewPass, "newpass1");
        type(settings, R.id.etConfirmPass, "newpass1");
        click(settings, R.id.btnUpdateAccount);
        // A final copy of settings, which is reassigned below, so the method reference can use it.
        ASettings_ screen = settings;
        assertTrue(until(screen::isFinishing));
        assertEquals("newpass1", HUser.instance().getPassword());
        // The server now rejects the old password with code 136 and accepts the new one.
        assertTrue(ws("login", "email", email, "password", "secret1").contains("\"136\""));
        assertTrue(ws("login", "email", email, "password", "newpass1").contains("user_id"));

        settings = settings();
        // Logout clears the session, and the same screen switches back to the connect buttons.
        click(settings, R.id.btnLogout);
        assertFalse(HUser.instance().isLoggedIn());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.vContainerConnectBtns).getVisibility());
    }
}
