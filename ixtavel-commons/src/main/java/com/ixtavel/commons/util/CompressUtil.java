/*
 * Unpacks a gzip-compressed tar file into a folder, reading entries one at a time from a single
 * stream.
 */
package com.ixtavel.commons.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;

public class CompressUtil {

    /**
     * Unpacks the .tar.gz into destDir.
     */
    public static void unCompressGz(String tarGz, String destDir) throws IOException {
        try (InputStream file = new BufferedInputStream(new FileInputStream(tarGz));
             TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(file))) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) {
                // Entry names are joined to destDir as they stand, so nested paths like
                // "bin/run.sh" land under destDir/bin.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // copyToFile reads only up to the end of the current entry and leaves the tar
                    // stream open for the next one; it creates missing parent folders and
                    // overwrites an existing file.
                    FileUtils.copyToFile(tar, target);
                }
            }
        }
    }
}
