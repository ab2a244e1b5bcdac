package com.ixtavel.modules.update.code;

/**
 * Only RUN keeps a watch in UpdateWatchCenter; FINISH and STOP get dropped on its next check.
 */
public enum UpdateWatchStatusEnum {
    //运行
    RUN,
    //关闭--完成任务
    FINISH,
    //关闭--停止
    STOP
}
