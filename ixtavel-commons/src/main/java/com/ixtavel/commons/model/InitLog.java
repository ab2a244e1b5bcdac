/*
 * Plain Lombok holder that InitLogServiceImpl fills from one stored flag and its epoch-seconds
 * time.
 */
package com.ixtavel.commons.model;

import lombok.Data;

/**
 * The record of a saved init flag: the module it belongs to and when it was saved (seconds).
 */
@Data
public class InitLog {
    private String moduleName;
    private Integer initTime;
}
