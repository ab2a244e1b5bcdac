/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString, and both fields start
 * null.
 */
package com.ixtavel.sdk;

import com.ixtavel.version.model.ProcessMapping;

import java.util.List;

import lombok.Data;

/**
 * What is pushed to the self-check tool: its module name and the process mappings.
 */
@Data
public class CheckToolPushData {
    private String module;
    private List<ProcessMapping> paramsContent;
}
