/*
 * Update lifecycle listener that pauses and resumes a Tomcat-hosted service around an install.
 * start runs the shutdown script and end runs the startup script, each only when the
 * data_server.json file exists. end then pushes the merged process mappings of all saved version
 * records to the check-tool push service. The two script calls share the same path check and time
 * limit, so a host without that file skips both.
 */
package com.ixtavel.modules.update.listener;

import com.ixtavel.commons.util.CommandUtil;
import com.ixtavel.modules.update.service.IVersionStore;
import com.ixtavel.sdk.CheckToolPushService;
import com.ixtavel.version.model.WatchDependence;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.File;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UpdateActionListener implements IUpdateEvent {

    private static final Logger log = LoggerFactory.getLogger(UpdateActionListener.class);

    @Resource
    private CheckToolPushService checkToolPushService;

    @Resource
    private IVersionStore versionStore;

    String dataServerPath = "/opt/ixtavel/conf/data_server.json";
    /**
     * Passed as the first argument to the timeout command, so it is read as 30 seconds.
     */
    String timeOut = "30";

    @Override
    public void start(VersionInfoPo versionInfoPo) {
        log.info("升级监听器:start");
        stopWatch();
    }

    private void stopWatch() {
        File file = new File(dataServerPath);
        if (file.exists()) {
            // timeout ends the script after 30 seconds if it has not finished, so a hung shutdown
            // is cut off rather than left running.
            String[] cmd = new String[]{
                    "timeout",
                    timeOut,
                    "sh",
                    "/opt/isensor_platfrom/tomcat_isensor/bin/shutdown.sh"
            };
            CommandUtil.sendCmd(cmd);
        } else {
            log.info(dataServerPath + " 文件不存在!");
        }
    }

    private void startWatch() {
        File file = new File(dataServerPath);
        if (file.exists()) {
            String[] cmd = new String[]{
                    "timeout",
                    timeOut,
                    "sh",
                    "/opt/isensor_platfrom/tomcat_isensor/bin/startup.sh"
            };
            CommandUtil.sendCmd(cmd);
        } else {
            log.info(dataServerPath + " 文件不存在!");
        }
    }

    @Override
    public void installModule(File installFile, WatchDependence watchDependence, boolean isUpdate) {
    }

    @Override
    public void exception(Exception exception) {

    }

    @Override
    public void end() {
        // Any failure in the restart or the push is logged here and not rethrown, so end never
        // throws to its caller.
        try {
            log.info("升级监听器:end");
            startWatch();
            // Runs after the restart. readProcess rescans the store and merges the mappings of
            // every saved record.
            checkToolPushService.updateProcess(versionStore.readProcess());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
