/*
 * Update-module exception with no state of its own; its four constructors pass a code enum or a
 * message, with or without a cause, straight to BaseException.
 */
package com.ixtavel.modules.update.exception;

import com.ixtavel.commons.code.BaseCodeEnum;
import com.ixtavel.commons.exception.BaseException;

public class UpdateException extends BaseException {
    public UpdateException(BaseCodeEnum baseCode) {
        super(baseCode);
    }

    public UpdateException(BaseCodeEnum baseCode, Throwable e) {
        super(baseCode, e);
    }

    public UpdateException(String msg, Throwable e) {
        super(msg, e);
    }


    public UpdateException(String msg) {
        super(msg);
    }
}
