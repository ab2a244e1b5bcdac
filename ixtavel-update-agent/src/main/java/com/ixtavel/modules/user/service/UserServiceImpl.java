/*
 * Checks credentials against the single user name and password held in AppConfig. Passwords arrive
 * Base64-encoded and are decoded before comparison. A successful login builds an AuthInfo from
 * AuthUtil's token and permission list, and a failed one throws UpdateException. Permission lookup
 * and password checking use the same two collaborators.
 */
package com.ixtavel.modules.user.service;

import cn.hutool.core.codec.Base64;

import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.util.AuthUtil;
import com.ixtavel.modules.update.exception.UpdateException;
import com.ixtavel.modules.update.model.AuthInfo;
import com.ixtavel.modules.update.model.Permissions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements IUserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);
    private final AppConfig appConfig;
    private final AuthUtil authUtil;

    @Override
    public AuthInfo login(String user, String password) {
        // Clients send the password Base64-encoded: for example, plain text abc arrives as YWJj
        // and is compared after decoding.
        password = Base64.decodeStr(password);
        AuthInfo authInfo = new AuthInfo();
        // The user name and the decoded password must both equal the configured values exactly,
        // with case counted.
        if (user.equals(appConfig.getUser()) && password.equals(appConfig.getPassword())) {
            authInfo.setToken(authUtil.getAuth(user, password));
            authInfo.setPermissions(authUtil.getPermissions());
            return authInfo;
        } else {
            throw new UpdateException("用户名或密码错误!");
        }

    }

    @Override
    public List<Permissions> permissions() {
        return authUtil.getPermissions();
    }

    /**
     * 校验密码
     */
    @Override
    public boolean checkPassword(String password){
        password = Base64.decodeStr(password);
        // Compares the configured password with the decoded input and returns the result of that
        // equals call.
        return appConfig.getPassword().equals(password);
    }


    public UserServiceImpl(final AppConfig appConfig, final AuthUtil authUtil) {
        this.appConfig = appConfig;
        this.authUtil = authUtil;
    }
}
