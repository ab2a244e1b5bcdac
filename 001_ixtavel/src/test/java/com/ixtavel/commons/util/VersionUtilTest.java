package com.ixtavel.commons.util;

import com.ixtavel.version.model.VersionFormat;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class VersionUtilTest {

    @Test
    void versionStringsAreTakenFromNames() {
        assertEquals("2.10.3", VersionUtil.getVersionStr("app-2.10.3-beta"));
        assertEquals("1.2.3.4.5", VersionUtil.getVersionStr("v.1.2.3.4.5.6"));
        assertEquals("", VersionUtil.getVersionStr("none"));
        assertEquals("1.2.3-45", VersionUtil.getVersionStrV2("app-1.2.3-45-x"));
        assertEquals("", VersionUtil.getVersionStrV2("app-1.2.3-x"));
        assertEquals("3", VersionUtil.getEndVersion("1.2-3-4"));
        assertNull(VersionUtil.getEndVersion("1.2"));
    }

    @Test
    void versionNumbersWeighSegmentsByHundreds() {
        assertEquals(21003, VersionUtil.getVersionNum("2.10.3"));
        assertEquals(102, VersionUtil.getVersionNum("1.2"));
        assertEquals(21003, VersionUtil.getVersionStrNum("app-2.10.3-beta"));
        assertThrows(NumberFormatException.class, () -> VersionUtil.getVersionNum("1..2"));
    }

    @Test
    void versionFormatSplitsFromTheEndAndNumbersTheParts() {
        VersionFormat format = new VersionFormat("app-1.2.3-4.5-x");
        assertEquals("app", format.getModuleName());
        assertEquals("1.2.3", format.getVersionNumStr());
        assertEquals("4.5", format.getBuildNum());
        assertEquals("x", format.getLastName());
        assertEquals(12003405L, format.getVersionNum());

        assertEquals(12030041007L, new VersionFormat("app-1.2.3.4-10.7-x").getVersionNum());
        assertEquals(0L, new VersionFormat("app-1.2.3-45-x").getVersionNum());
        assertNull(new VersionFormat("1.2.3-x").getModuleName());
    }
}
