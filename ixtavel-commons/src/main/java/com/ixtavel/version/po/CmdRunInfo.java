/*
 * Lombok holder pairing a script run's StatusEnum with its printed output.
 */
package com.ixtavel.version.po;

import com.ixtavel.version.enums.StatusEnum;

import lombok.Data;

/**
 * The result of running a module script: success or failure, and what it printed.
 */
@Data
public class CmdRunInfo {
    private StatusEnum statusEnum;
    private String output;
}
