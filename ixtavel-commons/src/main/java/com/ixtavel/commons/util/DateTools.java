/*
 * Gives the current time as epoch seconds and formats millisecond times with the shared
 * CommonConsts pattern.
 */
package com.ixtavel.commons.util;

import com.ixtavel.commons.code.CommonConsts;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {

    /**
     * Seconds since the epoch.
     */
    public static Integer getTimestamp() {
        // Integer division drops the milliseconds, e.g. 12345999 ms gives 12345 s.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String getTimeYMDHMSStr(long millis) {
        return new SimpleDateFormat(CommonConsts.baseDateFormat).format(new Date(millis));
    }
}
