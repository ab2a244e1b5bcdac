/*
 * Serializable holder of a name, an index and a DeployTypeEnum, with Lombok generating accessors,
 * equals, hashCode, toString and an all-arguments constructor.
 */
package com.ixtavel.modules.update.model;

import com.ixtavel.commons.code.DeployTypeEnum;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Permissions implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String index;
    private DeployTypeEnum deployTypeEnum;
}
