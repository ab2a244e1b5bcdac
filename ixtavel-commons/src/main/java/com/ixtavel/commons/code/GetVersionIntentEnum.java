/*
 * Two-way switch that tells a version lookup whether to read only or to save.
 */
package com.ixtavel.commons.code;

public enum GetVersionIntentEnum {

    READ, //读取版本号

    SAVE //保存更新最新版本号

}
