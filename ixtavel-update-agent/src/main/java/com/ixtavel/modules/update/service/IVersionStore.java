/*
 * Persists and queries installed package version records keyed by pack name. It also exposes
 * derived views: merged process mappings, lookup of a dependence by name, a check for a uoc
 * package, and the system release info. The copy methods return detached duplicates that callers
 * can change without touching stored data.
 */
package com.ixtavel.modules.update.service;

import com.ixtavel.version.model.ProcessMapping;
import com.ixtavel.version.model.ReleaseInfo;
import com.ixtavel.version.model.WatchDependence;
import com.ixtavel.version.po.VersionInfoPo;

import java.io.IOException;
import java.util.List;

public interface IVersionStore {
    void save(VersionInfoPo versionInfoPo) throws IOException;

    void delete(VersionInfoPo versionInfoPo) throws IOException;

    List<VersionInfoPo> read() throws IOException;

    List<ProcessMapping> readProcess() throws IOException;

    VersionInfoPo read(String packName) throws IOException;

    VersionInfoPo copy(VersionInfoPo versionInfoPo);

    List<VersionInfoPo> copy(List<VersionInfoPo> versionInfoPo);

    WatchDependence checkDependenceExists(WatchDependence dependence);

    Boolean checkUoc();

    ReleaseInfo getReleaseInfo() throws IOException;
}
