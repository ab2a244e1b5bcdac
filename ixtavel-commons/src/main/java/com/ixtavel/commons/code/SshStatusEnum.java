/*
 * Enumerates the three status values an SSH connection can hold.
 */
package com.ixtavel.commons.code;

public enum SshStatusEnum{
    NOON, CLOSE, CONN
}
