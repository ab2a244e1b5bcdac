/*
 * Empty marker interface that declares no methods.
 */
package com.ixtavel.modules.update.service;

public interface IVersion {
}
