/*
 * Supplies a decoder's providers, algorithm names and salt for its init.
 */
package com.sun.portal.cli.cert;

import java.security.Provider;

public interface SRADecoderContext {

    public Provider getDefaultProvider();

    public Provider getProvider();

    public String getEncAlgorithm();

    public String getSecretKeyAlgorithm();

    public String getDigestAlgorithm();
    
    public byte[] getSalt();

}
