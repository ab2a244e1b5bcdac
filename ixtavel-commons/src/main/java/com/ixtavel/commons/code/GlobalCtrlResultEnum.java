/*
 * Result messages and codes for controller responses. 200 marks success, 100–106 database errors,
 * 300–302 login errors, 500–502 draw states and 600 mail failure. WebMvcExceptionHandler answers
 * UNKNOWN_EXCEPTION (404) for any exception that is not a BaseException.
 */
package com.ixtavel.commons.code;

public enum GlobalCtrlResultEnum implements BaseCodeEnum {
    SUCCESS("success", 200),
    /**
     * Codes 100–102 are also used by BaseExceptionEnum, so a code is read correctly only together
     * with its enum.
     */
    SQL("数据库操作异常",100),
    SQL_ADD("插入语句异常",101),
    SQL_DEL("删除语句异常",102),
    SQL_UPDATE("更新语句异常",103),
    SQL_SELECT("查询语句异常",104),
    SQL_ROLLBACK("数据库回滚异常",105),
    SQL_GETCONN("获取数据库链接异常",106),
    LONGIN_ERROR_PASS("用户名或密码错误",300),
    CHECK_CODE_ERROR("验证码错误",301),
    USER_UNDEFINED("该用户不存在",302),
    UNKNOWN_EXCEPTION("未知错误", 404),
    USER_SELECT_EXCEPTION("用户已选定，请开始抽奖!", 500),
    USER_NOT_SELECT_EXCEPTION("请选择抽奖用户!", 501),
    USER_NULL_EXCEPTION("抽奖环节结束!", 502),
    EMAIL_EXCEPTION("邮件发送异常!", 600);
    private String msg;
    private Integer code;

    GlobalCtrlResultEnum(String msg, Integer code) {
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
