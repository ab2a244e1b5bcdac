/*
 * Service-watch dependency kinds, each exposing a string value and an integer code through
 * BaseCodeEnum.
 */
package com.ixtavel.version.enums;

import com.ixtavel.commons.code.BaseCodeEnum;

/**
 * 服务检测依赖类型
 *      1.依赖base
 *      2.依赖于第三方
 */
public enum WatchDependenceTypeEnum implements BaseCodeEnum {
    BASE("base"),
    THIRD("third");

    public final String value;

    WatchDependenceTypeEnum(String value) {
        this.value = value;
    }

    @Override
    public String toStr() {
        return this.value;
    }

    @Override
    public Integer toCode() {
        // The code is the declaration position, so BASE is 0 and THIRD is 1.
        return this.ordinal();
    }
}
