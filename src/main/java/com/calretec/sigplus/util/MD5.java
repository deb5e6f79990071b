/*
 * Feeds bytes one at a time into one MessageDigest owned by this instance, and the hash builds up
 * across calls until engineDigest returns it and resets. Every Java platform must provide MD5, so
 * the unchecked throw in the constructor is not expected to happen.
 */
package com.calretec.sigplus.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 hashing, handed on to java.security.MessageDigest. */
public class MD5
{
    private final MessageDigest digest;

    public MD5()
    {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void engineReset()
    {
        digest.reset();
    }

    public void engineUpdate(byte input)
    {
        digest.update(input);
    }

    /** The 16-byte hash of the data given since the last reset; the hasher is then reset. */
    public byte[] engineDigest()
    {
        return digest.digest();
    }
}
