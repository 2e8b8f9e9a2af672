package com.elritor.nightlight.utils;

import android.util.Patterns;

public class UForm {

    /**
     * get if the email input is valid
     *
     * @param email
     * @return
     */
    public static boolean isValidEmail(String email) {
        // The explicit null check keeps null from reaching the pattern matcher.
        if (email == null) {
            return false;
        }
        // The value must satisfy stringExists and also match the whole platform email pattern,
        // since matches() anchors both ends.
        return UString.stringExists(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
