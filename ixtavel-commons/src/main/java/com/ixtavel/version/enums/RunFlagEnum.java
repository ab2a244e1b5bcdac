/*
 * Marks whether a restart should run (RUN_YES) or not (RUN_NO).
 */
package com.ixtavel.version.enums;

/**
 * 表示重启状态
 */
public enum RunFlagEnum {
    RUN_NO,
    RUN_YES
}
