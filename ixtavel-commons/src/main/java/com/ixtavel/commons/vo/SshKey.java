/*
 * Carries an SSH public key, private key and file name as one object.
 */
package com.ixtavel.commons.vo;

import lombok.Data;

@Data
public class SshKey {
    private String pubKey;
    private String priKey;
    private String fileName;
}
