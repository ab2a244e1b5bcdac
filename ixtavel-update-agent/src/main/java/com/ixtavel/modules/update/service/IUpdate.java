/*
 * Contract for the package update flow: upload a package, unpack it to read its install
 * information, install it directly or in the background, and poll install progress.
 */
package com.ixtavel.modules.update.service;

import com.ixtavel.modules.update.exception.UpdateException;
import com.ixtavel.version.po.InstallProgress;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

public interface IUpdate {
    //本地 . tar.gz 推送安装

    VersionInfoPo install() throws IOException,UpdateException;

    //上传升级包
    void uploadUpdateFile(MultipartFile file);

    //后台安装 对接 service
    Boolean backgroundInstall();

    //获取安装进度
    InstallProgress getInstallProgress();

    /**
     * @Description: 解压安装包，并获取安装信息
     */
    void uploadNotice();
}
