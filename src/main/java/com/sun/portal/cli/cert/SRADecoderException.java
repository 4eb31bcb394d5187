/*
 * Checked error for cipher, digest and decoder setup failures, carrying the cause's text.
 */
package com.sun.portal.cli.cert;

public class SRADecoderException extends Exception {
    
    public SRADecoderException() {
    }
    
    public SRADecoderException(String message) {
        super(message);
    } 
}
