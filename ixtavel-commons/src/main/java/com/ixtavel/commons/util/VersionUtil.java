/*
 * Static helpers that extract a dotted version number from text, turn it into a single integer for
 * comparison, take the part after a dash, and build a checksum by AES-encrypting a file's MD5.
 * getVersionStrNum chains getVersionStr into getVersionNum, so it accepts any text that holds a
 * version.
 */
package com.ixtavel.commons.util;

import com.ixtavel.version.model.VersionFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 版本号工具类<br>
 */
@Service
public class VersionUtil {

    private static final Logger log = LoggerFactory.getLogger(VersionUtil.class);


    /**
     * 获取系统版本字符串
     */
    public static String getVersionStr(String name) {
        // Matches the first run of one to five dot-separated numbers, e.g. "v1.2.3.4.5.6" yields
        // "1.2.3.4.5"; with no digits the result stays empty.
        String regEx = "\\d+(\\.\\d+){0,4}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        String result = "";
        if (m.find()) {
            result = m.group();
        }
        // Any exception while trimming leading and trailing dots replaces the result with "0".
        try {
            // 去除首尾的 .
            result = StringTools.trimFirstAndLastChar(result, '.');
        } catch (Exception e) {
            // 异常时赋值0
            result = "0";
        }
        return result;
    }

    public static String getVersionStrV2(String name) {

        String showVersion = "";
        try {
            // The result is the numeric version, plus "-" and the build number when one is
            // present; it stays empty when no numeric version is found, and any exception gives
            // "0".
            VersionFormat format = new VersionFormat(name);
            if (format.getVersionNumStr() != null) {
                showVersion = format.getVersionNumStr();
                if (format.getBuildNum() != null) {
                    showVersion += "-" + format.getBuildNum();
                }
            }
        } catch (Exception e) {
            // 异常时赋值0
            showVersion = "0";
        }
        return showVersion;
    }

    /**
     * 获取版本号
     */
    public static Integer getVersionNum(String versionStr) {
        String[] versionArr = versionStr.split("\\.");
        int version = 0;
        int max = 1;
        // Each segment gets a further factor of 100 from the right, e.g. "1.2.3" gives 3 + 200 +
        // 10000 = 10203; ordering holds only while each segment is below 100, and an empty or
        // non-numeric segment makes parseInt throw.
        for (int i = versionArr.length - 1; i >= 0; i--) {
            version += max * Integer.parseInt(versionArr[i]);
            max *= 100;
        }
        return version;
    }


    /**
     * 获取版本号
     */
    public static Integer getVersionStrNum(String versionStr) {
        return getVersionNum(getVersionStr(versionStr));
    }


    /**
     * 获取Packet整体校验码CheckSum
     */
    public static String getCheckSum(String file) {

        // Returns null when the encryption fails, after logging the MD5.
        String md5 = CommandUtil.getMd5(file);
        try {
            return AES256.aesEncrypt(AES256.packKey, md5);
        } catch (Exception e) {
            e.printStackTrace();
            log.info(e.getMessage(), e);
            log.info("二次加密失败:md5" + md5);
            return null;
        }
    }

    /**
     * 获取第一个 - 后的部分
     */
    public static String getEndVersion(String version) {
        // Returns only the second dash-separated part, e.g. "1.2-3-4" gives "3", and null when the
        // text has no dash.
        String[] versionArr = version.split("-");
        if (versionArr.length > 1) {
            return versionArr[1];
        }
        return null;
    }
}
