/*
 * Empties a directory recursively: each subdirectory is emptied before its own delete(), which
 * lets that delete succeed, and the top directory is kept.
 */
package com.zendatix.changan.util;

import java.io.File;

public class FileUtils {

    /**
     * 删除目录中的所有内容，保留目录本身；目录为 null 时不做任何事
     */
    public static void clearDirectory(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and the
        // method then does nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            file.delete();
        }
    }
}
