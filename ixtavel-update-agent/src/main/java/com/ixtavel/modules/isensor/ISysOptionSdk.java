/*
 * Performs system operations through the isensor HTTP API and the local shell: network interface
 * settings, process data pushes, database backup calls, probe address changes and shutdown. Every
 * HTTP method builds a JSON request carrying a Basic header from AppConfig credentials, posts it
 * through HttpClientUtil and parses the reply with fastjson. ApiExceptions pass through unchanged,
 * while any other failure becomes a generic communication ApiException. setSysIp first calls
 * check, and getIpConfigList calls getIpConfig once per adapter.
 */
package com.ixtavel.modules.isensor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.exception.ApiException;
import com.ixtavel.commons.util.CommandUtil;
import com.ixtavel.commons.util.HttpClientUtil;
import com.ixtavel.modules.isensor.api.IsensorApi;
import com.ixtavel.modules.isensor.vo.IpConfig;
import com.ixtavel.modules.isensor.vo.IsensorResult;
import com.ixtavel.modules.isensor.vo.RestoreProgress;
import com.ixtavel.modules.update.service.IVersionStore;
import com.ixtavel.sdk.CheckToolPushData;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;


@Service
public class ISysOptionSdk {
    private static final Logger log = LoggerFactory.getLogger(ISysOptionSdk.class);

    @Resource
    HttpClientUtil clientUtil;

    @Resource
    private IVersionStore store;
    @Resource
    AppConfig appConfig;


    /**
     * Uses the same encoding as AuthUtil.getAuth, but reads the credentials from AppConfig on
     * every call instead of taking them as arguments.
     */
    public String getBasic() {
        byte[] b = (appConfig.getIsensorUser() + ":" + appConfig.getIsensorPassword()).getBytes(StandardCharsets.UTF_8);
        return "Basic " + Base64.getEncoder().encodeToString(b);
    }

    /**
     * Blocks changes when any installed pack name contains "uoc" other than exactly "uoc-base".
     * Example: packs "uoc-base" and "agent" pass, while "uoc-web" throws. A null list from the
     * store skips the check entirely.
     */
    public void check() throws IOException {
        List<VersionInfoPo> versionList = store.read();
        if (versionList != null) {
            for (VersionInfoPo po : versionList) {
                if (!po.getPackName().equals("uoc-base") && po.getPackName().contains("uoc")) {
                    throw new ApiException("请登录系统后通过服务器管理功能进行修改!");
                }
            }
        }
    }

    public void setSysIp(IpConfig ipConfig) throws IOException {
        // Runs before any request is built, so a blocked system never contacts the API.
        check();
        String api = IsensorApi.SET_SYS_IP;
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.add("Authorization", getBasic());
        String message = JSON.toJSONString(ipConfig);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(message, requestHeaders);
        try {
            String result = clientUtil.post(api, requestEntity);
            IsensorResult apiResult = JSON.parseObject(result, IsensorResult.class);
            // The API's own msg becomes the exception text.
            if (!apiResult.getSuccess()) {
                throw new ApiException(apiResult.getMsg());
            }
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            // The caught exception is not attached as a cause here, unlike in getIpConfig.
            throw new ApiException("Api通讯异常!");
        }
    }

    /**
     * Posts CheckToolPushData to the WEBMIDDLE endpoint; unlike setSysIp it does not call check,
     * so it runs whatever packs are installed.
     */
    public void setProcess(CheckToolPushData data) {
        String api = IsensorApi.WEBMIDDLE;
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.add("Authorization", getBasic());
        String message = JSON.toJSONString(data);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(message, requestHeaders);
        try {
            // The full request body is logged at info level.
            log.info("推送进程信息到自检工具,aip[" + api + "],data:" + message);
            String result = clientUtil.post(api, requestEntity);
            IsensorResult apiResult = JSON.parseObject(result, IsensorResult.class);
            if (!apiResult.getSuccess()) {
                throw new ApiException(apiResult.getMsg());
            }
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException("Api通讯异常!");
        }
    }

    /**
     * restore and getRestoreProgress post to the same endpoint with fixed bodies that differ only
     * in the type value.
     */
    public void restore() {
        String api = IsensorApi.WEBMIDDLE;
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.add("Authorization", getBasic());
        String message = "{\"module\": \"mysql_backup\", \"params\": {\"opt\": \"backup\", \"type\": 1}}";
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(message, requestHeaders);
        try {
            log.info("还原数据库,aip[" + api + "],data:" + message);
            String result = clientUtil.post(api, requestEntity);
            JSONObject json = JSON.parseObject(result);
            // Success needs two levels: the top-level success flag, then msg.code equal to 200.
            // Example: {"success":true,"msg":{"code":500,"result":"busy"}} throws
            // ApiException("busy"), while a false flag throws the whole raw reply.
            if (!json.getBoolean("success")) {
                throw new ApiException(result);
            }
            if (!json.getJSONObject("msg").getInteger("code").equals(200)) {
                throw new ApiException(json.getJSONObject("msg").getString("result"));
            }
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            // Unlike setSysIp, non-API failures here are logged with their stack trace before
            // being replaced.
            log.error(e.getMessage(), e);
            throw new ApiException("Api通讯异常!");
        }
    }

    public RestoreProgress getRestoreProgress() {
        String api = IsensorApi.WEBMIDDLE;
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.add("Authorization", getBasic());
        String message = "{\"module\": \"mysql_backup\", \"params\": {\"opt\": \"backup\", \"type\": 2}}";

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(message, requestHeaders);
        try {
            String result = clientUtil.post(api, requestEntity);
            JSONObject json = JSON.parseObject(result);
            if (!json.getBoolean("success")) {
                throw new ApiException(result);
            }
            if (!json.getJSONObject("msg").getInteger("code").equals(200)) {
                throw new ApiException(json.getJSONObject("msg").getString("result"));
            }
            // Only state is copied, read from msg.result.state after the same two-level success
            // check as restore.
            Integer state = json.getJSONObject("msg").getJSONObject("result").getInteger("state");
            RestoreProgress progress = new RestoreProgress();
            progress.setState(state);
            return progress;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ApiException("Api通讯异常!");
        }
    }

    /**
     * Makes one request for the adapter list, then one getIpConfig request per adapter, so N
     * adapters cost N+1 calls. An ApiException from any adapter aborts the whole list.
     */
    public List<IpConfig> getIpConfigList() {
        List<IpConfig> ipConfigArray = new ArrayList<>();
        String api = IsensorApi.GET_SYS_IP;
        //读取卡信息
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
        requestHeaders.add("Authorization", getBasic());
        // The body is the JSON of the still-empty list, "[]".
        String message = JSON.toJSONString(ipConfigArray);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(message, requestHeaders);
        try {
            String result = clientUtil.post(api, requestEntity);
            JSONObject jsonObject = JSON.parseObject(result);
            if (!jsonObject.getBoolean("success")) {
                throw new ApiException(jsonObject.getString("msg"));
            }
            // A missing "adapters" array yields an empty list, and null entries are skipped. The
            // MAC comes from this list reply and overrides whatever getIpConfig returned.
            JSONArray ipArray = jsonObject.getJSONArray("adapters");
            if (ipArray != null) {
                for (int i = 0; i < ipArray.size(); i++) {
                    JSONObject object = ipArray.getJSONObject(i);
                    if (object != null) {
                        IpConfig ipConfig = getIpConfig(object.getString("name"));
                        ipConfig.setMac(object.getString("mac"));
                        ipConfigArray.add(ipConfig);
                    }
                }
            }
            return ipConfigArray;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException("Api通讯异常!");
        }
    }

    public IpConfig getIpConfig(String ethName) {
        // The interface name goes into the query string, and the body is null, so only the headers
        // are sent.
        String api = IsensorApi.GET_INTERFACE + "?interface=" + ethName;
        //读取卡信息
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.add("Authorization", getBasic());
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(null, requestHeaders);
        try {
            String result = clientUtil.post(api, requestEntity);
            JSONObject jsonObject = JSON.parseObject(result);
            if (!jsonObject.getBoolean("success")) {
                throw new ApiException(jsonObject.getString("msg"));
            }
            return jsonObject.getObject("config", IpConfig.class);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            // Here the underlying exception is kept as the cause.
            throw new ApiException("Api通讯异常!", e);
        }
    }

    /**
     * Runs three commands in order: set the probe address, rewrite the device table, then restart
     * isensord. Each output is logged. Any exception skips the remaining steps and is only logged,
     * so callers never see a failure.
     */
    public void execCertFun(IpConfig config) {
        try {
            final String ipAddr = config.getIp();
            //1.拉起认证
            String[] cmdArr = new String[]{"/opt/isensor_config/set_probe_addr", ipAddr};
            String cmdRest = CommandUtil.sendCmd(cmdArr);
            log.info(cmdRest);
            //2.设置数据库
            // escape for use inside a MySQL single-quoted literal
            String sqlIp = ipAddr.replace("\\", "\\\\").replace("'", "''");
            String sql = "UPDATE vnap_user.device SET NAME='" + sqlIp.replaceAll("\\.", "_") + "',description='" + sqlIp + "',address='" + sqlIp + "',data_server='" + sqlIp + "'";
            String[] sqlCmd = new String[]{"mysql", "-u", "root", "-e", sql};
            String sqlCmdRest = CommandUtil.sendCmd(sqlCmd);
            log.info(sqlCmdRest);
            //3.重启监听程序
            String[] isensorCmd = new String[]{"/opt/proc_manager/proc_opt", "restart", "isensord"};
            String isensorCmdRest = CommandUtil.sendCmd(isensorCmd);
            log.info(isensorCmdRest);
        } catch (Exception e) {
            log.error(e.getMessage());
        }

    }

    /**
     * When the script exists it receives type as its only argument. Otherwise type 1 runs shutdown
     * -rf now and any other value runs init 0; e.g. type 2 with no script runs init 0.
     */
    public void shutdown(Integer type) {
        final String script = "/opt/sac/bin/tindae_shutdown.sh";
        String[] shutdown = {"sh", script, type + ""};
        // The existence check alone picks the path; the script is run through sh, so it does not
        // have to be executable.
        File checkFile = new File(script);
        if (!checkFile.exists()) {
            if (type.equals(1)) {
                CommandUtil.sendCmd(new String[]{"shutdown", "-rf", "now"});
            } else {
                CommandUtil.sendCmd(new String[]{"init", "0"});
            }
        } else {
            CommandUtil.sendCmd(shutdown);
        }
    }
}
