/*
 * Runs SshKeyGen against the real /root/.ssh and against sshd_config and ssh_config copies under
 * target/ssh-config. Before each test, /root/.ssh is copied aside and the config folder is wiped;
 * after it, the copy is put back, or the folder is removed if none existed.
 */
package com.ixtavel.commons.util;

import com.ixtavel.commons.vo.SshKey;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SshKeyGen works on /root/.ssh; each test puts back what it found there.
 */
class SshKeyGenTest {

    private static final File SSH = new File("/root/.ssh");
    /**
     * Absolute paths keep the copies under the build folder whatever the working directory is.
     */
    private static final File KEPT = new File("target/ssh-kept").getAbsoluteFile();
    private static final File CONFIG = new File("target/ssh-config").getAbsoluteFile();

    @BeforeEach
    void keepSsh() throws IOException {
        FileUtils.deleteDirectory(KEPT);
        if (SSH.exists()) {
            FileUtils.copyDirectory(SSH, KEPT);
        }
        FileUtils.deleteDirectory(CONFIG);
        // mkdirs ensures /root/.ssh exists even on a machine that had none.
        SSH.mkdirs();
    }

    @AfterEach
    void putBackSsh() throws IOException {
        if (KEPT.exists()) {
            // Cleaning before copying back removes files a test made that were not there before.
            FileUtils.cleanDirectory(SSH);
            FileUtils.copyDirectory(KEPT, SSH);
        } else {
            FileUtils.deleteDirectory(SSH);
        }
    }

    private static void write(String name, String text) throws IOException {
        FileUtils.writeStringToFile(new File(CONFIG, name), text, StandardCharsets.UTF_8);
    }

    private static String read(String name) throws IOException {
        return FileUtils.readFileToString(new File(CONFIG, name), StandardCharsets.UTF_8);
    }

    @Test
    void keyFilesAreMadeKeptAndCleared() throws IOException {
        SshKey made = SshKeyGen.createSshKey("test_key");
        assertTrue(made.getPubKey().startsWith("ssh-rsa "));
        assertTrue(new File(SSH, "test_key").exists());
        SshKeyGen.clearKey("test_key");
        assertFalse(new File(SSH, "test_key").exists());
        assertFalse(new File(SSH, "test_key.pub").exists());

        String local = SshKeyGen.getLocalSshPriKey().getPubKey();
        // Asking twice gives the same public key, so the local key is made once and then reused.
        assertEquals(local, SshKeyGen.getLocalSshPriKey().getPubKey());

        SshKeyGen.savePriKey("private", "saved_key");
        assertEquals("private", FileUtils.readFileToString(new File(SSH, "saved_key"), StandardCharsets.UTF_8));
        SshKeyGen.setAuthorizedKeys("ssh-rsa A a@host\n");
        SshKeyGen.addPubKey("ssh-rsa B b@host\n");
        // setAuthorizedKeys replaces the file, and addPubKey appends a line after it.
        assertEquals("ssh-rsa A a@host\nssh-rsa B b@host\n", SshKeyGen.getAuthorizedKeys());
    }

    @Test
    void configV2RewritesValuesAddsWhatIsMissingAndClearsStrayKeys() throws IOException {
        write("sshd_config", "Port 22\n#Port 22022\nGSSAPIAuthentication yes\nUseDNS no\n");
        write("ssh_config", "Host *\nStrictHostKeyChecking no\nIdentityFile ~/.ssh/id_rsa\nIdentityFile ~/.ssh/other\n");
        FileUtils.writeStringToFile(new File(SSH, "stray_key"), "x", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(SSH, "authorized_keys"), "ssh-rsa A a@host\n", StandardCharsets.UTF_8);

        SshKeyGen.updateSshConfigV2(CONFIG + "/");

        // Only the active Port 22 line counts, so Port 22022 is appended after the commented one,
        // and GSSAPIAuthentication yes becomes no in place.
        assertEquals("Port 22\n#Port 22022\nGSSAPIAuthentication no\nUseDNS no\nPort 22022\n", read("sshd_config"));
        // The first IdentityFile is pointed at tm_id_rsa and later ones are commented out;
        // StrictHostKeyChecking flips to yes.
        assertEquals("Host *\nStrictHostKeyChecking yes\nIdentityFile /root/.ssh/tm_id_rsa\n#IdentityFile ~/.ssh/other\n",
                read("ssh_config"));
        // Other files in /root/.ssh are deleted while authorized_keys stays.
        assertFalse(new File(SSH, "stray_key").exists());
        assertTrue(new File(SSH, "authorized_keys").exists());
    }

    @Test
    void configV1AppendsOnlyWhatIsMissing() throws IOException {
        write("sshd_config", "Port 22\nUseDNS no\n");
        write("ssh_config", "Host *\n");

        SshKeyGen.updateSshConfigV1(CONFIG + "/");
        // The second call finds every line already present and adds nothing.
        SshKeyGen.updateSshConfigV1(CONFIG + "/");

        // V1 appends each missing line after a blank line with no final newline, and leaves the
        // existing Port 22 alone.
        assertEquals("Port 22\nUseDNS no\n\nPort 22022\nGSSAPIAuthentication no", read("sshd_config"));
        assertEquals("Host *\n\nIdentityFile /root/.ssh/tm_id_rsa\nStrictHostKeyChecking yes", read("ssh_config"));
    }
}
