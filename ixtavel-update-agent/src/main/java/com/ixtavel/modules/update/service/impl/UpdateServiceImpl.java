/*
 * Installs uploaded update packages. An archive saved in the install directory is decrypted if
 * needed, unpacked into a temp folder, and validated against its JSON descriptor and the locally
 * stored version records. It is then unpacked into the store directory, where each component's
 * shell scripts run in turn. Uploads go through uploadUpdateFile, which wipes the install
 * directory, saves the file and queues install() on a single-thread executor. Clients poll
 * getInstallProgress, which reads the shared installProgress and runInfo fields that the install
 * thread writes. After all components run, the descriptor is merged into the stored record, the
 * archive is moved to the backup path, and the record is saved through IVersionStore.
 */
package com.ixtavel.modules.update.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Strings;
import com.ixtavel.commons.code.DeployTypeEnum;
import com.ixtavel.commons.code.ProductPackTypeEnum;
import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.util.CommandUtil;
import com.ixtavel.commons.util.CompressUtil;
import com.ixtavel.commons.util.DateTools;
import com.ixtavel.commons.util.DecUtil;
import com.ixtavel.commons.util.FileUtil;
import com.ixtavel.commons.util.MergeUtil;
import com.ixtavel.commons.util.VersionUtil;
import com.ixtavel.modules.update.code.DevModuleEnum;
import com.ixtavel.modules.update.exception.UpdateException;
import com.ixtavel.modules.update.listener.IUpdateEvent;
import com.ixtavel.modules.update.service.BackgroundInstall;
import com.ixtavel.modules.update.service.IUpdate;
import com.ixtavel.modules.update.service.IUpdateWatch;
import com.ixtavel.modules.update.service.IVersionStore;
import com.ixtavel.version.enums.InstallProgressEnum;
import com.ixtavel.version.enums.PackTypeEnum;
import com.ixtavel.version.enums.RunFlagEnum;
import com.ixtavel.version.enums.RunStatusEnum;
import com.ixtavel.version.enums.StatusEnum;
import com.ixtavel.version.model.Parameter;
import com.ixtavel.version.model.ProcessMapping;
import com.ixtavel.version.model.ReleaseInfo;
import com.ixtavel.version.model.WatchDependence;
import com.ixtavel.version.po.CmdRunInfo;
import com.ixtavel.version.po.InstallProgress;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * One Spring instance whose mutable fields (runInfo, installProgress) are shared between the
 * executor thread that runs installs and the request threads that poll progress or upload files.
 */
@Service
public class UpdateServiceImpl implements IUpdate {

    private static final Logger log = LoggerFactory.getLogger(UpdateServiceImpl.class);

    @Resource
    private AppConfig appConfig;

    @Resource
    private IVersionStore store;

    @Resource
    private IUpdateEvent updateEvent;

    @Resource
    private UpdateWatchCenter watchCenter;

    /**
     * A single worker thread runs queued installs one at a time. The self-update task queued by
     * autoInstallAll starts only after the install() call that queued it has returned and saved
     * its record.
     */
    ExecutorService execThreadPool = Executors.newSingleThreadExecutor();

    private final String GZ_FILE_TYPE = ".gz";

    private final String ENC_FILE_TYPE = ".enc";

    private final String JSON_FILE_TYPE = ".json";

    private final String INSTALL_SCRIPT_NAME = "install.sh";

    /**
     * Scripts print this marker to report success; runCmdV2 treats a run as successful only if the
     * text appears somewhere in the combined output.
     */
    private final String INSTALL_SCRIPT_SUCCESS = "tindae-install:success";

    /**
     * Holds the same text as the install marker, so install and update scripts report success the
     * same way.
     */
    private final String UPDATE_SCRIPT_SUCCESS = "tindae-install:success";

    private final String CHECK_SCRIPT_NAME = "check.sh";

    private final String BACKUP_SCRIPT_NAME = "backup.sh";

    /**
     * A check script reports a problem by printing a line that contains this prefix; runCheck then
     * returns the output up to that line as the error text.
     */
    private final String CHECK_SCRIPT_ERROR_KEY = "tindae-check:";

    private final String UNINSTALL_SCRIPT_NAME = "uninstall.sh";

    private final String UPDATE_SCRIPT_NAME = "update.sh";

    /**
     * For components whose lowercased name contains this text, runCmdV2 stops reading output as
     * soon as the success marker appears, and the process is then destroyed.
     */
    private final String vulModuleName = "vulscann";

    /**
     * This is only a default: init replaces it with a folder inside the install path, so clearing
     * the install path also clears the unpack folder.
     */
    private String unGzTemp = "/temp";

    /**
     * This default is replaced in init by the configured store path, under which each payload is
     * extracted.
     */
    private String storePath = "/store";

    /**
     * Descriptor of the package whose components are being run. It is non-null from the start of
     * autoInstallAll until install()'s finally block, and serves as the busy flag for
     * uploadUpdateFile, backgroundInstall and getInstallProgress.
     */
    private VersionInfoPo runInfo;

    /**
     * A single progress object. The install thread mutates it, and getInstallProgress returns it
     * directly until a finish flag appears.
     */
    private InstallProgress installProgress = new InstallProgress();



    /**
     * Runs once after injection. It creates the backup, install and store directories if they are
     * missing, and derives the unpack and store paths from AppConfig.
     */
    @PostConstruct
    private void init(){

        File backupDir = new File(appConfig.getBackupPath());
        File installDir = new File(appConfig.getInstallPath());
        File storeDir = new File(appConfig.getStorePath());
        if(!backupDir.exists()){
            backupDir.mkdirs();
        }

        if(!installDir.exists()){
            installDir.mkdirs();
        }

        if(!storeDir.exists()){
            storeDir.mkdirs();
        }

        // The unpack folder sits under the install path, so cleanTemp's wildcard delete of the
        // install path removes it as well.
        this.unGzTemp = appConfig.getInstallPath() + "/temp";
        this.storePath = appConfig.getStorePath();
    }

    /**
     * Runs the full pipeline in this order: decrypt, unpack, read the descriptor, validate,
     * extract the payload to store, disable dependency-listed modules, run the components, back up
     * the archive, save the record. It is synchronized, so calls on this instance never overlap.
     * Any exception is reported to updateEvent and the progress error state, and the method then
     * throws a generic UpdateException. On success it returns the package descriptor, not the
     * merged record that was saved.
     */
    @Override
    public synchronized VersionInfoPo install() throws IOException, UpdateException {
        VersionInfoPo localVersion = null;
        try {

            installProgress.setState(InstallProgressEnum.FILE_SYN);
            //如果传输进来的是加密文件，则转换为解密文件
            File encFile = getInstallEnc();
            // An encrypted upload is decrypted next to itself under a .gz name, so the rest of the
            // pipeline only searches for .gz files. Example: "pkg.enc" becomes "pkg.gz", and
            // "pkg.tar.gz.enc" becomes "pkg.tar.gz" because it already ends with .gz.
            if (encFile!=null){

                log.info("正在解密文件......");

                String fileName = encFile.getName().replace(ENC_FILE_TYPE,"");

                if (!fileName.endsWith(GZ_FILE_TYPE)){
                    fileName += GZ_FILE_TYPE;
                }

                //将加密文件转换为解密文件
                File target = new File(encFile.getParent() + "/" + fileName);
                DecUtil.decode(encFile.getAbsolutePath(),target.getAbsolutePath());
                // Removing the encrypted copy leaves only the decrypted archive for getInstallGz;
                // the delete result is only logged.
                log.info("删除旧文件:" + encFile.delete());
            }

            //获取升级安装包文件
            File file = getInstallGz();
            //临时解压文件目录
            File tempDir = new File(unGzTemp);

            if (!tempDir.exists()) tempDir.mkdir();

            // This is checked after the temp folder is created; the finally block still clears the
            // install path.
            if (file == null) throw new UpdateException("升级文件为空，请确认文件传输是否正常!");

            installProgress.setState(InstallProgressEnum.UNPACK);

            //解压至temp目录(该目录为固定目录，在每次执行安装之后都将被清空)
            log.info("安装包解压:{}", file.getAbsolutePath());
            // The outer archive unpacks into the temp folder. It is expected to contain a JSON
            // descriptor and an inner .gz payload, which getVersion, baseCheck and unGzToStore
            // find by extension.
            CompressUtil.unCompressGz(file.getAbsolutePath(), unGzTemp);

            //获取本次升级的版本信息
            VersionInfoPo infoPo = getVersion(unGzTemp);



            //做校验
            if (appConfig.getUpdateCheck() && infoPo != null){

                //AF模块额外校验部署环境
                if (appConfig.getModule().equals(DevModuleEnum.AF)) {
                    // 升级校验
                    afCheck(infoPo);
                }
                // Checks run only when update checking is enabled and a descriptor exists; the
                // AF-only deploy check runs before the checksum check. A missing descriptor skips
                // both and is rejected just below.
                baseCheck(infoPo);
            }


            if (infoPo == null) throw new UpdateException("升级文件为空，请确认文件传输是否正常!");
            // start is signalled only once validation has passed, while exception and end are
            // signalled on every failure path. Next, the stored record for this pack name is read
            // (null means a first install, which autoInstallAll handles), and then the product and
            // minimum-version rules are applied.
            updateEvent.start(infoPo);
            //读取本地版本信息
            localVersion = store.read(infoPo.getPackName());


            /**
             * 做版本校验
             */
            checkVersion(infoPo);




            //解压安装文件到store目录
            File installFile = unGzToStore();
            //获取当前安装版本
            log.info("本次更新版本为:{}", infoPo.getVersion());
            //编译所需要安装的模块
            buildInstall(infoPo);
            //执行全量安装
            VersionInfoPo newInfo = autoInstallAll(installFile, infoPo, localVersion);
            //执行清理
            backupAndClean(newInfo);
            //记录安装日志
            saveInstallLog(infoPo);
            // Saves either the merged local record or, on a first install, the new descriptor
            // itself, now carrying the backup path.
            store.save(newInfo);
            return infoPo;
        } catch (Exception e) {
            updateEvent.exception(e);
            log.error(e.getMessage(), e);
            // The ERROR state and message are what pollers see. buildErrorMsg leaves an existing
            // ERROR message untouched.
            installProgress.setState(InstallProgressEnum.ERROR);
            installProgress.setErrorMsg("升级失败:" + e.getMessage());
        }
        finally {
            //执行清理
            cleanTemp();
            // Called on every outcome while runInfo still holds the current descriptor; runInfo is
            // already null if failure happened before autoInstallAll.
            installProgress.finish(runInfo);
            // Clearing the busy flag allows new uploads and background installs again.
            runInfo = null;
            updateEvent.end();
        }

        // Reached only after the catch block has handled a failure; successful runs return inside
        // the try block.
        throw new UpdateException("更新异常!");
    }

    /**
     * Rejects a package that belongs to a different product, or that needs a newer base than any
     * stored record has. Packs named "global" bypass both rules.
     */
    private void checkVersion(VersionInfoPo infoPo) throws IOException {
        //读取本地已记录的版本信息
        List<VersionInfoPo> infoPos = store.read();
        String minVersion = infoPo.getMinVersion();
        String productName = infoPo.getProductName();
        String packName = infoPo.getPackName();
        final String globalPackName = "global";
        //允许推送全局,直接走全局
        if (globalPackName.equals(packName)) return;
        // The product rule applies only when release info exists and names a product; the
        // package's product name must then match it exactly.
        ReleaseInfo releaseInfo = store.getReleaseInfo();
        if (releaseInfo!=null){
            if (!Strings.isNullOrEmpty(releaseInfo.getProductName())){
                if (!releaseInfo.getProductName().equals(productName)){
                    throw new UpdateException("请使用:"+"["+releaseInfo.getProductName()+"]产品对应的升级包!");
                }
            }
        }
        if (!Strings.isNullOrEmpty(minVersion)){

            // With no stored records the minimum-version rule is skipped, so a device with no
            // records accepts any package.
            if (infoPos.size()>0) {
                //获取升级包中的结尾版本
                minVersion = VersionUtil.getEndVersion(minVersion);
            }else {
                return;
            }

            // If getEndVersion yields null for the minimum, the rule is skipped entirely.
            if (minVersion!=null){
                //取出记录文件中的升级包版本信息
                for (VersionInfoPo info : infoPos) {

                    String version = info.getVersion();
                    //截取结尾版本号
                    String endVersion = VersionUtil.getEndVersion(version);

                    // Versions are compared with String.compareTo on the end-version text, and one
                    // stored record at or above the minimum is enough. Example: minimum "3.2" with
                    // records "3.1" and "3.4" passes because "3.4".compareTo("3.2") >= 0.
                    if (endVersion!=null && endVersion.compareTo(minVersion)>=0){
                        //本地已有满足最低版本要求的版本
                        return;
                    }
                }
                throw new UpdateException("请先升级到:" + minVersion + ",再上传当前升级包。");
            }
        }

    }


    private boolean checkGlobal(List<VersionInfoPo> infoPos){
        //检测已记录的软件包中是否有全局部署
        for (VersionInfoPo info : infoPos) {
            if (info.getPackName().equals(DeployTypeEnum.GLOBAL.getValue())){
                return true;
            }
        }
        return false;
    }
    /**
     * Refused while components are running. Otherwise the whole install directory is replaced with
     * just the uploaded file, and an install is queued.
     */
    @Override
    public void uploadUpdateFile(MultipartFile updateFile) {
        //安装进行中时不得清空安装目录
        if (runInfo!=null){
            throw new UpdateException("请等待安装完成后再执行其他操作!");
        }
        File file = new File(appConfig.getInstallPath());
        // Wiping the directory removes earlier uploads, so getInstallGz and getInstallEnc can only
        // find this file.
        FileUtils.deleteQuietly(file);
        if (!file.mkdirs()){
            throw new UpdateException("无法创建目标文件");
        }
        //只取文件名，避免路径穿越
        file = new File(file.getAbsolutePath()+"/"+FilenameUtils.getName(updateFile.getOriginalFilename()));
        try {
            // FilenameUtils.getName keeps only the final name segment, so the file always lands
            // directly inside the install directory.
            updateFile.transferTo(file);

        } catch (IOException e) {
            log.error(e.getMessage(),e);
            throw new UpdateException("无法将上传文件保存至本地") ;
        }
        log.info(String.format("上传系统升级文件成功 %s [%skb]",file.getAbsolutePath(),(file.length() / 1024)));

        // This can still throw if a component run started since the guard above; the saved file
        // then stays in place.
        backgroundInstall();

    }

    /**
     * Queues install() and returns true at once. Failures are only logged on the worker thread,
     * and callers see the outcome through getInstallProgress. The guard covers only the
     * component-running window, so a call made during unpacking or validation queues a second
     * install that waits for the single worker.
     */
    @Override
    public Boolean backgroundInstall() {
        if (runInfo!=null){
            throw new UpdateException("请等待安装完成后再执行其他操作!");
        }
        execThreadPool.execute(()->{
            try {
                install();
            }
            catch (Exception e) {
                log.error(e.getMessage(),e);
            }
        });

        return true;
    }

    @Override
    public InstallProgress getInstallProgress() {

        // While components run, the counters are rebuilt from runInfo on each poll. Example: 6
        // components with 2 FINISH and 1 RUNNING give total 6, finishCount 2 and running set to
        // that component. If several are RUNNING, the last one in list order is reported.
        if (runInfo!=null){

            int finishCount = 0;

            List<WatchDependence> dependence = runInfo.getDependence();
            installProgress.setDependence(dependence);
            //记录总数
            installProgress.setTotal(dependence.size());

            //遍历组件安装情况，组建示例数据
            for (WatchDependence wd : dependence) {
                //记录正在执行安装任务的组件
                if (wd.getRunStatus().equals(RunStatusEnum.RUNNING)){
                    installProgress.setRunning(wd);
                }
                if (wd.getRunStatus().equals(RunStatusEnum.FINISH)){
                    finishCount++;
                }
            }

            //记录已经执行安装的组件数量
            installProgress.setFinishCount(finishCount);

        }else {
            // During upload sync, the size of the .gz currently in the install path is reported as
            // upload progress; an .enc upload is not measured. Any other idle state reports 0.
            if (installProgress.getState().equals(InstallProgressEnum.FILE_SYN)){
                File file = getInstallGz();
                if (file!=null && file.exists()){
                    installProgress.setFileUploadSize(file.length());
                }
            }else {
                installProgress.setFileUploadSize(0L);
            }
        }


        if (installProgress.getFinishFlag()!=null){
            // The JSON round trip gives the caller a detached copy, so resetting the shared object
            // below does not change the returned result.
            String json = JSONObject.toJSONString(installProgress);
            InstallProgress result = JSONObject.parseObject(json,InstallProgress.class);
            buildErrorMsg(result);
            // After the reset, the next poll sees NONE, so a finished result is handed out once,
            // to the first poll after completion.
            installProgress.clear();
            installProgress.setFinishFlag(null);
            installProgress.setState(InstallProgressEnum.NONE);
            installProgress.setErrorMsg(null);
            return result;
        }

        return installProgress;
    }

    /**
     * Turns a finished run into ERROR when any component failed even though the pipeline did not
     * throw. Each failure adds a line "name:errMsg\r\n". Example: a failed with "x" and b with "y"
     * give "a:x\r\nb:y\r\n". A state that is already ERROR keeps its own message.
     */
    private void buildErrorMsg(InstallProgress result) {
        if (result!=null){
            InstallProgressEnum state = result.getState();
            if (state!=null && !state.equals(InstallProgressEnum.ERROR)){
                List<WatchDependence> dependenceList = result.getDependence();
                StringBuilder sb = new StringBuilder();
                if (dependenceList!=null){
                    for (WatchDependence wd : dependenceList) {
                        if (StatusEnum.FAIL.equals(wd.getRunResult())){
                            String emsg = wd.getErrMsg();
                            sb.append(wd.getName()).append(":").append(emsg).append("\r\n");
                        }
                    }
                }
                if (sb.length()>0){
                    result.setErrorMsg(sb.toString());
                    result.setState(InstallProgressEnum.ERROR);
                }
            }
        }
    }

    @Override
    public void uploadNotice() {
        // Lets a client announce an upload, so polling switches to reporting the received file
        // size before install() starts.
        installProgress.setState(InstallProgressEnum.FILE_SYN);
    }


    /**
     * 效验更新包版本，当安装包类型与当前解压包类型互不包含时抛出异常
     * @param localVersion
     * @param infoPo
     */
    private void checkVersion (VersionInfoPo localVersion,VersionInfoPo infoPo){
        boolean packFlag1 =
                localVersion.getPackName().contains(infoPo.getPackName());

        boolean packFlag2 =
                infoPo.getPackName().contains(localVersion.getPackName());

        if (!packFlag1 && !packFlag2){
            throw new UpdateException("更新包校验异常，本设备仅支持安装("+localVersion.getPackName()+")");
        }
    }


    /**
     * 将当前安装文件进行备份并清理安装目录
     * @param infoPo
     */
    private void backupAndClean(VersionInfoPo infoPo){
        // Expects the .gz that install() found earlier to still be in the install path. It is
        // moved to the backup path, and that location is recorded on the record saved next.
        File gzFile = getInstallGz();
        CommandUtil.mv(gzFile.getAbsolutePath(),appConfig.getBackupPath());
        infoPo.setBackupPath(appConfig.getBackupPath() + "/" +gzFile.getName());
        cleanTemp();
    }

    /**
     * 清空安装目录
     */
    private void cleanTemp(){
        // The wildcard delete clears everything under the install path, including the archive and
        // the unpack folder. It runs after both success and failure.
        CommandUtil.delete(appConfig.getInstallPath() + "/*");
    }


    /**
     * 将安装文件解压到store目录中，并返回安装目录
     * @return
     */
    private File unGzToStore() throws IOException {

        // Takes the inner payload .gz from the unpack folder and extracts it into a store
        // subfolder named after that file, deleting any earlier extraction under the same name
        // first. The returned folder is the root that getDependenceByDir searches.
        File file = FileUtil.getFileByFileType(unGzTemp,GZ_FILE_TYPE);

        File finallyStorePath = new File(storePath + "/" + file.getName());

        if (finallyStorePath.exists()){
            CommandUtil.delete(finallyStorePath.getAbsolutePath());
        }

        finallyStorePath.mkdirs();

        CompressUtil.unCompressGz(file.getAbsolutePath(),finallyStorePath.getAbsolutePath());

        return finallyStorePath;

    }






    /**
     * 获取本次更新包版本信息，从json文件中读取，如果json文件不存在，则返回null
     * @param installDir
     * @return
     */
    private VersionInfoPo getVersion(String installDir) throws IOException {

        // Uses the .json file that FileUtil finds in the unpacked folder and parses it with
        // fastjson. Returns null when there is none, which install() rejects.
        File jsonFile = FileUtil.getFileByFileType(installDir, JSON_FILE_TYPE);
        if (jsonFile!=null){
            log.info("读取到json文件:{}",jsonFile.getName());
            String json = FileUtil.readFileText(jsonFile);
            return JSON.parseObject(json,VersionInfoPo.class);
        }else {
            return null;
        }

    }

    /**
     * Keeps deploy types mutually exclusive on a device: a UOC package is refused if any stored
     * record is OTHER, and an OTHER package if any is UOC. A package without a deploy type passes.
     */
    private void afCheck(VersionInfoPo infoPo) throws IOException {
        List<VersionInfoPo> poList = store.read();
        DeployTypeEnum deployType = infoPo.getDeployType();
        if (deployType!=null){
            if (deployType.equals(DeployTypeEnum.UOC)){
                if (packNameContains(poList,DeployTypeEnum.OTHER)){
                    throw new UpdateException("isensor环境不允许部署该升级包");
                }
            }
            if (deployType.equals(DeployTypeEnum.OTHER)){
                if (packNameContains(poList,DeployTypeEnum.UOC)){
                    throw new UpdateException("uoc环境不允许部署该升级包");
                }
            }
        }
    }

    /**
     * 校验上传文件校验码
     * @param infoPo
     */
    private void baseCheck(VersionInfoPo infoPo){

        // Recomputes the inner payload's checksum with VersionUtil and requires it to equal the
        // descriptor's checkSum. A descriptor without a checksum fails, because equals(null) is
        // false.
        if (infoPo!=null){
            String packCheckSum = infoPo.getCheckSum();
            File packFile = FileUtil.getFileByFileType(unGzTemp,GZ_FILE_TYPE);
            String newCheckSum = VersionUtil.getCheckSum(packFile.getAbsolutePath());
            if (!newCheckSum.equals(packCheckSum)){
                throw new UpdateException("发现文件已被篡改");
            }
        }
    }


    /**
     * Compares deploy types, not pack names: returns true if any stored record has the given
     * deploy type, skipping records that have none.
     */
    private boolean packNameContains(List<VersionInfoPo> poList, DeployTypeEnum deployTypeEnum){
        if (poList!=null){
            for (VersionInfoPo po : poList) {
                DeployTypeEnum local = po.getDeployType();
                if (local!=null){
                    if (local.equals(deployTypeEnum)) return true;
                }
            }
        }
        return false;
    }

    /**
     * 记录安装日志
     * @param infoPo
     */
    private void saveInstallLog(VersionInfoPo infoPo){

        // Counts only components flagged to run, so the total can exceed success plus failure when
        // a result is neither. Example: 5 flagged, 4 SUCCESS and 1 FAIL log 5/4/1, and the fixed
        // log path is printed.
        int sumCount = 0,successCount = 0,errorCount = 0;

        String errorFilePath = "/data/logs/tindae-update";
        List<WatchDependence> list = infoPo.getDependence();
        for (WatchDependence wd : list) {
            if (wd.getRunFlag().equals(RunFlagEnum.RUN_YES)){
                sumCount++;
                if (wd.getRunResult().equals(StatusEnum.SUCCESS)) successCount++;
                if (wd.getRunResult().equals(StatusEnum.FAIL)) errorCount++;
            }
        }

        log.info("安装已经全部完成");
        log.info("本次共安装组件:{}个,安装成功{}个，失败{}个",sumCount,successCount,errorCount);
        if (errorCount>0){
            log.info("打开[{}]文件查看失败记录!!!!!",errorFilePath);
        }
    }


    /**
     * Runs every flagged component in descriptor order, then builds the record to save. On a first
     * install (local null) the descriptor is returned with fresh pack times. Otherwise component
     * entries are merged into the local record, and the mapping and metadata are replaced or
     * merged depending on the pack type.
     */
    private VersionInfoPo autoInstallAll (File installFile,VersionInfoPo infoPo,VersionInfoPo local){
        // Setting runInfo here switches progress polling to per-component counts and blocks new
        // uploads.
        runInfo = infoPo;
        installProgress.setState(InstallProgressEnum.INSTALL);
        List<WatchDependence> installList = infoPo.getDependence();
        for (WatchDependence newDependence : installList) {

            // Components switched off by buildInstall are left untouched and are not run.
            if (newDependence.getRunFlag().equals(RunFlagEnum.RUN_YES)){

                boolean update = false;
                boolean breakUpdate = false;
                // A previous successful install of the same component puts it into update mode, in
                // which the backup and update scripts are used instead of the install script.
                WatchDependence oldInfo = getInstallSuccessWatchDependence(newDependence);
                if (oldInfo!=null){
                    update = true;
                    // An unchanged version is skipped only for components that checkFlag accepts;
                    // all others rerun their update script even at the same version.
                    if (newDependence.getVersion().equals(oldInfo.getVersion())){
                        if (checkFlag(newDependence)){
                            log.info(newDependence.getName()+"，版本信息与本地一致，跳过执行，当前版本:"+oldInfo.getVersion() );
                            breakUpdate = true;
                        }
                    }
                }


                //升级程序自身的组件放到后台执行，先标记为完成
                if (newDependence.getName().contains("tindae_update")){
                    // The self-update component is marked finished and successful straight away.
                    // It is then queued on the same single-thread executor, so it runs only after
                    // this install() call has completed.
                    BackgroundInstall backgroundInstall = new BackgroundInstall(installFile,newDependence,update,this);
                    backgroundInstall.setSleep(20000L);
                    newDependence.setInstallFilePath(installFile.getAbsolutePath());
                    newDependence.setUpdateTime(DateTools.getTimestamp());
                    newDependence.setInstallTime(DateTools.getTimestamp());
                    newDependence.setRunStatus(RunStatusEnum.FINISH);
                    newDependence.setInstallStatus(StatusEnum.SUCCESS);
                    newDependence.setRunResult(StatusEnum.SUCCESS);
                    newDependence.setErrMsg("");
                    execThreadPool.execute(backgroundInstall);
                    continue;
                }

                // Skipped components are stamped as successful with fresh timestamps, so the
                // merged record still shows them as installed.
                if (breakUpdate){
                    newDependence.setInstallFilePath(installFile.getAbsolutePath());
                    newDependence.setUpdateTime(DateTools.getTimestamp());
                    newDependence.setInstallTime(DateTools.getTimestamp());
                    newDependence.setUpdateStatus(StatusEnum.SUCCESS);
                    newDependence.setInstallStatus(StatusEnum.SUCCESS);
                    newDependence.setRunResult(StatusEnum.SUCCESS);
                    newDependence.setErrMsg("");
                    newDependence.setRunStatus(RunStatusEnum.FINISH);
                    continue;
                }


                // The event hook is told before the scripts run; the scripts then run
                // synchronously on this thread.
                updateEvent.installModule(installFile,newDependence,update);
                install(installFile,newDependence,update);



            }

        }

        //如果local等于空，则认为是第一次安装，则直接复制本次安装信息
        if (local!=null){
            //更新版本信息
            updateLocalDependenceVersion(infoPo,local);
            // Component entries are merged by name first; then the pack type decides whether the
            // process mapping is replaced (INSTALL) or merged (PATCH).
            local.setUpdatePackTime(DateTools.getTimestamp());
            ProductPackTypeEnum packTypeEnum = infoPo.getProductPackType();
            // Without a product pack type, only the FULL legacy pack type updates the mapping and
            // metadata. Any other pack changes just the component entries and the update time.
            if (packTypeEnum!=null){
                //如果是全量安装包，则覆盖现有配置
                if (packTypeEnum.equals(ProductPackTypeEnum.INSTALL)) {
                    updateProcessMapping(local,infoPo,false);
                    updatePackInfo(local,infoPo);
                }
                //如果是增量安装包，合并本地配置
                if (packTypeEnum.equals(ProductPackTypeEnum.PATCH)) {
                    updateProcessMapping(local,infoPo,true);
                    updatePackInfo(local,infoPo);
                }
            }else {
                //兼容处理
                if (infoPo.getPackType().equals(PackTypeEnum.FULL)) {
                    updateProcessMapping(local,infoPo,false);
                    updatePackInfo(local,infoPo);
                }
            }
            // Copying the pack times back means the descriptor returned by install() carries the
            // stored install time and the new update time.
            infoPo.setInstallPackTime(local.getInstallPackTime());
            infoPo.setUpdatePackTime(local.getUpdatePackTime());
            installProgress.setState(InstallProgressEnum.FINISH);
            return local;
        }else {
            //第一次安装，直接返回即可
            infoPo.setInstallPackTime(DateTools.getTimestamp());
            infoPo.setUpdatePackTime(DateTools.getTimestamp());
            installProgress.setState(InstallProgressEnum.FINISH);
            return infoPo;
        }
    }

    /**
     * Only components whose names contain one of these two listed names may be skipped at an
     * unchanged version. Example: "x-mariadb-10" matches.
     */
    private boolean checkFlag(WatchDependence newDependence) {
        String[] check = new String[]{"mariadb","clickhouse"};
        String name = newDependence.getName();
        for (String t : check) {
            if (name.contains(t)) return true;
        }
        return false;
    }

    /**
     * A full install replaces the stored mapping list, even with null. A patch merges each new
     * mapping into the local entry that MergeUtil matches: processMappingMerge runs first, then
     * all bean properties of the new entry are copied onto the local object in place. Unmatched
     * mappings are appended. A patch with no mappings leaves the stored list unchanged.
     */
    private void updateProcessMapping(VersionInfoPo local, VersionInfoPo infoPo,boolean append) {

        List<ProcessMapping> localProcessMappings = local.getProcessMapping();

        if (localProcessMappings==null){
            localProcessMappings = new ArrayList<>();
        }

        List<ProcessMapping> newMapping = infoPo.getProcessMapping();
        //如果是全量安装 则覆盖现有配置
        if (!append){
            local.setProcessMapping(newMapping);
        }else {
            //如果是补丁安装，则相同配置进行合并，本地没有则添加
            if (newMapping!=null){
                for (ProcessMapping newpm : newMapping) {
                    ProcessMapping localMapping = MergeUtil.getProcessMapping(newpm,localProcessMappings);
                    if (localMapping!=null){
                        MergeUtil.processMappingMerge(newpm,localMapping);
                        BeanUtils.copyProperties(newpm,localMapping);
                    }else {
                        //本地物理机不存在当前设备
                        localProcessMappings.add(newpm);
                    }
                }
                local.setProcessMapping(localProcessMappings);
            }
        }
    }

    /**
     * Copies the identity and version fields of the new descriptor onto the stored record.
     * Dependence, process mapping, backup path and pack times are not touched here.
     */
    private void updatePackInfo(VersionInfoPo local, VersionInfoPo infoPo) {
        local.setPackName(infoPo.getPackName());
        local.setVersion(infoPo.getVersion());
        local.setDisplayVersion(infoPo.getDisplayVersion());
        local.setMinVersion(infoPo.getMinVersion());
        local.setVersionNum(infoPo.getVersionNum());
        local.setType(infoPo.getType());
        local.setCheckSum(infoPo.getCheckSum());
        local.setBuildNum(infoPo.getBuildNum());
        local.setPackType(infoPo.getPackType());
        local.setDeployType(infoPo.getDeployType());
        local.setReleaseNote(infoPo.getReleaseNote());
        local.setProductName(infoPo.getProductName());
    }

    /**
     * 将本地安装信息中，相同的已安装配置更新，不相同的添加
     * @param infoPo
     * @param local
     */
    private void updateLocalDependenceVersion(VersionInfoPo infoPo,VersionInfoPo local){
        // Matches entries by exact name: matched entries are overwritten, and unmatched new ones
        // are appended. The local list must therefore be non-null and modifiable.
        List<WatchDependence> newInfoList = infoPo.getDependence();
        List<WatchDependence> localInfoList = local.getDependence();
        //遍历
        for (WatchDependence newInfo : newInfoList) {
            WatchDependence oldInfo = getWatchDependence(newInfo,localInfoList);
            if (oldInfo!=null){
                updateWatchDependence(oldInfo,newInfo);
            }else {
                localInfoList.add(newInfo);
            }
        }
    }

    private void updateWatchDependence(WatchDependence oldInfo, WatchDependence newInfo) {

        // Preserves the first install time and records this run as an update. Example: stored
        // installTime 100 and new entry installTime 200 give installTime 100 and updateTime 200
        // after the copy.
        Integer installTime = oldInfo.getInstallTime();
        Integer newInstallTime = newInfo.getInstallTime();
        BeanUtils.copyProperties(newInfo,oldInfo);
        oldInfo.setUpdateTime(newInstallTime);
        oldInfo.setInstallTime(installTime);
    }

    /**
     * 在列表中查找同名组件
     * @param wd
     * @param list
     * @return
     */
    private WatchDependence getWatchDependence(WatchDependence wd,List<WatchDependence> list){
        // Returns the first entry with an identical, case-sensitive name, or null.
        for (WatchDependence t : list) {
            if (wd.getName().equals(t.getName())) return t;
        }
        return null;
    }

    private WatchDependence getInstallSuccessWatchDependence(WatchDependence wd){
        // Stored entries whose install did not succeed count as absent, so such a component is
        // installed fresh instead of updated.
        WatchDependence t = store.checkDependenceExists(wd);
        //只返回已安装成功的记录
        if (t !=null && StatusEnum.SUCCESS.equals(t.getInstallStatus())){
            return t;
        }else {
            return null;
        }
    }

    /**
     * 执行安装
     * @param installFile
     * @param wd
     * @param isUpdate
     */
    public void install (File installFile, WatchDependence wd,boolean isUpdate){

        // Runs one component's scripts, found under the payload subfolder that matches its
        // selectVersion. Both the install and update scripts must exist even though only one of
        // them runs. Every path ends with the run status FINISH and any watch stopped.
        File moduleInstallFile  = getSh(installFile,wd,INSTALL_SCRIPT_NAME);
        File moduleUpdateFile  = getSh(installFile,wd,UPDATE_SCRIPT_NAME);
        File checkFile = getSh(installFile,wd,CHECK_SCRIPT_NAME);
        File backupFile = getSh(installFile,wd,BACKUP_SCRIPT_NAME);
        wd.setInstallFilePath(installFile.getAbsolutePath());
        wd.setUpdateTime(DateTools.getTimestamp());
        // Both times are set now; for components already stored, updateWatchDependence later turns
        // this into updateTime and keeps the older installTime.
        wd.setInstallTime(DateTools.getTimestamp());
        wd.setRunStatus(RunStatusEnum.RUNNING);

        //安装开始时检测组件是否存活
        String clickhouse = "clickhouse";
        IUpdateWatch iUpdateWatch = null;
        // For names containing "clickhouse", a ClickHouseUpdateWatch is started and registered
        // with watchCenter for the whole run; each exit path stops it.
        if (wd.getName().contains(clickhouse)){
            iUpdateWatch = new ClickHouseUpdateWatch();
            iUpdateWatch.start();
            watchCenter.add(iUpdateWatch);
        }

        if (moduleInstallFile!=null && moduleUpdateFile!=null){
            //运行环境测试
            if (checkFile!=null){
                //执行环境检测
                log.info("正在执行环境检查:{}",wd.getName());
                // A non-null result means the check script printed the error prefix. Every status
                // is then marked failed and the component is abandoned before backup or install.
                String result = runCheck(checkFile,getParameter(wd,CHECK_SCRIPT_NAME));
                if (result!=null){
                    wd.setInstallStatus(StatusEnum.FAIL);
                    wd.setCheckStatus(StatusEnum.FAIL);
                    wd.setRunResult(StatusEnum.FAIL);
                    wd.setUpdateStatus(StatusEnum.FAIL);
                    wd.setErrMsg("环境检查异常:"+result);
                    log.error("环境检查异常:{}",result);
                    if (iUpdateWatch!=null){
                        iUpdateWatch.stop();
                    }
                    wd.setRunStatus(RunStatusEnum.FINISH);
                    return;
                }
                wd.setCheckStatus(StatusEnum.SUCCESS);
            }

            //执行备份
            if (isUpdate && backupFile!=null){
                log.info("正在执行备份:{}",wd.getName());
                // The backup runs only in update mode and is judged by the install success marker,
                // reading until the script's output ends.
                CmdRunInfo result = runCmdV2(backupFile,INSTALL_SCRIPT_SUCCESS,false,getParameter(wd,BACKUP_SCRIPT_NAME));
                if (result.getStatusEnum().equals(StatusEnum.FAIL)){
                    wd.setInstallStatus(StatusEnum.FAIL);
                    wd.setBackupStatus(StatusEnum.FAIL);
                    wd.setRunResult(StatusEnum.FAIL);
                    wd.setUpdateStatus(StatusEnum.FAIL);
                    wd.setErrMsg("备份失败/已终止更新:"+result);
                    log.error("备份失败终止安装:{}",result);
                    if (iUpdateWatch!=null){
                        iUpdateWatch.stop();
                    }
                    wd.setRunStatus(RunStatusEnum.FINISH);
                    return;
                }
                wd.setBackupStatus(StatusEnum.SUCCESS);
            }


            //执行安装操作
            if (isUpdate){
                // Update mode runs update.sh, which reports failure as a runResult failure with
                // the script output as the message; a fresh install runs install.sh.
                runUpdate(moduleUpdateFile,wd);
            }else {
                runInstall(moduleInstallFile,wd);
            }
            // Runs after either script, and can turn a successful run into a failure if the
            // reported version does not match.
            checkUpdateFlag(wd);
        }else {
            // If either script is missing, nothing runs (not even check or backup) and the
            // component is marked failed.
            wd.setInstallStatus(StatusEnum.FAIL);
            wd.setRunResult(StatusEnum.FAIL);
            wd.setErrMsg("检测不到安装/更新脚本!");
            log.error("安装失败:安装/更新脚本为空:{}",wd.getName());
        }
        if (iUpdateWatch!=null){
            iUpdateWatch.stop();
        }
        wd.setRunStatus(RunStatusEnum.FINISH);

    }

    /**
     * Runs versionCmd through "sh -c" and passes when the output contains the expected version as
     * a substring. Example: expected "2.1.0" with output "version 2.1.0" passes, while "2.0.9"
     * fails and both values go into errMsg. A null or empty command skips verification.
     */
    private void checkUpdateFlag(WatchDependence wd) {
        String versionNum = wd.getVersion();
        log.info("getVersionCmd:" + wd.getVersionCmd());
        if(wd.getVersionCmd()==null || wd.getVersionCmd().equals("")){
            return;
        }
        else{
            List<String> cmdList = new ArrayList<>();
            cmdList.add("sh");
            cmdList.add("-c");

            cmdList.add(wd.getVersionCmd());
            String[] cmd = new String[cmdList.size()];


            cmdList.toArray(cmd);
            log.info("cmd arr:"+ Arrays.toString(cmd));
            String result = CommandUtil.sendCmdV2(cmd);
            log.info("预期版本:"+versionNum + " 当前版本:"+result);
            if (result.contains(versionNum)){

            }else {
                wd.setInstallStatus(StatusEnum.FAIL);
                wd.setRunResult(StatusEnum.FAIL);
                wd.setErrMsg("更新失败，预期版本->" + versionNum + ",当前版本:->" + result);
            }
        }

    }

    /**
     * Uses the update marker. Components matching vulModuleName stop reading at the marker. On
     * failure the whole script output becomes errMsg.
     */
    private void runUpdate(File moduleUpdateFile, WatchDependence wd)  {
        log.info("正在执行更新:{}",wd.getName());
        boolean breakFlag = false;
        if (wd.getName().toLowerCase().contains(vulModuleName)) breakFlag = true;
        CmdRunInfo cmdRunInfo = runCmdV2(moduleUpdateFile,UPDATE_SCRIPT_SUCCESS,breakFlag,getParameter(wd,UPDATE_SCRIPT_NAME));
        if (cmdRunInfo.getStatusEnum().equals(StatusEnum.SUCCESS)){
            wd.setUpdateStatus(StatusEnum.SUCCESS);
            wd.setInstallStatus(StatusEnum.SUCCESS);
            wd.setRunResult(StatusEnum.SUCCESS);
            wd.setErrMsg("");
        }else {
            log.error("更新失败:{}",wd.getName());
            wd.setUpdateStatus(StatusEnum.FAIL);
            wd.setInstallStatus(StatusEnum.SUCCESS);
            wd.setRunResult(StatusEnum.FAIL);
            wd.setErrMsg(cmdRunInfo.getOutput());
        }
    }

    /**
     * Receives the install script despite the parameter name. On failure errMsg is fixed text
     * rather than the script output.
     */
    private void runInstall(File moduleUpdateFile, WatchDependence wd) {
        log.info("正在执行安装:{}",wd.getName());
        boolean breakFlag = false;
        if (wd.getName().toLowerCase().contains(vulModuleName)) breakFlag = true;
        CmdRunInfo cmdRunInfo = runCmdV2(moduleUpdateFile,INSTALL_SCRIPT_SUCCESS,breakFlag,getParameter(wd,INSTALL_SCRIPT_NAME));
        if (cmdRunInfo.getStatusEnum().equals(StatusEnum.SUCCESS)){
            wd.setInstallStatus(StatusEnum.SUCCESS);
            wd.setRunResult(StatusEnum.SUCCESS);
            wd.setErrMsg("");
        }else {
            log.error("安装失败:{}",wd.getName());
            wd.setInstallStatus(StatusEnum.FAIL);
            wd.setRunResult(StatusEnum.FAIL);
            wd.setErrMsg("安装失败:检测不到成功标识符!");
        }
    }

    /**
     * 执行脚本，执行结束条件为等待脚本执行完毕后结束
     * @param installFile
     * @param flag
     * @param parameter 执行参数
     * @return
     */
    private CmdRunInfo runCmd(File installFile, String flag, List<String> parameter){

        CmdRunInfo cmdRunInfo = new CmdRunInfo();

        log.info("脚本执行路径:{}",installFile.getAbsolutePath());
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        Process process = null;
        boolean cmdResult = false;
        ArrayList<String> cmdArray = new ArrayList<>();
        cmdArray.add("sh");
        cmdArray.add(installFile.getAbsolutePath());
        if (parameter!=null){
            cmdArray.addAll(parameter);
        }
        String[] cmd = new String[cmdArray.size()];
        cmdArray.toArray(cmd);
        try {
            process = Runtime.getRuntime().exec(cmd);

            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = br.readLine())!=null){
                log.info(line);
                sb.append(line).append("\n");
                if (line.contains(flag)) cmdResult = true;
            }
            if (cmdResult)   {
                cmdRunInfo.setStatusEnum(StatusEnum.SUCCESS);
            }else {
                cmdRunInfo.setStatusEnum(StatusEnum.FAIL);
            }
            cmdRunInfo.setOutput(sb.toString());
        }catch (Exception e){
            log.error(e.getMessage(),e);
            cmdRunInfo.setStatusEnum(StatusEnum.FAIL);
            cmdRunInfo.setOutput(sb.toString());
            return cmdRunInfo;
        }finally {
            CommandUtil.closeProcess(br,process);
        }
        return cmdRunInfo;
    }

    /**
     * Runs "sh script params" in /data/update, with stderr merged into stdout, reading UTF-8 text
     * in chunks of up to 1024 chars. The run succeeds if the marker appears anywhere in the
     * output. Without breakFlag, reading continues until the stream ends. The process is destroyed
     * in finally, and exceptions return FAIL with the output gathered so far.
     */
    public CmdRunInfo runCmdV2(File installFile, String successFlag,Boolean breakFlag,List<String> parameter)  {

        CmdRunInfo cmdRunInfo = new CmdRunInfo();

        Process process = null;
        InputStream inputStream = null;
        StringBuilder resMsg = new StringBuilder();
        try {
            boolean cmdResult = false;
            ArrayList<String> cmdArray = new ArrayList<>();
            cmdArray.add("sh");
            cmdArray.add(installFile.getAbsolutePath());



            if (parameter!=null){
                cmdArray.addAll(parameter);
            }
            String[] cmd = new String[cmdArray.size()];


            cmdArray.toArray(cmd);
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.directory(new File("/data/update"));
            // 错误输出合并到标准输出
            pb.redirectErrorStream(true);
            process = pb.start();
            inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            char[] charBuffer = new char[1024];
            int length;
            while ((length = inputStreamReader.read(charBuffer)) != -1) {
                String line = new String(charBuffer,0,length);
                log.info(line);
                resMsg.append(line);

                //判断成功标识符(可能跨两次读取)
                if (resMsg.indexOf(successFlag, Math.max(0, resMsg.length() - length - successFlag.length())) >= 0) {
                    cmdResult = true;
                    if (breakFlag){
                        // Stopping here leaves the loop, and the finally block destroys the
                        // still-running process.
                        break;
                    }
                }
            }

            if (cmdResult)   {
                cmdRunInfo.setStatusEnum(StatusEnum.SUCCESS);
            }else {
                cmdRunInfo.setStatusEnum(StatusEnum.FAIL);
            }
            cmdRunInfo.setOutput(resMsg.toString());
            return cmdRunInfo;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            cmdRunInfo.setStatusEnum(StatusEnum.FAIL);
            cmdRunInfo.setOutput(resMsg.toString());
            return cmdRunInfo;
        }
        finally {
            try {
                if (inputStream!=null) inputStream.close();
            } catch (IOException e) {
                log.info(e.getMessage(),e);
            }
            if (process!=null) process.destroy();
        }
    }

    /**
     * Runs the check script through Runtime.exec in the default working directory and reads stdout
     * only. Returns the output up to and including the first line with the error prefix. Returns
     * null if no such line appears, and also when an exception is logged.
     */
    private String runCheck(File checkFile,List<String> parameter){
        BufferedReader br = null;
        Process process = null;
        ArrayList<String> cmdArray = new ArrayList<>();
        cmdArray.add("sh");
        cmdArray.add(checkFile.getAbsolutePath());
        if (parameter!=null){
            cmdArray.addAll(parameter);
        }
        String[] cmd = new String[cmdArray.size()];
        cmdArray.toArray(cmd);
        try {
            process = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine())!=null){
                log.info(line);
                sb.append(line).append("\n");
                if (line.contains(CHECK_SCRIPT_ERROR_KEY)) return sb.toString();
            }
        }catch (Exception e){
            log.error(e.getMessage(),e);
        }
        finally {
            CommandUtil.closeProcess(br,process);
        }
        return null;
    }

    /**
     * 获取组件配置参数
     * @param wd
     * @param name
     * @return
     */
    private List<String> getParameter(WatchDependence wd,String name){
        // Parameter entries are keyed by script file name, for example "check.sh". The first match
        // wins, and null means the script runs with no extra arguments.
        List<Parameter> parameters = wd.getRunParameter();
        if (parameters!=null){
            for (Parameter p : parameters) {
                if (p.getName().equals(name)) return p.getParameter();
            }
        }
        return null;
    }

    /**
     * 获取安装安装脚本
     * @param installFile 安装目录
     * @param wd 组件描述信息
     * @return
     */
    private File getSh(File installFile,WatchDependence wd,String shName) {
        // Finds the component folder first and then the script inside it by name. Returns null
        // when no folder matches.
        File result = getDependenceByDir(wd.getSelectVersion(),installFile);
        if (result!=null){
            return FileUtil.getFileByName(result,shName);
        }else return null;
    }

    /**
     * 获取组件文件夹
     * @param moduleName 组件名称
     * @param dir 安装任务目录
     * @return
     */
    private File getDependenceByDir(String moduleName, File dir) {
        // Matches folder names by case-insensitive substring, and the last match in listFiles
        // order wins. That order is not specified, so "redis" matching both "redis-5" and
        // "redis-6" can pick either. A null listing gives null.
        File[] fileList = dir.listFiles();
        File result = null;
        if (fileList!=null){
            for (File file : fileList) {
                String fileNameLowerCase = file.getName().toLowerCase();
                String moduleNameLowerCase = moduleName.toLowerCase();
                if (fileNameLowerCase.contains(moduleNameLowerCase)){
                    result = file;
                }
            }
        }
        return result;
    }

    /**
     * 处理安装依赖树
     * @param infoPo
     */
    private void buildInstall(VersionInfoPo infoPo){

        // Every name that appears in any component's dependenceModule list is set to RUN_NO, even
        // if it is itself in the package. Example: A listing ["B","C"] means B and C are skipped
        // while A runs. Names must match exactly.
        List<WatchDependence> dependence = infoPo.getDependence();
        List<String> delModules = new ArrayList<>();
        for (WatchDependence wd : dependence) {
            if (wd.getDependenceModule()!=null) delModules.addAll(wd.getDependenceModule());
        }

        for (WatchDependence wd : dependence) {
            for (String name : delModules) {
                if (wd.getName().equals(name)){
                    wd.setRunFlag(RunFlagEnum.RUN_NO);
                }
            }
        }


    }


    /**
     * 获取安装文件
     * @return
     */
    private File getInstallGz(){
        // Returns the .gz file that FileUtil picks in the install path, or whatever it returns
        // when none is present.
        String path = appConfig.getInstallPath();
        return FileUtil.getFileByFileType(path,GZ_FILE_TYPE);
    }

    /**
     * 加密文件后缀以enc结尾
     * @return
     */
    private File getInstallEnc(){
        // Same lookup as getInstallGz, for an encrypted upload.
        String path = appConfig.getInstallPath();
        return FileUtil.getFileByFileType(path,ENC_FILE_TYPE);
    }

}
