package com.ixtavel.version.enums;

/**
 * 安装运行状态枚举
 *
 */
public enum RunStatusEnum {
    /**
     * 未安装
     */
    NONE,
    /**
     * 等待安装中
     */
    WAIT,
    /**
     * 运行中
     */
    RUNNING,
    /**
     * 完成安装
     */
    FINISH;
}
