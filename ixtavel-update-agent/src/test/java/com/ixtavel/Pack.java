/*
 * Assembles an update package in memory. module() records each module's entry in the pack's info
 * and its scripts under that module's folder. build() tars and gzips the scripts, stamps the
 * checksum of that inner archive into the info, then wraps the info JSON and the inner archive in
 * an outer tar.gz. build can be called again after info changes, giving a fresh package each time.
 */
package com.ixtavel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavel.commons.util.VersionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * Builds an update package as the agent takes it: an outer tar.gz holding the pack's .json and the
 * inner tar.gz, which holds one folder per module with its scripts.
 */
public class Pack {

    /**
     * Created ordered, so the .json lists its keys in insertion order.
     */
    public final JSONObject info = new JSONObject(true);
    /**
     * The checkSum written into the .json; when null, the right one is computed.
     */
    public String checkSum;
    /**
     * Maps each archive path to its file bytes, kept in insertion order so entries appear in the
     * tar in the order the scripts were added.
     */
    private final Map<String, byte[]> inner = new LinkedHashMap<>();

    public Pack(String packName, String version) {
        info.put("packName", packName);
        info.put("version", version);
        info.put("displayVersion", version);
        info.put("productName", "ixtavel");
        info.put("packType", "FULL");
        info.put("productPackType", "INSTALL");
        info.put("dependence", new JSONArray());
    }

    /**
     * A module whose folder is named selectVersion, with the given scripts (name, then content).
     */
    public JSONObject module(String name, String selectVersion, String... scripts) {
        JSONObject module = new JSONObject(true);
        module.put("name", name);
        module.put("selectVersion", selectVersion);
        info.getJSONArray("dependence").add(module);
        // Scripts come in name/content pairs; an odd count throws at scripts[i + 1].
        for (int i = 0; i < scripts.length; i += 2) {
            inner.put(selectVersion + "/" + scripts[i], scripts[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        // The returned object is the one stored in dependence, so keys put on it later still reach
        // the .json at build time.
        return module;
    }

    /**
     * A script that records its run in ran.log and prints the given last line.
     */
    public static String script(String lastLine) {
        // With no arguments the logged line is the script name plus a space, which is why tests
        // expect lines such as "install.sh " followed by a newline.
        return "echo \"$(basename $0) $*\" >> " + AgentTestBase.RAN_LOG + "\necho '" + lastLine + "'\n";
    }

    public byte[] build() throws IOException {
        AgentTestBase.ROOT.mkdirs();
        // The inner archive goes to a temporary file because VersionUtil.getCheckSum takes a path.
        File innerFile = File.createTempFile("inner", ".tar.gz", AgentTestBase.ROOT);
        Files.write(innerFile.toPath(), tarGz(inner));
        // An explicit checkSum wins, which lets tests write a wrong one; each build replaces the
        // value an earlier build wrote.
        info.put("checkSum", checkSum != null ? checkSum : VersionUtil.getCheckSum(innerFile.getPath()));
        Map<String, byte[]> outer = new LinkedHashMap<>();
        outer.put(info.getString("packName") + ".json", info.toJSONString().getBytes(StandardCharsets.UTF_8));
        outer.put(info.getString("packName") + "-inner.tar.gz", Files.readAllBytes(innerFile.toPath()));
        innerFile.delete();
        return tarGz(outer);
    }

    public static byte[] tarGz(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                TarArchiveEntry entry = new TarArchiveEntry(file.getKey());
                // The size is set before putArchiveEntry because a tar header records it ahead of
                // the content.
                entry.setSize(file.getValue().length);
                tar.putArchiveEntry(entry);
                tar.write(file.getValue());
                tar.closeArchiveEntry();
            }
        }
        // The bytes are read only after the try block, once closing the tar stream has finished
        // the gzip trailer.
        return bytes.toByteArray();
    }
}
