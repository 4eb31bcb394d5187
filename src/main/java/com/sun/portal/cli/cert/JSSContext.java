/*
 * Holds the cert dir and the encrypted-password flag until init opens the database through
 * CryptoManager and logs into its internal key storage token. Commands then reach certificates
 * through getCryptoManager, which returns null before a successful init. The two file checks only
 * look for files in the cert dir and don't need init.
 */
package com.sun.portal.cli.cert;

import java.io.File;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.crypto.CryptoToken;
import org.mozilla.jss.util.NullPasswordCallback;

/**
 * The NSS database in a cert dir, opened through JSS.
 */
public class JSSContext {

    private String certdir;
    private boolean passwordEncrypted;
    /**
     * Stays null until init succeeds.
     */
    private CryptoManager cryptoManager = null;

    public JSSContext(String certdir, boolean passwordEncrypted) {
        this.certdir = certdir;
        this.passwordEncrypted = passwordEncrypted;
    }

    /**
     * Opens the database and logs into its key storage token with the passphrase. A new
     * database takes the passphrase first. JSS opens one database per JVM.
     */
    public void init(String passphrase) throws CertAdminException {
        try {
            // A later init for another cert dir skips this step and so gets the database opened
            // first.
            if (!CryptoManager.isInitialized()) CryptoManager.initialize(certdir);
            cryptoManager = CryptoManager.getInstance();
            CryptoToken token = cryptoManager.getInternalKeyStorageToken();
            org.mozilla.jss.util.Password pass = new org.mozilla.jss.util.Password(passphrase.toCharArray());
            // A new database has no password yet; the null callback supplies its empty old one,
            // and the passphrase becomes its password.
            if (!token.passwordIsInitialized()) 
                token.initPassword(new NullPasswordCallback(), pass);
            // Logging out first makes login check this passphrase even when an earlier init is
            // still logged in. A wrong passphrase fails login and is reported below.
            if (token.isLoggedIn()) token.logout();
            token.login(pass);
        } catch (Exception e) {
            // The message carries the cert dir and the underlying exception text, and CertAdmin
            // prints it as it stands.
            throw new CertAdminException(CertAdminLocale.getPFString("m44", "Error!, Could not open the certificate database") 
                    + " " + certdir + CertAdminConstants.newline + e);
        }
    }

    public CryptoManager getCryptoManager() {
        return cryptoManager;
    }

    public String getCertdir() {
        return certdir;
    }

    public boolean isDBFileExist() {
        // Either the newer cert9.db or the older cert8.db counts as a database.
        return new File(certdir, "cert9.db").exists() || new File(certdir, "cert8.db").exists();
    }

    public boolean isPassFileExist() {
        return new File(certdir, ".jsspass").exists();
    }

    public boolean isPasswordEcrypted() {
        return passwordEncrypted;
    }
}
