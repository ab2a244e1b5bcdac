/*
 * Handles SSH key exchange where public keys travel AES256-encrypted under AES256.sshConfigKey.
 * Incoming keys are decrypted before SshKeyGen uses them, and the local public key is encrypted
 * before it is returned.
 */
package com.ixtavel.modules.config.service.impl;

import com.ixtavel.commons.util.AES256;
import com.ixtavel.commons.util.SshKeyGen;
import com.ixtavel.commons.util.StringTools;
import com.ixtavel.commons.vo.SshKey;
import com.ixtavel.modules.config.service.ISshConfig;
import com.ixtavel.modules.update.exception.UpdateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SshConfigServiceImpl implements ISshConfig {
    private static final Logger log = LoggerFactory.getLogger(SshConfigServiceImpl.class);

    @Override
    public SshKey autoSshKey(SshKey key) throws Exception {
        // Decrypts the caller's key in place, so addPubKey below receives the plain key rather
        // than ciphertext.
        key.setPubKey(AES256.aesDecrypt(key.getPubKey(), AES256.sshConfigKey));
        log.info("获取本地密钥...");
        SshKey localKey = SshKeyGen.getLocalSshPriKey();
        SshKeyGen.addPubKey(key.getPubKey());
        log.info("加密处理...");
        // Only the public key is re-encrypted; the other fields of localKey are returned as
        // SshKeyGen produced them.
        localKey.setPubKey(AES256.aesEncrypt(localKey.getPubKey(), AES256.sshConfigKey));
        return localKey;
    }

    @Override
    public void synPubKey(String pubKey) throws Exception {
        log.info("同步公钥!");
        String auth = AES256.aesDecrypt(pubKey, AES256.sshConfigKey);
        // An empty decryption result is rejected with UpdateException instead of being passed to
        // setAuthorizedKeys.
        if (!StringTools.isEmptyStr(auth)) {
            SshKeyGen.setAuthorizedKeys(auth);
        } else {
            throw new UpdateException("格式转换异常!");
        }
    }
}
