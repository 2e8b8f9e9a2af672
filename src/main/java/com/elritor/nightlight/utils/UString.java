package com.elritor.nightlight.utils;

/**
 * String checks used by the forms and the catalogue: a string "exists" when it is neither null
 * nor empty.
 */
public class UString {

    public static boolean stringExists(String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * True only when every string given exists; a null array counts as missing.
     */
    public static boolean stringsExist(String... strings) {
        if (strings == null) return false;
        for (String string : strings) {
            if (!stringExists(string)) return false;
        }
        return true;
    }
}
