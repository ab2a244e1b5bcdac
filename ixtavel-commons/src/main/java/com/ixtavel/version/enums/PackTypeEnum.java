/*
 * Kinds of update package: a single-module update, a full package, or a unique package, described
 * for Swagger documentation.
 */
package com.ixtavel.version.enums;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 类型枚举
 *      1.独立模块更新包
 *      2.全量更新包
 *      3.唯一包
 */
@ApiModel(value = "PackTypeEnum",description = "类型枚举")
public enum PackTypeEnum {
    @ApiModelProperty(value = "独立模块更新包",required = true)
    SINGLE,
    @ApiModelProperty(value = "全量包",required = true)
    FULL,
    @ApiModelProperty(value = "唯一包",required = true)
    ONLY
}
