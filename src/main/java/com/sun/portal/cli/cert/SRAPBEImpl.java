/*
 * Password-based decoder whose key comes from native code. init installs the context's providers
 * and derives a secret key from getPassword. It then creates the cipher and digest the base class
 * uses. getPassword Base64-encodes the bytes that the native getPasswd returns for the certificate
 * directory.
 */
package com.sun.portal.cli.cert;

import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SRAPBEImpl extends SRADecoder implements PBEPasswordContext {

    private String certdir;
    private static final String SECURE_PASS_DERIVATOR = "spd";

    static {
        // Runs once when the class loads; if the library cannot be found, loading the class fails.
        System.loadLibrary(SECURE_PASS_DERIVATOR);
    }
    
    public SRAPBEImpl(String certdir) {
       this.certdir = certdir;
    }
    
    public void init() throws SRADecoderException {
		decoderCntx = getDecoderContext();
        try {
            // Positions 1 and 2 give these providers first preference; insertProviderAt leaves an
            // already installed provider where it is.
            Security.insertProviderAt(decoderCntx.getDefaultProvider(), 1);
            Security.insertProviderAt(decoderCntx.getProvider(), 2);
            // Salt and iteration count must match between encryption and decryption, or stored
            // passwords no longer decrypt.
            paramSpec = new PBEParameterSpec(decoderCntx.getSalt(), 20);
            // A null from getPassword makes toCharArray throw, which the catch turns into
            // SRADecoderException.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(getPassword().toCharArray());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance(
                    decoderCntx.getSecretKeyAlgorithm() , decoderCntx.getProvider().getName());
            secretKey = keyFac.generateSecret(pbeKeySpec);
            cipher = Cipher.getInstance(decoderCntx.getEncAlgorithm(), decoderCntx.getProvider().getName());
            digest = MessageDigest.getInstance(decoderCntx.getDigestAlgorithm(), 
                    decoderCntx.getDefaultProvider().getName());
        } catch (Exception e) {
            throw new SRADecoderException(e.toString());
        } 

    }  
    
    protected SRADecoderContext getDecoderContext() {
       if( decoderCntx != null)  return decoderCntx;
       else return new SRADecoderContextImpl();
    }
    
    public String getPassword() {
		try {
			return getEncodedStr(getPasswd(certdir));
		} catch (Exception e) {
			return null;
		}
    }    
    
    private native byte[] getPasswd(String certDir) throws Exception;
}
