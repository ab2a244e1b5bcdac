/*
 * Reads and writes whole text files as UTF-8 and finds files in a folder by name or ending.
 */
package com.ixtavel.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class FileUtil {

    public static String readFileText(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * Writes the text, replacing the file or appending to it; missing parent folders are made.
     */
    public static void writeTextToFile(File file, String text, boolean append) throws IOException {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8, append);
    }

    /**
     * A file directly in dir whose name ends with suffix, or null when there is none.
     */
    public static File getFileByFileType(String dir, String suffix) {
        // listFiles gives null when dir is missing or not a folder, and that case falls through to
        // null.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders are skipped; File does not define the listing order, so when several
                // files match, which one is returned is not fixed.
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * The file called name directly in dir, or null when it is missing.
     */
    public static File getFileByName(File dir, String name) {
        File file = new File(dir, name);
        // Matches folders as well as files, unlike getFileByFileType.
        return file.exists() ? file : null;
    }
}
