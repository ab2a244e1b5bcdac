/*
 * Contract for a status-bearing watch that is started, stopped and checked repeatedly.
 */
package com.ixtavel.modules.update.service;

import com.ixtavel.modules.update.code.UpdateWatchStatusEnum;

/**
 * 1、三种状态[运行、完成、停止]
 * 2、添加到检测中心
 * 3、check
 */
public interface IUpdateWatch {
    void start();

    void stop();

    UpdateWatchStatusEnum getWatchStatus();

    void check();
}
