package com.sun.portal.cli.cert;

/**
 * Context used for generating passwords.
 */
public interface PBEPasswordContext {

    /**
     * Generates and returns password.
     * @return a password.
     */
    public String getPassword();

}
