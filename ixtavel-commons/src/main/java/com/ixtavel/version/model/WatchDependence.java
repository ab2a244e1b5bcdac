/*
 * Describes one component in an install or update run: its identity (name, Chinese name, alias,
 * type), a preset and a selected version, its dependencies, timestamps, and per-stage status
 * results that callers fill in. getVersion derives the reported version by preferring a formatted
 * selectVersion and falling back to the preset version. Equality and hashing use the name alone,
 * so hashed collections keep one entry per component name whatever its versions or status. Several
 * fields start with defaults: change and save false, runFlag RUN_YES and runStatus WAIT.
 */
package com.ixtavel.version.model;

import com.ixtavel.commons.util.StringTools;
import com.ixtavel.commons.util.VersionUtil;
import com.ixtavel.version.enums.RunFlagEnum;
import com.ixtavel.version.enums.RunStatusEnum;
import com.ixtavel.version.enums.StatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 模块依赖信息
 */
@ApiModel(value = "WatchDependence", description = "模块依赖信息")
public class WatchDependence implements Serializable {

    /**
     * Fixing the serial version keeps earlier serialized instances readable after compatible
     * edits; changing it makes old streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 9211889136173018364L;

    /**
     * 模块依赖名称
     */
    @ApiModelProperty(value = "组件名", required = true)
    private String name;

    /**
     * 组件中文名
     */
    @ApiModelProperty(value = "组件中文名", required = true)
    private String cname;

    /**
     * 组件类型:base基础组件，third第三方组件
     */
    @ApiModelProperty(value = "base|third base代表基础组件，third代表第三方组件,缺省时候默认为base组件", required = true)
    private String type;

    /**
     * 版本号
     */
    @ApiModelProperty(value = "预设版本", required = true)
    private String version;

    /**
     * 所选择版本号
     */
    @ApiModelProperty(value = "实际版本", required = true)
    private String selectVersion;

    /**
     * 所选择版本号
     */
    @ApiModelProperty(value = "实际版本", required = true)
    private Long selectVersionNum;

    /**
     * 该版本最后一次的更新时间
     */
    @ApiModelProperty(value = "该版本最后一次的更新时间", required = true)
    private Integer lastUpdateTime;

    /**
     * 安装时间
     */
    @ApiModelProperty(value = "安装时间", required = true)
    private Integer installTime;

    /**
     * 版本更新的时间
     */
    @ApiModelProperty(value = "更新时间", required = true)
    private Integer updateTime;

    /**
     * 依赖的模块
     */
    @ApiModelProperty(value = "依赖模块", required = true)
    private String dependenceModuleStr;

    /**
     * 单例包
     */
    @ApiModelProperty(value = "单例包", required = true)
    private String singlePack;

    /**
     * 别名
     */
    @ApiModelProperty(value = "别名", required = true)
    private String alias;

    /**
     * 依赖项
     */
    @ApiModelProperty(value = "依赖项", required = true)
    private List<String> dependenceModule;

    /**
     * 版本是否变化
     */
    private Boolean change = false;

    /**
     * 新增或修改记录
     */
    @ApiModelProperty(value = "新增或修改记录", required = true)
    private String createOrUpdateLog;

    /**
     * Bug修复日志
     */
    private String bugLog;


    /**
     * 变化消息
     */
    private String changeMsg;

    /**
     * 版本变化消息
     */
    private String versionChangeMsg;

    /**
     * 安装路径
     */
    private String installFilePath;

    /**
     * 是否运行
     */
    private RunFlagEnum runFlag = RunFlagEnum.RUN_YES;

    /**
     * 脚本执行结果
     */
    @ApiModelProperty(value = "脚本运行结果：0失败，1成功", required = true)
    private StatusEnum runResult;

    /**
     * 安装状态
     */
    @ApiModelProperty(value = "安装状态：0失败，1成功", required = true)
    private StatusEnum installStatus;

    /**
     * 更新状态
     */
    @ApiModelProperty(value = "更新状态：0失败，1成功", required = true)
    private StatusEnum updateStatus;

    /**
     * 检查状态
     */
    @ApiModelProperty(value = "检查状态：0失败，1成功", required = true)
    private StatusEnum checkStatus;

    /**
     * 备份状态
     */
    @ApiModelProperty(value = "备份状态：0失败，1成功", required = true)
    private StatusEnum backupStatus;

    /**
     * 失败异常原因记录
     */
    @ApiModelProperty(value = "失败异常原因记录", required = true)
    private String  errMsg;

    /**
     * 是否保存
     */
    private Boolean save = false;


    /**
     * 运行参数信息
     */
    @ApiModelProperty(value = "运行参数信息", required = true)
    private List<Parameter> runParameter;

    /**
     * 安装过程运行状态
     */
    @ApiModelProperty(value = "安装过程运行状态", required = true)
    private RunStatusEnum runStatus = RunStatusEnum.WAIT;

    /**
     * 获取版本信息命令
     */
    @ApiModelProperty(value = "获取版本信息命令", required = true)
    private String versionCmd;

    /**
     * Prefers selectVersion, passed through VersionUtil.getVersionStrV2, over the preset version,
     * and falls back to the version field when selectVersion is null or its formatted result is
     * judged empty by StringTools.isEmptyStr. So setVersion(x) followed by getVersion() returns x
     * only when no usable selectVersion is set.
     */
    public String getVersion() {
        String versionStr = "";
        // The null check keeps null out of the formatter; when it is skipped, versionStr keeps its
        // empty starting value and goes through the same emptiness test below.
        if(selectVersion != null) {
            versionStr = VersionUtil.getVersionStrV2(selectVersion);
        }
        // This branch covers both a missing selection and one the formatter reduced to nothing;
        // the result can still be null if version itself was never set.
        if(StringTools.isEmptyStr(versionStr)) {
            versionStr = version;
        }
        return versionStr;
    }

    /**
     * Equality rests on name alone; type, versions and every status field are ignored, so a
     * component with an updated version still equals its older record.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof accepts subclasses and rejects null, so a foreign type or a null argument
        // falls through to false.
        if (obj instanceof WatchDependence) {
            WatchDependence wd = (WatchDependence) obj;
            // Comparison with an argument whose name is null returns false; when only this
            // object's name is null, equals on the other name returns false as well.
            if (wd.getName() != null) {
                return wd.getName().equals(name);
            }
        }

        return false;
    }

    /**
     * Hashes only name to stay consistent with equals; Objects.hashCode gives 0 for a null name.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    public String getName() {
        return name;
    }

    public String getCname() {
        return cname;
    }

    public String getType() {
        return type;
    }

    /**
     * The raw selected version before getVersionStrV2 formatting; getVersion returns the formatted
     * or fallback form instead.
     */
    public String getSelectVersion() {
        return selectVersion;
    }

    /**
     * Stored separately from selectVersion and not derived from it here, so the two can disagree
     * unless the caller sets both.
     */
    public Long getSelectVersionNum() {
        return selectVersionNum;
    }

    public Integer getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Integer getInstallTime() {
        return installTime;
    }

    public Integer getUpdateTime() {
        return updateTime;
    }

    /**
     * The String and List forms of the dependencies are two independent fields; setting one does
     * not update the other.
     */
    public String getDependenceModuleStr() {
        return dependenceModuleStr;
    }

    public String getSinglePack() {
        return singlePack;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show up in this object.
     */
    public List<String> getDependenceModule() {
        return dependenceModule;
    }

    /**
     * Starts as false rather than null, though setChange(null) can still make it null, so a caller
     * unboxing the result should allow for that.
     */
    public Boolean getChange() {
        return change;
    }

    public String getCreateOrUpdateLog() {
        return createOrUpdateLog;
    }

    public String getBugLog() {
        return bugLog;
    }

    public String getChangeMsg() {
        return changeMsg;
    }

    public String getVersionChangeMsg() {
        return versionChangeMsg;
    }

    public String getInstallFilePath() {
        return installFilePath;
    }

    /**
     * Starts as RUN_YES until setRunFlag replaces it.
     */
    public RunFlagEnum getRunFlag() {
        return runFlag;
    }

    /**
     * The five status fields have no default and stay null until set, which callers must tell
     * apart from any StatusEnum constant.
     */
    public StatusEnum getRunResult() {
        return runResult;
    }

    public StatusEnum getInstallStatus() {
        return installStatus;
    }

    public StatusEnum getUpdateStatus() {
        return updateStatus;
    }

    public StatusEnum getCheckStatus() {
        return checkStatus;
    }

    public StatusEnum getBackupStatus() {
        return backupStatus;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Starts as false, like change, and is only changed through setSave.
     */
    public Boolean getSave() {
        return save;
    }

    public List<Parameter> getRunParameter() {
        return runParameter;
    }

    /**
     * Starts as WAIT, so a new instance reports a waiting run status until a caller sets another.
     */
    public RunStatusEnum getRunStatus() {
        return runStatus;
    }

    public String getVersionCmd() {
        return versionCmd;
    }

    /**
     * name is the only input to equals and hashCode, so renaming an instance held in a HashSet or
     * used as a HashMap key strands it in its old bucket.
     */
    public void setName(final String name) {
        this.name = name;
    }

    public void setCname(final String cname) {
        this.cname = cname;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Sets the preset version only; getVersion returns it only when selectVersion yields nothing
     * usable.
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Changing the selection changes what getVersion, and therefore toString, reports.
     */
    public void setSelectVersion(final String selectVersion) {
        this.selectVersion = selectVersion;
    }

    public void setSelectVersionNum(final Long selectVersionNum) {
        this.selectVersionNum = selectVersionNum;
    }

    public void setLastUpdateTime(final Integer lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setInstallTime(final Integer installTime) {
        this.installTime = installTime;
    }

    public void setUpdateTime(final Integer updateTime) {
        this.updateTime = updateTime;
    }

    public void setDependenceModuleStr(final String dependenceModuleStr) {
        this.dependenceModuleStr = dependenceModuleStr;
    }

    public void setSinglePack(final String singlePack) {
        this.singlePack = singlePack;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    /**
     * Stores the given list by reference, without copying, so later changes to the caller's list
     * show up here.
     */
    public void setDependenceModule(final List<String> dependenceModule) {
        this.dependenceModule = dependenceModule;
    }

    public void setChange(final Boolean change) {
        this.change = change;
    }

    public void setCreateOrUpdateLog(final String createOrUpdateLog) {
        this.createOrUpdateLog = createOrUpdateLog;
    }

    public void setBugLog(final String bugLog) {
        this.bugLog = bugLog;
    }

    public void setChangeMsg(final String changeMsg) {
        this.changeMsg = changeMsg;
    }

    public void setVersionChangeMsg(final String versionChangeMsg) {
        this.versionChangeMsg = versionChangeMsg;
    }

    public void setInstallFilePath(final String installFilePath) {
        this.installFilePath = installFilePath;
    }

    public void setRunFlag(final RunFlagEnum runFlag) {
        this.runFlag = runFlag;
    }

    public void setRunResult(final StatusEnum runResult) {
        this.runResult = runResult;
    }

    public void setInstallStatus(final StatusEnum installStatus) {
        this.installStatus = installStatus;
    }

    public void setUpdateStatus(final StatusEnum updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setCheckStatus(final StatusEnum checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setBackupStatus(final StatusEnum backupStatus) {
        this.backupStatus = backupStatus;
    }

    public void setErrMsg(final String errMsg) {
        this.errMsg = errMsg;
    }

    public void setSave(final Boolean save) {
        this.save = save;
    }

    /**
     * Stores the parameter list by reference, the same way as the dependency list.
     */
    public void setRunParameter(final List<Parameter> runParameter) {
        this.runParameter = runParameter;
    }

    public void setRunStatus(final RunStatusEnum runStatus) {
        this.runStatus = runStatus;
    }

    public void setVersionCmd(final String versionCmd) {
        this.versionCmd = versionCmd;
    }

    /**
     * Prints every field in declaration order through the getters, so the version entry shows the
     * value derived by getVersion rather than the raw version field.
     */
    @Override
    public String toString() {
        return "WatchDependence(name=" + this.getName() + ", cname=" + this.getCname() + ", type=" + this.getType() + ", version=" + this.getVersion() + ", selectVersion=" + this.getSelectVersion() + ", selectVersionNum=" + this.getSelectVersionNum() + ", lastUpdateTime=" + this.getLastUpdateTime() + ", installTime=" + this.getInstallTime() + ", updateTime=" + this.getUpdateTime() + ", dependenceModuleStr=" + this.getDependenceModuleStr() + ", singlePack=" + this.getSinglePack() + ", alias=" + this.getAlias() + ", dependenceModule=" + this.getDependenceModule() + ", change=" + this.getChange() + ", createOrUpdateLog=" + this.getCreateOrUpdateLog() + ", bugLog=" + this.getBugLog() + ", changeMsg=" + this.getChangeMsg() + ", versionChangeMsg=" + this.getVersionChangeMsg() + ", installFilePath=" + this.getInstallFilePath() + ", runFlag=" + this.getRunFlag() + ", runResult=" + this.getRunResult() + ", installStatus=" + this.getInstallStatus() + ", updateStatus=" + this.getUpdateStatus() + ", checkStatus=" + this.getCheckStatus() + ", backupStatus=" + this.getBackupStatus() + ", errMsg=" + this.getErrMsg() + ", save=" + this.getSave() + ", runParameter=" + this.getRunParameter() + ", runStatus=" + this.getRunStatus() + ", versionCmd=" + this.getVersionCmd() + ")";
    }
}
