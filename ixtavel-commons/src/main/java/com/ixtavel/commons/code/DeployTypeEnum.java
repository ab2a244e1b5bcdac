/*
 * Lists server deployment types. Each type has a value key, a display label and an array of alias
 * names (adp) that identify servers of that type. Callers read the aliases only through getAdp,
 * which exposes them as a list.
 */
package com.ixtavel.commons.code;

import java.util.Arrays;
import java.util.List;

public enum DeployTypeEnum {

    UOC("uoc", "分析服务器", new String[]{"uoc",
            "uoc-base",
            "radar-af-uoc",
            "radar-uoc",
            "nbms-uoc",
            "radar-uoc-ah-ui",
            "radar-uoc-ah",
            "radar-uoc-jc",
            "sp-radar-af-uoc"
    }),
    OTHER("other", "其他服务器", new String[]{"other",
            "isensor-base",
            "af-isensor-base",
            "sp-af-isensor-base"}
    ),
    ISENSOR("isensor", "采集服务器", new String[]{"isensor",
            "radar-isensor",
            "nbms-isensor",
            "radar-af-isensor",
            "sp-radar-af-isensor"}),
    SERVER_DETECT("server_detect", "资产探测服务器", new String[]{"server_detect",
            "server_detect",
            "sp-af-server_detect",
            "af-server_detect",
            "server_detect_ah"
    }),
    /**
     * Both the hyphen and the underscore spelling are listed, so either form matches this type.
     */
    LAN_SENSOR("lan_sensor", "末梢服务器", new String[]{"lan-sensor",
            "lan_sensor"}),
    VUL("vul", "漏洞扫描服务器",new String[]{"vul", "radar-iTMVulScann"}),
    GLOBAL("global", "全局", new String[]{"global"});


    DeployTypeEnum(String value, String label, String[] adp) {
        this.label = label;
        this.value = value;
        this.adp = adp;
    }

    private final String label;
    private final String value;
    private final String[] adp;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by adp. add or remove throws
     * UnsupportedOperationException, while set() writes straight into this constant's array.
     */
    public List<String> getAdp() {
        return Arrays.asList(adp);
    }
}
