/*
 * Gives every test class the same setup: the servers start once per class, then before each test
 * Device.boot makes a new App and its catalogue starts loading. The helpers talk to the web
 * service over HTTP, sign a fresh account in through HUser, and drive and read views and
 * MaterialDialogs. Most of them pump the main looper for a short time after acting, so that
 * results can settle.
 */
package com.elritor.nightlight;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.globals.App;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the stubs/ servers run, and each test starts as a freshly booted app
 * with its catalogue loaded by the app's own loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected App app;

    @BeforeClass
    public static void servers() {
        Device.startServers();
    }

    @Before
    public void bootApp() {
        app = Device.boot();
        // Started with no callback, so nothing here waits for it to finish.
        HSounds.instance().initializeAsync(app, null);
    }

    /** A new address for each account, so tests share the server without meeting. */
    protected static String newEmail() {
        return "parent-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** Calls the web service replacement directly, as another device of the same user would. */
    protected static String ws(String call, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Only values are URL-encoded: email a@b and password x give email=a%40b&password=x. A
            // trailing name with no value is dropped.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Device.WS_PORT + "/" + call).openConnection();
            // Asking for output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw, which surfaces as the
            // IllegalStateException below, so the test fails instead of reading an error body.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers an account on the server and signs in with the app's own login. */
    protected String signIn() {
        String email = newEmail();
        ws("register", "email", email, "password", "secret1", "first_name", "Sam");
        // A one-element array lets the anonymous listener set a flag that the method then reads.
        boolean[] done = new boolean[1];
        HUser.instance().login(app, new ResponseListenerString<RLogin>() {
            @Override public void onSuccess(RLogin entity) { done[0] = true; }
            @Override public void onError(WsErrorDetails error) { }
        }, email, "secret1");
        // onError does nothing, so a failed login shows up as pump returning false after 5000 ms
        // and the assert failing.
        assertTrue(Device.pump(() -> done[0], 5000));
        return email;
    }

    protected static boolean until(java.util.function.BooleanSupplier condition) {
        return Device.pump(condition, 8000);
    }

    protected static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the newest dialog is not a MaterialDialog or is no longer showing, even if an
        // older dialog is still open.
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    protected static String dialogText() {
        MaterialDialog dialog = dialog();
        return dialog == null || dialog.getContentView() == null ? null : dialog.getContentView().getText().toString();
    }

    protected static void press(DialogAction action) {
        // Needs a showing MaterialDialog; afterwards it waits 100 ms for the press to take effect.
        dialog().getActionButton(action).performClick();
        Device.pump(100);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Device.pump(50);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static View row(RecyclerView list, int position) {
        // Waits up to 3000 ms for the row to be bound; the row must be bound by then for the next
        // line.
        Device.pump(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String string(int id, Object... args) {
        return app.getString(id, args);
    }
}
