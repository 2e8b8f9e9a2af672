/*
 * Maps file names onto files in the directory given by UFile.getStorage, and opens, checks or
 * deletes them there.
 */
package com.elritor.nightlight.helpers;

import android.content.Context;

import com.elritor.nightlight.utils.UFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class HStorage {

    public static final String FILE_JSON_SOUNDS = "suns";

    /**
     * Returns null instead of throwing when the file is missing or cannot be opened.
     */
    public static FileInputStream getInputStreamForFile(Context ctx, String name) {
        try {
            return new FileInputStream(constructFile(ctx, name));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static boolean fileExists(Context ctx, String name) {
        return constructFile(ctx, name).exists();
    }

    public static File getSoundFileAbsolutePath(Context ctx, String name) {
        return constructFile(ctx, name);
    }

    private static File constructFile(Context ctx, String name) {
        return new File(UFile.getStorage(ctx) + File.separator + name);
    }

    /**
     * Does nothing for a null context or an absent file; the result of delete is not checked, so a
     * failed delete goes unreported.
     */
    public static final void deleteFile(Context ctx, String name) {
        if (ctx != null) {
            File f = constructFile(ctx, name);
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }


}
