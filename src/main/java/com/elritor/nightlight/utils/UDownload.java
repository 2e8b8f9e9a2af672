/*
 * Downloads a URL to a local file on an AsyncTask and reports each stage to an optional listener.
 * onDownloadStarted and the final onDownloadSuccess or onDownloadError arrive on the UI thread
 * around the background copy. onDownloadProgress comes in between whenever the server reports a
 * length. A null listener is allowed, and the download still runs.
 */
package com.elritor.nightlight.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UDownload {
   //-------------------------------------------------------------------------------------------|
   public static final void downloadFile(final String urlString, final String savePath, final IDownloadListener listener) {
      // When UString.stringsExist rejects the URL or path, the error is reported at once on the
      // calling thread and no task starts.
      if(!UString.stringsExist(urlString, savePath)) {
         if(listener!=null) {
            listener.onDownloadError();
         }
         return;
      }
      // Type parameters: the URL string as input, progress fractions as Float, and a Boolean
      // result handed to onPostExecute.
      AsyncTask<String, Float, Boolean> task = new AsyncTask<String, Float, Boolean>() {
         @Override protected void onPreExecute() {
            super.onPreExecute();
            if(listener!=null) {
               listener.onDownloadStarted();
            }
         }
         @Override protected Boolean doInBackground(String... strings) {
            try {
               URL url = new URL(strings[0]);
               URLConnection connection = url.openConnection();
               connection.connect();
               // This is -1 when the server sends no length; no progress is reported then.
               final int fileLength = connection.getContentLength();
               // Opens a second stream from the URL rather than reading from the connection just
               // made. Both streams are closed on success and on failure.
               try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    OutputStream output = new FileOutputStream(savePath)) {
                  byte data[] = new byte[1024];
                  long total = 0;
                  int count = 0;
                  while ((count = input.read(data))!=-1) {
                     total += count;
                     // Example: for a 4096-byte file, the first 1024-byte read publishes 0.25 and
                     // the fourth publishes 1.0.
                     if (fileLength > 0) publishProgress((float) total / fileLength);
                     output.write(data, 0, count);
                  }
                  output.flush();
                  output.close();
                  input.close();
               }
            } catch (Exception e) {
               // Any exception, from a malformed URL to a write failure, makes the result false
               // and leads to onDownloadError.
               System.out.println("=== ERROR :: DOWNLOAD FILE :: " + e.getMessage());
               return false;
            }
            return true;
         }
         @Override protected void onProgressUpdate(Float... values) {
            if(listener!=null) {
               listener.onDownloadProgress(values[0]);
            }
         }
         @Override protected void onPostExecute(Boolean status) {
            if(listener!=null) {
               if(status) {
                  listener.onDownloadSuccess(savePath);
               } else {
                  listener.onDownloadError();
               }
            }
         }
      };
      // execute uses AsyncTask's default serial executor, so this download waits behind other
      // tasks started with execute.
      task.execute(urlString);
   }
   //-------------------------------------------------------------------------------------------|
   public interface IDownloadListener {
      void onDownloadStarted();
      void onDownloadSuccess(String path);
      void onDownloadProgress(float progress);
      void onDownloadError();
   }
   //-------------------------------------------------------------------------------------------|
}
