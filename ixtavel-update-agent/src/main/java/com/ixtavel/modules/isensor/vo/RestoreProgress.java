/*
 * Holds the single integer state of a database restore, which the restore progress endpoint
 * returns for callers to poll.
 */
package com.ixtavel.modules.isensor.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel(value = "RestoreProgress", description = "还原进度")
@Data
public class RestoreProgress {
    @ApiModelProperty(value = "state -1：还原失败，0：空闲状态，1：还原中， 2：还原成功", required = true)
    private int state;
}
