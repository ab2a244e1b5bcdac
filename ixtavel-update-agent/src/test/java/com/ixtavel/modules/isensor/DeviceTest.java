/*
 * Drives the agent's device endpoints and checks both their answers and the commands they leave in
 * the CALLS log. The endpoints covered are network adapters, database redata and restore,
 * shutdown, and process-mapping push. Tests that look for new commands note the log's length first
 * and inspect only what was appended. The last test builds a CheckToolPushService by hand with a
 * blocking SDK, to check that a mapping list handed over during a push is the one sent last.
 */
package com.ixtavel.modules.isensor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavel.AgentTestBase;
import com.ixtavel.Pack;
import com.ixtavel.commons.service.IThreadService;
import com.ixtavel.sdk.CheckToolPushData;
import com.ixtavel.sdk.CheckToolPushService;
import com.ixtavel.version.model.ProcessMapping;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Runs against the device stand-ins that stubs/start.sh starts.
 */
class DeviceTest extends AgentTestBase {

    private static final File CALLS = new File("/opt/ixtavel/stub-calls.log");

    @Autowired
    private IThreadService threadService;

    private static String calls() throws Exception {
        // An absent log reads as empty, so a length taken before any command is 0.
        return CALLS.exists() ? FileUtils.readFileToString(CALLS, StandardCharsets.UTF_8) : "";
    }

    private JSONObject adapter(String name) throws Exception {
        // The adapter list is fetched and parsed fresh on each call, so a later call sees settings
        // a test just changed; returns null when no entry has that adapter name.
        JSONArray adapters = JSONArray.parseArray(text(loggedIn(get("/upgrade/getSysIp"))));
        for (int i = 0; i < adapters.size(); i++) {
            if (name.equals(adapters.getJSONObject(i).getString("adapter"))) {
                return adapters.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    void getSysIpListsEveryAdapterWithItsSettingsAndMac() throws Exception {
        assertEquals("52:54:00:12:34:56", adapter("eth0").getString("mac"));
        assertEquals("255.255.255.0", adapter("eth0").getString("netmask"));
        assertEquals("52:54:00:12:34:57", adapter("eth1").getString("mac"));
    }

    @Test
    void setSysIpChangesTheAdapterAndRepointsTheProbe() throws Exception {
        // 2 + nextInt(250) gives a last octet from 2 to 251, so a run rarely sets the address a
        // previous run left.
        String ip = "203.0.113." + (2 + new Random().nextInt(250));

        // Success answers an empty body.
        assertEquals("", text(loggedIn(post("/upgrade/setSysIp"))
                .param("adapter", "eth1").param("ip", ip).param("netmask", "255.255.255.0")));

        assertEquals(ip, adapter("eth1").getString("ip"));
        assertTrue(calls().contains("/opt/isensor_config/set_probe_addr " + ip + "\n"));
        // An out-of-range octet is refused, and the adapter keeps the address set just before.
        JSONObject invalid = json(loggedIn(post("/upgrade/setSysIp"))
                .param("adapter", "eth1").param("ip", "300.1.2.3").param("netmask", "255.255.255.0"));
        assertEquals("invalid ip: 300.1.2.3", invalid.getString("msg"));
        assertEquals(ip, adapter("eth1").getString("ip"));
    }

    @Test
    void setSysIpIsRefusedWhileAUocPackIsStored() throws Exception {
        // A stored version file for a pack named uoc is enough for setSysIp to refuse, with no
        // install run.
        stored("uoc", "{\"packName\":\"uoc\",\"version\":\"1.0.0-1\"}");

        JSONObject refused = json(loggedIn(post("/upgrade/setSysIp"))
                .param("adapter", "eth1").param("ip", "203.0.113.1").param("netmask", "255.255.255.0"));

        assertEquals("请登录系统后通过服务器管理功能进行修改!", refused.getString("msg"));
    }

    @Test
    void redataRestoresTheDatabaseAndRestoreWaitsForIt() throws Exception {
        text(loggedIn(get("/upgrade/redata/check")));
        String password = base64(PASSWORD);

        assertEquals("二次认证失败!", json(loggedIn(post("/upgrade/redata")).param("password", base64("wrong"))).getString("msg"));
        // The right password starts the database restore with an empty answer; while it runs, both
        // a second redata and a restore are turned away.
        assertEquals("", text(loggedIn(post("/upgrade/redata")).param("password", password)));
        assertEquals("a restore is running", json(loggedIn(post("/upgrade/redata")).param("password", password)).getString("msg"));
        assertEquals("a database restore is running", json(loggedIn(post("/upgrade/restore")).param("password", password)).getString("msg"));
        // Successive checks read 1, then 2, and only after that is /upgrade/restore accepted.
        assertEquals(1, json(loggedIn(get("/upgrade/redata/check"))).getIntValue("state"));
        assertEquals(2, json(loggedIn(get("/upgrade/redata/check"))).getIntValue("state"));
        assertEquals("", text(loggedIn(post("/upgrade/restore")).param("password", password)));
    }

    @Test
    void shutdownRunsTheDeviceScriptWithItsType() throws Exception {
        // Only commands appended after this length are compared, whatever earlier tests logged.
        int before = calls().length();

        text(loggedIn(post("/upgrade/shutdown")).param("type", "1").param("password", base64(PASSWORD)));
        text(loggedIn(post("/upgrade/shutdown")).param("type", "0").param("password", base64(PASSWORD)));

        String added = calls().substring(before);
        // (?s) lets .* span lines, so the pattern requires the type-1 call before the type-0 call,
        // each with the type as the script's argument.
        assertTrue(added.matches("(?s).* /opt/sac/bin/tindae_shutdown.sh 1\n.* /opt/sac/bin/tindae_shutdown.sh 0\n"), added);
    }

    @Test
    void aPatchKeepsItsProcessMappingsAndTheInstallPushesThemToTheSelfCheckTool() throws Exception {
        Pack pack = new Pack("isensor", "1.0.0-1");
        String ok = Pack.script("tindae-install:success");
        pack.module("demo", "demo-1.0.0-1-x", "install.sh", ok, "update.sh", ok);
        install("isensor-1.0.0-1.tar.gz", pack.build());
        // A random module name keeps a mapping pushed in an earlier run from satisfying the checks
        // below.
        String mapping = "demo-" + new Random().nextInt(100000);
        // Rebuilding the same pack as a PATCH with a processMapping makes the second install one
        // of the same version.
        pack.info.put("productPackType", "PATCH");
        pack.info.put("processMapping", JSON.parseArray("[{\"moduleName\":\"" + mapping + "\",\"childProc\":[{\"procName\":\"demod\"}]}]"));
        int before = calls().length();

        install("isensor-1.0.0-1.tar.gz", pack.build());

        assertEquals(mapping, storedJson("isensor").getJSONArray("processMapping").getJSONObject(0).getString("moduleName"));

        JSONArray pushed = null;
        // Polls the self-check endpoint on port 8881 for up to 100 × 100 ms until its
        // paramsContent mentions the new mapping; the first pass always runs because pushed starts
        // null.
        for (int i = 0; i < 100 && (pushed == null || !pushed.toJSONString().contains(mapping)); i++) {
            Thread.sleep(100);
            pushed = JSON.parseObject(IOUtils.toString(new URL("http://127.0.0.1:8881/webmiddle/api?module=self_check_tool"),
                    StandardCharsets.UTF_8)).getJSONArray("paramsContent");
        }
        assertEquals(mapping, pushed.getJSONObject(0).getString("moduleName"));
        assertEquals("demod", pushed.getJSONObject(0).getJSONArray("childProc").getJSONObject(0).getString("procName"));
        String added = calls().substring(before);
        // The patch install leaves a shutdown, then a startup, of tomcat_isensor, each logged with
        // no arguments.
        assertTrue(added.matches("(?s).*tomcat_isensor/bin/shutdown.sh \n.*tomcat_isensor/bin/startup.sh \n"), added);
    }

    @Test
    void mappingsHandedOnDuringAPushArePushedAfterIt() throws Exception {
        CountDownLatch inFlight = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Copy-on-write because setProcess appends from another thread while the test thread
        // reads.
        List<List<ProcessMapping>> sent = new CopyOnWriteArrayList<>();
        // Built outside Spring so that its threadService and iSysOptionSdk fields can be set by
        // reflection, with the SDK replaced by one that records and blocks.
        CheckToolPushService push = new CheckToolPushService();
        ReflectionTestUtils.setField(push, "threadService", threadService);
        ReflectionTestUtils.setField(push, "iSysOptionSdk", new ISysOptionSdk() {
            @Override
            public void setProcess(CheckToolPushData data) {
                sent.add(data.getParamsContent());
                inFlight.countDown();
                try {
                    // Holding the first push here keeps it in flight while the second list is
                    // handed over.
                    answer.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        List<ProcessMapping> latest = new ArrayList<>();

        // updateProcess must return before the push ends; if it ran setProcess on the calling
        // thread, the await inside would hang the test.
        push.updateProcess(new ArrayList<>());
        inFlight.await();
        push.updateProcess(latest);
        answer.countDown();

        for (int i = 0; i < 50 && sent.size() < 2; i++) {
            Thread.sleep(100);
        }
        // Waits up to 50 × 100 ms for a second send; assertSame then requires that last send to
        // carry the very list given during the first.
        assertSame(latest, sent.get(sent.size() - 1));
    }
}
