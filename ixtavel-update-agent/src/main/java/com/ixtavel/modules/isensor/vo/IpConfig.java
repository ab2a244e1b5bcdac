package com.ixtavel.modules.isensor.vo;

import lombok.Data;

/**
 * IpConfig
 *
 */
@Data
public class IpConfig {
    /**
     * 是否开机启动
     */
    private String onboot = "yes";
    /**
     * network adapter
     */
    private String adapter;
    /**
     * ip
     */
    private String ip;
    /**
     * mac
     */
    private String mac;
    /**
     * netmask
     */
    private String netmask;
    /**
     * gateway
     */
    private String gateway;
    /**
     * The first DNS
     */
    private String dns1;
    /**
     * The second DNS
     */
    private String dns2;
}
