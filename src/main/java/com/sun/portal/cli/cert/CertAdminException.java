/*
 * Checked exception whose message certadmin prints when setup fails.
 */
package com.sun.portal.cli.cert;

public class CertAdminException extends Exception {
    
    public CertAdminException(String message) {
        super(message);
    } 
}
