package com.ixtavel.sdk;

import com.ixtavel.commons.service.IThreadService;
import com.ixtavel.commons.util.DateTools;
import com.ixtavel.modules.isensor.ISysOptionSdk;
import com.ixtavel.version.model.ProcessMapping;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CheckToolPushService {

    private static final Logger log = LoggerFactory.getLogger(CheckToolPushService.class);

    @Resource
    private IThreadService threadService;
    @Resource
    private ISysOptionSdk iSysOptionSdk;

    List<ProcessMapping> processMapping;

    private int reCount = 5;
    /**
     * Delay between failed attempts: 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private int reTime = 5 * 60 * 1000;
    private Boolean run = false;

    public void updateProcess(List<ProcessMapping> processMapping) {
        this.processMapping = processMapping;
        // Resetting the counter while a push is running also gives that running task five fresh
        // attempts for the new data.
        reCount = 5;
        // While a push task is looping, only the data is replaced, and its next attempt sends it.
        if (!run) {
            log.error("推送进程数据到检查工具...");
            // Set before the task starts, so an update arriving before it runs does not start a
            // second loop.
            run = true;
            threadService.executor(() -> {
                while (reCount > 0) {
                    try {
                        CheckToolPushData data = new CheckToolPushData();
                        data.setModule("self_check_tool");
                        // 读取最新数据，运行期间的更新会在下次重试时推送
                        data.setParamsContent(this.processMapping);
                        iSysOptionSdk.setProcess(data);
                        // The finally block still runs, but no sleep follows a success: the loop
                        // ends, or, when the data was replaced during the push, pushes it at once.
                        if (data.getParamsContent() == this.processMapping) {
                            break; // 推送成功 跳出
                        }
                        continue;
                    } catch (Exception e) {
                        log.error("推送进程信息到自检工具失败，[{}]后进行重试，剩余推送次数{}",
                                DateTools.getTimeYMDHMSStr(System.currentTimeMillis() + reTime), reCount - 1);
                        log.error(e.getMessage(), e);
                    } finally {
                        // After five failures in a row the loop ends and run is cleared.
                        reCount--;
                    }
                    try {
                        Thread.sleep(reTime);
                    } catch (InterruptedException e) {
                        log.error("InterruptedException", e);
                    }
                }
                run = false;
            });
        } else {
            log.error("推送任务正在执行中，已更新数据，等待下次调度");
        }

    }
}
