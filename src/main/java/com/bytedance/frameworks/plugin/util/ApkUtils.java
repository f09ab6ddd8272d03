package com.bytedance.frameworks.plugin.util;

import java.util.zip.ZipFile;

public class ApkUtils {

    /**
     * True when the file opens as a zip archive holding an AndroidManifest.xml.
     */
    public static boolean isValid(String path) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
