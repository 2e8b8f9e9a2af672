/*
 * Volley callback base that turns a string body or a VolleyError into one call to onSuccess with a
 * parsed RBase subclass or to onError with a WsErrorDetails. The response class either comes from
 * the constructor or is read from the subclass's generic superclass. Success bodies are checked as
 * JSON objects, parsed with Gson and sent to onError when the entity flags an error. Error
 * responses are matched first on HTTP 403 and 404, then their body is parsed the same way.
 */
package com.elritor.nightlight.ws.interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elritor.nightlight.R;
import com.elritor.nightlight.utils.UDebug;
import com.elritor.nightlight.utils.UGson;
import com.elritor.nightlight.ws.entities.RBase;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseListenerString<T extends RBase>
    implements Response.Listener<String>, Response.ErrorListener {

  /**
   * Null after the no-arg constructor, in which case findClassParameterType reflects on the
   * subclass instead.
   */
  private final Class<T> type;

  /**
   * This constructor is used when the child class parameter type can be inferred.
   */
  public ResponseListenerString() {
    // Works only for a subclass that directly extends this class with a concrete type argument,
    // such as new ResponseListenerString<RLogin>() {...}.
    this.type = null;
  }

  /**
   * Passes the Respond type as first generic parameter.
   *
   * @param type: the specific Type implenting RBase
   */
  public ResponseListenerString(Class<T> type) {
    this.type = type;
  }

  @Override
  public void onResponse(String response) {
    try {
      JSONObject jsonObject = new JSONObject(response);

      // Building a JSONObject first rejects bodies that are not JSON objects, such as an array or
      // plain text, sending them to the JSONException branch before Gson runs.
      RBase base = UGson.fromJson(jsonObject.toString(), findClassParameterType());
      // A body that parses but flags an error still goes to onError, and carries the entity so
      // callers can read its code.
      if (HWsErrors.hasError(base)) {
        onError(new WsErrorDetails(HWsErrors.getErrMsgResIdFromResponse(base), null, base));
      } else {
        onSuccess((T) base);
      }
    } catch (JSONException e) {
      UDebug.printExceptionStackTrace(e);
      onError(new WsErrorDetails(R.string.ws_error_json_parse, e, null));
    } catch (Exception e) {
      System.out.println("=== OUPS :: JSON parsing error :: " + e.getMessage());
      UDebug.printExceptionStackTrace(e);
      onError(new WsErrorDetails(R.string.ws_error_generic, e, null));
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    if (error != null) {
      // 403 and 404 are decided by HTTP status before the body is read, and use the same message
      // table as server error codes.
      if (HWsErrors.is403(error)) {
        onError(new WsErrorDetails(HWsErrors.getErrResIdFromCodeValue(403), error, null));
        return;
      }
      if (HWsErrors.is404(error)) {
        onError(new WsErrorDetails(HWsErrors.getErrResIdFromCodeValue(404), error, null));
        return;
      }

      // Any other failure that has a body is read as the server's error JSON, decoded with the
      // platform default charset.
      if (error.networkResponse != null && error.networkResponse.data != null) {
        String json = new String(error.networkResponse.data);
        try {
          // Only checks that the body is a JSON object; the parsed result is thrown away.
          new JSONObject(json);

          RBase base = UGson.fromJson(json, findClassParameterType());
          // When the parsed entity carries no error flag, getErrMsgResIdFromResponse falls back to
          // the generic message.
          onError(new WsErrorDetails(HWsErrors.getErrMsgResIdFromResponse(base), null, base));
          return;
        } catch (JSONException e) {
          UDebug.printExceptionStackTrace(e);
          onError(new WsErrorDetails(R.string.ws_error_json_parse, e, null));
          return;
        } catch (Exception e) {
          // A Gson or reflection failure falls through to the generic error below, which keeps the
          // VolleyError.
          UDebug.printExceptionStackTrace(e);
        }
      }
    }

    // Reached for a null error, a response with no body, or a body that failed to parse with a
    // non-JSON exception.
    onError(new WsErrorDetails(R.string.ws_error_generic, error, null));
  }

  /**
   * A call back used to handle the received entity.
   *
   * @param entity: the entity received inside from any {@link Response.Listener<String>} call.
   */
  public abstract void onSuccess(final T entity);

  /**
   * A call back used to handle any error from any {@link Response.Listener<String>} call.
   */
  public abstract void onError(final WsErrorDetails wsErrDetails);

  /**
   * Reads the first type argument of the direct superclass. If a subclass extends this class
   * without a type argument, the cast to ParameterizedType throws ClassCastException.
   */
  private Class<T> findClassParameterType() {
    if (this.type != null) return this.type;
    return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
  }
}
