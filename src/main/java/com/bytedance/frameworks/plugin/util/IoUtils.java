package com.bytedance.frameworks.plugin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IoUtils {

    /**
     * Copies the whole input into out and closes the input. The output stays open.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * Writes the entry's bytes to target, replacing any earlier content.
     */
    public static void unzipEntry(ZipFile zip, ZipEntry entry, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            copy(zip.getInputStream(entry), out);
        } finally {
            out.close();
        }
    }
}
