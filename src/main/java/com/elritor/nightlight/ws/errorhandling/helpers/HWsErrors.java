package com.elritor.nightlight.ws.errorhandling.helpers;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.elritor.nightlight.R;
import com.elritor.nightlight.ui.interfaces.IDialogDismissListener;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.ws.entities.RBase;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;

import java.util.HashMap;

public class HWsErrors {

  /**
   * App-local codes for client-side failures, kept in the same map as server error codes.
   */
  private final static int NO_NETWORK_AVAILABLE = 200;
  private final static int JSON_ERROR = 201;

  /**
   * Maps an error code, whether sent by the server or local, to a string resource; any code
   * missing from the map falls back to the generic message.
   */
  public final static HashMap<Integer, Integer> errors = new HashMap<>();

  static {
    errors.put(135, R.string.ws_error_135);
    errors.put(136, R.string.ws_error_136);
    errors.put(137, R.string.ws_error_137);
    errors.put(138, R.string.ws_error_138);
    errors.put(139, R.string.ws_error_139);
    errors.put(140, R.string.ws_error_140);
    errors.put(403, R.string.ws_error_403);
    errors.put(404, R.string.ws_error_404);
    errors.put(NO_NETWORK_AVAILABLE, R.string.no_network_available);
    errors.put(JSON_ERROR, R.string.ws_error_json_parse);
  }

  public static int getErrMsgResIdFromResponse(RBase response) {
    // A null response, or one that does not report an error, still gets the generic message and
    // never 0.
    return (response != null && hasError(response))
        ? getErrResIdFromCodeValue(response.getErrorCode())
        : R.string.ws_error_generic;
  }

  /**
   * Obtain the error message from its id value.
   *
   * @return the message for any of the error codes or the generic message for any other error
   * code.
   */
  public static int getErrResIdFromCodeValue(int errCodeValue) {
    return errors.containsKey(errCodeValue)
        ? errors.get(errCodeValue)
        : R.string.ws_error_generic;
  }

  /**
   * A null details object shows the generic message; the listener runs only when OK is pressed.
   */
  public static void showDialog(Context context, WsErrorDetails<? extends RBase> wsErrorDetails,
      final IDialogDismissListener listener) {

    // Skips showing the dialog entirely when the context cannot host one.
    if (UMisc.isContextInvalid(context)) return;

    new MaterialDialog.Builder(context)
        .title(R.string.ws_error_title)
        .content(wsErrorDetails == null ? R.string.ws_error_generic
            : wsErrorDetails.getmErrorMsgResId())
        .positiveText(R.string.dialog_ok)
        .onPositive((dialog, which) -> {
          if (listener != null) listener.onDismiss();
        })
        .show();
  }

  /**
   * Detects Ws errors when trying to login. There are 2 main scenarios where it might be not
   * working. 1. when trying to login and no internet connection, and 2. when credentials are
   * invalid. In the No Internet scenario, then we don't know if the credentials are valid or not.
   * On the other hand if we get an actual response, then we know if the credentials are valid or
   * not.
   *
   * @return true if credentials are invalid.
   */
  public static boolean areLoginCredentialsInvalid(WsErrorDetails details) {
    // Credentials count as invalid only when the server actually answered with an error code.
    if (details != null && details.getErrorObjResponse() != null
        && details.getErrorObjResponse() instanceof RBase) {
      RBase entity = ((RBase) details.getErrorObjResponse());

      if (entity.hasError() == false) return false;

      switch (entity.getErrorCode()) {
        // Network and parse failures say nothing about the credentials, so they return false.
        case NO_NETWORK_AVAILABLE:
        case JSON_ERROR:
          return false;
        default:
          // Any other server error code, including ones not in the map, is treated as rejected
          // credentials.
          return true;
      }
    }

    return false;
  }

  public static boolean is403(VolleyError error) {
    return error != null && error.networkResponse != null && error.networkResponse.statusCode == 403;
  }

  public static boolean is404(VolleyError error) {
    return error != null && error.networkResponse != null && error.networkResponse.statusCode == 404;
  }

  public static boolean hasError(RBase base) {
    return base != null && base.hasError();
  }
}
