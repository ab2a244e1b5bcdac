/*
 * Message and code pairs for exceptions. BASIC's "%s" template is filled with the caller's text by
 * BaseException's string constructors, while the other entries carry fixed text.
 */
package com.ixtavel.commons.code;

public enum BaseExceptionEnum implements BaseCodeEnum{

    /**
     *基础
     */
    BASIC("%s", 100),
    BASIC_NETWORK_IO("网络连接失败!",101),
    USER_EXCEPTION("用户已存在!", 102),
    /**
     * Both login entries share code 401, so the code alone cannot tell them apart; compare the
     * enum constants instead.
     */
    AUTH_FALSE_EXCEPTION("登录已失效...", 401),
    AUTH_TIME_EXCEPTION("登录已过期...", 401),
    ;
    private String msg;
    private Integer code;

    BaseExceptionEnum(String msg, Integer code) {
        this.msg = msg;
        this.code = code;
    }

    @Override
    public String toStr() {
        return msg;
    }

    @Override
    public Integer toCode() {
        return code;
    }
}
