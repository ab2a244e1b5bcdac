/*
 * Concrete exception built only from a BaseCodeEnum, with or without a cause. BaseException's
 * string constructors are not exposed here.
 */
package com.ixtavel.commons.exception;

import com.ixtavel.commons.code.BaseCodeEnum;

public class IxtavelException extends BaseException {

    public IxtavelException(BaseCodeEnum message) {
        super(message);
    }

    public IxtavelException(BaseCodeEnum message, Throwable cause) {
        super(message, cause);
    }

}
