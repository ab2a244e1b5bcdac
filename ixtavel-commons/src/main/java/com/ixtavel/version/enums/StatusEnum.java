package com.ixtavel.version.enums;

/**
 * 类型枚举
 *      1.失败
 *      2.成功
 */
public enum StatusEnum {
    /**
     * FAIL is declared first, so its ordinal is 0 and SUCCESS has 1.
     */
    FAIL,
    SUCCESS
}
