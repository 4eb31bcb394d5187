package com.sun.portal.cli.cert;

/**
 * Context used to generate pass phrase.
 *
 */

public interface PasswordContext {
    
    /**
     * Generates pass phrase.
     * @param cntx JSS context.
     * @return a pass phrase.
     */
    public String generatePassphrase(JSSContext cntx);
}
