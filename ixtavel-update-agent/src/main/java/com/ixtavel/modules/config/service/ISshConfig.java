/*
 * Declares the SSH key operations the config controller calls: a key-pair exchange and a
 * public-key sync.
 */
package com.ixtavel.modules.config.service;

import com.ixtavel.commons.vo.SshKey;

public interface ISshConfig {

    /**
     * 自动获取ssh密钥对
     *
     * @return SshKey
     */
    SshKey autoSshKey(SshKey key) throws Exception;

    /**
     * 同步公钥
     *
     * @param pubKey 公钥
     */
    void synPubKey(String pubKey) throws Exception;
}
