/*
 * Saves, loads and deletes Java-serialized objects in the app's internal files directory,
 * optionally under a scope subdirectory. Each path is the files directory, then "/scope" when a
 * scope is given, then "/filename"; saveObject, loadObject and deleteObject use no scope. No
 * method throws: a failed write returns false, a failed read returns null, and a delete does
 * nothing when the file is absent.
 */
package com.evvirix.journey.request;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileStore {

    public static boolean saveObject(Object o, String name, Context context) {
        return writeToFile(o, null, name, context.getApplicationContext());
    }

    public static void deleteObject(String name, Context context) {
        deleteFile(null, name, context.getApplicationContext());
    }

    /**
     * Overwrites any existing file. The object must be Serializable, otherwise writeObject throws
     * and the call returns false. For scope "trips" and name "a.bin" the file is
     * filesDir/trips/a.bin, and missing directories are created first.
     */
    public static boolean writeToFile(Object obj, @Nullable String scope, String filename, Context context) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean success = true;

        String scopePath = "";
        if (scope != null) {
            scopePath = File.separator + scope;
        }

        String path = context.getApplicationContext().getFilesDir() + scopePath;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        path += File.separator + filename;

        File f = new File(path);

        try {
            fos = new FileOutputStream(f, false);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Exception e) {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // A failed write removes the partly written file, so a later read does not find a
                // truncated object.
                f.delete();
            } catch (Exception ee) {
            }
            success = false;
        } finally {
            // Any error raised while closing the streams is ignored.
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
        return success;
    }


    /**
     * Delete a saved file
     *
     * @param scope    the directory to look for {String}
     * @param filename the file name {String}
     * @param context  {Context}
     */
    public static void deleteFile(@Nullable String scope, String filename, Context context) {
        String scopePath = "";
        if (scope != null) {
            scopePath = File.separator + scope;
        }

        String path = context.getApplicationContext().getFilesDir() + scopePath + File.separator + filename;

        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    public static Object loadObject(String filename, Context context) {
        return readFromFile(null, filename, context.getApplicationContext());
    }

    /**
     * Read a saved object from internal data
     *
     * @param scope    the directory to look for {String}
     * @param filename the file name {String}
     * @param context  {Context}
     */
    public static Object readFromFile(@Nullable String scope, String filename, Context context) {
        // Any failure is swallowed and null is returned, whether the file is missing, unreadable
        // or holds a class that cannot be loaded. A stored null also comes back as null.
        Object obj = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        String scopePath = "";
        if (scope != null) {
            scopePath = File.separator + scope;
        }

        String path = context.getApplicationContext().getFilesDir() + scopePath;

        path += File.separator + filename;

        File f = new File(path);

        try {
            fis = new FileInputStream(f);
            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
            }
        }

        return obj;
    }

}
