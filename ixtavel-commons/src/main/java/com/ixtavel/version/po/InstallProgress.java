/*
 * Holds the progress of one install run as a data object that Lombok fills with getters and
 * setters: module counts, the module now running, the module list, a state, byte counts for file
 * sync, a finish flag and an error message. clear() and finish() change only some of these fields
 * and leave the rest as they were.
 */
package com.ixtavel.version.po;

import com.alibaba.fastjson.JSONObject;
import com.ixtavel.version.enums.InstallProgressEnum;
import com.ixtavel.version.model.WatchDependence;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@ApiModel(value = "InstallProgress", description = "安装进度,已安装数量=安装总数，时说明已经安装完成")
public class InstallProgress {

    private static final Logger log = LoggerFactory.getLogger(InstallProgress.class);

    @ApiModelProperty(value = "安装总数", required = true)
    private Integer total;

    @ApiModelProperty(value = "已安装数量", required = true)
    private Integer finishCount;

    @ApiModelProperty(value = "当前运行的模块", required = true)
    private WatchDependence running;

    @ApiModelProperty(value = "模块列表", required = true)
    private List<WatchDependence> dependence;

    @ApiModelProperty(value = "运行状态", required = true)
    private InstallProgressEnum state = InstallProgressEnum.NONE;

    @ApiModelProperty(value = "文件总大小(字节)", required = true)
    private Long fileSize = 0L;

    @ApiModelProperty(value = "已同步的文件大小(字节)", required = true)
    private Long fileUploadSize = 0L;

    @ApiModelProperty(value = "安装完成的标识,被前端读取成功后会重置为null", required = true)
    private Boolean finishFlag;

    @ApiModelProperty(value = "异常信息", required = true)
    private String errorMsg;

    /**
     * Resets only the module fields and counts; state, byte sizes, finishFlag and errorMsg keep
     * their current values.
     */
    public void clear() {

        running = null;

        dependence = null;

        total = null;

        finishCount = null;
    }


    /**
     * 安装完成
     */
    public void finish(VersionInfoPo info) {

        finishFlag = true;

        running = null;

        log.info("finish");

        // With null info, only finishFlag and running change, and the module list stays as it was.
        if (info != null) {
            String json = JSONObject.toJSONString(info);

            log.info(json);

            VersionInfoPo finishInfo = JSONObject.parseObject(json, VersionInfoPo.class);

            // The JSON round-trip copy only decides the null check. The list set comes from info
            // itself, so a null list leaves the earlier list in place.
            if (finishInfo.getDependence() != null) {
                setDependence(info.getDependence());
            }
        }
    }

}
