/*
 * Static helpers shared by the certificate commands: they look up, import and verify certificates
 * through the context's crypto manager, convert trust letters to and from trust bit masks, build
 * and match distinguished names, and wrap a password as a digest plus cipher text. Trust strings
 * are three comma-separated fields, SSL then email then object signing. getTrust(String) turns
 * letters into bits and getTrustStr turns bits back into letters. The password helpers without a
 * decoder argument use one static decoder, so setDefaultDecoder must run before them.
 */
package com.sun.portal.cli.cert;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.util.StringTokenizer;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.crypto.CryptoToken;
import org.mozilla.jss.crypto.InternalCertificate;
import org.mozilla.jss.crypto.X509Certificate;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

public class JSSUtil {
    
    /**
     * Stays null until setDefaultDecoder runs, and every password helper without a decoder
     * argument passes this value on.
     */
    private static SRADecoder defPassDecoder = null;

    /**
     * Only the first call builds and initialises a decoder; later calls keep it whatever certdir
     * they pass.
     */
    public static void setDefaultDecoder(String certdir) throws SRADecoderException {
    	if (defPassDecoder == null) {
    		defPassDecoder = new SRAPBEImpl(certdir);
            defPassDecoder.init();
    	}
    }
    
    public static SRADecoder getDefaultDecoder() {
        return defPassDecoder;
    }

    /**
     * Presence is judged by whether the nickname lookup throws, so any exception yields false.
     */
    public static boolean certExist(JSSContext ctx, String name) {
        try {
            ctx.getCryptoManager().findCertByNickname(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static X509Certificate getCertByNickname(JSSContext ctx, String name ) throws Exception {
        return ctx.getCryptoManager().findCertByNickname(name);
    }
    
    /**
     * Reads one X.509 certificate from the file with the standard CertificateFactory and imports
     * its DER encoding. CA imports ignore nickName; the others are stored under nickName.
     */
    public static X509Certificate addCertificate(JSSContext ctx, File certFile, String nickName , boolean isCA) throws Exception{
        java.security.cert.Certificate cr = null;
        FileInputStream certFIS = new FileInputStream(certFile);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        cr = cf.generateCertificate(certFIS);
        byte[] crByte = cr.getEncoded();            
        if(isCA)
            return ctx.getCryptoManager().importCACertPackage(crByte);
        else
            return  ctx.getCryptoManager().importCertPackage(crByte, nickName);
    }
    
    /**
     * A failure is printed with its stack trace rather than thrown, so callers cannot tell whether
     * verification passed.
     */
    public static void verifyCertificate(Certificate cert) {

        try {
            cert.verify();
        } catch (Exception e) {
            e.printStackTrace();
            CertAdminUtil.println(CertAdminLocale.getPFString("m49", "Could not verify the certificate!") + CertAdminConstants.newline + e);
            return;
        }
    }    
    
    /**
     * Each trust string is turned into bits first, so unknown letters are dropped silently. The
     * setters exist only on InternalCertificate; if the cast or a setter throws, the certificate
     * comes back unchanged with no error. The caller must import the result again to keep the
     * change.
     */
    public static X509Certificate changeCertificateTrust(X509Certificate cert, String SSLTrustStr, String emailTrustStr, String codeTrustStr) throws Exception{
        int sslTrust = getTrust(SSLTrustStr);
        int emailTrust = getTrust(emailTrustStr);
        int codeTrust = getTrust(codeTrustStr);

        try {
                InternalCertificate nativeCert = (InternalCertificate)cert;
                nativeCert.setSSLTrust(sslTrust);
                nativeCert.setEmailTrust(emailTrust);
                nativeCert.setObjectSigningTrust(codeTrust);
                return nativeCert;
        } catch (Exception e) {
                return cert;
        }
    }    

    /**
     * Builds the form printed by the list commands, for example "CT,C,c". Only the SSL field is
     * formatted with isSSL true. Returns an empty string when the certificate is not an
     * InternalCertificate.
     */
    public static String getTrust(X509Certificate cert) {
        try {
            InternalCertificate nativeCert = (InternalCertificate)cert;
            String SSLTrust = getTrustStr(nativeCert.getSSLTrust(), true);
            String emailTrust = getTrustStr(nativeCert.getEmailTrust());
            String codeTrust = getTrustStr(nativeCert.getObjectSigningTrust());
            return SSLTrust + "," + emailTrust + "," + codeTrust;
        } catch (Exception e) {
            return "";
        }
    }   

    /**
     * ORs the bits for each letter: p valid peer, P trusted peer, c valid CA, T trusted client CA
     * plus valid CA, C trusted CA plus valid CA, u user, N nothing. Other characters are skipped.
     * "CT" gives TRUSTED_CA | TRUSTED_CLIENT_CA | VALID_CA, and an empty string gives 0.
     */
    public static int getTrust(String str) {
        int trust = 0;
        char[] chars = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);
        for (int i = 0; i < chars.length; i++) {
            Character ch = new Character(chars[i]);
            int weight = 0;
            if (ch.toString().equals("p")) 
                weight = InternalCertificate.VALID_PEER;
            else if (ch.toString().equals("P")) 
                weight = InternalCertificate.TRUSTED_PEER;
            else if (ch.toString().equals("c")) 
                weight = InternalCertificate.VALID_CA;
            else if (ch.toString().equals("T")) 
                weight = InternalCertificate.TRUSTED_CLIENT_CA | InternalCertificate.VALID_CA;
            else if (ch.toString().equals("C")) 
                weight = InternalCertificate.TRUSTED_CA | InternalCertificate.VALID_CA;
            else if (ch.toString().equals("u")) 
                weight = InternalCertificate.USER;
            else if (ch.toString().equals("N")) 
                weight = 0x00;
            else continue;
            // Assigning on the first character matches ORing, since trust starts at 0.
            if (i==0) trust = weight;
            else trust = (trust | weight);        
        }
        return trust ;
    } 

    public static String getTrustStr(int trust) {
        return getTrustStr(trust, false);
    }
        
    /**
     * Letters always come out in the order C, T, P, u, c, p, whatever produced the bits. The plain
     * c and p letters are written only when no stronger letter already covers them.
     */
    public static String getTrustStr(int trust, boolean isSSL) {                
        boolean hasC = false; 
        boolean hasT = false; 
        boolean hasp = false; 
        String trustStr = "";
        if ( (trust & InternalCertificate.TRUSTED_CA) == InternalCertificate.TRUSTED_CA) {
            trustStr+="C";
            hasC = true;
        }
        if ( (trust & InternalCertificate.TRUSTED_CLIENT_CA) == InternalCertificate.TRUSTED_CLIENT_CA) {
            trustStr+="T";
            // Only in the SSL field does T suppress the later c. TRUSTED_CLIENT_CA | VALID_CA
            // prints "T" for SSL but "Tc" for email or object signing.
            if(isSSL) hasT = true;
        }                
        if ( (trust & InternalCertificate.TRUSTED_PEER) == InternalCertificate.TRUSTED_PEER) {
            trustStr+="P";
            hasp = true;
        }                        
        if ( (trust & InternalCertificate.USER) == InternalCertificate.USER) {
            trustStr+="u";
        }        
        if ( (trust & InternalCertificate.VALID_CA) == InternalCertificate.VALID_CA) {
            // TRUSTED_CA | VALID_CA therefore prints just "C".
            if(!hasC && !hasT)
                trustStr+="c";
        }                
        if ( (trust & InternalCertificate.VALID_PEER) == InternalCertificate.VALID_PEER) {
            if(!hasp)
                trustStr+="p";
        }                
        return trustStr;
    } 
    
    /**
     * Splits on commas, then each part on '=', into trimmed name/value rows. "CN=host, O=Org"
     * gives {{"CN","host"},{"O","Org"}}. A part that does not split into exactly two pieces leaves
     * a row of nulls, and a value containing ',' or '=' is not kept whole.
     */
    public static String[][] getNameDS(String dsStr) {
        StringTokenizer strTokWithComa = new StringTokenizer(dsStr, ",");
        String[][] tokens = new String[strTokWithComa.countTokens()][2];
        int tokenCount = 0;
        while (strTokWithComa.hasMoreTokens()) {
            StringTokenizer nameValTok = new StringTokenizer(strTokWithComa.nextToken(), "=");
            if (nameValTok.countTokens()==2) {
                tokens[tokenCount][0] = nameValTok.nextToken().trim();
                tokens[tokenCount][1] = nameValTok.nextToken().trim();
            }
            tokenCount++;
        }
        return tokens;
    }
    
    /**
     * Walks the rows from last to first, so attributes are added in the reverse of their written
     * order. Only C, L, ST, O, OU and CN are used.
     */
    public static Name getIssuer(String isuerDS) throws Exception{
        String[][] nameTokens = getNameDS(isuerDS);
        Name issuer = new Name();
        for (int i=nameTokens.length-1; i >= 0; i--) {
            String name = nameTokens[i][0];
            String value = nameTokens[i][1];
            if (name.equals("C"))
                issuer.addCountryName(value);
            else if (name.equals("L"))
                issuer.addLocalityName(value);
            else if (name.equals("ST"))
                issuer.addStateOrProvinceName(value);
            else if (name.equals("O"))
                issuer.addOrganizationName(value);
            else if (name.equals("OU"))
                issuer.addOrganizationalUnitName(value);
            else if (name.equals("CN"))
                issuer.addCommonName(value);
        } 
        return issuer;
    }
    
    /**
     * Decodes each stored certificate to read its subject and compares its RFC 1485 text with the
     * given name, ignoring case. Returns the first matching nickname, or null.
     */
    public static String getCertWithSubject(CryptoToken ct, Name issuer) throws Exception{
        String subjectName = issuer.getRFC1485();
        X509Certificate[] certs = ct.getCryptoStore().getCertificates();
        for (int i =0; i < certs.length; i++) {
            X509Certificate c = certs[i];
            Certificate cert = (Certificate)ASN1Util.decode
                (Certificate.getTemplate(), (c.getEncoded()));
            String name = cert.getInfo().getSubject().getRFC1485();
            if (subjectName.equalsIgnoreCase(name)) {
                return c.getNickname();
            }
        }
        return null;
    }
    
    /**
     * Relies on the static decoder set by setDefaultDecoder.
     */
    public static Password decryptPassword(String passWord) throws SRADecoderException {
        return decryptPassword(getDefaultDecoder(), passWord);
    }

    public static String encryptPassword(String passWord) throws SRADecoderException {
        return encryptPassword(getDefaultDecoder(), passWord);
    }

    public static boolean isPasswordEncrypted(String passWord) {
        return isPasswordEncrypted(getDefaultDecoder(), passWord);
    }

    /**
     * Expects the "<digest> <cipher text>" form written by encryptPassword. If there are exactly
     * two space-separated tokens and the digest of the decrypted second token equals the first,
     * the result holds the plain text and is marked encrypted. Otherwise it holds the input
     * unchanged, marked not encrypted. Decryption errors are thrown.
     */
    public static Password decryptPassword(SRADecoder sraDecoder, String passWord) throws SRADecoderException {
        if ( passWord == null ) return null;
        Password password = new Password();
        password.setEncrypted(false);
        password.setPassword(passWord);
        StringTokenizer st = new StringTokenizer(passWord, " ");
        if ( st.countTokens() == 2 ) {
            String digest = st.nextToken();
            String encPwd = st.nextToken();
            String passwd = sraDecoder.decrypt(encPwd);
            if ( digest.equals(sraDecoder.digest(passwd))) {
                password.setEncrypted(true);
                password.setPassword(passwd);
            }
        }
        return password;
    }

    /**
     * The digest of the plain text goes first, separated by one space, so decryptPassword can
     * check that decryption gave the right value.
     */
    public static String encryptPassword(SRADecoder sraDecoder, String passWord) throws SRADecoderException {
        if ( passWord == null ) return null;
        StringBuffer sb = new StringBuffer();
        String epwd = sraDecoder.encrypt(passWord);
        String digest = sraDecoder.digest(passWord);
        sb.append(digest).append(" ").append(epwd);
        return sb.toString();
    }

    /**
     * Same check as decryptPassword, but any exception, including one from a null decoder, yields
     * false.
     */
    public static boolean isPasswordEncrypted(SRADecoder sraDecoder, String passWord) {
        if ( passWord == null ) return false;
        try {
            StringTokenizer st = new StringTokenizer(passWord, " ");
            if ( st.countTokens() == 2 ) {
                String digest = st.nextToken();
                String encPwd = st.nextToken();
                String passwd = sraDecoder.decrypt(encPwd);
                if ( digest.equals(sraDecoder.digest(passwd))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
