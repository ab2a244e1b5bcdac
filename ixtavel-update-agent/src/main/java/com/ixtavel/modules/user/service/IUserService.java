/*
 * Declares login, permission lookup and password checking. token is the session attribute key
 * under which LoginController keeps the logged-in AuthInfo.
 */
package com.ixtavel.modules.user.service;

import com.ixtavel.modules.update.model.AuthInfo;
import com.ixtavel.modules.update.model.Permissions;

import java.util.List;

public interface IUserService {
    String token = "TOKEN";

    AuthInfo login(String userName, String password);

    List<Permissions> permissions();

    boolean checkPassword(String pwd);
}
