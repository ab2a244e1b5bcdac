/*
 * Carries the result of an upgrade pack check: a file name and an automatic flag.
 */
package com.ixtavel.modules.update.vo;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UpgradePackCheckVO {
    private Boolean auto;
    private String fileName;
}
