/*
 * Mutable holder for a passphrase and its encrypted flag; the passphrase stays null until set.
 */
package com.sun.portal.cli.cert;

/**
 * A passphrase, and whether it was stored encrypted.
 */
public class Password {

    private boolean encrypted = false;
    private String password = null;

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
