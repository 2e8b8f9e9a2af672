package com.elritor.nightlight.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;

import java.nio.charset.StandardCharsets;

/**
 * <b>UDebug</b><br>
 * Function for help when developing Android applications in debug mode.
 */

public class UDebug {
   //------------------------------------------------------------------------------------------------
   /**
    * Forcing the application to crash.
    * @param errorMessage a message that can be specified.
    */
   public static void forceCrash(String errorMessage) {
      // Throws an unchecked exception, so the app crashes unless a caller catches it.
      throw new IllegalArgumentException(errorMessage);
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Getting the stack trace as string.
    * @return the stack trace as string.
    */
   public static String getStackTrace() {
      // The stack trace of a fresh exception, so it shows the path to this call.
      return Log.getStackTraceString(new Exception());
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Printing the stack trace on the console.
    */
   public static void printStackTrace() {
      // Printed whether or not the app is debuggable.
      System.out.println(Log.getStackTraceString(new Exception()));
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Print given exception trace stack. Only if app is in debug.
    * @param exception exception to print the stack trace.
    */
   public static void printExceptionStackTrace(Throwable exception) {
      // A null exception is ignored.
      if(exception!=null && isDebuggable()) {
         System.out.println("============= STACK TRACE (start)");
         exception.printStackTrace();
         System.out.println("============= STACK TRACE (end)");
      }
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Showing a toast if application is in debug mode.
    * @param context the context.
    * @param message the message to display.
    */
   public static void toastShort(Context context, CharSequence message) {
      if(isDebuggable()) {
         Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Showing a toast if application is in debug mode.
    * @param context the context.
    * @param message the message to display.
    */
   public static void toastLong(Context context, CharSequence message) {
      if(isDebuggable()) {
         Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Logging a message if application is in debug mode.
    * @param message the message to display.
    */
   public static void log(CharSequence message) {
      if(isDebuggable()) {
         // Logged under the tag System.out, so these lines appear next to standard output.
         Log.d("System.out", "=== " + message);
      }
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Logging a message if application is in debug mode.<br>
    * Start with "=== OUPS ::" to alert user about a possible error.
    * @param message the message to display.
    */
   public static void oups(CharSequence message) {
      if(isDebuggable()) {
         Log.e("System.out", "=== OUPS :: " + message);
      }
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Logging a web service request.
    * @param request the web service request.
    */
   public static <T> void logWsRequest(Request<T> request) {
      // This logs without checking isDebuggable, so the URL and body are written in every build.
      StringBuilder sb = new StringBuilder();
      sb.append("=================================================== WS start ================================================="); sb.append('\n');
      sb.append(wsMethodI2S(request.getMethod())); sb.append(' '); sb.append(request.getUrl()); sb.append('\n');
      try {
         // getBody can throw; the catch below drops the body and keeps the rest of the entry.
         byte[] bytes = request.getBody();
         if(bytes != null) {
            // Below KITKAT the body is left out, because StandardCharsets is not available there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
               sb.append(new String(bytes, StandardCharsets.UTF_8));
            }
         sb.append('\n');
         }
      } catch (Exception e){
         // Nothing to do
      }
      sb.append(Log.getStackTraceString(new Exception())); sb.append('\n');
      sb.append("=================================================== WS end ==================================================="); sb.append('\n');
      Log.d("elritor.WS", sb.toString());
   }
   //------------------------------------------------------------------------------------------------
   public static boolean isDebuggable() {
      // Always false, so every log, toast and trace helper guarded by it does nothing.
      return false;
   }
   //------------------------------------------------------------------------------------------------
   private static String wsMethodI2S(int method) {
      // Maps Volley method constants to names; any other value prints as UNKNOWN.
      switch (method) {
         case Request.Method.DELETE:  return "DELETE";
         case Request.Method.POST:    return "POST";
         case Request.Method.PUT:     return "PUT";
         case Request.Method.GET:     return "GET";
         case Request.Method.HEAD:    return "HEAD";
         case Request.Method.OPTIONS: return "OPTIONS";
         default:                     return "UNKNOWN";
      }
   }
   //------------------------------------------------------------------------------------------------
}
