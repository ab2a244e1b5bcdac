/*
 * Maps a module name to its configuration entries and child processes, with equality and hashing
 * keyed on moduleName alone.
 */
package com.ixtavel.version.model;

import lombok.Data;
import lombok.ToString;

import java.util.List;
import java.util.Objects;

@Data
@ToString
public class ProcessMapping {
    private String moduleName;
    private List<String> config;
    private List<ChildProc> childProc;

    @Override
    public boolean equals(Object obj) {
        // Only a ProcessMapping whose own moduleName is non-null and equals this one matches; a
        // null moduleName on the argument gives false, even when comparing an object to itself.
        if(obj instanceof ProcessMapping){
            ProcessMapping pm = (ProcessMapping)obj;
            if(pm.getModuleName() != null){
                return pm.getModuleName().equals(this.moduleName);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(moduleName);
    }
}
