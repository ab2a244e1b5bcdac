/*
 * Contract pairing a display message with a numeric code; BaseException reads both from it.
 */
package com.ixtavel.commons.code;

public interface BaseCodeEnum {
    String toStr();
    Integer toCode();
}
