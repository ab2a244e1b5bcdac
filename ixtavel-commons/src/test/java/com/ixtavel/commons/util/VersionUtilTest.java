/*
 * Checks how VersionUtil and VersionFormat read version strings out of names and turn them into
 * comparable numbers, and that ProcessMapping and WatchDependence are equal by name alone.
 */
package com.ixtavel.commons.util;

import com.ixtavel.version.model.ProcessMapping;
import com.ixtavel.version.model.VersionFormat;
import com.ixtavel.version.model.WatchDependence;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionUtilTest {

    @Test
    void versionStringsAreTakenFromNames() {
        assertEquals("2.10.3", VersionUtil.getVersionStr("app-2.10.3-beta"));
        // The first dotted number run is taken, cut to five parts, so a sixth segment is dropped.
        assertEquals("1.2.3.4.5", VersionUtil.getVersionStr("v.1.2.3.4.5.6"));
        assertEquals("", VersionUtil.getVersionStr("none"));
        assertEquals("1.2.3-45", VersionUtil.getVersionStrV2("app-1.2.3-45-x"));
        // V2 needs a numeric build after the dotted version, as in 1.2.3-45, and gives "" without
        // one.
        assertEquals("", VersionUtil.getVersionStrV2("app-1.2.3-x"));
        // The part after the first dash comes back, and null when there is no dash.
        assertEquals("3", VersionUtil.getEndVersion("1.2-3-4"));
        assertNull(VersionUtil.getEndVersion("1.2"));
    }

    @Test
    void versionNumbersWeighSegmentsByHundreds() {
        // Segments are weighed by powers of 100: 2*10000 + 10*100 + 3 = 21003.
        assertEquals(21003, VersionUtil.getVersionNum("2.10.3"));
        assertEquals(102, VersionUtil.getVersionNum("1.2"));
        assertEquals(21003, VersionUtil.getVersionStrNum("app-2.10.3-beta"));
        // An empty segment between two dots cannot be parsed, so the number is not silently zero.
        assertThrows(NumberFormatException.class, () -> VersionUtil.getVersionNum("1..2"));
    }

    @Test
    void versionFormatSplitsFromTheEndAndNumbersTheParts() {
        // Splitting from the end gives the last part, then the build, then the version, with the
        // rest as the module name.
        VersionFormat format = new VersionFormat("app-1.2.3-4.5-x");
        assertEquals("app", format.getModuleName());
        assertEquals("1.2.3", format.getVersionNumStr());
        assertEquals("4.5", format.getBuildNum());
        assertEquals("x", format.getLastName());
        assertEquals(1020030405L, format.getVersionNum());

        assertEquals(102030041007L, new VersionFormat("app-1.2.3.4-10.7-x").getVersionNum());
        // The version part outweighs the build, so a build of 10.0 still ranks below the next
        // patch version.
        assertTrue(new VersionFormat("app-1.10.3-1.0-x").getVersionNum() < new VersionFormat("app-2.0.3-1.0-x").getVersionNum());
        assertTrue(new VersionFormat("app-1.2.3-10.0-x").getVersionNum() < new VersionFormat("app-1.2.4-1.0-x").getVersionNum());
        // A build without a dot, like 45, gives 0 instead of a number.
        assertEquals(0L, new VersionFormat("app-1.2.3-45-x").getVersionNum());
        // A name that starts with the version has no module name.
        assertNull(new VersionFormat("1.2.3-x").getModuleName());
    }

    @Test
    void mappingsAndModulesOfOneNameAreOneInAHashSet() {
        ProcessMapping mapping = new ProcessMapping();
        mapping.setModuleName("demo");
        ProcessMapping sameName = new ProcessMapping();
        sameName.setModuleName("demo");
        sameName.setConfig(Collections.singletonList("/etc/demo.conf"));
        // Equal names give equal hash codes, so the set keeps one mapping even though config
        // differs.
        assertEquals(1, new HashSet<>(Arrays.asList(mapping, sameName)).size());

        WatchDependence module = new WatchDependence();
        module.setName("demo");
        WatchDependence sameModule = new WatchDependence();
        sameModule.setName("demo");
        sameModule.setVersion("1.0.0-2");
        assertEquals(1, new HashSet<>(Arrays.asList(module, sameModule)).size());
    }
}
