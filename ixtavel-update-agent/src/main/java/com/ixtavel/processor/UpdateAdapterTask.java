/*
 * Runs once at startup to adapt the stored version records. Each record whose pack name maps to a
 * DeployTypeEnum gets that deploy type and is saved back. When a process mapping list loads, the
 * record gets that list as well. A completion flag written through IInitLogService stops the
 * adaptation on later starts. The mapping resource folder depends on whether the configured module
 * is AF.
 */
package com.ixtavel.processor;

import com.alibaba.fastjson.JSONArray;
import com.ixtavel.commons.code.DeployTypeEnum;
import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.model.InitLog;
import com.ixtavel.commons.service.IInitLogService;
import com.ixtavel.modules.update.code.DevModuleEnum;
import com.ixtavel.modules.update.service.IVersionStore;
import com.ixtavel.version.model.ProcessMapping;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UpdateAdapterTask {

    private static final Logger log = LoggerFactory.getLogger(UpdateAdapterTask.class);

    @Resource
    IVersionStore versionStore;
    @Resource
    IInitLogService initLogService;
    @Resource
    AppConfig appConfig;

    /**
     * Marker name read from and written to the init log. A stored entry under this name means the
     * adaptation already ran.
     */
    private final String initFlag = "adapter_file_v9";


    @PostConstruct
    public void adapterInit() {
        // Exceptions are logged and swallowed so startup continues. The flag is saved only after
        // the loop finishes, so a failure leaves it unsaved and the adaptation runs again on the
        // next start.
        try {
            InitLog initLog = initLogService.getInitFlag(initFlag);
            if (initLog == null) {
                List<VersionInfoPo> infoPos = versionStore.read();
                for (VersionInfoPo po : infoPos) {
                    if (po.getPackName() != null) {
                        DeployTypeEnum type = castPackType(po.getPackName());
                        if (type != null) {
                            List<ProcessMapping> mappingList = getProcess(type);
                            // A null list means the resource could not be read or parsed. The
                            // record then keeps its existing mapping but still gets the deploy
                            // type.
                            if (mappingList != null) {
                                po.setProcessMapping(mappingList);
                            }
                            po.setDeployType(type);
                            log.info("版本配置文件自动适配:" + po.getPackName() + "->" + type.getValue());
                            versionStore.save(po);
                        }
                    }
                }
                initLogService.saveInitFlag(initFlag);
            }
        } catch (Exception e) {
            log.error("版本配置文件自动适配:", e);
        }
    }

    /**
     * 清理原有升级配置，上一版升级失败残留配置
     */
    private void clearFailConfig() throws IOException {
        // A record is kept only when its pack name equals some DeployTypeEnum value or appears in
        // the filter list. Every other record is deleted from the version store.
        List<VersionInfoPo> infoPos = versionStore.read();
        ArrayList<String> filter = new ArrayList<>();
        // Keeps uoc-base even though it matches no enum value.
        filter.add("uoc-base");
        for (VersionInfoPo po : infoPos) {
            boolean delete = true;
            String packName = po.getPackName();
            for (DeployTypeEnum typeEnum : DeployTypeEnum.values()) {
                String val = typeEnum.getValue();
                if (packName.equals(val)) {
                    delete = false;
                    break;
                }
            }

            if (filter.contains(packName)) {
                delete = false;
            }

            if (delete) {
                log.info("清理旧配置文件:{}", po.getPackName());
                versionStore.delete(po);
            }
        }
    }

    public List<ProcessMapping> getProcess(DeployTypeEnum type) {
        InputStream input;
        List<ProcessMapping> processMappingList = null;
        // For a type whose value is x, the AF module reads /process-config/af/x.json from the
        // classpath and any other module reads /process-config/general/x.json.
        if (appConfig.getModule().equals(DevModuleEnum.AF)) {
            input = UpdateAdapterTask.class.getResourceAsStream("/process-config/af/" + type.getValue() + ".json");
        } else {
            input = UpdateAdapterTask.class.getResourceAsStream("/process-config/general/" + type.getValue() + ".json");
        }
        InputStreamReader inputReader = new InputStreamReader(input);
        BufferedReader bf = new BufferedReader(inputReader);
        try {
            StringBuilder sb = new StringBuilder();
            for (String line; (line = bf.readLine()) != null; ) {
                sb.append(line).append("\r\n");
            }
            processMappingList = JSONArray.parseArray(sb.toString(), ProcessMapping.class);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            try {
                bf.close();
                inputReader.close();
                input.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }

        return processMappingList;
    }

    /**
     * 根据压缩包 名 转换成适配项目
     */
    private DeployTypeEnum castPackType(String packName) {
        // Returns the first enum in declaration order whose adp list contains the pack name. A
        // name listed under two types therefore maps to the earlier one.
        for (DeployTypeEnum typeEnum : DeployTypeEnum.values()) {
            List<String> list = typeEnum.getAdp();
            if (list.contains(packName)) {
                return typeEnum;
            }
        }
        return null;
    }


}
