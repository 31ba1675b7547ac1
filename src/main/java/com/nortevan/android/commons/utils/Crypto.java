/*
 * Hashes a string with SHA-512 and returns the 64-byte digest as lowercase hexadecimal text.
 */
package com.nortevan.android.commons.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

    public static String sha512(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] sha512 = md.digest(password.getBytes());
            // Signum 1 makes the digest a positive number, and padding to 128 digits keeps leading
            // zero bytes.
            return String.format("%0128x", new BigInteger(1, sha512));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

} // end class
