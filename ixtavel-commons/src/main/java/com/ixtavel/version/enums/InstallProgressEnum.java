/*
 * Install progress stages, from NONE through FINISH, with a separate ERROR state.
 */
package com.ixtavel.version.enums;

/**
 * 安装进度枚举
 */
public enum InstallProgressEnum {
    NONE,
    FILE_SYN,
    UNPACK,
    INSTALL,
    FINISH,
    ERROR;
}
