/*
 * Catches exceptions thrown from Spring MVC controllers, logs them with their stack trace and
 * turns them into an ApiResult body. BaseException subtypes keep their own code and message.
 * Everything else becomes UNKNOWN_EXCEPTION.
 */
package com.ixtavel.commons.config;

import com.ixtavel.commons.code.GlobalCtrlResultEnum;
import com.ixtavel.commons.exception.BaseException;
import com.ixtavel.commons.vo.ApiResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class WebMvcExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(WebMvcExceptionHandler.class);

    /**
     * With no types listed, Spring takes the handled type from the Exception parameter, so this
     * method applies to every exception.
     */
    @ExceptionHandler()
    public ApiResult handleException(HttpServletRequest request, HttpServletResponse response, final Exception e) {
        if (e instanceof BaseException){
           BaseException baseException = (BaseException) e;
           log.error(baseException.getMsg(), baseException);
           return ApiResult.result(baseException);
        }
        // Other exceptions are logged in full, but the client gets only the generic code and never
        // e's message.
        log.error(e.getMessage(),e);
        return ApiResult.result(GlobalCtrlResultEnum.UNKNOWN_EXCEPTION);
    }

}
