/*
 * Base for MVC controllers. It gives each subclass a logger named after its concrete class, plus
 * the injected request, response, servlet context and session. Spring injects proxies for the
 * request, response and session that resolve to the current request's objects.
 */
package com.ixtavel.commons.ctrl;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

@Controller
public abstract class BaseController {

	/**
	 * getClass() runs on the subclass instance, so log lines name the concrete controller, not
	 * BaseController.
	 */
	public final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    @Resource
    protected HttpServletRequest request;
    @Resource
    protected HttpServletResponse response;
    @Resource
    protected ServletContext servletContext;
    @Resource
    protected HttpSession session;

}
