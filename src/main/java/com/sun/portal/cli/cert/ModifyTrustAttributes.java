/*
 * Interactive command that changes the trust of one existing certificate. It asks for a nickname
 * and checks that it exists, then asks for a three-field trust string. It applies the string with
 * JSSUtil.changeCertificateTrust and imports the result again under the same nickname. Invalid
 * input ends the command with false before anything is stored.
 */
package com.sun.portal.cli.cert;

import java.util.StringTokenizer;

import org.mozilla.jss.crypto.X509Certificate;

public class ModifyTrustAttributes implements Command {
    
    private JSSContext cntx = null;

    public boolean execute(JSSContext cntx) {
        
        this.cntx = cntx;

        CertAdminUtil.println(CertAdminHelpText.getTrustHelpText());

        String certName = CertAdminUtil.question(CertAdminLocale.getPFString("q18", "Enter the name of the certificate ?"));
        
        if(certName.trim().equals("")  ) {
            CertAdminUtil.println(CertAdminLocale.getPFString("m30", "Certificate name entered is not valid!"));
            return false;
        }
        if(!JSSUtil.certExist(cntx, certName)) {
            CertAdminUtil.println(CertAdminLocale.getPFString("m31", "Specified certificate does not exist!"));
            return false;
        }
        
        // Used when the answer is blank: trusted CA plus trusted client CA for SSL and email, and
        // valid CA for object signing.
        String defaultVal = "CT,CT,c";
        String certTrust = CertAdminUtil.question(CertAdminLocale.getPFString("q19", 
                "Enter the trust attribute you want the certificate to have [") 
                + defaultVal + CertAdminLocale.getPFString("q1", "]"));
        
        if(certTrust.trim().equals("") )
            certTrust = defaultVal;
        StringTokenizer trustStrTk = new StringTokenizer(certTrust, ",");
        // StringTokenizer skips empty fields, so "CT,,c" counts as two fields and is rejected. The
        // fields are read in the order SSL, email, object signing.
        if (trustStrTk.countTokens() != 3) {
            CertAdminUtil.println(CertAdminLocale.getPFString("m34", "Invalid trust attribute") + 
                    " " + certTrust + " " + CertAdminLocale.getPFString("m35", "specified!"));
            return false;
        }
        CertAdminUtil.println(CertAdminConstants.newline);
        CertAdminUtil.println(CertAdminLocale.getPFString("m36", "specified!"));
               
        try {
            X509Certificate cert = JSSUtil.changeCertificateTrust(JSSUtil.getCertByNickname(cntx, certName), 
                    trustStrTk.nextToken().trim(), trustStrTk.nextToken().trim(), trustStrTk.nextToken().trim());
			// The trust change was made on the certificate object; importing it again under its
			// nickname stores it permanently.
			cntx.getCryptoManager().importCertToPerm(cert, certName);            
        } catch (Exception e)   {
            CertAdminUtil.println(CertAdminLocale.getPFString("m37", "Could not modify the trust attributes of the certificate!") 
                    + " " + certName + " ");
            e.printStackTrace();
            return false;
        }
        CertAdminUtil.println(CertAdminLocale.getPFString("m38", "Certificate trust attributes modified successfully "));

        
        return true;
    }
        
    
}
