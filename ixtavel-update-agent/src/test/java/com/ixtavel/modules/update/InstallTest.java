/*
 * Integration tests of the full install flow. Packages built with Pack are uploaded or dropped
 * into the install path, and the agent verifies them, unpacks them and runs each module's scripts.
 * The tests then check the progress result, the runs logged in ran.log, the stored version file,
 * the backup and the release file. They cover first installs and updates, encrypted and tampered
 * packages, dependency skips, gathered failure messages, version and product checks, deploy-type
 * refusal, and the agent's own module, which runs after the result is reported.
 */
package com.ixtavel.modules.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavel.AgentTestBase;
import com.ixtavel.Pack;
import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.util.AES256;
import com.ixtavel.commons.util.VersionUtil;
import com.ixtavel.modules.update.code.DevModuleEnum;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.ixtavel.Pack.script;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

class InstallTest extends AgentTestBase {

    /**
     * Scripts print this marker as their last line; a script that prints something else counts as
     * a failed install.
     */
    private static final String OK = "tindae-install:success";

    /**
     * The same AppConfig bean the agent uses, so changes made here, such as setModule, reach the
     * install code directly.
     */
    @Autowired
    private AppConfig appConfig;

    private static Pack demo(String version) {
        Pack pack = new Pack("isensor", version);
        // The folder name carries the version, so two versions of demo unpack into different
        // folders.
        pack.module("demo", "demo-" + version + "-x", "install.sh", script(OK), "update.sh", script(OK));
        return pack;
    }

    @Test
    void installsAPackThenUpdatesItWithTheSecond() throws Exception {
        JSONObject first = install("isensor-1.0.0-1.tar.gz", demo("1.0.0-1").build());

        assertEquals("FINISH", first.getString("state"));
        assertNull(first.getString("errorMsg"));
        // Only install.sh runs on a first install; the trailing space comes from Pack.script
        // logging a call with no arguments.
        assertEquals("install.sh \n", ran());
        JSONObject stored = storedJson("isensor");
        assertEquals("SUCCESS", stored.getJSONArray("dependence").getJSONObject(0).getString("installStatus"));
        // The uploaded file is kept under the backup path with its upload name.
        assertTrue(new File(ROOT, "backup/isensor-1.0.0-1.tar.gz").exists());
        JSONObject release = JSON.parseObject(FileUtils.readFileToString(new File("/etc/ixtavel-release"), StandardCharsets.UTF_8));
        assertEquals("ixtavel", release.getString("productName"));
        // core matches the part of 1.0.0-1 before the dash.
        assertEquals("1.0.0", release.getString("core"));
        // the finished result is given once
        assertNull(json(get("/installProgress")).getBoolean("finishFlag"));
        // packs stored without a module list don't hide the installed module
        for (String name : "a b c d e f g h".split(" ")) {
            stored("plain-" + name, "{\"packName\":\"plain-" + name + "\",\"version\":\"1.0.0-1\"}");
        }

        JSONObject second = install("isensor-1.0.0-2.tar.gz", demo("1.0.0-2").build());

        assertEquals("FINISH", second.getString("state"));
        // With demo already installed, the second pack runs update.sh, whose line follows the
        // first run's line.
        assertEquals("install.sh \nupdate.sh \n", ran());
        stored = storedJson("isensor");
        assertEquals("1.0.0-2", stored.getString("version"));
        assertEquals("SUCCESS", stored.getJSONArray("dependence").getJSONObject(0).getString("updateStatus"));
    }

    @Test
    void decryptsAnEncryptedPackage() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES in ECB mode with PKCS5 padding under AES256.packKey, which the agent accepts for an
        // upload whose name ends in .enc.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES256.packKey.getBytes(StandardCharsets.UTF_8), "AES"));

        JSONObject result = install("isensor-1.0.0-1.tar.gz.enc", cipher.doFinal(demo("1.0.0-1").build()));

        assertEquals("FINISH", result.getString("state"));
        assertEquals("install.sh \n", ran());
    }

    @Test
    void refusesATamperedPackage() throws Exception {
        File other = new File(ROOT, "other.tar.gz");
        Files.write(other.toPath(), "other".getBytes(StandardCharsets.UTF_8));
        Pack pack = demo("1.0.0-1");
        // A checksum of unrelated content makes the .json disagree with the inner archive.
        pack.checkSum = VersionUtil.getCheckSum(other.getPath());

        JSONObject result = install("isensor-1.0.0-1.tar.gz", pack.build());

        assertEquals("ERROR", result.getString("state"));
        assertEquals("升级失败:发现文件已被篡改", result.getString("errorMsg"));
        // The refusal comes before any script runs and before a version file is stored.
        assertEquals("", ran());
        assertFalse(new File(STORE, "isensor.json").exists());
    }

    @Test
    void runInstallInstallsThePackageNoticedInTheInstallPath() throws Exception {
        File installPath = new File(appConfig.getInstallPath());
        // Empties the real install path so that the only package there is the one written below.
        FileUtils.cleanDirectory(installPath);
        File pack = new File(installPath, "isensor-1.0.0-1.tar.gz");
        Files.write(pack.toPath(), demo("1.0.0-1").build());

        // /uploadNotice needs no login and makes the agent report the file as syncing, with the
        // file's full length as the uploaded size.
        text(get("/uploadNotice"));
        JSONObject syncing = json(get("/installProgress"));
        assertEquals("FILE_SYN", syncing.getString("state"));
        assertEquals(pack.length(), syncing.getLongValue("fileUploadSize"));

        // Starting the install needs a login; without one the answer is code 401.
        assertEquals(401, json(get("/runInstall")).getIntValue("code"));
        assertEquals("true", text(loggedIn(get("/runInstall"))));
        assertEquals("FINISH", finished().getString("state"));
        assertEquals("install.sh \n", ran());
    }

    @Test
    void progressShowsTheRunningModule() throws Exception {
        Pack pack = new Pack("isensor", "1.0.0-1");
        // The two-second sleep keeps the first module running long enough for the poll to catch
        // it.
        pack.module("slow", "slow-1.0.0-1-x", "install.sh", "sleep 2\n" + script(OK), "update.sh", script(OK));
        pack.module("quick", "quick-1.0.0-1-x", "install.sh", script(OK), "update.sh", script(OK));
        upload("isensor-1.0.0-1.tar.gz", pack.build());

        JSONObject running = null;
        // Polls up to 200 × 50 ms for a progress read that carries a running module; if none
        // appears, running stays null and the asserts below fail.
        for (int i = 0; i < 200 && running == null; i++) {
            JSONObject progress = json(get("/installProgress"));
            if (progress.getJSONObject("running") != null) {
                running = progress;
            }
            Thread.sleep(50);
        }
        assertEquals("INSTALL", running.getString("state"));
        assertEquals("slow", running.getJSONObject("running").getString("name"));
        assertEquals(2, running.getIntValue("total"));
        assertEquals(0, running.getIntValue("finishCount"));
        assertNull(running.getBoolean("finishFlag"));
        // A second upload during the install is refused with the wait message, even though its
        // body is a single byte.
        JSONObject busy = JSON.parseObject(upload("isensor-1.0.0-2.tar.gz", new byte[1]));
        assertEquals("请等待安装完成后再执行其他操作!", busy.getString("msg"));
        JSONObject result = finished();
        assertEquals("FINISH", result.getString("state"));
        assertEquals(2, result.getJSONArray("dependence").size());
        // backupPath in the stored file is ROOT/backup followed by the upload name.
        assertEquals(ROOT + "/backup/isensor-1.0.0-1.tar.gz", storedJson("isensor").getString("backupPath"));
    }

    @Test
    void skipsADependedModuleAndStillFinishesAndUpdates() throws Exception {
        // The app module gets dependenceModule base through put on the entry that module()
        // returns.
        Pack pack = new Pack("isensor", "1.0.0-1");
        pack.module("app", "app-1.0.0-1-x", "install.sh", script(OK), "update.sh", script(OK))
                .put("dependenceModule", Collections.singletonList("base"));
        // base's scripts exit 1 without writing to ran.log, so only app's scripts appear there.
        pack.module("base", "base-1.0.0-1-x", "install.sh", "exit 1\n", "update.sh", "exit 1\n");

        JSONObject first = install("isensor-1.0.0-1.tar.gz", pack.build());

        assertEquals("FINISH", first.getString("state"));
        // Despite base's failing scripts, the install finishes with no error message.
        assertNull(first.getString("errorMsg"));
        assertEquals("install.sh \n", ran());
        assertNull(json(get("/installProgress")).getBoolean("finishFlag"));

        // Installing the same version again runs app's update.sh.
        JSONObject second = install("isensor-1.0.0-1.tar.gz", pack.build());

        assertEquals("FINISH", second.getString("state"));
        assertEquals("install.sh \nupdate.sh \n", ran());
    }

    @Test
    void failedModulesAreGatheredIntoTheErrorMessage() throws Exception {
        Pack pack = new Pack("isensor", "1.0.0-1");
        // checked fails its check.sh, noupdate ships no update.sh, and silent prints no success
        // marker.
        pack.module("checked", "checked-1.0.0-1-x", "check.sh", "echo 'tindae-check: disk too small'\n",
                "install.sh", script(OK), "update.sh", script(OK));
        pack.module("noupdate", "noupdate-1.0.0-1-x", "install.sh", script(OK));
        pack.module("silent", "silent-1.0.0-1-x", "install.sh", script("no marker"), "update.sh", script(OK));

        JSONObject result = install("isensor-1.0.0-1.tar.gz", pack.build());

        assertEquals("ERROR", result.getString("state"));
        // Each failure is joined as name:message followed by \r\n; the check message quotes the
        // check output, keeping its own newline before the \r\n.
        assertEquals("checked:环境检查异常:tindae-check: disk too small\n\r\n"
                + "noupdate:检测不到安装/更新脚本!\r\n"
                + "silent:安装失败:检测不到成功标识符!\r\n", result.getString("errorMsg"));
        // A single logged run across three modules shows that not every module reached its install
        // script.
        assertEquals("install.sh \n", ran());
    }

    @Test
    void refusesAPackBelowItsMinVersionOrOfAnotherProduct() throws Exception {
        install("isensor-1.0.0-1.tar.gz", demo("1.0.0-1").build());
        Pack tooNew = demo("1.0.0-3");
        // A minVersion above the installed 1.0.0-1 gets the pack refused with a message naming the
        // required version.
        tooNew.info.put("minVersion", "1.0.0-2");
        Pack otherProduct = demo("1.0.0-2");
        otherProduct.info.put("productName", "another");

        assertEquals("升级失败:请先升级到:2,再上传当前升级包。",
                install("isensor-1.0.0-3.tar.gz", tooNew.build()).getString("errorMsg"));
        assertEquals("升级失败:请使用:[ixtavel]产品对应的升级包!",
                install("isensor-1.0.0-2.tar.gz", otherProduct.build()).getString("errorMsg"));
        // Both refusals leave ran.log holding only the first install's line.
        assertEquals("install.sh \n", ran());
    }

    @Test
    void afRefusesAUocPackWhereAnOtherPackIsStored() throws Exception {
        // The stored pack with deployType OTHER is what the UOC pack is refused against.
        stored("isensor-base", "{\"packName\":\"isensor-base\",\"version\":\"1.0.0-1\",\"deployType\":\"OTHER\"}");
        Pack uoc = demo("1.0.0-1");
        uoc.info.put("deployType", "UOC");
        // Switching the shared bean to AF brings in the deploy-type refusal; finally sets it back
        // to NONE because the cached Spring test context, and this bean with it, is reused by
        // later tests.
        appConfig.setModule(DevModuleEnum.AF);
        try {
            assertEquals("升级失败:isensor环境不允许部署该升级包",
                    install("uoc-1.0.0-1.tar.gz", uoc.build()).getString("errorMsg"));
        } finally {
            appConfig.setModule(DevModuleEnum.NONE);
        }
        assertEquals("", ran());
    }

    @Test
    void installsTheUpdateAgentModuleInTheBackgroundLater() throws Exception {
        Pack pack = new Pack("global", "1.0.0-1");
        pack.module("tindae_update", "tindae_update-1.0.0-1-x", "install.sh", script(OK), "update.sh", script(OK));

        JSONObject result = install("global-1.0.0-1.tar.gz", pack.build());

        // The result reports tindae_update as SUCCESS while ran.log is still empty, so its script
        // runs only after the result is given.
        assertEquals("SUCCESS", result.getJSONArray("dependence").getJSONObject(0).getString("runResult"));
        assertEquals("", ran());
        // Waits up to 400 × 100 ms for the deferred script to log its run.
        for (int i = 0; i < 400 && ran().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("install.sh \n", ran());
    }
}
