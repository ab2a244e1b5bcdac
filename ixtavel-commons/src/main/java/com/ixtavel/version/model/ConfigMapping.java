/*
 * Maps an install package name to the configuration modules it contains, annotated for Swagger
 * documentation.
 */
package com.ixtavel.version.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * 服务配置实体类
 *
 */
@Data
@ApiModel(value = "ConfigMapping",description = "配置映射")
public class ConfigMapping {
    @ApiModelProperty(value = "安装包名称",required = true)
    private String            packName;

    @ApiModelProperty(value = "安装包包含的配置模块列表",required = true)
    private List<String>      configModule;
}
