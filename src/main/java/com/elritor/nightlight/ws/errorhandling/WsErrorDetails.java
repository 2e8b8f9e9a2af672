package com.elritor.nightlight.ws.errorhandling;

import android.content.Context;

/**
 * Hold information about the error detected. The message is stored as a res id number.
 */
public class WsErrorDetails<T> {

  /**
   * 0 means no message; getErrorMessage returns "" for it instead of looking up a resource.
   */
  private int mErrorMsgResId = 0;
  private Exception mVolleyError;
  private T mErrorObjResponse;

  private WsErrorDetails() {
  }

  /**
   * Either the exception or the response object may be null, depending on whether the failure came
   * from transport or from the server's reply.
   */
  public WsErrorDetails(int error_msg_res_id, Exception exception, T error_obj_response) {
    mErrorMsgResId = error_msg_res_id;
    mErrorObjResponse = error_obj_response;
    mVolleyError = exception;
  }

  public int getmErrorMsgResId() {
    return mErrorMsgResId;
  }

  /**
   * Returns error message for the given resource id.
   *
   * @return error message
   */
  public String getErrorMessage(Context context) {
    // A null context or a zero id gives an empty string, so callers never get null.
    if (context != null && mErrorMsgResId != 0) {
      return context.getResources().getString(mErrorMsgResId);
    } else {
      return "";
    }
  }

  public Exception getVolleyError() {
    return mVolleyError;
  }

  public T getErrorObjResponse() {
    return mErrorObjResponse;
  }
}
