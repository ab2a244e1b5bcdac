/*
 * Stores one epoch-seconds timestamp per module name in a properties file under the configured
 * store path. Both public methods reload the whole file from disk on every call, and saving
 * rewrites it whole. They are synchronized on this instance so that a save cannot interleave with
 * another save or a read.
 */
package com.ixtavel.commons.service.impl;

import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.model.InitLog;
import com.ixtavel.commons.service.IInitLogService;
import com.ixtavel.commons.util.DateTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Keeps one init flag per module name, with the time it was saved, in init-flag.properties of the
 * store path (not a .json there: every such file is read as a version file).
 */
@Service
public class InitLogServiceImpl implements IInitLogService {

    @Resource
    private AppConfig appConfig;

    @Override
    public synchronized void saveInitFlag(String moduleName) throws IOException {
        Properties flags = load();
        // Saving again for the same module replaces its time; other modules' entries are kept
        // because the file was loaded first.
        flags.setProperty(moduleName, String.valueOf(DateTools.getTimestamp()));
        File file = flagFile();
        // The store folder may not exist yet when the first flag is saved.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // store escapes characters such as '=' or ':' in module names and puts a comment and a
            // date line at the top.
            flags.store(out, "init flags");
        }
    }

    @Override
    public synchronized InitLog getInitFlag(String moduleName) throws IOException {
        String time = load().getProperty(moduleName);
        if (time == null) {
            // A module never saved gives null, not an InitLog with an empty time.
            return null;
        }
        InitLog initLog = new InitLog();
        initLog.setModuleName(moduleName);
        // A value that is not a number throws NumberFormatException.
        initLog.setInitTime(Integer.valueOf(time));
        return initLog;
    }

    private Properties load() throws IOException {
        Properties flags = new Properties();
        File file = flagFile();
        // A missing file counts as no flags at all.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                flags.load(in);
            }
        }
        return flags;
    }

    private File flagFile() {
        return new File(appConfig.getStorePath(), "init-flag.properties");
    }
}
