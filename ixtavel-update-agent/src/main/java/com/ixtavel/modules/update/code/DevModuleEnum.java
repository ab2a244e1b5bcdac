package com.ixtavel.modules.update.code;

//软硬件模块
public enum DevModuleEnum {
    //无
    NONE,
    AF
}
