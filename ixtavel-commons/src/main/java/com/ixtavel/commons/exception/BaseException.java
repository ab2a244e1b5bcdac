/*
 * Unchecked base exception carrying a numeric code and message for API results. Enum constructors
 * copy both from the given BaseCodeEnum. String constructors use BASIC's code 100 and format its
 * "%s" template with the message.
 */
package com.ixtavel.commons.exception;

import com.ixtavel.commons.code.BaseCodeEnum;
import com.ixtavel.commons.code.BaseExceptionEnum;

public abstract class BaseException extends RuntimeException{

    private String msg;
    private Integer code;

    /**
     * message must be non-null, since toStr and toCode are called on it directly.
     */
    public BaseException(BaseCodeEnum message) {
        super(message.toStr());
        this.code = message.toCode();
        this.msg = message.toStr();
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
        this.code = BaseExceptionEnum.BASIC.toCode();
        // Example: "disk full" yields code 100 and msg "disk full". The message is a format
        // argument, not the format, so a "%" in it passes through unchanged.
        this.msg = String.format(BaseExceptionEnum.BASIC.toStr(), message);
    }

    public BaseException(String message) {
        super(message);
        this.code = BaseExceptionEnum.BASIC.toCode();
        this.msg = String.format(BaseExceptionEnum.BASIC.toStr(), message);
    }

    public BaseException(BaseCodeEnum message, Throwable cause) {
        super(message.toStr(), cause);
        this.code = message.toCode();
        this.msg = message.toStr();
    }

    public String getMsg() {
        return msg;
    }

    public Integer getCode() {
        return code;
    }

}
