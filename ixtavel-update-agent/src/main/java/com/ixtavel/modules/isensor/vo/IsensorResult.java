/*
 * Lombok holder for the device API's answer, a success flag and message.
 */
package com.ixtavel.modules.isensor.vo;

import lombok.Data;

/**
 * The answer of the device API: whether it succeeded, and its message.
 */
@Data
public class IsensorResult {
    private Boolean success;
    private String msg;
}
