/*
 * Resolves a working directory for the app and offers small file helpers around it. getStorage
 * caches the directory in a static field and re-resolves it when it is missing. Resolution tries
 * the primary external files directory first, then a temp folder under external storage, then a
 * temp folder under internal files, and the chosen folder gets a .nomedia file. copyFile runs on
 * its own thread and calls its listener from that thread, while readFileFromAssets reads on an
 * AsyncTask and delivers the text on the UI thread. The remaining helpers run synchronously on the
 * caller's thread.
 */
package com.elritor.nightlight.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.channels.FileChannel;

/**
 * <b>UFile</b><br>
 * Function to help when needed General purpose. Using asynchronous method.
 */
public class UFile {
   //------------------------------------------------------------------------------------------------
   public interface IOnFileReadListener<T> {
      /**
       * Success receives the text read; error is called when reading the asset throws an
       * IOException.
       */
      void onReadDataSuccess(T data);
      void onReadDataError();
   }
   //------------------------------------------------------------------------------------------------
   public interface FileWorkerListener {
      /**
       * Called from the copy thread, so UI work inside it must be posted to the main thread.
       */
      void onDone(boolean success);
   }
   //------------------------------------------------------------------------------------------------
   private static final float MAX_AVAILABLE_SPACE_USE_FRACTION = 0.9f;
   /**
    * Shared by every caller and null until getStorage first succeeds. Only initDiskCacheDir and
    * the two resolve methods write it.
    */
   private static File WORKING_DIR = null;
   //------------------------------------------------------------------------------------------------
   /**
    * Function to get the working directory of the application. <br>
    * Can be use to get a place to write files properly.
    * @return the working directory.
    */
   public static File getStorage(Context context) {
      // A directory deleted since the last call is resolved again rather than returned stale.
      if((WORKING_DIR == null) || (!WORKING_DIR.exists())) {
         initDiskCacheDir(context);
      }
      // May still be null when the context is null or every fallback failed.
      return WORKING_DIR;
   }
   //------------------------------------------------------------------------------------------------
   private static void initDiskCacheDir(Context context) {
      // With a null context nothing changes, and WORKING_DIR keeps its previous value.
      if(context!=null) {
         // Entries can be null for storage that is not available; only the first, primary entry is
         // used.
         File[] allFiles = ContextCompat.getExternalFilesDirs(context, null);
         if ((allFiles != null) && (allFiles.length > 0)) {
            if (allFiles[0] != null) {
               // mkdirs runs before the exists check, so a directory not yet created still
               // qualifies.
               allFiles[0].mkdirs();
            }
            if ((allFiles[0] != null) && (allFiles[0].exists())) {
               WORKING_DIR = new File(allFiles[0].getPath() + File.separator);
               WORKING_DIR.mkdirs();
               if (!WORKING_DIR.exists()) {
                  resolveStorage(context);
               }
            } else {
               resolveStorage(context);
            }
         } else {
            resolveStorage(context);
         }
         // The .nomedia file goes into whichever directory was chosen; a failure to create it is
         // printed and otherwise ignored.
         if ((WORKING_DIR != null) && (WORKING_DIR.exists())) {
            File nomedia = new File(WORKING_DIR, ".nomedia");
            if (!nomedia.exists()) {
               try {
                  nomedia.createNewFile();
               } catch (IOException e) {
                  System.out.println(e.getMessage());
               }
            }
         }
      }
   }
   //------------------------------------------------------------------------------------------------
   private static boolean isExternalStorageWritable() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }
   //------------------------------------------------------------------------------------------------
   private static final void resolveStorage(Context context) {
      try {
         File root = context.getExternalFilesDir(null);
         // When external storage is not mounted, the internal directory is used without trying
         // root.
         if (!isExternalStorageWritable()) {
            resolveInternalStorage(context);
         } else {
            if ((root == null)||(!root.exists())) {
               // When the app's external files directory is missing, the external storage root is
               // used instead, and a temp folder is made under it, as in root/temp/.
               root = Environment.getExternalStorageDirectory();
            }
            if ((root != null)) {
               WORKING_DIR = new File(root.getPath() + File.separator + "temp" + File.separator);
               WORKING_DIR.mkdirs();
               if (!WORKING_DIR.exists()) {
                  resolveInternalStorage(context);
               }
            } else {
               resolveInternalStorage(context);
            }
         }
      } catch (Exception e) {
         // Any exception here, such as a permission error, also falls back to internal storage.
         resolveInternalStorage(context);
      }
   }
   //------------------------------------------------------------------------------------------------
   private static final void resolveInternalStorage(Context context) {
      try {
         File root = context.getFilesDir();
         // If the internal files directory is absent, WORKING_DIR is left as it was, possibly
         // pointing to a directory that does not exist.
         if ((root != null) && (root.exists())) {
            WORKING_DIR = new File(root.getPath() + File.separator + "temp" + File.separator);
            WORKING_DIR.mkdirs();
         }
      } catch (Exception e) {
      }
   }
   //------------------------------------------------------------------------------------------------
   /**
    * Copy a file to a specified location.
    * @param from the source.
    * @param to the destination.
    * @param fileWorkerListener notified with the result of the copy.
    */
   public static void copyFile(final String from, final String to, final FileWorkerListener fileWorkerListener) {
      // Returns at once, and each call starts a new thread. The listener is called
      // unconditionally, so it must be non-null.
      new Thread(new Runnable() {
         @Override public void run() {
            // Both streams are closed whether the copy succeeds or fails.
            try (FileInputStream in = new FileInputStream(new File(from));
                 FileOutputStream out = new FileOutputStream(new File(to))) {
               FileChannel inChannel = in.getChannel();
               FileChannel outChannel = out.getChannel();
               // Copies the whole source in one transferTo call; the FileOutputStream has already
               // created or emptied the destination.
               inChannel.transferTo(0, inChannel.size(), outChannel);
               in.close();
               out.close();
               fileWorkerListener.onDone(true);
            } catch (Exception e) {
               fileWorkerListener.onDone(false);
            }
         }
      }).start();
   }
   //------------------------------------------------------------------------------------------------
   /**
    * @param cacheDir the directory whose file system is queried.
    * @return the usable available space, in megabytes.
    */
   public static long calculateAvailableCacheSize(File cacheDir) {
      long size;
      try {
         // StatFs throws IllegalArgumentException for a path it cannot query, and that case
         // reports 0.
         StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
         // Before API 18 the byte count is derived from the block size times the available blocks.
         if (Build.VERSION.SDK_INT < 18) {
            //noinspection deprecation
            long blockSize = statFs.getBlockSize();
            //noinspection deprecation
            long availableBlocks = statFs.getAvailableBlocks();
            size = blockSize * availableBlocks;
         } else {
            size = statFs.getAvailableBytes();
         }
      } catch (IllegalArgumentException e) {
         return 0;
      }
      // Example: 104,857,600 bytes free (100 MB) times 0.9 is 94,371,840 bytes, and dividing by
      // 1,048,576 gives 90.
      return (long)(size * MAX_AVAILABLE_SPACE_USE_FRACTION / 1048576f);
   }
   //------------------------------------------------------------------------------------------------
   public static String getExtensionFromPath(String path) {
      // Example: "dir/archive.tar.gz" gives "gz" and "notes." gives an empty string. A path that
      // UString.stringExists rejects also gives "".
      if(!UString.stringExists(path)) return "";
      // The text after the last dot of the file name; a name with no dot, or ending in one, has no
      // extension.
      String name = new File(path).getName();
      int dot = name.lastIndexOf('.');
      return dot < 0 ? "" : name.substring(dot + 1);
   }
   //------------------------------------------------------------------------------------------------
   public static boolean fileExists(File file) {
      // Returns false for a null file instead of throwing.
      return file!=null && file.exists();
   }
   //------------------------------------------------------------------------------------------------
   public static boolean fileExists(String path) {
      if((path==null)||(path.isEmpty())) {
         return false;
      }
      // A plain file path, such as one under getStorage; spaces need no escaping.
      return fileExists(new File(path));
   }
   //------------------------------------------------------------------------------------------------
   public static boolean fileExists(URI filePath) {
      if(filePath==null) {
         return false;
      }
      // new File(URI) throws IllegalArgumentException for a URI that is not an absolute file URI.
      File file = new File(filePath);
      return file.exists();
   }
   //------------------------------------------------------------------------------------------------
   public static boolean deleteFile(File file) {
      if(file==null) {
         return false;
      }
      // A file that is already absent counts as deleted and returns true. False comes from a null
      // argument or a failed delete.
      if (file.exists()) {
         return file.delete();
      } else {
         return true;
      }
   }
   //------------------------------------------------------------------------------------------------
   public static void writeToFile(OutputStream out, String data) throws IOException {
      // Uses the platform default charset. Closing the writer also closes the passed stream, so
      // the caller cannot write to it afterwards.
      OutputStreamWriter writer = new OutputStreamWriter(out);
      writer.write(data);
      writer.close();
   }
   //------------------------------------------------------------------------------------------------
   public static String readFromFile(File file) throws FileNotFoundException, IOException {
      // Uses the platform default charset. readLine drops line endings, so a file holding "a\nb"
      // comes back as "ab".
      try (FileInputStream in = new FileInputStream(file)) {
         InputStreamReader reader = new InputStreamReader(in);
         BufferedReader bufferedReader = new BufferedReader(reader);
         String line;
         StringBuilder sb = new StringBuilder();
         while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
         }
         in.close();
         return sb.toString();
      }
   }
   //------------------------------------------------------------------------------------------------
   public static final void readFileFromAssets(final Context context, final String filename, final IOnFileReadListener<String> result) {
      AsyncTask<Void, Void, String> read = new AsyncTask<Void, Void, String>() {
         @Override                  protected void onPreExecute() { super.onPreExecute(); }
         @Override public String    doInBackground(Void... params) {
            StringBuilder buffer = new StringBuilder();
            // Decoded as UTF-8 and joined the same way as readFromFile, without line separators.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), "UTF-8"))) {
               String next = reader.readLine();
               while (next!=null) {
                  buffer.append(next);
                  next = reader.readLine();
               }
               reader.close();
            } catch (IOException e) {
               // A missing asset or a read failure returns null, which onPostExecute turns into
               // onReadDataError.
               return null;
            }
            return buffer.toString();
         }
         // Runs on the UI thread; result must be non-null because it is called without a check.
         @Override protected void    onPostExecute(String data) {
            if(data==null) {
               result.onReadDataError();
            } else {
               result.onReadDataSuccess(data);
            }
         }
      };
      // The thread pool executor lets this read run alongside other AsyncTasks instead of queuing
      // behind them.
      read.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }
   //------------------------------------------------------------------------------------------------
}
