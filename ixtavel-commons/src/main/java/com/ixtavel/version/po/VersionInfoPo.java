/*
 * Adds a module list, process dependency mappings and a release note to the fields of VersionInfo,
 * with Lombok accessors. InstallProgress.finish reads this dependence list and places it on the
 * progress object.
 */
package com.ixtavel.version.po;

import com.ixtavel.version.model.ProcessMapping;
import com.ixtavel.version.model.VersionInfo;
import com.ixtavel.version.model.WatchDependence;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@Data
@ApiModel(value = "VersionInfoPo", description = "版本信息")
public class VersionInfoPo extends VersionInfo {

    @ApiModelProperty(value = "模块列表", required = true)
    private List<WatchDependence> dependence;

    @ApiModelProperty(value = "进程依赖关系", required = true)
    private List<ProcessMapping> processMapping;

    @ApiModelProperty(value = "更新说明", required = true)
    private String releaseNote;
}
