/*
 * Finds a process mapping in a list by equality and fills one mapping's config and child-process
 * lists from another without adding duplicates.
 */
package com.ixtavel.commons.util;

import com.ixtavel.version.model.ProcessMapping;

import java.util.ArrayList;
import java.util.List;

public class MergeUtil {

    /**
     * The entry of list equal to pm (the same moduleName), or null.
     */
    public static ProcessMapping getProcessMapping(ProcessMapping pm, List<ProcessMapping> list) {
        for (ProcessMapping t : list) {
            // ProcessMapping equality goes by moduleName alone, as VersionUtilTest shows, so the
            // returned entry may differ from pm in its other fields.
            if (pm.equals(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Adds to target the config entries and child processes (equal by procName) that source has
     * and target lacks.
     */
    public static void processMappingMerge(ProcessMapping target, ProcessMapping source) {
        // A null source list adds nothing; a null target list is replaced by a new one so entries
        // can be added.
        if (source.getConfig() != null) {
            if (target.getConfig() == null) {
                target.setConfig(new ArrayList<>());
            }
            addMissing(target.getConfig(), source.getConfig());
        }
        if (source.getChildProc() != null) {
            if (target.getChildProc() == null) {
                target.setChildProc(new ArrayList<>());
            }
            addMissing(target.getChildProc(), source.getChildProc());
        }
    }

    /**
     * contains uses equals and sees earlier additions, so a value repeated within source is added
     * only once; order of source is kept.
     */
    private static <T> void addMissing(List<T> target, List<T> source) {
        for (T t : source) {
            if (!target.contains(t)) {
                target.add(t);
            }
        }
    }
}
