/*
 * Base for a symmetric password cipher and a message digest whose results travel as Base64 text.
 * Subclasses must set cipher, secretKey, paramSpec and digest in init before any encrypt, decrypt
 * or digest call. The string encrypt turns text into UTF-8 bytes, runs the cipher and
 * Base64-encodes the result. The string decrypt reverses these steps, and the string digest
 * returns the Base64 of the hash.
 */
package com.sun.portal.cli.cert;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;

public abstract class SRADecoder {

	protected Cipher cipher;
	protected MessageDigest digest;    
	protected PBEParameterSpec paramSpec;
	protected SecretKey secretKey;
        /**
         * Supplies the providers, algorithm names and salt that a subclass's init uses.
         */
        protected SRADecoderContext decoderCntx;
        
        public abstract void init() throws SRADecoderException;
        protected abstract SRADecoderContext getDecoderContext();
        
	/**
	 * If any step of the UTF-8 path throws, including the cipher itself, the work is repeated with
	 * the platform default charset. Any exception from that second try propagates.
	 */
	public String encrypt(String source) throws SRADecoderException {
                try {
                    return getEncodedStr(encrypt(source.getBytes("UTF-8")));
                } catch(Exception e) {
                    return getEncodedStr(encrypt(source.getBytes()));
                }
	}

	public String decrypt(String source) throws SRADecoderException {
                try {
                    return new String (decrypt(decode(source.getBytes("UTF-8"))), "UTF-8");
                } catch (Exception e) {
                    return new String (decrypt(decode(source.getBytes())));
                }
	}

	public byte[] encrypt(byte[] source) throws SRADecoderException {
		
                try {
			// One Cipher serves both directions, so it is re-initialised with the key and
			// parameters on every call.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
			return cipher.doFinal(source);
		} catch (Exception e) {
			throw new SRADecoderException(e.toString());
		} 	
	}

	public byte[] decrypt(byte[] cipherTxt) throws SRADecoderException {
		
                try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
			return cipher.doFinal(cipherTxt);
		} catch (Exception e) {
			throw new SRADecoderException(e.toString());
		} 	
	}

	public String digest(String source) throws SRADecoderException {
                try {
                    return getEncodedStr(digest(source.getBytes("UTF-8")));
                } catch (Exception e) {
                    return getEncodedStr(digest(source.getBytes()));                    
                }
	}
	
	/**
	 * Every failure, including an unset digest, is rethrown as SRADecoderException carrying the
	 * original exception's text.
	 */
	public byte[] digest(byte[] source) throws SRADecoderException {
		
                try {
			return digest.digest(source);
		} catch (Exception e) {
			throw new SRADecoderException(e.toString());
		} 
	}

	protected byte[] encode(byte[] source) {
		return Base64.encode(source);
	}
        
	protected byte[] decode(byte[] source) {
		return Base64.decode(source);
	}
        
	public String getEncodedStr(byte[] rawStr) {
                try {            
                    return new String(encode(rawStr), "UTF-8");
                } catch (Exception e) {
                    return new String(encode(rawStr));                    
                }
	}
	
        public String getDecodeStr(byte[] encStr) {
                try {            
                    return new String(decode(encStr), "UTF-8");
                } catch (Exception e) {
                    return new String(decode(encStr));                    
                }
	}
}
