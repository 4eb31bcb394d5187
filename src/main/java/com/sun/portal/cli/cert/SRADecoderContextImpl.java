/*
 * Fixed decoder settings: PBEWithMD5AndDES for the key and cipher, MD5 for the digest, SunJCE as
 * the provider and Sun as the default provider. Each provider getter returns a new instance, while
 * getSalt hands every caller the same static array.
 */
package com.sun.portal.cli.cert;

import com.sun.crypto.provider.SunJCE;

import java.security.Provider;

import sun.security.provider.Sun;

public class SRADecoderContextImpl implements SRADecoderContext {
        
        private static final byte[] salt = {
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	};
    
        public Provider getDefaultProvider() {
            return new Sun();                
        }

        public Provider getProvider() {
            return new SunJCE();            
        }

        public String getSecretKeyAlgorithm() {
            return "PBEWithMD5AndDES";
        }

        public String getEncAlgorithm() {
            return "PBEWithMD5AndDES";
        }

        public String getDigestAlgorithm() {
            return "MD5";
        }

        public byte[] getSalt() {
            return salt;
        }
    
}
