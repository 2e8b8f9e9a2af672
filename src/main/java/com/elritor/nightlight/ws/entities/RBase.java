/*
 * Base class for API responses, holding an error message and an error code read from the Gson keys
 * "msg" and "code". hasError depends only on the code string, as judged by UString.stringExists.
 */
package com.elritor.nightlight.ws.entities;

import com.elritor.nightlight.utils.UString;
import com.google.gson.annotations.SerializedName;

/**
 * Base class
 */
public class RBase {

    @SerializedName("msg")
    private String errorMsg;

    @SerializedName("code")
    private String errorCode;

    public boolean hasError() {
        return UString.stringExists(errorCode);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Parses the code string: "404" gives 404, while a null code or non-numeric text such as "abc"
     * gives -1.
     */
    public int getErrorCode() {
        int result = -1;
        try {
            if (errorCode != null) {
                result = Integer.valueOf(errorCode);
            }
        } catch (NumberFormatException nfxe) {
            // result is already -1
        }
        return result;
    }

    @Override
    public String toString() {
        return "EError{" +
               "errorMsg='" + errorMsg + '\'' +
               ", errorCode=" + errorCode +
               '}';
    }

}
