/*
 * Command that asks for a certificate nickname and prints the certificate in full. The
 * certificate's DER encoding is parsed again with the standard X.509 CertificateFactory, and the
 * result's toString gives the readable dump. A blank or unknown nickname, or any failure while
 * parsing, prints a message and returns false.
 */
package com.sun.portal.cli.cert;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

import org.mozilla.jss.crypto.X509Certificate;

public class PrintCertificate implements Command {
    
    public boolean execute(JSSContext cntx) {    

        String certName = CertAdminUtil.question(CertAdminLocale.getPFString("q18", "Enter the name you like for this certificate ["));
        if((certName.trim().equals(""))) {
            CertAdminUtil.println(CertAdminLocale.getPFString("m30", "Certificate name entered is not valid!"));
            return false;
        }
        if(!JSSUtil.certExist(cntx, certName)) {
            CertAdminUtil.println(CertAdminLocale.getPFString("m31", "Specified certificate does not exist!"));
            return false;
        }
        try {
            X509Certificate cert =  JSSUtil.getCertByNickname(cntx, certName);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Round-tripping through getEncoded lets the standard parser build a
            // java.security.cert.Certificate.
            java.security.cert.Certificate x509Cert = cf.
                    generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            CertAdminUtil.println(x509Cert.toString());
        } catch (Exception e)   {
            CertAdminUtil.println(CertAdminLocale.getPFString("m39", "Could not print the certificate!") + " " + certName + " " );
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    
}
