/*
 * Holds the metadata of one version package as a mutable bean: names, a version both as text and
 * as a Long, pack times, a checksum, a build number, three enum classifications and paths. Callers
 * fill it through the setters and read it back through the getters. No field is checked or
 * derived, so any value, null included, is kept exactly as given. Equality and hashing cover all
 * sixteen fields, so two instances match only when every field matches. toString prints the fields
 * in declaration order.
 */
package com.ixtavel.version.model;

import com.ixtavel.commons.code.DeployTypeEnum;
import com.ixtavel.commons.code.ProductPackTypeEnum;
import com.ixtavel.version.enums.PackTypeEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 版本信息
 **/
@ApiModel(value = "VersionInfo", description = "版本信息")
public class VersionInfo {

    /**
     * 包名
     */
    @ApiModelProperty(value = "包名", required = true)
    private String  packName;


    /**
     * 版本
     */
    @ApiModelProperty(value = "版本", required = true)
    private String  version;

    /**
     * 版本
     */
    @ApiModelProperty(value = "版本", required = true)
    private Long    versionNum;

    /**
     * 类型[beta,release]
     */
    @ApiModelProperty(value = "类型[beta,release]", required = true)
    private String  type;

    /**
     * 全量安装包打包时间
     */
    @ApiModelProperty(value = "全量安装包打包时间", required = true)
    private Integer installPackTime;

    /**
     * 更新包打包时间
     */
    @ApiModelProperty(value = "更新包打包时间", required = true)
    private Integer updatePackTime;

    /**
     * 版本文件的checkSum值
     */
    @ApiModelProperty(value = "版本文件的checkSum值", required = true)
    private String  checkSum;

    /**
     * 构建号
     */
    private Integer buildNum;

    /**
     * 包类型
     */
    @ApiModelProperty(value = "包类型", required = true)
    private PackTypeEnum  packType;

    /**
     * 部署类型
     */
    @ApiModelProperty(value = "部署类型", required = true)
    private DeployTypeEnum  deployType;

    /**
     * 产品安装包类型
     */
    @ApiModelProperty(value = "产品安装包类型", required = true)
    private ProductPackTypeEnum  productPackType;

    /**
     * 部署类型集合
     */
    private String deployTypeList;

    /**
     * 展示版本号
     */
    private String displayVersion;

    /**
     * 最小版本号
     */
    private String minVersion;

    /**
     * 安装包备份路径
     */
    @ApiModelProperty(value = "安装包备份路径", required = true)
    private String backupPath;

    /**
     * 产品名称
     */
    @ApiModelProperty(value = "产品名称", required = true)
    private String productName;

    /**
     * Returns the stored package name unchanged; like every getter here it is also what equals,
     * hashCode and toString read, so overriding a getter in a subclass changes those results too.
     */
    public String getPackName() {
        return packName;
    }

    /**
     * The text form of the version; it is held apart from versionNum and nothing in this class
     * keeps the two in step.
     */
    public String getVersion() {
        return version;
    }

    /**
     * The numeric form of the version is set on its own by setVersionNum, so a caller that changes
     * one form must change the other itself if both are to agree.
     */
    public Long getVersionNum() {
        return versionNum;
    }

    public String getType() {
        return type;
    }

    /**
     * The pack times are Integer values stored as given, with no unit or range check; null means
     * not set, and equals compares null as a value of its own.
     */
    public Integer getInstallPackTime() {
        return installPackTime;
    }

    public Integer getUpdatePackTime() {
        return updatePackTime;
    }

    public String getCheckSum() {
        return checkSum;
    }

    /**
     * The build number may be null; equals treats two nulls as equal and a null against any number
     * as different.
     */
    public Integer getBuildNum() {
        return buildNum;
    }

    /**
     * The enum getters return constants whose hashCode is the identity hash from Object, so
     * hashCode of this class can differ between JVM runs whenever any of the three enum fields is
     * set.
     */
    public PackTypeEnum getPackType() {
        return packType;
    }

    public DeployTypeEnum getDeployType() {
        return deployType;
    }

    public ProductPackTypeEnum getProductPackType() {
        return productPackType;
    }

    /**
     * A single String rather than a collection; its format is whatever the caller stored, since no
     * code here splits or joins it.
     */
    public String getDeployTypeList() {
        return deployTypeList;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    /**
     * minVersion and displayVersion are free text and are not compared against version anywhere in
     * this class.
     */
    public String getMinVersion() {
        return minVersion;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Setters assign without validation or copying; changing any field of an instance already held
     * in a HashSet or used as a HashMap key changes its hash and leaves it in the wrong bucket.
     */
    public void setPackName(final String packName) {
        this.packName = packName;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * A null argument is stored as null, and equals then matches it only against another null
     * versionNum.
     */
    public void setVersionNum(final Long versionNum) {
        this.versionNum = versionNum;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setInstallPackTime(final Integer installPackTime) {
        this.installPackTime = installPackTime;
    }

    public void setUpdatePackTime(final Integer updatePackTime) {
        this.updatePackTime = updatePackTime;
    }

    public void setCheckSum(final String checkSum) {
        this.checkSum = checkSum;
    }

    public void setBuildNum(final Integer buildNum) {
        this.buildNum = buildNum;
    }

    public void setPackType(final PackTypeEnum packType) {
        this.packType = packType;
    }

    public void setDeployType(final DeployTypeEnum deployType) {
        this.deployType = deployType;
    }

    public void setProductPackType(final ProductPackTypeEnum productPackType) {
        this.productPackType = productPackType;
    }

    public void setDeployTypeList(final String deployTypeList) {
        this.deployTypeList = deployTypeList;
    }

    public void setDisplayVersion(final String displayVersion) {
        this.displayVersion = displayVersion;
    }

    public void setMinVersion(final String minVersion) {
        this.minVersion = minVersion;
    }

    public void setBackupPath(final String backupPath) {
        this.backupPath = backupPath;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch; each
     * step is null-safe, treating two nulls as equal and a null against a value as unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // The instanceof test also rejects null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof VersionInfo)) return false;
        final VersionInfo other = (VersionInfo) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality
        // with a plain VersionInfo, which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual(this)) return false;
        final Object this$packName = this.getPackName();
        final Object other$packName = other.getPackName();
        if (this$packName == null ? other$packName != null : !this$packName.equals(other$packName)) return false;
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        final Object this$versionNum = this.getVersionNum();
        final Object other$versionNum = other.getVersionNum();
        // versionNum is compared through Long.equals, so values are matched by number rather than
        // by reference, which matters for Long values outside the small cached range.
        if (this$versionNum == null ? other$versionNum != null : !this$versionNum.equals(other$versionNum))
            return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$installPackTime = this.getInstallPackTime();
        final Object other$installPackTime = other.getInstallPackTime();
        if (this$installPackTime == null ? other$installPackTime != null : !this$installPackTime.equals(other$installPackTime))
            return false;
        final Object this$updatePackTime = this.getUpdatePackTime();
        final Object other$updatePackTime = other.getUpdatePackTime();
        if (this$updatePackTime == null ? other$updatePackTime != null : !this$updatePackTime.equals(other$updatePackTime))
            return false;
        final Object this$checkSum = this.getCheckSum();
        final Object other$checkSum = other.getCheckSum();
        if (this$checkSum == null ? other$checkSum != null : !this$checkSum.equals(other$checkSum)) return false;
        final Object this$buildNum = this.getBuildNum();
        final Object other$buildNum = other.getBuildNum();
        if (this$buildNum == null ? other$buildNum != null : !this$buildNum.equals(other$buildNum)) return false;
        final Object this$packType = this.getPackType();
        final Object other$packType = other.getPackType();
        if (this$packType == null ? other$packType != null : !this$packType.equals(other$packType)) return false;
        final Object this$deployType = this.getDeployType();
        final Object other$deployType = other.getDeployType();
        if (this$deployType == null ? other$deployType != null : !this$deployType.equals(other$deployType))
            return false;
        final Object this$productPackType = this.getProductPackType();
        final Object other$productPackType = other.getProductPackType();
        if (this$productPackType == null ? other$productPackType != null : !this$productPackType.equals(other$productPackType))
            return false;
        final Object this$deployTypeList = this.getDeployTypeList();
        final Object other$deployTypeList = other.getDeployTypeList();
        if (this$deployTypeList == null ? other$deployTypeList != null : !this$deployTypeList.equals(other$deployTypeList))
            return false;
        final Object this$displayVersion = this.getDisplayVersion();
        final Object other$displayVersion = other.getDisplayVersion();
        if (this$displayVersion == null ? other$displayVersion != null : !this$displayVersion.equals(other$displayVersion))
            return false;
        final Object this$minVersion = this.getMinVersion();
        final Object other$minVersion = other.getMinVersion();
        if (this$minVersion == null ? other$minVersion != null : !this$minVersion.equals(other$minVersion))
            return false;
        final Object this$backupPath = this.getBackupPath();
        final Object other$backupPath = other.getBackupPath();
        if (this$backupPath == null ? other$backupPath != null : !this$backupPath.equals(other$backupPath))
            return false;
        final Object this$productName = this.getProductName();
        final Object other$productName = other.getProductName();
        if (this$productName == null ? other$productName != null : !this$productName.equals(other$productName))
            return false;
        // Reaching this point means all sixteen fields matched.
        return true;
    }

    /**
     * A subclass that adds state to equality overrides this to accept only its own type; this base
     * version accepts any VersionInfo, subclasses included.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof VersionInfo;
    }

    /**
     * Mixes the same sixteen fields as equals, so equal objects always get equal hashes as the
     * hashCode contract requires.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the field's hash, or 43 when the
        // field is null; with every field null the first two steps give 1*59+43 = 102 and
        // 102*59+43 = 6061, and later steps overflow and wrap around in int arithmetic.
        final int PRIME = 59;
        int result = 1;
        final Object $packName = this.getPackName();
        result = result * PRIME + ($packName == null ? 43 : $packName.hashCode());
        final Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        final Object $versionNum = this.getVersionNum();
        result = result * PRIME + ($versionNum == null ? 43 : $versionNum.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $installPackTime = this.getInstallPackTime();
        result = result * PRIME + ($installPackTime == null ? 43 : $installPackTime.hashCode());
        final Object $updatePackTime = this.getUpdatePackTime();
        result = result * PRIME + ($updatePackTime == null ? 43 : $updatePackTime.hashCode());
        final Object $checkSum = this.getCheckSum();
        result = result * PRIME + ($checkSum == null ? 43 : $checkSum.hashCode());
        final Object $buildNum = this.getBuildNum();
        result = result * PRIME + ($buildNum == null ? 43 : $buildNum.hashCode());
        final Object $packType = this.getPackType();
        result = result * PRIME + ($packType == null ? 43 : $packType.hashCode());
        final Object $deployType = this.getDeployType();
        result = result * PRIME + ($deployType == null ? 43 : $deployType.hashCode());
        final Object $productPackType = this.getProductPackType();
        result = result * PRIME + ($productPackType == null ? 43 : $productPackType.hashCode());
        final Object $deployTypeList = this.getDeployTypeList();
        result = result * PRIME + ($deployTypeList == null ? 43 : $deployTypeList.hashCode());
        final Object $displayVersion = this.getDisplayVersion();
        result = result * PRIME + ($displayVersion == null ? 43 : $displayVersion.hashCode());
        final Object $minVersion = this.getMinVersion();
        result = result * PRIME + ($minVersion == null ? 43 : $minVersion.hashCode());
        final Object $backupPath = this.getBackupPath();
        result = result * PRIME + ($backupPath == null ? 43 : $backupPath.hashCode());
        final Object $productName = this.getProductName();
        result = result * PRIME + ($productName == null ? 43 : $productName.hashCode());
        return result;
    }

    /**
     * Concatenates every field through its getter in declaration order; null fields print as the
     * text null and enum fields print through their own toString.
     */
    @Override
    public String toString() {
        return "VersionInfo(packName=" + this.getPackName() + ", version=" + this.getVersion() + ", versionNum=" + this.getVersionNum() + ", type=" + this.getType() + ", installPackTime=" + this.getInstallPackTime() + ", updatePackTime=" + this.getUpdatePackTime() + ", checkSum=" + this.getCheckSum() + ", buildNum=" + this.getBuildNum() + ", packType=" + this.getPackType() + ", deployType=" + this.getDeployType() + ", productPackType=" + this.getProductPackType() + ", deployTypeList=" + this.getDeployTypeList() + ", displayVersion=" + this.getDisplayVersion() + ", minVersion=" + this.getMinVersion() + ", backupPath=" + this.getBackupPath() + ", productName=" + this.getProductName() + ")";
    }

}
