/*
 * Fixed list of system-management operations, each pairing a display name, an index key and the
 * deployment type it applies to. getPermissions builds a new Permissions model from those three
 * values on every call, so callers never share one instance.
 */
package com.ixtavel.modules.update.code;

import com.ixtavel.commons.code.DeployTypeEnum;
import com.ixtavel.modules.update.model.Permissions;

public enum PermissionsEnum {

    //系统管理
    REBOOT("重启", "reboot", DeployTypeEnum.GLOBAL),
    SHUTDOWN("关机", "shutdown", DeployTypeEnum.GLOBAL),
    SET_IP("设置IP", "setIP", DeployTypeEnum.GLOBAL),
    RESET("恢复出厂设置", "reset", DeployTypeEnum.UOC),
    RESET_DATABASE("还原数据库", "reset_database", DeployTypeEnum.UOC);
    private final String name;
    private final String index;
    private final DeployTypeEnum deployTypeEnum;

    PermissionsEnum(String name, String index, DeployTypeEnum deployTypeEnum) {
        this.name = name;
        this.index = index;
        this.deployTypeEnum = deployTypeEnum;
    }

    public Permissions getPermissions() {
        return new Permissions(this.name, this.index, this.deployTypeEnum);
    }
}
