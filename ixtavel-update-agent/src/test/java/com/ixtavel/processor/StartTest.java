/*
 * Checks start-up effects: the install and backup folders exist, and the adapter pass rewrites
 * only the radar-uoc pack record before writing an init flag, so a later pass leaves newly stored
 * records alone. A second test registers two ClickHouse watches in the shared watch center and
 * polls until its scheduled check finishes the one that was never started.
 */
package com.ixtavel.processor;

import com.alibaba.fastjson.JSONObject;
import com.ixtavel.AgentTestBase;
import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.service.IInitLogService;
import com.ixtavel.modules.update.code.UpdateWatchStatusEnum;
import com.ixtavel.modules.update.service.impl.ClickHouseUpdateWatch;
import com.ixtavel.modules.update.service.impl.UpdateWatchCenter;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends AgentTestBase {

    @Autowired
    private AppConfig appConfig;
    @Autowired
    private UpdateAdapterTask adapterTask;
    @Autowired
    private IInitLogService initLogService;
    @Autowired
    private UpdateWatchCenter watchCenter;

    @Test
    void startMakesTheFoldersAndTheAdapterPassRunsOnce() throws Exception {
        assertTrue(new File(appConfig.getInstallPath()).isDirectory());
        assertTrue(new File(appConfig.getBackupPath()).isDirectory());
        // The stale module name in this mapping is expected to become "uoc", while the custom pack
        // must stay without a deployType.
        stored("radar-uoc", "{\"packName\":\"radar-uoc\",\"version\":\"1.0.0-1\",\"processMapping\":[{\"moduleName\":\"old\"}]}");
        stored("custom", "{\"packName\":\"custom\",\"version\":\"1.0.0-1\"}");

        adapterTask.adapterInit();

        JSONObject adapted = storedJson("radar-uoc");
        assertEquals("UOC", adapted.getString("deployType"));
        assertEquals("uoc", adapted.getJSONArray("processMapping").getJSONObject(0).getString("moduleName"));
        assertNull(storedJson("custom").getString("deployType"));
        // Once the adapter_file_v9 flag exists, the record stored next is left unadapted by the
        // second call, which shows the pass runs only once.
        assertNotNull(initLogService.getInitFlag("adapter_file_v9"));

        stored("sp-radar-af-isensor", "{\"packName\":\"sp-radar-af-isensor\",\"version\":\"1.0.0-1\"}");
        adapterTask.adapterInit();
        assertNull(storedJson("sp-radar-af-isensor").getString("deployType"));
    }

    @Test
    void scheduledCheckKillsAClickHouseSilentForHalfAnHour() throws Exception {
        // Only justStarted is started, so the scheduled check should finish and remove the silent
        // watch and leave the started one running.
        ClickHouseUpdateWatch silent = new ClickHouseUpdateWatch();
        ClickHouseUpdateWatch justStarted = new ClickHouseUpdateWatch();
        justStarted.start();
        watchCenter.add(silent);
        watchCenter.add(justStarted);

        // Polls up to 120 times at 100 ms, about 12 seconds, stopping early once silent has left
        // the watch list.
        for (int i = 0; i < 120 && watchCenter.watchList.contains(silent); i++) {
            Thread.sleep(100);
        }

        assertEquals(UpdateWatchStatusEnum.FINISH, silent.getWatchStatus());
        assertFalse(watchCenter.watchList.contains(silent));
        assertEquals(UpdateWatchStatusEnum.RUN, justStarted.getWatchStatus());
        // Stops the started watch so the test doesn't leave it running in the shared watch center.
        justStarted.stop();
    }
}
