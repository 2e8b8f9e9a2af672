package com.elritor.nightlight.helpers;

/**
 * Helper deciding whether the trust dialog is shown.
 */
public class HTrust {

    /**
     * Constant false, so the dialog is never shown.
     */
    private static final boolean ENABLED = false;

    public static boolean shouldShowDialog() {
        return ENABLED;
    }

}
