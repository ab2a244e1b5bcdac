package com.ixtavel.version.model;

/**
 * An attribute of a child process, kept as it comes in the process mapping.
 */
public class Attribute {
}
