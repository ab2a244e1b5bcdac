/*
 * Handles sign-in and sign-out against the session field inherited from BaseController. login asks
 * the user service to check the credentials, then stores the returned AuthInfo in the session
 * under the IUserService.token key. out removes every session attribute and then invalidates the
 * session.
 */
package com.ixtavel.modules.user.controller;

import com.ixtavel.commons.ctrl.BaseController;
import com.ixtavel.modules.update.model.AuthInfo;
import com.ixtavel.modules.user.service.IUserService;

import java.util.Enumeration;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/login")
public class LoginController extends BaseController {
    @Resource
    private IUserService userService;

    @ResponseBody
    @RequestMapping("/login")
    public AuthInfo login(String userName, String password) {
        // A rejected login makes the service throw, so nothing is stored in the session.
        AuthInfo info = userService.login(userName, password);
        session.setAttribute(IUserService.token, info);
        return info;
    }

    @ResponseBody
    @RequestMapping("/out")
    public void out() {
        // Each attribute name is taken from the enumeration and removed before the session itself
        // is invalidated.
        Enumeration<String> attributeNames = session.getAttributeNames();
        while (attributeNames.hasMoreElements()) {
            String s = attributeNames.nextElement();
            session.removeAttribute(s);
        }
        session.invalidate();
    }

}
