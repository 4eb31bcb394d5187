/*
 * Supplies the passphrase for the certificate database. When either the database or the stored
 * passphrase file is missing, it asks for a new passphrase on the console and saves it to .jsspass
 * in the certificate directory; otherwise it reads that file. When the context marks the
 * passphrase as encrypted, it is written with JSSUtil.encryptPassword and read with
 * decryptPassword, both of which need the default decoder set first.
 */
package com.sun.portal.cli.cert;

/** 
 * Default implementation to generate pass phrase.
 */

public class PasswordContextImpl implements PasswordContext {

    /**
     * Generates pass phrase.
     * Accepts pass phrase from console, or reads the stored one.
     * @param cntx JSS context.
     * @return a pass phrase.
     */

    public String generatePassphrase( JSSContext cntx ) {
        String password1, password2;
        String password = "";
        // Both files must exist for the stored passphrase to be reused; if either is missing, a
        // new one is asked for.
        if(!cntx.isDBFileExist() || !cntx.isPassFileExist()) {

            boolean retry = true;

            while(retry) {            
                CertAdminUtil.println(CertAdminHelpText.getPassphraseHelpText());
                password1 = CertAdminUtil.questionMasked(CertAdminLocale.getPFString("q20", "Enter passphrase ?"));

                // Blank means empty after trimming, but the accepted passphrase keeps its spaces.
                while(password1.trim().equals("")) {
                    CertAdminUtil.println(CertAdminLocale.getPFString("m40", "Passphrase cannot be blank!"));
                    password1 = CertAdminUtil.questionMasked(CertAdminLocale.getPFString("q20", "Enter passphrase ?"));                
                }

                password2 = CertAdminUtil.questionMasked(CertAdminLocale.getPFString("q21", "Verify (re-enter) passphrase ?"));
                CertAdminUtil.println(CertAdminConstants.newline);

                // On a mismatch the loop shows the help text again and starts over from the first
                // prompt.
                if( password1.equals(password2) ) {

                    CertAdminUtil.println(CertAdminLocale.getPFString("m41", "Passphrase accepted"));
                    retry = false;
                    password = password1;
                    boolean status = false;
                    if(cntx.isPasswordEcrypted()) {
                        try { 
                            status = CertAdminUtil.writeLine(JSSUtil.encryptPassword(password1), cntx.getCertdir() + CertAdminConstants.SEPERATOR + ".jsspass"); 
                        } catch (SRADecoderException e) {
                            CertAdminUtil.println(CertAdminLocale.getPFString("m55", "Error!, Could not encode|decode the JSS engine password") + CertAdminConstants.newline + e); 
                            // Returning null tells the caller no passphrase could be produced;
                            // nothing has been written.
                            return null;
                        } 
                    } else {
                        status = CertAdminUtil.writeLine(password1, cntx.getCertdir() + CertAdminConstants.SEPERATOR + ".jsspass");
                    }
                    // A failed write is only reported, and the passphrase is still returned for
                    // this run.
                    if (!status) CertAdminUtil.println(CertAdminLocale.getPFString("m42", "Could not store the password!"));
                } else {
                    CertAdminUtil.println(CertAdminLocale.getPFString("m43", "Passwords don't match!"));
                }
            } 
        } else {
            password = CertAdminUtil.readLine(cntx.getCertdir() + CertAdminConstants.SEPERATOR + ".jsspass");
            if(cntx.isPasswordEcrypted()) {
                try { 
                    // If the stored line is not in the digest-and-cipher form, decryptPassword
                    // returns it unchanged, so a plain passphrase file still reads correctly with
                    // the encrypted flag on.
                    password = JSSUtil.decryptPassword(password).getPassword();
                } catch (SRADecoderException e) {
                    CertAdminUtil.println(CertAdminLocale.getPFString("m55", "Error!, Could not encode|decode the JSS engine password") + CertAdminConstants.newline + e); 
                    return null;
                }                    
            }
        }            

        return password;
    }    
    
 }
