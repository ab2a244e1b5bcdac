package com.ixtavel.modules.update.listener;

import com.ixtavel.version.model.WatchDependence;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.File;

/**
 * Hooks around an install; UpdateActionListener stops a service in start and restarts it in end,
 * so the two come as a pair.
 */
public interface IUpdateEvent {
    /**
     * 安装开始
     *
     * @param versionInfoPo
     */
    void start(VersionInfoPo versionInfoPo);

    /**
     * 安装监听器
     *
     * @param installFile
     * @param watchDependence
     * @param isUpdate
     */
    void installModule(File installFile, WatchDependence watchDependence, boolean isUpdate);

    /**
     * 异常
     *
     * @param exception
     */
    void exception(Exception exception);

    /**
     * 安装结束
     */
    void end();
}
