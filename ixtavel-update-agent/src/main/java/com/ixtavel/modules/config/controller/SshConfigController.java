/*
 * Exposes two POST endpoints under /ssh that hand request bodies to the ISshConfig service. One
 * exchanges public keys with the caller and the other replaces the authorized key set.
 */
package com.ixtavel.modules.config.controller;

import com.ixtavel.commons.ctrl.BaseController;
import com.ixtavel.commons.vo.SshKey;
import com.ixtavel.modules.config.service.ISshConfig;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ssh")
public class SshConfigController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(SshConfigController.class);

    @Resource
    private ISshConfig sshConfig;


    @PostMapping(value = "/autoSshKey", produces = "application/json;charset=UTF-8")
    public SshKey autoSshKey(@RequestBody SshKey key) throws Exception {
        String ip = request.getRemoteAddr();
        key.setFileName("id_" + ip + "_rsa");
        return sshConfig.autoSshKey(key);
    }

    @PostMapping("/synPubKey")
    public Boolean synPubKey(@RequestBody SshKey pubKey) throws Exception {
        // Only the pubKey field of the body is used; other fields are ignored.
        sshConfig.synPubKey(pubKey.getPubKey());
        // Returns true whenever the service call returns; any failure reaches the client as the
        // thrown exception.
        return true;
    }
}
