/*
 * Serializable Lombok holder, so it can be kept in an HTTP session, for the login token and
 * permission list.
 */
package com.ixtavel.modules.update.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * What a login answers and keeps in the session: the token to send as Authorization, and the
 * permissions of this device.
 */
@Data
public class AuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Sent back to the API as the Authorization header.
     */
    private String token;
    private List<Permissions> permissions;
}
