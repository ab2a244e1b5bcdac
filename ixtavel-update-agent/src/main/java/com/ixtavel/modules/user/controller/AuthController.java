/*
 * Serves the permission list over HTTP at /auth/permissions. It passes the call straight to the
 * user service and returns that list as the response body.
 */
package com.ixtavel.modules.user.controller;

import com.ixtavel.commons.ctrl.BaseController;
import com.ixtavel.modules.update.model.Permissions;
import com.ixtavel.modules.user.service.IUserService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
public class AuthController extends BaseController {
    @Resource
    private IUserService userService;

    @ResponseBody
    @RequestMapping("/permissions")
    public List<Permissions> permissions() {
        return userService.permissions();
    }

}
