/*
 * Serves the system maintenance operations under /upgrade: uploading an update package, reading
 * and changing the network configuration, factory reset, database restore with progress polling,
 * and shutdown. Nearly every endpoint first calls check, which admits only callers allowed by
 * source address. The operations that wipe or stop the system then also call checkPassword, so
 * they need a second password confirmation. The real work goes to the update service, the system
 * option SDK or a local monitor service over HTTP, and each failure surfaces as UpdateException.
 */
package com.ixtavel.modules.notice.controller;

import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.ctrl.BaseController;
import com.ixtavel.commons.util.HttpClientUtil;
import com.ixtavel.commons.util.NetworkUtil;
import com.ixtavel.commons.vo.ApiResult;
import com.ixtavel.modules.isensor.ISysOptionSdk;
import com.ixtavel.modules.isensor.vo.IpConfig;
import com.ixtavel.modules.isensor.vo.RestoreProgress;
import com.ixtavel.modules.update.exception.UpdateException;
import com.ixtavel.modules.update.service.IUpdate;
import com.ixtavel.modules.update.service.IVersionStore;
import com.ixtavel.modules.user.service.IUserService;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/upgrade")
public class UpdateController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(UpdateController.class);
    private final IUpdate update;
    private final IUserService userService;
    private final ISysOptionSdk iSysOptionSdk;
    private final HttpClientUtil httpClientUtil;
    private final IVersionStore versionStore;
    private final AppConfig appConfig;

    /**
     * Runs no access check, so any caller can ask which environment this is.
     */
    @ApiOperation("检查当前环境是否为分析服务器")
    @RequestMapping("/checkUoc")
    public Boolean checkUoc() {
        return versionStore.checkUoc();
    }

    @ApiOperation(value = "上传系统升级包")
    @PostMapping(value = "/uploadUpdateFile")
    public void uploadUpdateFile(@RequestParam("file") MultipartFile file) {
        check();
        update.uploadUpdateFile(file);
    }

    @ApiOperation(value = "修改系统IP")
    @PostMapping(value = "/setSysIp")
    public void setSysIp(IpConfig ipConfig) throws IOException {
        check();
        // The IP change runs first and the certificate step then gets the same config; if setSysIp
        // throws, the certificate step never runs.
        iSysOptionSdk.setSysIp(ipConfig);
        iSysOptionSdk.execCertFun(ipConfig);
    }

    @ApiOperation(value = "获取系统IP")
    @GetMapping(value = "/getSysIp")
    public List<IpConfig> getSysIp() {
        check();
        return iSysOptionSdk.getIpConfigList();
    }

    @ApiOperation(value = "检查访问合法性")
    @GetMapping(value = "/check")
    public void checkIpAddress() {
        check();
    }

    @ApiOperation(value = "恢复出厂设置")
    @PostMapping(value = "/restore")
    public void restore(String password) {
        check();
        checkPassword(password);
        // Sends an empty parameter map to a monitor service on the same host. A non-success result
        // is turned into UpdateException carrying the remote message.
        String url = "http://127.0.0.1:8881/v1/monitor/restoreInitializeDatabase";
        Map<String, String> map = new HashMap<>(2);
        ApiResult<String> result = httpClientUtil.exchange(url, map, String.class);
        if (!result.success()) {
            throw new UpdateException(result.getMsg());
        }
    }

    @ApiOperation(value = "检查是否已初始化密码")
    @GetMapping(value = "/init")
    public Boolean init() {
        return true;
    }

    @ApiOperation(value = "还原数据库")
    @PostMapping(value = "/redata")
    public void reData(String password) {
        check();
        checkPassword(password);
        iSysOptionSdk.restore();
    }

    @ApiOperation(value = "还原数据库进度查询")
    @RequestMapping(value = "/redata/check")
    public RestoreProgress reDataCheck() {
        return iSysOptionSdk.getRestoreProgress();
    }

    @ApiOperation(value = "关闭系统")
    @PostMapping(value = "/shutdown")
    private void shutdown(Integer type, String password) {
        check();
        checkPassword(password);
        // The shutdown type is passed to the SDK unchanged, and only after both checks have
        // passed.
        iSysOptionSdk.shutdown(type);
    }

    /**
     * 判断是否合法的访问请求
     */
    private void check() {
        // In dev mode every caller is allowed, so the address rules below are skipped.
        if (appConfig.getDevModel()) {
            return;
        }
        String ipWhite8Range = "192.168.8.";
        String ipWhite5Range = "192.168.5.";
        if (!NetworkUtil.isLocalHost(request)) {
            String ip = request.getRemoteAddr();
            if (!ip.startsWith(ipWhite8Range) && !ip.startsWith(ipWhite5Range)) {
                throw new UpdateException("非法访问！");
            }
        }
    }

    private void checkPassword(String password) {
        // The password is checked by the user service, and a false result aborts the request with
        // UpdateException before any restore or shutdown starts.
        boolean check = userService.checkPassword(password);
        if (!check) {
            throw new UpdateException("二次认证失败!");
        }

    }

    /**
     * All collaborators arrive through this constructor and are kept in final fields.
     */
    public UpdateController(final IUpdate update, final IUserService userService, final ISysOptionSdk iSysOptionSdk, final HttpClientUtil httpClientUtil, final IVersionStore versionStore, final AppConfig appConfig) {
        this.update = update;
        this.userService = userService;
        this.iSysOptionSdk = iSysOptionSdk;
        this.httpClientUtil = httpClientUtil;
        this.versionStore = versionStore;
        this.appConfig = appConfig;
    }
}
