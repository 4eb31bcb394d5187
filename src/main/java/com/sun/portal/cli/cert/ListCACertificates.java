/*
 * Command that prints each CA certificate from the crypto manager on its own line: the nickname,
 * four tabs, then its three trust fields from JSSUtil.getTrust. It always returns true.
 */
package com.sun.portal.cli.cert;

import org.mozilla.jss.crypto.X509Certificate;

public class ListCACertificates implements Command {

    public boolean execute(JSSContext cntx) {
        X509Certificate[] certs = cntx.getCryptoManager().getCACerts();
        CertAdminUtil.println(CertAdminConstants.newline);        
        for (int i=0; i < certs.length; i++) {
            CertAdminUtil.print(certs[i].getNickname());
            CertAdminUtil.print("\t\t\t\t");
            CertAdminUtil.print(JSSUtil.getTrust(certs[i]));
            CertAdminUtil.println();
        }
        return true;
    }
}
