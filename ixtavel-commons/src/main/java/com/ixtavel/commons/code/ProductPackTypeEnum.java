package com.ixtavel.commons.code;

/**
 * 产品安装包类型
 */
public enum ProductPackTypeEnum {
    //全量安装包
    INSTALL,
    //补丁包
    PATCH
}
