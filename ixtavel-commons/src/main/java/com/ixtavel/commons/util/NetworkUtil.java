/*
 * Tells whether an HTTP request came from this machine itself.
 */
package com.ixtavel.commons.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

public class NetworkUtil {

    /**
     * Whether the caller is this machine: a loopback address, or the address the request came in on.
     */
    public static boolean isLocalHost(HttpServletRequest request) {
        String remote = request.getRemoteAddr();
        try {
            return InetAddress.getByName(remote).isLoopbackAddress() || remote.equals(request.getLocalAddr());
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
