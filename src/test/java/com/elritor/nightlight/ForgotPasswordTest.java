/*
 * Drives the password-reset journey from the e-mail link to a new login. openLink registers an
 * account, asks for a reset, records the request as the login screen does, cuts the link out of
 * the e-mail content, checks that the link resolves to the splash, and follows the splash's
 * hand-off into the reset screen through Device. The tests then enter passwords and check the
 * dialog that answers, the login state, the stored recovery entry and which passwords the server
 * still accepts. The email field carries the address from the set-up to the assertions that come
 * after it.
 */
package com.elritor.nightlight;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.ui.activities.AForgotPassword;
import com.elritor.nightlight.ui.activities.AForgotPassword_;
import com.elritor.nightlight.ui.activities.ASplashscreen_;
import com.elritor.nightlight.utils.persist.UPersistent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J3: the password reset link from the e-mail. */
public class ForgotPasswordTest extends AppTest {

    /**
     * Set by openLink or directly by a test, and read by that same test's later assertions.
     */
    private String email;

    /** Asks for a reset as the login screen does and opens the link the e-mail carries. */
    private AForgotPassword_ openLink() {
        email = newEmail();
        ws("register", "email", email, "password", "secret1", "first_name", "Sam");
        ws("forgot_password", "email", email);
        AForgotPassword.setSentForgotPasswordResetRequest(app, email);
        String content = AForgotPassword.getEmailContent(app, email);
        // Everything from the first "http" to the end of the content is taken as the URL; the
        // browsable category makes resolution match a link tapped in a browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(content.substring(content.indexOf("http"))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route the link to the splash before the splash is built with it.
        assertEquals(ASplashscreen_.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ASplashscreen_ splash = Robolectric.buildActivity(ASplashscreen_.class, link).setup().get();
        // Pumps the main looper for up to 5 s; a null here fails on the getComponent call below.
        Intent next = Device.nextStarted(5000);
        assertTrue(splash.isFinishing());
        assertEquals(AForgotPassword_.class.getName(), next.getComponent().getClassName());
        return Device.<AForgotPassword_>launch(next).get();
    }

    private static void passwords(AForgotPassword_ screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.etNewPass)).setText(first);
        ((EditText) screen.findViewById(R.id.etConfirmPass)).setText(second);
        click(screen, R.id.btnContinue);
    }

    @Test
    public void linkSetsANewPasswordLogsInAndRestarts() {
        AForgotPassword_ screen = openLink();
        assertEquals(email, text(screen, R.id.tvEmail));
        // Mismatched passwords first: the dialog must be dismissed before the matching pair is
        // entered.
        passwords(screen, "newpass1", "newpass2");
        assertEquals(string(R.string.a_forgot_pass_dialog_pass_dont_match), dialogText());
        press(DialogAction.POSITIVE);

        passwords(screen, "newpass1", "newpass1");
        Intent restart = Device.nextStarted(8000);
        assertEquals(ASplashscreen_.class.getName(), restart.getComponent().getClassName());
        assertTrue(HUser.instance().isLoggedIn());
        assertFalse(UPersistent.getApp().contains("recover_email"));
        // After the reset, the new password gets a user_id and the old one an answer carrying
        // "136".
        assertTrue(ws("login", "email", email, "password", "newpass1").contains("user_id"));
        assertTrue(ws("login", "email", email, "password", "secret1").contains("\"136\""));
    }

    @Test
    public void expiredRequestSaysSoAndRestarts() {
        email = newEmail();
        AForgotPassword.setSentForgotPasswordResetRequest(app, email);
        // Six hours back, which the screen must treat as an expired request.
        UPersistent.getApp().setLong("recover_email_timestamp", System.currentTimeMillis() - 6 * 3600 * 1000L);
        Intent intent = new Intent(app, AForgotPassword_.class)
                .putExtra(AForgotPassword.BUNDLE_EMAIL_FROM_DEEP_LINK_STRING, email)
                .putExtra(AForgotPassword.BUNDLE_BUNDLEID_FROM_DEEP_LINK_STRING, app.getPackageName());
        Robolectric.buildActivity(AForgotPassword_.class, intent).setup();
        assertEquals(string(R.string.a_forgot_pass_dialog_pass_req_expired), dialogText());
        press(DialogAction.POSITIVE);
        assertEquals(ASplashscreen_.class.getName(), Device.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void serverRefusesAResetNobodyAskedFor() {
        AForgotPassword_ screen = openLink();
        // Resetting ahead of the screen uses the request up, so the screen's own reset must be
        // refused with error 140 and the user stays logged out.
        ws("reset_password", "email", email, "password", "other11"); // the request is used up elsewhere
        passwords(screen, "newpass1", "newpass1");
        assertTrue(until(() -> string(R.string.ws_error_140).equals(dialogText())));
        assertFalse(HUser.instance().isLoggedIn());
    }
}
