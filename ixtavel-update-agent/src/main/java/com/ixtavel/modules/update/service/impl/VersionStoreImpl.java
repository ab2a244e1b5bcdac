/*
 * Stores one JSON record per installed package under the configured store path, named after its
 * pack name, and copies details of each saved record into the shared release file. save writes the
 * record first and then folds its version, product name and pack times into the release file.
 * Every lookup (read by name, readProcess, checkDependenceExists, checkUoc) rescans and reparses
 * the store directory on each call. Results therefore follow the files on disk and nothing is
 * cached between calls.
 */
package com.ixtavel.modules.update.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.util.DateTools;
import com.ixtavel.commons.util.FileUtil;
import com.ixtavel.commons.util.MergeUtil;
import com.ixtavel.modules.update.service.IVersionStore;
import com.ixtavel.version.model.ProcessMapping;
import com.ixtavel.version.model.ReleaseInfo;
import com.ixtavel.version.model.WatchDependence;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class VersionStoreImpl implements IVersionStore {
    private static final Logger log = LoggerFactory.getLogger(VersionStoreImpl.class);
    /**
     * Read by getReleaseInfo and rewritten in full by updateReleaseFile after each save.
     */
    private static final String releaseFilePath = "/etc/ixtavel-release";

    @Resource
    private AppConfig appConfig;

    @Override
    public synchronized void save(VersionInfoPo versionInfoPo) throws IOException {
        File versionFile = new File(appConfig.getStorePath() + "/" + versionInfoPo.getPackName() + ".json");
        String text = JSON.toJSONString(versionInfoPo, SerializerFeature.PrettyFormat,
                SerializerFeature.WriteDateUseDateFormat);
        log.info("保存配置文件:" + versionInfoPo.getPackName() + "," + versionInfoPo.getDisplayVersion());
        FileUtil.writeTextToFile(versionFile, text, false);

        updateReleaseFile(versionInfoPo);
    }

    @Override
    public void delete(VersionInfoPo versionInfoPo) throws IOException {
        File file = new File(appConfig.getStorePath() + "/" + versionInfoPo.getPackName() + ".json");
        // File.delete returns false rather than throwing when the file is absent, so deleting an
        // unsaved record does nothing.
        file.delete();
    }

    @Override
    public List<VersionInfoPo> read() throws IOException {
        // listFiles returns null when the path is missing or not a directory, which yields an
        // empty list. Its order is unspecified, so first-match lookups below depend on directory
        // order.
        File[] fileList = new File(appConfig.getStorePath()).listFiles();
        List<VersionInfoPo> infoPos = new ArrayList<>();
        if (fileList != null) {
            for (File file : fileList) {
                // Directories and non-.json names are skipped. A file that fails to parse is
                // logged and passed over, so one bad record does not abort the scan.
                if (file.isFile() && file.getName().endsWith(".json")) {
                    String text = FileUtil.readFileText(file);
                    try {
                        VersionInfoPo po = JSONObject.parseObject(text, VersionInfoPo.class);
                        if (po != null) {
                            infoPos.add(po);
                        }
                    } catch (Exception e) {
                        log.error(file.getName() + "->json解释失败");
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
        return infoPos;
    }

    @Override
    public List<ProcessMapping> readProcess() throws IOException {
        List<ProcessMapping> processMappings = new ArrayList<>();
        List<VersionInfoPo> process = read();
        if (process != null) {
            for (VersionInfoPo po : process) {
                if (po.getProcessMapping() != null && po.getProcessMapping().size() > 0) {
                    List<ProcessMapping> add = po.getProcessMapping();
                    for (ProcessMapping pm : add) {
                        // The first mapping seen is added as is, and any later one that MergeUtil
                        // matches to it is merged into that held instance. Two records both
                        // carrying mapping X therefore yield one X.
                        ProcessMapping tempPm = MergeUtil.getProcessMapping(pm, processMappings);
                        if (tempPm == null) {
                            processMappings.add(pm);
                        } else {
                            MergeUtil.processMappingMerge(tempPm, pm);
                        }
                    }
                }
            }
        }
        return processMappings;
    }

    @Override
    public VersionInfoPo read(String packName) throws IOException {
        // Returns the first record whose pack name equals packName, skipping records without a
        // name, or null when none matches.
        List<VersionInfoPo> po = read();
        for (VersionInfoPo info : po) {
            if (info != null) {
                if (info.getPackName() != null) {
                    if (info.getPackName().equals(packName)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public VersionInfoPo copy(VersionInfoPo versionInfoPo) {
        // Deep copy by JSON round trip; the copy carries only what fastjson serializes.
        String text = JSON.toJSONString(versionInfoPo);
        return JSONObject.parseObject(text, VersionInfoPo.class);
    }

    @Override
    public List<VersionInfoPo> copy(List<VersionInfoPo> versionInfoPo) {
        List<VersionInfoPo> copyList = new ArrayList<>();
        // Each element is copied on its own, so the returned list and its records share nothing
        // with the input.
        for (VersionInfoPo info : versionInfoPo) {
            copyList.add(copy(info));
        }
        return copyList;
    }

    @Override
    public WatchDependence checkDependenceExists(WatchDependence dependence) {
        try {
            List<VersionInfoPo> infoPos = read();
            if (infoPos != null) {
                for (VersionInfoPo po : infoPos) {
                    // A record with a null dependence list holds no module and is passed over.
                    List<WatchDependence> wds = po.getDependence();
                    if (wds == null) {
                        continue;
                    }
                    for (WatchDependence wd : wds) {
                        if (wd.getName().equals(dependence.getName())) {
                            log.info(dependence.getName() + ":模块已安装[" + po.getPackName() + "]");
                            return wd;
                        }
                    }
                }
                return null;
            }
        } catch (Exception e) {
            log.error("安装信息获取失败:" + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public Boolean checkUoc() {
        try {
            List<VersionInfoPo> version = read();
            if (version.size() > 0) {
                for (VersionInfoPo info : version) {
                    if (info.getPackName().contains("uoc")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }

    @Override
    public ReleaseInfo getReleaseInfo() throws IOException {
        File file = new File(releaseFilePath);
        // A missing release file gives null, which updateReleaseFile treats as a fresh
        // ReleaseInfo.
        if (file.exists()) {
            String text = FileUtil.readFileText(file);
            return JSONObject.parseObject(text, ReleaseInfo.class);
        }
        return null;
    }

    /**
     * Overlays the saved record onto the existing release info and writes it back, leaving fields
     * it does not set untouched.
     */
    public void updateReleaseFile(VersionInfoPo versionInfoPo) {
        // Only IOException is caught here, so a release-file read or write failure is logged while
        // save still completes with the record already written.
        try {
            ReleaseInfo releaseInfo = getReleaseInfo();
            // Example: "3.2.1-567" sets core "3.2.1" and build "567"; "1-2-3" drops "3"; "3.2.1"
            // alone keeps the previous core and build.
            String[] version = versionInfoPo.getVersion().split("-");

            if (releaseInfo == null) {
                releaseInfo = new ReleaseInfo();
            }
            if (version.length >= 2) {
                releaseInfo.setCore(version[0]);
                releaseInfo.setBuild(version[1]);
            }
            // A blank product name never overwrites a stored one.
            if (StrUtil.isNotBlank(versionInfoPo.getProductName())) {
                releaseInfo.setProductName(versionInfoPo.getProductName());
            }
            // Display version is copied only when present, so a save without one keeps the earlier
            // version.
            if (versionInfoPo.getDisplayVersion() != null) {
                releaseInfo.setVersion(versionInfoPo.getDisplayVersion());
            }
            if (versionInfoPo.getInstallPackTime() != null) {
                // Pack times are seconds; times 1000 gives milliseconds, e.g. 1600000000 becomes
                // 1600000000000.
                // Install time is written only once, while update time is overwritten on every
                // save.
                if (releaseInfo.getInstallTime() == null) {
                    releaseInfo.setInstallTime(DateTools.getTimeYMDHMSStr(versionInfoPo.getInstallPackTime() * 1000L));
                }
            }
            if (versionInfoPo.getUpdatePackTime() != null) {
                releaseInfo.setUpdateTime(DateTools.getTimeYMDHMSStr(versionInfoPo.getUpdatePackTime() * 1000L));
            }
            // The whole release object is rewritten, carrying forward fields this save did not
            // change.
            String text = JSON.toJSONString(releaseInfo, SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteDateUseDateFormat);

            File file = new File(releaseFilePath);
            FileUtil.writeTextToFile(file, text, false);
        } catch (IOException e) {
            log.error("ReleaseFile error" + e.getMessage(), e);
        }

    }
}
