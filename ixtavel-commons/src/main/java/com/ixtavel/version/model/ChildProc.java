/*
 * Describes a child process: names, description, exclude flag, URLs, network-interface support and
 * a list of attributes, with equality keyed on procName only.
 */
package com.ixtavel.version.model;

import lombok.Data;
import lombok.ToString;

import java.util.List;
import java.util.Objects;

@Data
@ToString
public class ChildProc {

    private String procName;
    private String procCname;
    private String procDesc;
    private String excludeFlag;
    private String urls;
    private Boolean supportNetInterface;
    private List<Attribute> attribute;

    /**
     * Two instances with the same procName are equal even if every other field differs, so sets
     * and maps keep only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChildProc childProc = (ChildProc) o;
        return Objects.equals(procName, childProc.procName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(procName);
    }
}
