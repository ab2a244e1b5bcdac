/*
 * Shared base for the agent's integration tests. It boots the full Spring context with MockMvc,
 * moves the store and backup paths into the build folder, and gives helpers that log in, upload a
 * package, poll install progress and read what installs left behind. Every test starts with an
 * empty store, no ran.log and no release file. The release file's original bytes are saved once
 * per class and put back afterwards. The helpers build on each other: install calls upload, which
 * calls loggedIn, and then finished polls progress.
 */
package com.ixtavel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/**
 * The agent's real context, with its store and backup under target/agent-test. The install path
 * stays /data/update, the working folder of the module scripts. /etc/ixtavel-release, which the
 * agent writes, is put back after each class.
 */
@SpringBootTest(properties = "logging.file.path=target/logs")
@AutoConfigureMockMvc
public abstract class AgentTestBase {

    protected static final String PASSWORD = "ixtavel@admin";
    protected static final File ROOT = new File("target/agent-test").getAbsoluteFile();
    protected static final File STORE = new File(ROOT, "store");
    protected static final File RAN_LOG = new File(ROOT, "ran.log");
    private static final File RELEASE = new File("/etc/ixtavel-release");
    /**
     * Bytes of the release file as found before the class ran, or null when it did not exist;
     * putBackRelease uses this to choose between rewriting and deleting.
     */
    private static byte[] release;

    @Autowired
    protected MockMvc mvc;

    @DynamicPropertySource
    static void paths(DynamicPropertyRegistry registry) {
        // These are registered before the context starts, so the agent's stored version files and
        // backups land under ROOT instead of their configured places.
        registry.add("app.store.path", STORE::getPath);
        registry.add("app.backup.path", () -> ROOT + "/backup");
    }

    @BeforeAll
    static void keepRelease() throws IOException {
        release = RELEASE.exists() ? Files.readAllBytes(RELEASE.toPath()) : null;
    }

    @AfterAll
    static void putBackRelease() throws IOException {
        // Null means there was no file to begin with, so removing the one the tests wrote restores
        // that state.
        if (release == null) {
            RELEASE.delete();
        } else {
            Files.write(RELEASE.toPath(), release);
        }
    }

    @BeforeEach
    void emptyStore() throws IOException {
        FileUtils.deleteDirectory(STORE);
        STORE.mkdirs();
        RAN_LOG.delete();
        // Because the release file is deleted here, any release file a test reads was written by
        // that test's own install.
        RELEASE.delete();
    }

    /**
     * The tests always send passwords to the login and second-authentication endpoints in this
     * UTF-8 Base64 form.
     */
    protected static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The request with a fresh login's session cookie and Authorization token.
     */
    protected MockHttpServletRequestBuilder loggedIn(MockHttpServletRequestBuilder request) throws Exception {
        // Every call performs a new login, so each request carries its own freshly issued token
        // and session.
        MvcResult login = mvc.perform(get("/login/login")
                .param("userName", "admin").param("password", base64(PASSWORD))).andReturn();
        String token = JSON.parseObject(login.getResponse().getContentAsString()).getString("token");
        // Both the session from the login request and the token read from its JSON body are
        // attached, so endpoints that check either one accept the request.
        return request.session((MockHttpSession) login.getRequest().getSession()).header("Authorization", token);
    }

    protected JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(text(request));
    }

    protected String text(MockHttpServletRequestBuilder request) throws Exception {
        // Decoding as UTF-8 explicitly keeps intact the non-ASCII messages that the tests compare.
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * Uploads the package as a logged-in user and returns the finished /installProgress result.
     */
    protected JSONObject install(String fileName, byte[] pack) throws Exception {
        upload(fileName, pack);
        return finished();
    }

    /**
     * Uploads the package as a logged-in user and returns the endpoint's answer.
     */
    protected String upload(String fileName, byte[] pack) throws Exception {
        return text(loggedIn(multipart("/upgrade/uploadUpdateFile")
                .file(new MockMultipartFile("file", fileName, "application/gzip", pack))));
    }

    /**
     * Polls /installProgress until the finished result has been given and cleared, and returns
     * that result. A read can show finishFlag on the live progress before the read that clears it,
     * so the last read with the flag is the finished result.
     */
    protected JSONObject finished() throws Exception {
        JSONObject result = null;
        // The loop sleeps only while no finished read has been seen, so the wait for completion is
        // bounded near 300 × 100 ms = 30 s. Once a flagged read appears, polling goes on without
        // pause until a read comes back without the flag.
        for (int i = 0; i < 300; i++) {
            JSONObject progress = json(get("/installProgress"));
            // For reads that come back unflagged, flagged, flagged, then unflagged, result ends as
            // the third read and is returned on the fourth.
            if (Boolean.TRUE.equals(progress.getBoolean("finishFlag"))) {
                result = progress;
            } else if (result != null) {
                return result;
            } else {
                Thread.sleep(100);
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("install did not finish");
        return null;
    }

    /**
     * Puts a version file into the store, as an earlier install leaves it.
     */
    protected static void stored(String packName, String json) throws IOException {
        FileUtils.writeStringToFile(new File(STORE, packName + ".json"), json, StandardCharsets.UTF_8);
    }

    /**
     * The stored version file of the pack, as JSON.
     */
    protected static JSONObject storedJson(String packName) throws IOException {
        return JSON.parseObject(FileUtils.readFileToString(new File(STORE, packName + ".json"), StandardCharsets.UTF_8));
    }

    protected static String ran() throws IOException {
        // An empty string for a missing log lets tests assert with a plain equality that no script
        // ran.
        return RAN_LOG.exists() ? FileUtils.readFileToString(RAN_LOG, StandardCharsets.UTF_8) : "";
    }
}
