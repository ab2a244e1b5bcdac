/*
 * Exercises login, the authorization guard, permission listing and the upgrade check through
 * MockMvc requests built with helpers inherited from AgentTestBase. Guarded calls carry the
 * session returned by login together with a Basic header built from the same user and password.
 * The permission list grows once a radar-uoc pack record is stored. The upgrade check refuses a
 * caller with non-default addresses unless dev mode is on.
 */
package com.ixtavel.modules.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavel.AgentTestBase;
import com.ixtavel.commons.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

class LoginTest extends AgentTestBase {

    @Autowired
    private AppConfig appConfig;

    @Test
    void loginAnswersTokenAndPermissionsAndRefusesWrongCredentials() throws Exception {
        // The password is sent base64-encoded, while the expected token is a Basic credential over
        // "admin:" plus the plain password.
        JSONObject info = json(get("/login/login").param("userName", "admin").param("password", base64(PASSWORD)));

        assertEquals("Basic " + base64("admin:" + PASSWORD), info.getString("token"));
        assertEquals(Arrays.asList("reboot", "shutdown", "setIP"), indexes(info.getJSONArray("permissions")));
        // Each pair breaks only one side, a right user with a wrong password and then an unknown
        // user with the right password, so both must be refused with the same code and message.
        for (String[] wrong : new String[][]{{"admin", "wrong"}, {"root", PASSWORD}}) {
            JSONObject refused = json(get("/login/login").param("userName", wrong[0]).param("password", base64(wrong[1])));
            assertEquals(100, refused.getIntValue("code"));
            assertEquals("用户名或密码错误!", refused.getString("msg"));
        }
    }

    @Test
    void guardAnswers401UntilLoginAndAfterLogout() throws Exception {
        MvcResult anonymous = mvc.perform(get("/auth/permissions")).andReturn();
        assertEquals(401, anonymous.getResponse().getStatus());
        assertEquals("登录已过期...", JSONObject.parseObject(anonymous.getResponse().getContentAsString()).getString("msg"));

        // The session from the login request is kept and passed to later calls so they carry
        // whatever state login stored in it.
        MockHttpSession session = (MockHttpSession) mvc.perform(get("/login/login")
                .param("userName", "admin").param("password", base64(PASSWORD))).andReturn().getRequest().getSession();
        // The session alone is not enough: a header that doesn't match the logged-in credentials
        // is refused with 401 in the body code, whereas the anonymous call above got HTTP status
        // 401.
        JSONObject wrongToken = json(get("/auth/permissions").session(session).header("Authorization", "Basic eA=="));
        assertEquals(401, wrongToken.getIntValue("code"));
        assertEquals("登录已失效...", wrongToken.getString("msg"));
        String token = "Basic " + base64("admin:" + PASSWORD);
        assertEquals(3, JSONArray.parseArray(text(get("/auth/permissions").session(session).header("Authorization", token))).size());

        // After logout the same valid token gets the expired message again, not the invalid-token
        // one, so logout must clear the session's login state.
        text(get("/login/out").session(session).header("Authorization", token));
        assertEquals("登录已过期...", json(get("/auth/permissions").session(session).header("Authorization", token)).getString("msg"));
    }

    @Test
    void permissionsAndCheckUocFollowAStoredUocPack() throws Exception {
        assertEquals(Arrays.asList("reboot", "shutdown", "setIP"), indexes(JSONArray.parseArray(text(loggedIn(get("/auth/permissions"))))));
        assertEquals("false", text(loggedIn(get("/upgrade/checkUoc"))));

        // Storing a radar-uoc record adds reset and reset_database after the three base
        // permissions and turns checkUoc from "false" to "true", so these calls must happen in
        // this order.
        stored("radar-uoc", "{\"packName\":\"radar-uoc\",\"version\":\"1.0.0-1\"}");

        assertEquals(Arrays.asList("reboot", "shutdown", "setIP", "reset", "reset_database"),
                indexes(JSONArray.parseArray(text(loggedIn(get("/auth/permissions"))))));
        assertEquals("true", text(loggedIn(get("/upgrade/checkUoc"))));
    }

    @Test
    void upgradeCheckPassesLocalCallersAndRefusesOthersUnlessDevModel() throws Exception {
        // A caller with the mock request's default addresses gets an empty body, and the same call
        // with remote() is refused.
        assertEquals("", text(loggedIn(get("/upgrade/check"))));
        JSONObject refused = json(loggedIn(get("/upgrade/check")).with(remote()));
        assertEquals("非法访问！", refused.getString("msg"));

        // Dev mode is a setting on a shared bean, so it is reset in finally to keep other tests
        // from seeing the relaxed check; inside, even a call without login passes.
        appConfig.setDevModel(true);
        try {
            assertEquals("", text(get("/upgrade/check").with(remote())));
        } finally {
            appConfig.setDevModel(false);
        }
    }

    /**
     * Replaces the mock request's default remote and local addresses with two different ones, so
     * the upgrade check sees a caller from another host.
     */
    private static RequestPostProcessor remote() {
        return request -> {
            request.setRemoteAddr("203.0.113.9");
            request.setLocalAddr("192.168.8.2");
            return request;
        };
    }

    /**
     * Reduces a permission array to its "index" values in order, so assertions compare order as
     * well as content; an empty array yields an empty list.
     */
    private static List<String> indexes(JSONArray permissions) {
        List<String> indexes = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            indexes.add(permissions.getJSONObject(i).getString("index"));
        }
        return indexes;
    }
}
