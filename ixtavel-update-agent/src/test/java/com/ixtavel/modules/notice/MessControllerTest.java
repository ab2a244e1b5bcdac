/*
 * Checks the notice endpoints: reading and saving versions against a stored version file, a set of
 * fixed-answer endpoints, and the catch-all error answer for a body that cannot be parsed.
 */
package com.ixtavel.modules.notice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavel.AgentTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class MessControllerTest extends AgentTestBase {

    private static boolean saved(JSONArray versions, int module) {
        // getBooleanValue reads a missing save key as false, so module a, stored without one,
        // counts as unsaved.
        return versions.getJSONObject(0).getJSONArray("dependence").getJSONObject(module).getBooleanValue("save");
    }

    @Test
    void getVersionReadsAndSaveMarksTheModulesSaved() throws Exception {
        stored("isensor", "{\"packName\":\"isensor\",\"version\":\"1.0.0-1\",\"dependence\":[{\"name\":\"a\"},{\"name\":\"b\",\"save\":true}]}");

        JSONArray read = JSONArray.parseArray(text(get("/getVersion").param("intent", "READ")));
        assertEquals("isensor", read.getJSONObject(0).getString("packName"));
        assertEquals(false, saved(read, 0));

        // The SAVE answer still shows module a unsaved, while the stored file already marks it
        // saved and the next READ reflects that.
        JSONArray answered = JSONArray.parseArray(text(get("/getVersion").param("intent", "SAVE")));
        assertEquals(false, saved(answered, 0));
        JSONObject file = storedJson("isensor");
        assertEquals(true, file.getJSONArray("dependence").getJSONObject(0).getBooleanValue("save"));
        assertEquals(true, saved(JSONArray.parseArray(text(get("/getVersion").param("intent", "READ"))), 0));
    }

    @Test
    void plainEndpointsAnswerAsWritten() throws Exception {
        // /test, /file/md5 and /getVersion answer without loggedIn, while the other endpoints here
        // are sent with a login.
        assertEquals("test", text(post("/test").contentType(MediaType.APPLICATION_JSON).content("[{\"moduleName\":\"a\"}]")));
        assertEquals("ok", text(loggedIn(get("/update").param("moduleName", "a").param("path", "/tmp/a"))));
        assertEquals("ok", text(loggedIn(get("/install").param("moduleName", "a").param("path", "/tmp/a"))));
        assertEquals("ok", text(loggedIn(get("/uninstall").param("moduleName", "a"))));
        assertEquals("false", text(get("/file/md5").param("md5", "x")));
        assertEquals("true", text(loggedIn(get("/upgrade/init"))));
    }

    @Test
    void anyOtherExceptionAnswersTheUnknownResult() throws Exception {
        // A body that is not JSON fails to parse, and the answer is code 404 with the
        // unknown-error message.
        JSONObject result = json(post("/test").contentType(MediaType.APPLICATION_JSON).content("not json"));

        assertEquals(404, result.getIntValue("code"));
        assertEquals("未知错误", result.getString("msg"));
    }
}
