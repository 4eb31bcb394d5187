/*
 * Builds two multi-line help texts, the trust-attribute syntax and the note on where the
 * passphrase is kept. Each line is joined with the platform line separator, and the text ends with
 * one. Every line falls back to its English text when the certadmin bundle lacks the key, so a
 * missing bundle still gives complete help.
 */
package com.sun.portal.cli.cert;

public class CertAdminHelpText {

    public static String getTrustHelpText() {
        String nl = CertAdminConstants.newline;
        return CertAdminLocale.getPFString("h1", "A trust attribute is given as three comma-separated parts:") + nl
            + CertAdminLocale.getPFString("h2", "    SSL,email,object signing   for example CT,C,c") + nl
            + CertAdminLocale.getPFString("h3", "Each part holds none or more of these flags:") + nl
            + CertAdminLocale.getPFString("h4", "    p    valid peer") + nl
            + CertAdminLocale.getPFString("h5", "    P    trusted peer (implies p)") + nl
            + CertAdminLocale.getPFString("h6", "    c    valid CA") + nl
            + CertAdminLocale.getPFString("h7", "    T    trusted CA to issue client certificates (implies c)") + nl
            + CertAdminLocale.getPFString("h8", "    C    trusted CA to issue server certificates (implies c)") + nl
            + CertAdminLocale.getPFString("h9", "    u    user certificate, with its private key in the database") + nl;
    }

    /**
     * On a first start with no .jsspass, CertAdminTest looks for this text's second line in the
     * output.
     */
    public static String getPassphraseHelpText() {
        String nl = CertAdminConstants.newline;
        return CertAdminLocale.getPFString("h10", "The passphrase protects the keys of the certificate database.") + nl
            + CertAdminLocale.getPFString("h11", "It is kept in the file .jsspass in the certificate directory,") + nl
            + CertAdminLocale.getPFString("h12", "so that certadmin does not ask for it again.") + nl;
    }
}
