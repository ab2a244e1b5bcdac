/*
 * Creates and manages RSA SSH key pairs under /root/.ssh by running ssh-keygen through
 * CommandUtil, and edits ssh_config and sshd_config to set Port 22022, GSSAPIAuthentication no,
 * UseDNS no, StrictHostKeyChecking yes and the local key as IdentityFile. Every path is built by
 * string concatenation from the shared static sshKeyPath and localSshPriKey. Key creation always
 * clears an old pair of the same name first, and the local pair is reused when both of its files
 * exist. V1 of the config update only appends missing directives, while V2 first prunes
 * /root/.ssh, rewrites conflicting lines in place and restarts sshd when either file changed.
 */
package com.ixtavel.commons.util;

import com.ixtavel.commons.vo.SshKey;
import com.ixtavel.commons.vo.SshUpdateConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshKeyGen {


    private static final Logger log = LoggerFactory.getLogger(SshKeyGen.class);

    /**
     * Base directory for every key file; it ends with a slash because names are appended directly,
     * e.g. name "abc" gives /root/.ssh/abc and /root/.ssh/abc.pub.
     */
    private static String sshKeyPath = "/root/.ssh/";
    /**
     * File name of the local key pair; it becomes the IdentityFile line in ssh_config and is one
     * of the names clearSshFile keeps.
     */
    private static String localSshPriKey = "tm_id_rsa";

    /**
     * 创建key
     */
    public static SshKey createSshKey(String name) throws IOException {

        // Removing any existing pair first keeps ssh-keygen from stopping to ask whether to
        // overwrite the file.
        clearKey(name);
        String outPath = sshKeyPath + name;
        // 检测 ssh 版本
        //ssh -V
        String[] sshVersionCmd = {"ssh", "-V"};
        // The version text is used only to choose the key format below.
        String sshVersion = CommandUtil.sendCmd(sshVersionCmd,"error");
        log.info("sshVersion:" + sshVersion);

        // 生成本地key
        //ssh-keygen -t rsa -f ${tempPath}/${keyPath} -P '' -b 2048
        String[] cmd = {"ssh-keygen", "-t", "rsa", "-f", outPath, "-P", "", "-b", "2048"};
        // OpenSSH 7/8 使用 ssh-keygen -m PEM
        if (sshVersion.contains("OpenSSH_8") || sshVersion.contains("OpenSSH_7")) {
            log.info("ssh-keygen pem");
            // For OpenSSH 7.x and 8.x the -m PEM option makes ssh-keygen write the private key in
            // PEM format; other versions keep the default format.
            cmd = new String[]{"ssh-keygen", "-m", "PEM", "-t", "rsa", "-f", outPath, "-P", "", "-b", "2048"};
        }
        // The command output is only logged; the result is read back from the files ssh-keygen
        // wrote.
        String result = CommandUtil.sendCmd(cmd);
        log.info("cmd [ssh-keygen] result:" + result);
        SshKey sshKey = new SshKey();
        // Only the public key text and the bare file name are returned; the private key stays on
        // disk at outPath.
        File pubKeyFile = new File(outPath + ".pub");
        sshKey.setPubKey(FileUtil.readFileText(pubKeyFile));
        sshKey.setFileName(name);
        return sshKey;
    }

    /**
     * The returned SshKey carries the public key and file name only, never the private key text.
     */
    public static SshKey getLocalSshPriKey() throws IOException {

        SshKey sshKey = new SshKey();
        File pubKeyFile = new File(sshKeyPath + localSshPriKey + ".pub");
        File priKeyFile = new File(sshKeyPath + localSshPriKey);

        // Both files must exist to reuse the pair; if only one is left, createSshKey clears it and
        // generates a fresh pair.
        if (priKeyFile.exists() && pubKeyFile.exists()) {
            sshKey.setPubKey(FileUtil.readFileText(pubKeyFile));
            sshKey.setFileName(localSshPriKey);
        } else {
            sshKey = createSshKey(localSshPriKey);
        }
        return sshKey;
    }

    /**
     * 清理生成的key
     */
    public static void clearKey(String name) {
        File priFile = new File(sshKeyPath + name);

        File pubFile = new File(sshKeyPath + name + ".pub");
        // exists() is checked first so a missing file is skipped; a failed delete is not logged.
        if (priFile.exists() && priFile.delete()) {
            log.info("clear pri key");
        }

        if (pubFile.exists() && pubFile.delete()) {
            log.info("clear pub key");
        }
    }

    /**
     * 添加key 到 authorized_keys
     */
    public static void addPubKey(String pubKey) throws IOException {
        // The text is written as given with true as the third argument, where setAuthorizedKeys
        // passes false for the same file; any line break must already be part of pubKey.
        File file = new File("/root/.ssh/authorized_keys");
        FileUtil.writeTextToFile(file, pubKey, true);
    }

    /**
     * 存储 priKey
     */
    public static void savePriKey(String priKey, String keyName) throws IOException {
        // keyName is appended to /root/.ssh/ as is, so a name containing slashes points into
        // subdirectories.
        File file = new File("/root/.ssh/" + keyName);
        FileUtil.writeTextToFile(file, priKey, false);
    }

    /**
     * 更新 ssh 配置信息
     **/
    public static void updateSshConfigV1(String sshConfigPath) throws IOException {

        //修改sshd_config
        Integer port = 22022;
        // sshConfigPath is prefixed directly, so it must end with a separator, e.g. /etc/ssh/
        // gives /etc/ssh/sshd_config.
        File sshdFile = new File(sshConfigPath + "sshd_config");
        File sshFile = new File(sshConfigPath + "ssh_config");

        String sshdContext = FileUtil.readFileText(sshdFile);
        String sshContext = FileUtil.readFileText(sshFile);

        String portText = "Port " + port;
        boolean portFlag = false;

        String idRsaText = "IdentityFile " + sshKeyPath + localSshPriKey;
        boolean idRsaFlag = false;

        String sshdGssApi = "GSSAPIAuthentication no";
        boolean sshdGssApiFlag = false;


        String useDnsText = "UseDNS no";
        boolean useDnsFlag = false;

        String strictHostKeyText = "StrictHostKeyChecking yes";
        boolean strictHostKeyFlag = false;


        String lineSeparator = System.lineSeparator();
        // Lines are split on the platform line separator, then trimmed and lowercased, so matching
        // ignores case and surrounding spaces.
        String[] sshdLine = sshdContext.split(lineSeparator);
        String[] sshLine = sshContext.split(lineSeparator);

        for (String sshd : sshdLine) {
            sshd = sshd.trim().toLowerCase();
            // The port check uses contains while the other checks need an exact line, so any line
            // holding "port 22022" counts as present.
            if (sshd.contains(portText.toLowerCase())) {
                portFlag = true;
            }

            if (sshd.equals(sshdGssApi.toLowerCase())) {
                sshdGssApiFlag = true;
            }

            if (sshd.equals(useDnsText.toLowerCase())) {
                useDnsFlag = true;
            }
        }

        for (String ssh : sshLine) {
            ssh = ssh.trim().toLowerCase();
            if (ssh.equals(idRsaText.toLowerCase())) {
                idRsaFlag = true;
            }

            if (ssh.equals(strictHostKeyText.toLowerCase())) {
                strictHostKeyFlag = true;
            }
        }

        //没有检测到端口加入
        if (!portFlag) {
            log.info("增加ssh端口:" + port);
            // Missing directives are appended at the end, each after a line separator so it does
            // not join the file's last line.
            FileUtil.writeTextToFile(sshdFile, lineSeparator + portText, true);
        }

        // 设置 GSSAPIAuthentication no
        if (!sshdGssApiFlag) {
            log.info("设置:GSSAPIAuthentication path:" + sshdFile.getAbsolutePath());
            FileUtil.writeTextToFile(sshdFile, lineSeparator + sshdGssApi, true);
        }

        if (!useDnsFlag) {
            log.info("设置:useDnsText path:" + sshdFile.getAbsolutePath());
            FileUtil.writeTextToFile(sshdFile, lineSeparator + useDnsText, true);
        }


        if (!idRsaFlag) {
            log.info("增加 IdentityFile " + sshKeyPath + localSshPriKey);
            FileUtil.writeTextToFile(sshFile, lineSeparator + idRsaText, true);
        }

        // 设置 StrictHostKeyChecking
        if (!strictHostKeyFlag) {
            log.info("设置:StrictHostKeyChecking path:" + sshFile.getAbsolutePath());
            FileUtil.writeTextToFile(sshFile, lineSeparator + strictHostKeyText, true);
        }

        // sshd is restarted only when the Port or IdentityFile line was added; the GSSAPI, UseDNS
        // and StrictHostKeyChecking additions alone trigger no restart.
        if (!portFlag || !idRsaFlag) {
            //重启 ssh
            String[] cmd = {"service", "sshd", "restart"};
            String result = CommandUtil.sendCmd(cmd);
            log.info("重启 sshd:" + result);
        }

        // 更新完成后删除私钥
        File file = new File("/root/.ssh/id_rsa");
        // The default id_rsa key is removed on every run, whether or not anything changed; the
        // delete result is ignored.
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 更新 ssh 配置信息
     **/
    public static void updateSshConfigV2(String sshConfigPath) throws IOException {

        // Runs before the file check, so /root/.ssh is pruned even when the update is aborted for
        // a missing config file.
        clearSshFile();
        File sshdConfigFile = new File(sshConfigPath + "sshd_config");
        File sshConfigFile = new File(sshConfigPath + "ssh_config");

        // Both files must exist; otherwise nothing is read or written and only an error is logged.
        if (sshConfigFile.exists() && sshdConfigFile.exists()) {

            String sshdConfigContext = FileUtil.readFileText(sshdConfigFile);
            String sshConfigContext = FileUtil.readFileText(sshConfigFile);

            String lineSeparator = System.lineSeparator();
            // 获取原始的配置
            String[] sshdLines = sshdConfigContext.split(lineSeparator);
            String[] sshLines = sshConfigContext.split(lineSeparator);

            // Each file gets two buffers: the full rebuilt content, and a log of just the changed
            // or added lines.
            StringBuilder newSshdConfig = new StringBuilder();
            StringBuilder sshdUpdateContext = new StringBuilder();

            StringBuilder newSshConfig = new StringBuilder();
            StringBuilder sshUpdateContext = new StringBuilder();

            boolean sshdConfigUpdate = false;
            boolean sshConfigUpdate = false;

            // The entry lists are rebuilt on every call because buildSshConfig sets their exists
            // and update flags while the lines are scanned.
            List<SshUpdateConfig> sshdUpdateConfig = new ArrayList<>();
            sshdUpdateConfig.add(new SshUpdateConfig("Port", "22022", false, false, false));
            sshdUpdateConfig.add(new SshUpdateConfig("GSSAPIAuthentication", "no", false, true, false));
            sshdUpdateConfig.add(new SshUpdateConfig("UseDNS", "no", false, true, false));

            List<SshUpdateConfig> sshUpdateConfig = new ArrayList<>();
            sshUpdateConfig.add(new SshUpdateConfig("StrictHostKeyChecking", "yes", false, true, false));
            sshUpdateConfig.add(new SshUpdateConfig("IdentityFile", sshKeyPath + localSshPriKey, false, true, false));

            for (String sshdLine : sshdLines) {
                // sshd lines are lowercased before splitting, so key and value reach
                // buildSshConfig in lower case; ssh_config lines below keep their case.
                String tempLine = sshdLine.toLowerCase().trim();
                String newLineContext = sshdLine;
                // Comment lines and lines with fewer than two space-separated tokens are copied
                // unchanged; only the first two tokens are examined.
                if (!tempLine.startsWith("#")) {
                    String[] lineSp = tempLine.split(" ");
                    if (lineSp.length > 1) {
                        String key = lineSp[0];
                        String value = lineSp[1];
                        SshUpdateConfig config = buildSshConfig(key, value, sshdUpdateConfig);
                        if (config != null && config.getUpdateFlag()) {
                            // A conflicting line is replaced by the entry's canonical key and
                            // wanted value, e.g. "usedns yes" becomes "UseDNS no" when that entry
                            // returns with its update flag set.
                            newLineContext = config.getKeyName() + " " + config.getValue();
                            sshdUpdateContext.append(newLineContext).append(lineSeparator);
                            sshdConfigUpdate = true;
                        }
                    }
                }
                newSshdConfig.append(newLineContext).append(lineSeparator);
            }

            // Entries still not marked as existing are appended; an entry that is marked existing
            // only on an exact value match leaves a differing line such as "Port 22" in place and
            // adds its own line after it.
            for (SshUpdateConfig sshdConfig : sshdUpdateConfig) {
                if (!sshdConfig.getExists()) {
                    String addLine = sshdConfig.getKeyName() + " " + sshdConfig.getValue();
                    sshdUpdateContext.append(addLine).append(lineSeparator);
                    newSshdConfig.append(addLine).append(lineSeparator);
                    sshdConfigUpdate = true;
                }
            }

            // Marks that an IdentityFile line was already seen, so only the first uncommented one
            // stays active and each later one is written back prefixed with # and counted as an
            // update.
            boolean identityFileFlag = false;
            for (String sshLine : sshLines) {
                String tempLine = sshLine.trim();
                String newLineContext = sshLine;
                if (!tempLine.startsWith("#")) {
                    String[] lineSp = tempLine.split(" ");
                    if (lineSp.length > 1) {
                        String key = lineSp[0];
                        String value = lineSp[1];
                        SshUpdateConfig config = buildSshConfig(key, value, sshUpdateConfig);
                        if (config != null && config.getUpdateFlag()) {
                            newLineContext = config.getKeyName() + " " + config.getValue();
                            sshUpdateContext.append(newLineContext).append(lineSeparator);
                            sshConfigUpdate = true;
                        }

                        // 多个同类型 保留第一个
                        if ("IdentityFile".toLowerCase().equals(key.toLowerCase())) {
                            // 注释 保留第一次设置
                            if (identityFileFlag){
                                // 注释原行
                                newLineContext = "#" + sshLine;
                                sshUpdateContext.append(newLineContext).append(lineSeparator);
                                sshConfigUpdate = true;
                            }
                            identityFileFlag = true;
                        }
                    }
                }
                newSshConfig.append(newLineContext).append(lineSeparator);
            }

            for (SshUpdateConfig sshConfig : sshUpdateConfig) {
                if (!sshConfig.getExists()) {
                    String addLine =sshConfig.getKeyName() + " " + sshConfig.getValue();
                    sshUpdateContext.append(addLine).append(lineSeparator);
                    newSshConfig.append(addLine).append(lineSeparator);
                    sshConfigUpdate = true;
                }
            }

            if (sshdConfigUpdate) {
                log.info("更新 sshDConfig");
                log.info(sshdUpdateContext.toString());
                // Files are rewritten whole and only when a change was recorded, so a file that
                // already conforms is left untouched.
                FileUtil.writeTextToFile(sshdConfigFile, newSshdConfig.toString(), false);
            }

            if (sshConfigUpdate) {
                log.info("更新 sshConfig");
                log.info(sshUpdateContext.toString());
                FileUtil.writeTextToFile(sshConfigFile, newSshConfig.toString(), false);
            }

            // 配置有更新时重启 ssh
            if (sshdConfigUpdate || sshConfigUpdate) {
                // One restart covers changes to either file.
                String[] cmd = {"service", "sshd", "restart"};
                String result = CommandUtil.sendCmd(cmd);
                log.info("重启 sshd:" + result);
            }
        } else {
            log.error("缺少配置文件，终止更新ssh配置:path:" + sshConfigPath);
        }
    }

    /**
     * Finds entries whose key matches case-insensitively and updates their flags. On the
     * single-key path any matching line marks the entry existing, and a differing value sets
     * updateFlag and returns the entry so the caller rewrites the line. On the other path the
     * entry is marked existing, with updateFlag cleared, only when the value matches exactly.
     * Values are compared case-sensitively; null means there is nothing to rewrite.
     */
    private static SshUpdateConfig buildSshConfig(String key, String value, List<SshUpdateConfig> updateConfigs) {
        for (SshUpdateConfig config : updateConfigs) {
            if (config.getKeyName().toLowerCase().equals(key.toLowerCase())) {
                if (config.getSingleKey()) {
                    config.setExists(true);
                    if (!config.getValue().equals(value)) {
                        config.setUpdateFlag(true);
                        return config;
                    }
                } else {
                    if (config.getValue().equals(value)) {
                        config.setExists(true);
                        config.setUpdateFlag(false);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Deletes every entry in /root/.ssh except authorized_keys, known_hosts and the local key
     * pair; File.delete does not recurse, so non-empty subdirectories remain, and failed deletes
     * are ignored.
     */
    private static void clearSshFile() {
        List<String> saveList = new ArrayList<>();
        saveList.add("authorized_keys");
        saveList.add("tm_id_rsa");
        saveList.add("tm_id_rsa.pub");
        saveList.add("known_hosts");

        File keyDir = new File(sshKeyPath);
        if (keyDir.isDirectory()) {
            File[] sshList = keyDir.listFiles();
            if (sshList != null) {
                for (File file : sshList) {
                    boolean deleteFlag = !saveList.contains(file.getName());
                    if (deleteFlag) {
                        file.delete();
                    }
                }
            }
        }
    }


    public static String getAuthorizedKeys() throws IOException {
        File file = new File("/root/.ssh/authorized_keys");
        return FileUtil.readFileText(file);
    }

    /**
     * Replaces the file's content with pubKey, passing false where addPubKey passes true.
     */
    public static void setAuthorizedKeys(String pubKey) throws IOException {
        File file = new File("/root/.ssh/authorized_keys");
        FileUtil.writeTextToFile(file, pubKey, false);
    }
}
