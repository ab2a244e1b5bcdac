/*
 * Exposes unscoped HTTP endpoints that report stored version records, hand install work and
 * progress to the update service, and accept module messages that are only logged. The version
 * endpoint reads the stored records from the version store. With the save intent it also marks
 * each record's dependences as saved and writes back each changed record. The install endpoints
 * delegate straight to the update service and share no state of their own.
 */
package com.ixtavel.modules.notice.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixtavel.commons.code.GetVersionIntentEnum;
import com.ixtavel.commons.ctrl.BaseController;
import com.ixtavel.modules.update.service.IUpdate;
import com.ixtavel.modules.update.service.IVersionStore;
import com.ixtavel.version.model.WatchDependence;
import com.ixtavel.version.po.InstallProgress;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MessController extends BaseController {
    @Resource
    private IUpdate update;
    @Resource
    private IVersionStore versionStore;

    @ResponseBody
    @RequestMapping("/getVersion")
    public List<VersionInfoPo> getVersion(GetVersionIntentEnum intent) throws IOException {
        // The copy is taken before the marking loop below and is what gets returned, so the save
        // flags set in this call are applied to poList, not to the returned list.
        List<VersionInfoPo> poList = versionStore.read();
        List<VersionInfoPo> copyPo = versionStore.copy(poList);
        // A null intent or any intent other than SAVE makes this a plain read, and an empty store
        // skips the loop.
        if (intent != null && intent.equals(GetVersionIntentEnum.SAVE) && poList.size() > 0) {
            for (VersionInfoPo info : poList) {
                boolean saveFlag = false;
                List<WatchDependence> dependence = info.getDependence();
                if (dependence != null) {
                    for (WatchDependence d : dependence) {
                        // A null save flag counts as unsaved. For example, dependences [true,
                        // null] leave the first alone, set the second to true and mark the record
                        // for saving.
                        if (d.getSave() != null && d.getSave()) {
                            continue;
                        }
                        d.setSave(true);
                        saveFlag = true;
                    }
                }
                // A record is written back only if at least one dependence changed, so records
                // that are already fully marked cause no store write.
                if (saveFlag) {
                    versionStore.save(info);
                }
            }
        }
        return copyPo;
    }

    @ResponseBody
    @RequestMapping("/file/md5")
    public Boolean fileMd5(String md5) throws IOException {
        return false;
    }

    @ResponseBody
    @RequestMapping("/runInstall")
    public Boolean runInstall() {
        // The result of the update service's background install is returned to the caller as is.
        return update.backgroundInstall();
    }

    @ResponseBody
    @RequestMapping("/uploadNotice")
    public void uploadNotice() {
        update.uploadNotice();
    }

    @ResponseBody
    @RequestMapping("/installProgress")
    public InstallProgress getInstallProgress() {
        // The install state is read from the update service, so polling here reflects whatever
        // progress it holds.
        return update.getInstallProgress();
    }

    @ResponseBody
    @RequestMapping("/test")
    public String test(@RequestBody String message) {
        // The body must be a JSON array of objects, and each element's moduleName is logged; the
        // reply is always the text test.
        JSONArray array = JSON.parseArray(message);
        for (int i = 0; i < array.size(); i++) {
            log.info("moduleName -> " + array.getJSONObject(i).getString("moduleName"));
        }
        System.out.println(array.size());
        return "test";
    }

    @ResponseBody
    @RequestMapping("/update")
    public String update(String moduleName, String path) {
        // Logs the module name and file path and always answers ok.
        log.info("更新:{},文件路径:{}", moduleName, path);
        return "ok";
    }

    @ResponseBody
    @RequestMapping("/install")
    public String install(String moduleName, String path) {
        log.info("安装:{}，文件路径:{}", moduleName, path);
        return "ok";
    }

    @ResponseBody
    @RequestMapping("/uninstall")
    public String uninstall(String moduleName) {
        // Logs the module name and always answers ok.
        log.info("卸载:{}", moduleName);
        return "ok";
    }
}
