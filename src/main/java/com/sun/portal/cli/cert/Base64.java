/*
 * Thin wrappers over the JDK's basic Base64 codec; decode throws IllegalArgumentException on
 * malformed input.
 */
package com.sun.portal.cli.cert;

/**
 * Base64 without line breaks.
 */
public class Base64 {

    public static byte[] encode(byte[] source) {
        return java.util.Base64.getEncoder().encode(source);
    }

    public static byte[] decode(byte[] source) {
        return java.util.Base64.getDecoder().decode(source);
    }
}
