/*
 * Ties module names that need special handling to the deployment type hosting them. Two client
 * modules share LAN_SENSOR, so filtering by deployment type can yield more than one entry.
 */
package com.ixtavel.commons.code;

/**
 * 特殊模块
 */
public enum SpecialModuleEnum {

    LAN_SENSOR(DeployTypeEnum.LAN_SENSOR, "lan_sensor_client"),
    LAN_SENSOR_LINUX(DeployTypeEnum.LAN_SENSOR, "lan_sensor_client_linux"),
    ANALYSIS_VIEW(DeployTypeEnum.UOC, "analysis_view");

    private final DeployTypeEnum deployTypeEnum;
    private final String moduleName;

    SpecialModuleEnum(DeployTypeEnum deployTypeEnum, String moduleName) {
        this.moduleName = moduleName;
        this.deployTypeEnum = deployTypeEnum;
    }

    public String getModuleName() {
        return moduleName;
    }

    public DeployTypeEnum getDeployTypeEnum() {
        return deployTypeEnum;
    }
}
