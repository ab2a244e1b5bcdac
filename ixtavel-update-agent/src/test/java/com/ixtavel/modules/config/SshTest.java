/*
 * Exercises the agent's SSH key endpoints against the real /root/.ssh of the machine running the
 * tests. Each test first copies that folder aside and afterwards restores it, so keys the
 * endpoints add or replace do not outlive the test. Keys travel AES-encrypted with
 * AES256.sshConfigKey in a pubKey field, both in requests and in the autoSshKey answer.
 */
package com.ixtavel.modules.config;

import com.alibaba.fastjson.JSONObject;
import com.ixtavel.AgentTestBase;
import com.ixtavel.commons.util.AES256;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Works on the device's /root/.ssh and puts back what it found there.
 */
class SshTest extends AgentTestBase {

    private static final File SSH = new File("/root/.ssh");
    private static final File KEPT = new File(ROOT, "ssh-kept");
    private static final File AUTHORIZED = new File(SSH, "authorized_keys");

    @BeforeEach
    void keepSsh() throws Exception {
        // A copy left by an earlier run is removed first, so only what exists now can be put back.
        FileUtils.deleteDirectory(KEPT);
        if (SSH.exists()) {
            FileUtils.copyDirectory(SSH, KEPT);
        }
    }

    @AfterEach
    void putBackSsh() throws Exception {
        if (KEPT.exists()) {
            // Cleaning before copying removes files the test created, such as a newly generated
            // key pair.
            FileUtils.cleanDirectory(SSH);
            FileUtils.copyDirectory(KEPT, SSH);
        } else {
            // No folder existed before the test, so the one the endpoints created is removed.
            FileUtils.deleteDirectory(SSH);
        }
    }

    private JSONObject send(String path, String key) throws Exception {
        JSONObject body = new JSONObject();
        // The key is encrypted under the same key the assertions decrypt with, giving the form the
        // endpoints accept.
        body.put("pubKey", AES256.aesEncrypt(key, AES256.sshConfigKey));
        return json(loggedIn(post(path)).contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()));
    }

    @Test
    void autoSshKeyAddsTheCallersKeyAndAnswersTheAgentsOwnEncrypted() throws Exception {
        // Removing the agent's own key pair makes the endpoint produce one, which the assertions
        // then read back from disk.
        new File(SSH, "tm_id_rsa").delete();
        new File(SSH, "tm_id_rsa.pub").delete();
        String callerKey = "ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQCcaller caller@host\n";

        JSONObject answer = send("/ssh/autoSshKey", callerKey);

        assertEquals("tm_id_rsa", answer.getString("fileName"));
        String ownKey = FileUtils.readFileToString(new File(SSH, "tm_id_rsa.pub"), StandardCharsets.UTF_8);
        assertTrue(ownKey.startsWith("ssh-rsa "));
        assertEquals(ownKey, AES256.aesDecrypt(answer.getString("pubKey"), AES256.sshConfigKey));
        // endsWith checks that the caller's key is the last entry in authorized_keys.
        assertTrue(FileUtils.readFileToString(AUTHORIZED, StandardCharsets.UTF_8).endsWith(callerKey));
    }

    @Test
    void synPubKeyReplacesAuthorizedKeysAndRefusesEmptyText() throws Exception {
        Files.write(AUTHORIZED.toPath(), "ssh-rsa OLD old@host\n".getBytes(StandardCharsets.UTF_8));

        String body = "{\"pubKey\":\"" + AES256.aesEncrypt("ssh-rsa NEW new@host\n", AES256.sshConfigKey) + "\"}";
        // Without a login the request answers code 401 and authorized_keys keeps its old line.
        assertEquals(401, json(post("/ssh/synPubKey").contentType(MediaType.APPLICATION_JSON).content(body)).getIntValue("code"));
        assertEquals("ssh-rsa OLD old@host\n", FileUtils.readFileToString(AUTHORIZED, StandardCharsets.UTF_8));

        assertEquals("true", text(loggedIn(post("/ssh/synPubKey")).contentType(MediaType.APPLICATION_JSON).content(body)));
        // A logged-in sync replaces the whole file rather than adding to it.
        assertEquals("ssh-rsa NEW new@host\n", FileUtils.readFileToString(AUTHORIZED, StandardCharsets.UTF_8));

        // An encrypted empty key is refused, and the file stays as last synced.
        JSONObject refused = send("/ssh/synPubKey", "");
        assertEquals("格式转换异常!", refused.getString("msg"));
        assertEquals("ssh-rsa NEW new@host\n", FileUtils.readFileToString(AUTHORIZED, StandardCharsets.UTF_8));
    }
}
