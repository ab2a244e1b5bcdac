/*
 * Holds the program's version label as a static string read without an instance.
 */
package com.ixtavel.commons.code;

public class Version {

    public static String version = "1.0.2-20230519";

}
