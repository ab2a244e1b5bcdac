/*
 * Holds the shared date-time pattern, with a 24-hour clock and precision down to seconds.
 */
package com.ixtavel.commons.code;

public class CommonConsts {

    //基础日期格式化
    public static String baseDateFormat = "yyyy-MM-dd HH:mm:ss";

}
