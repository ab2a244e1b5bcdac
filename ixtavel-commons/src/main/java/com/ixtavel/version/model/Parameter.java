/*
 * Serializable Lombok holder that pairs a script name with the list of arguments it is run with.
 */
package com.ixtavel.version.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The arguments given to one of a module's scripts.
 */
@Data
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 脚本名称, such as install.sh
     */
    private String name;

    /**
     * 脚本参数
     */
    private List<String> parameter;
}
