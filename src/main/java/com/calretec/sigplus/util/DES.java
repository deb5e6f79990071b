/*
 * Encrypts or decrypts one 8-byte block at a time with a JDK Cipher, made again for each block.
 * Only the first 8 key bytes are used, and ECB mode means each block stands alone. Decrypt init
 * just stores the key, since the direction is chosen per call. Cipher failures are rethrown
 * unchecked.
 */
package com.calretec.sigplus.util;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Standard DES on single 8-byte blocks, handed on to the JDK's "DES/ECB/NoPadding". */
public class DES
{
    private SecretKeySpec key;

    public void engineInitEncrypt(byte[] key)
    {
        this.key = new SecretKeySpec(key, 0, 8, "DES");
    }

    public void engineInitDecrypt(byte[] key)
    {
        engineInitEncrypt(key);
    }

    /** Encrypts or decrypts the 8 bytes at in[inOff] into out[outOff]. */
    public void des(byte[] in, int inOff, byte[] out, int outOff, boolean encrypt)
    {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
            cipher.doFinal(in, inOff, 8, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
