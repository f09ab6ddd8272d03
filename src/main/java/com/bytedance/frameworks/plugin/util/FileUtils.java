package com.bytedance.frameworks.plugin.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. Returns false when something stayed.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i].getPath());
        }
        return file.delete();
    }
}
