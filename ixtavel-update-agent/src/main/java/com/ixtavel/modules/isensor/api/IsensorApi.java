/*
 * Holds the endpoint URLs of a local HTTPS service on port 33443, each built by appending its own
 * path to one shared base address.
 */
package com.ixtavel.modules.isensor.api;

/**
 * IsensorApi
 *
 */
public class IsensorApi {

    private static final String BASE_URL = "https://127.0.0.1:33443";

    public static final String SET_SYS_IP = BASE_URL + "/sysinfo/setip";
    public static final String WEBMIDDLE = BASE_URL + "/webmiddle/api";

    public static final String GET_SYS_IP = BASE_URL + "/sysinfo/getadapters";
    public static final String GET_INTERFACE = BASE_URL + "/sysinfo/getinterfacesetting";

}
