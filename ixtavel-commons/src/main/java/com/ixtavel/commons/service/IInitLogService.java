/*
 * Contract for saving and reading a per-module init marker, keyed by module name; both calls may
 * throw IOException.
 */
package com.ixtavel.commons.service;

import com.ixtavel.commons.model.InitLog;

import java.io.IOException;

public interface IInitLogService {

    void saveInitFlag(String moduleName) throws  IOException;

    InitLog getInitFlag(String moduleName) throws IOException;

}
