/*
 * Runnable that performs one install on whichever thread runs it, optionally after a delay. run
 * sleeps for sleep milliseconds when that is positive, then hands the file, dependence and update
 * flag to UpdateServiceImpl.install.
 */
package com.ixtavel.modules.update.service;

import com.ixtavel.modules.update.service.impl.UpdateServiceImpl;
import com.ixtavel.version.model.WatchDependence;

import java.io.File;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class BackgroundInstall implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(BackgroundInstall.class);
    private File installFile;
    private WatchDependence watchDependence;
    private boolean update = false;
    private long sleep = 0;

    private UpdateServiceImpl updateService;

    public BackgroundInstall(File installFile, WatchDependence watchDependence, boolean update, UpdateServiceImpl updateService) {
        this.installFile = installFile;
        this.watchDependence = watchDependence;
        this.update = update;
        this.updateService = updateService;
    }

    @Override
    public void run() {
        try {
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
            updateService.install(installFile, watchDependence, update);
        } catch (Exception e) {
            // An interrupted sleep also ends up here, so install is skipped and only a log line
            // records it.
            log.error(e.getMessage(), e);
        }
    }
}
