/*
 * Lombok holder for the release fields, kept as strings exactly as they appear in the JSON.
 */
package com.ixtavel.version.model;

import lombok.Data;

/**
 * The release of the device, kept as JSON in /etc/ixtavel-release.
 */
@Data
public class ReleaseInfo {
    private String productName;
    private String version;
    private String core;
    private String build;
    private String installTime;
    private String updateTime;
}
