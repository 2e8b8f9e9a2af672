/*
 * Static helpers for Android UI and device chores: showing and hiding the soft keyboard, null and
 * lifecycle checks on a Context or Fragment, float and view-tag formatting, hashing the app's
 * signing certificate, opening store and email screens, reading call and ringer state, and
 * creating the default notification channel. No state is kept between calls. The isContextInvalid
 * checks act as guards: hideSoftKeyboard and isPhoneOnSilent run them before they touch system
 * services, and setStatusBarColor in UScreen does the same.
 */
package com.elritor.nightlight.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elritor.nightlight.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UMisc {

    public static void hideSoftKeyboard(Context context) {
        // Only an Activity has a focused view whose keyboard can be hidden.
        if (isContextInvalid(context) || !(context instanceof Activity)) return;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, and then the keyboard is left as it
        // is.
        View currentView = ((Activity) context).getCurrentFocus();
        if (currentView != null) {
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }
    /**
     * There are no null checks, so the context and the EditText must both be non-null. The
     * keyboard is hidden through the EditText's window token even when that view does not hold
     * focus.
     */
    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    public static void showSoftKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already visible can hide it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }
    public static void showSoftKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns false for a null array or any null element. An empty call such as allObjectsExist()
     * returns true because there is nothing to check, while allObjectsExist(a, null) returns
     * false.
     */
    public static boolean allObjectsExist(Object... parameters) {
        if (parameters == null) {
            return false;
        }
        for (Object object:parameters) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a null context or a finishing Activity counts as invalid. Any other Context, such as an
     * application context, is treated as valid.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) return true;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return true;
            }
        }
        return false;
    }
    /**
     * A fragment is invalid when it is null, not added, has no context, or is hosted by a
     * finishing Activity. The isAdded check comes first, so a detached fragment is rejected before
     * its context is read.
     */
    public static boolean isContextInvalid(Fragment fragment) {
        if (fragment == null) return true;
        if (!fragment.isAdded()) return true;
        Context context = fragment.getContext();
        if (context == null)  return true;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * formats the passed float into string,
     * and Removes the 0 if exists at the start of the float if float less than one.
     * get 100.5f results  "100.5", while 0.5f results .5
     */
    public static String formatFloatWithDecimals(float valueToConvert) {
        // Stripping the first character assumes a string like "0.5", which gives ".5"; negative
        // values keep their sign and values such as 1.0E-5 stay whole.
        if (("" + valueToConvert).startsWith("0.")) {
            // Example: 0.25f becomes "0.25", and dropping index 0 leaves ".25".
            String floatValue = "" + valueToConvert;
            return floatValue.substring(1, floatValue.length());
        } else {
            return "" + valueToConvert;
        }
    }
    /**
     * returns a safe String from the passed view's tag (no NullPointerException or ClassCastException)
     */
    public static String safelyGetStringTag(View view) {
        // The same fixed sentinel comes back both for a missing tag and for a non-String tag, so
        // callers cannot tell these two cases apart. The result is never null.
        String undefinedKey = "a23!@#ad$#%";
        Object tagObject = view.getTag();
        if (tagObject == null) {
            return undefinedKey;
        }
        if (!(tagObject instanceof String)) {
            return undefinedKey;
        }
        return (String) tagObject;
    }

    /**
     * gets the Base64 encoded SHA hash of the app's first signing signature
     * @param context
     * @return
     */
    public final static String getSHA1ForSocial(Context context) {
        try {
            // The GET_SIGNATURES flag is needed here, because without it info.signatures is not
            // filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // In the Java standard algorithm names, "SHA" is SHA-1. Only the first signature
                // is hashed.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // With Base64.DEFAULT the encoded string ends with a line break, so trim it before
                // comparing it with a bare hash.
                return Base64.encodeToString(md.digest(), Base64.DEFAULT).toString();
            }

        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // "FAILED" is returned when there are no signatures or when either exception was caught.
        // Callers must check for this literal, because no exception reaches them.
        return "FAILED";
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any installed package name succeeds, and a missing one throws NameNotFoundException,
            // which maps to false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppInGoogleStore(Context context, String packageName) {
        if (context == null) {
            return;
        }
        // The market: URI is tried first. The catch below falls back to the web store page, and
        // only if neither URI has a handler does it show a toast.
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                // ActivityNotFoundException then open
                // play.google.com
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, context.getString(R.string.err_no_app_for_action), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static boolean isCallActive(Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only MODE_IN_CALL counts, so other modes such as MODE_IN_COMMUNICATION return false.
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * opens device's email app
     * @param context
     * @param emails
     * @param subject
     * @param text
     * @param chooserTitle
     */
    public static void openEmails(Context context, String[] emails, CharSequence subject, CharSequence text, String chooserTitle) {
        // A null context makes the whole call a no-op. Each extra is added only when its value is
        // non-empty.
        if (context != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the matching activities to apps that handle email
            // messages.
            i.setType("message/rfc822");
            if (emails != null && emails.length > 0) {
                i.putExtra(Intent.EXTRA_EMAIL, emails);
            }
            if (subject != null && subject.length() > 0) {
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (text != null && !text.toString().isEmpty()) {
                i.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (chooserTitle != null && !chooserTitle.isEmpty()) {
                // A non-empty title wraps the intent in a chooser. Otherwise the send intent is
                // started directly, and the system decides how to pick the handler.
                i = Intent.createChooser(i, chooserTitle);
            }
            try {
                context.startActivity(i);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "No App found to handle this event", Toast.LENGTH_SHORT).show(); // Note that this must be UI thread
            }
        }
    }
    public static void openEmail(Context context, String email, CharSequence subject, CharSequence text, String chooserTitle) {
        // A null email still yields a one-element array, which passes the length check in
        // openEmails and is put into EXTRA_EMAIL as is.
        openEmails(context, new String[]{email}, subject, text, chooserTitle);
    }

    public static boolean isPhoneOnSilent(Context context) {
        // An invalid context is reported as silent.
        if (isContextInvalid((context))) return true;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // The result is true for every ringer mode except RINGER_MODE_NORMAL.
        return ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode != AudioManager.RINGER_MODE_NORMAL;
    }

    public static void createNotificationChannel(Context context) {
        // NotificationChannel exists only from API 26, so older devices return before the class is
        // touched.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // The channel id and name come from string resources. Creating a channel whose id already
        // exists does not reset the settings the user has changed.
        NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_notification_id), context.getString(R.string.default_notification_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel.
        channel.enableLights(true);
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);
    }

}
