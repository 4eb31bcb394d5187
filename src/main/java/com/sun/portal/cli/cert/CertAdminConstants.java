/*
 * Platform line and path separators used in certadmin output and paths.
 */
package com.sun.portal.cli.cert;

import java.io.File;

public class CertAdminConstants {

    public static final String newline = System.getProperty("line.separator");

    public static final String SEPERATOR = File.separator;
}
