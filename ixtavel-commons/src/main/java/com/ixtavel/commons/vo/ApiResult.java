/*
 * Holds the code, message and payload of a result; the factories fill code and msg from an
 * exception or a code enum and leave data null.
 */
package com.ixtavel.commons.vo;

import com.ixtavel.commons.code.BaseCodeEnum;
import com.ixtavel.commons.code.GlobalCtrlResultEnum;
import com.ixtavel.commons.exception.BaseException;

import lombok.Data;

/**
 * The answer of an endpoint or of the device API: a result code, its message and the data.
 */
@Data
public class ApiResult<T> {

    private Integer code;
    private String msg;
    private T data;

    public static <T> ApiResult<T> result(BaseException e) {
        ApiResult<T> result = new ApiResult<>();
        result.setCode(e.getCode());
        result.setMsg(e.getMsg());
        return result;
    }

    public static <T> ApiResult<T> result(BaseCodeEnum codeEnum) {
        ApiResult<T> result = new ApiResult<>();
        result.setCode(codeEnum.toCode());
        result.setMsg(codeEnum.toStr());
        return result;
    }

    /**
     * Calling equals on the SUCCESS code means a null code counts as a failure instead of
     * throwing.
     */
    public boolean success() {
        return GlobalCtrlResultEnum.SUCCESS.toCode().equals(code);
    }
}
