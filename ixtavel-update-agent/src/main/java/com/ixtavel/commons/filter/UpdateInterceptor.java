/*
 * Checks every request that reaches it. Unless developer mode is on, a request passes only when
 * its session holds an AuthInfo under IUserService.token and its Authorization header equals the
 * value AuthUtil computes from the configured login user and password. A failure sets status 401
 * and throws UpdateException, and the code that handles that exception shapes the reply. For
 * passing requests bound to controller methods, it logs the method name and its parameters,
 * leaving out password fields.
 */
package com.ixtavel.commons.filter;

import com.ixtavel.commons.code.BaseExceptionEnum;
import com.ixtavel.commons.config.AppConfig;
import com.ixtavel.commons.util.AuthUtil;
import com.ixtavel.modules.update.exception.UpdateException;
import com.ixtavel.modules.update.model.AuthInfo;
import com.ixtavel.modules.user.service.IUserService;

import java.util.Enumeration;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

public class UpdateInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(UpdateInterceptor.class);

    @Resource
    AppConfig appConfig;

    @Resource
    AuthUtil authUtil;

    /**
     * 主要用来进行安全认证的,认证的成功与失败
     * true: 表示安全认证成功,进行下一个流程
     * 认证失败时设置401状态并抛出异常
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {

        // getDevModel returns a Boolean that is unboxed here. When it is true, the header check,
        // the session check and the parameter log are all skipped.
        if (appConfig.getDevModel()) {
            return true;
        }

        //获取请求头中的身份信息
        String auth = request.getHeader("Authorization");
        //从session中获取身份信息
        Object authInfo = request.getSession().getAttribute(IUserService.token);

        //重新计算身份信息
        if (authInfo instanceof AuthInfo) {
            String reAuth = authUtil.getAuth(appConfig.getUser(), appConfig.getPassword());

            // The expected value is recomputed on each request. A missing header makes auth null,
            // so equals returns false and the request gets 401 with AUTH_FALSE_EXCEPTION.
            if (!reAuth.equals(auth)) {
                response.setStatus(401);
                throw new UpdateException(BaseExceptionEnum.AUTH_FALSE_EXCEPTION);
            }
            // 如果是方法请求则打印该请求日志
            if (handler instanceof HandlerMethod) {
                HandlerMethod handlerMethod = (HandlerMethod) handler;
                String requestName = handlerMethod.getMethod().getName();

                Enumeration<String> enu = request.getParameterNames();
                StringBuilder parameter = new StringBuilder();
                parameter.append("{");
                boolean isFirst = true;
                while (enu.hasMoreElements()) {
                    String paName = enu.nextElement();
                    String paValue = request.getParameter(paName);
                    // Parameters named password and reNewPassword are dropped. For example,
                    // user=a, password=x, page=2 logs as {user=a, page=2}.
                    if(!"reNewPassword".equals(paName) && !"password".equals(paName)) {
                        if (isFirst) {
                            parameter.append(paName).append("=").append(paValue);
                        } else {
                            parameter.append(", ").append(paName).append("=").append(paValue);
                        }
                        // isFirst changes only after a parameter is kept, so a dropped leading
                        // password does not leave a stray comma.
                        isFirst = false;
                    }
                }
                parameter.append("}");
                log.info(requestName + "--" + parameter.toString());
            }
            return true;
        }
        // The code reaches this point when the session has no AuthInfo. getSession() above creates
        // an empty session if none exists, so a request made before login ends here with
        // AUTH_TIME_EXCEPTION.
        response.setStatus(401);
        throw new UpdateException(BaseExceptionEnum.AUTH_TIME_EXCEPTION);
    }

}
