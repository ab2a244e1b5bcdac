/*
 * Forces ClickHouse down when an update has waited too long. start sets RUN and stamps the begin
 * time. Each check while in RUN asks killFlag whether both the start stamp and the server log's
 * last change are older than timeOut. When both are, status turns FINISH before the kill commands
 * run, so later checks do nothing and the watch center drops the watch. stop sets STOP, which ends
 * checking without a kill.
 */
package com.ixtavel.modules.update.service.impl;

import com.ixtavel.commons.util.CommandUtil;
import com.ixtavel.modules.update.code.UpdateWatchStatusEnum;
import com.ixtavel.modules.update.service.IUpdateWatch;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 依据ClickHouse日志修改时间和监控开启时间，超时后强制关闭ClickHouse
 */
@Service
public class ClickHouseUpdateWatch implements IUpdateWatch {
    private static final Logger log = LoggerFactory.getLogger(ClickHouseUpdateWatch.class);

    UpdateWatchStatusEnum statusEnum = UpdateWatchStatusEnum.RUN;

    /**
     * Zero until start runs; with zero the elapsed-time test passes at once, so only the log test
     * holds the kill back.
     */
    long startTime;
    /**
     * In milliseconds: 1,800,000 ms is 30 minutes, used for both age tests and for the
     * remaining-time logs.
     */
    int timeOut = 1800000;

    @Override
    public void start() {
        statusEnum = UpdateWatchStatusEnum.RUN;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        statusEnum = UpdateWatchStatusEnum.STOP;
    }

    @Override
    public UpdateWatchStatusEnum getWatchStatus() {
        return statusEnum;
    }

    @Override
    public void check() {
        if (statusEnum.equals(UpdateWatchStatusEnum.RUN)) {
            if (killFlag()) {
                statusEnum = UpdateWatchStatusEnum.FINISH;
                killClickHouse();
            }
        }
    }

    private boolean killFlag() {
        long now = System.currentTimeMillis();
        File ckLog = new File("/var/log/clickhouse-server/clickhouse-server.log");
        // File.lastModified returns 0 for a missing file, so a missing log counts as stale.
        long mdfTime = ckLog.lastModified();
        // Example: started 31 minutes ago (1,860,000 ms) and log changed 10 minutes ago (600,000
        // ms). The first test is true and the second false, so there is no kill, and the logs show
        // -60,000 and 1,200,000 ms left.
        boolean timeOutFlag = (now - startTime) > timeOut;
        boolean mdfTimeOutFlag = (now - mdfTime) > timeOut;

        if (timeOutFlag && mdfTimeOutFlag) {
            return true;
        }

        log.info("距离强制结束ClickHouse剩余:" + (timeOut - (now - startTime)) + "(毫秒) 来自--TimeOut检测");
        log.info("距离强制结束ClickHouse剩余:" + (timeOut - (now - mdfTime)) + "(毫秒) 来自--log检测");
        return false;
    }

    private void killClickHouse() {
        String[] rmPid = new String[]{
                "/bin/sh",
                "-c",
                "rm -rf /var/run/clickhouse-server/*",
        };
        String[] killClickHouse = new String[]{
                "/bin/sh",
                "-c",
                "pkill -9 clickhouse-serv",
        };
        log.info("强制关闭ClickHouse....");
        // The run directory is cleared first, then pkill -9 sends SIGKILL to processes whose name
        // matches clickhouse-serv.
        CommandUtil.sendCmd(rmPid);
        CommandUtil.sendCmd(killClickHouse);
    }
}
