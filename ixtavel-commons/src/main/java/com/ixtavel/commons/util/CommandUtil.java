/*
 * Runs external commands through ProcessBuilder and reports what they printed, and does md5, move
 * and delete on files. Every command goes through run(), which picks one stream to read and sends
 * the other to /dev/null or merges them. Failures are logged and come back as "", null or nothing,
 * so callers get no exception.
 */
package com.ixtavel.commons.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;

/**
 * Runs device commands and file operations. A command that cannot start, or a file operation that
 * fails, is logged and not thrown.
 */
public class CommandUtil {

    private static final Logger log = LoggerFactory.getLogger(CommandUtil.class);

    private static final File DISCARD = new File("/dev/null");

    /**
     * Runs the command and returns its standard output.
     */
    public static String sendCmd(String[] cmd) {
        return run(cmd, false, false);
    }

    /**
     * With type "error" returns the command's standard error instead of its output.
     */
    public static String sendCmd(String[] cmd, String type) {
        return run(cmd, "error".equals(type), false);
    }

    /**
     * Runs the command and returns its output and error together.
     */
    public static String sendCmdV2(String[] cmd) {
        return run(cmd, false, true);
    }

    /**
     * error picks stderr over stdout; merge wins over error, so sendCmdV2 always reads the joined
     * stream.
     */
    private static String run(String[] cmd, boolean error, boolean merge) {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (merge) {
            pb.redirectErrorStream(true);
        } else if (error) {
            // Discarding the unread stream means the child cannot block on a full pipe that nobody
            // drains.
            pb.redirectOutput(DISCARD);
        } else {
            pb.redirectError(DISCARD);
        }
        Process process = null;
        try {
            process = pb.start();
            // The chosen stream is read to its end before waitFor, because waiting first could
            // hang once the child fills the pipe buffer.
            InputStream in = error ? process.getErrorStream() : process.getInputStream();
            String text = IOUtils.toString(in, StandardCharsets.UTF_8);
            // The exit code is not read, so a failing command still returns whatever it printed.
            process.waitFor();
            return text;
        } catch (IOException e) {
            log.error("cmd failed: " + String.join(" ", cmd), e);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it; the method then returns
            // "".
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                // destroy runs on every path, including after a normal exit where it has no
                // effect.
                process.destroy();
            }
        }
        // Reached only after a failure, so an empty result cannot tell a failure from a command
        // that printed nothing.
        return "";
    }

    /**
     * The file's md5 as 32 lower-case hex characters, or null when it cannot be read.
     */
    public static String getMd5(String file) {
        // Streams the file, so large packages are not loaded whole; a missing or unreadable file
        // gives null, not an exception.
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5DigestAsHex(in);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Moves the file into destDir, replacing a file of the same name there.
     */
    public static void mv(String src, String destDir) {
        File source = new File(src);
        try {
            // The target keeps the source's file name; a failing move, for example onto a missing
            // destDir, is only logged.
            Files.move(source.toPath(), new File(destDir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("mv " + src + " " + destDir + " failed", e);
        }
    }

    /**
     * Deletes the file or folder; a path ending in /* empties that folder instead.
     */
    public static void delete(String path) {
        if (path.endsWith("/*")) {
            File dir = new File(path.substring(0, path.length() - 2));
            try {
                if (dir.isDirectory()) {
                    FileUtils.cleanDirectory(dir);
                }
            } catch (IOException e) {
                log.error("delete " + path + " failed", e);
            }
        } else {
            // deleteQuietly removes folders recursively and ignores missing paths and errors.
            FileUtils.deleteQuietly(new File(path));
        }
    }

    /**
     * Either argument may be null; closing the reader first lets the process be destroyed
     * afterwards.
     */
    public static void closeProcess(BufferedReader br, Process process) {
        IOUtils.closeQuietly(br);
        if (process != null) {
            process.destroy();
        }
    }
}
