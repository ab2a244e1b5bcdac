/*
 * Holds one SSH configuration entry: key name, value and boolean flags, all set together through
 * the all-arguments constructor.
 */
package com.ixtavel.commons.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SshUpdateConfig {
    private String keyName;
    private String value;
    private Boolean exists;
    private Boolean singleKey;
    private Boolean updateFlag;
}
