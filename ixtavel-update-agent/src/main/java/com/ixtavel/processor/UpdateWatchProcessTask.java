/*
 * Polls the update watch center on a five-second cron schedule and leaves all the checking work to
 * UpdateWatchCenter.doCheck.
 */
package com.ixtavel.processor;

import com.ixtavel.modules.update.service.impl.UpdateWatchCenter;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class UpdateWatchProcessTask {

    private static final Logger log = LoggerFactory.getLogger(UpdateWatchProcessTask.class);

    @Resource
    private UpdateWatchCenter updateWatchCenter;

    /**
     * 每隔5秒执行一次
     */
    @Scheduled(cron = "0/5 * * * * ?")
    public void updateWatch() {
        // Exceptions are caught and logged with their stack trace here instead of leaving the
        // scheduled method.
        try {
            updateWatchCenter.doCheck();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }


}
