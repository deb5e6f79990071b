/*
 * Tests SigCrypt end to end: buffer encryption round trips in modes 1 to 4, the SAFER block cipher
 * on fixed vectors, receipts folded from a hash, automatic keys from strings or a file, and how
 * modes 1 to 3 treat key changes once a signature has points. The crypt helper sets the key before
 * the mode, passing each setter a fresh empty SigDataType.
 */
package com.calretec.sigplus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.Test;

public class SigCryptTest
{
    static final byte[] DATA = "a signature buffer of some forty-one bytes".getBytes();

    static SigCrypt crypt(int mode, String key)
    {
        SigCrypt crypt = new SigCrypt();
        crypt.setKeyString(key, new SigDataType());
        crypt.setEncryptionMode(mode, new SigDataType());
        return crypt;
    }

    @Test
    public void encryptsAndDecryptsInEachModeAndRefusesAWrongKeyOrAChangedByte()
    {
        for (int mode = 1; mode <= 4; mode++) {
            byte[] encrypted = crypt(mode, "0123456789ABCDEF").encryptBuffer(DATA);
            assertArrayEquals("mode " + mode, DATA, crypt(mode, "0123456789ABCDEF").decryptBuffer(encrypted));
            // The wrong key differs only in its first hex digit, and decryption must then return
            // null rather than wrong bytes.
            assertNull("mode " + mode, crypt(mode, "1123456789ABCDEF").decryptBuffer(encrypted));
            // Flipping one bit of ciphertext byte 20 must also give null, so each mode checks the
            // buffer as well as decrypting it.
            encrypted[20] ^= 1;
            assertNull("mode " + mode, crypt(mode, "0123456789ABCDEF").decryptBuffer(encrypted));
        }
    }

    @Test
    public void saferMeetsThePublishedVectors()
    {
        byte[] block = {1, 2, 3, 4, 5, 6, 7, 8}, out = new byte[8];
        SAFER safer = new SAFER();
        safer.engineInitEncrypt(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, false);
        safer.blockEncrypt(block, 0, out, 0);
        assertArrayEquals(new byte[] {(byte) 0xc8, (byte) 0xf2, (byte) 0x9c, (byte) 0xdd, (byte) 0x87, 0x78, 0x3e, (byte) 0xd9}, out);
        // The plaintext block is reused as the key with the flag true, and decrypting in place at
        // the same offsets must restore it.
        safer.engineInitEncrypt(block, true);
        safer.blockEncrypt(block, 0, out, 0);
        assertArrayEquals(new byte[] {0x60, (byte) 0xd0, 0x4a, (byte) 0xd7, (byte) 0xc4, (byte) 0x9b, (byte) 0x8d, (byte) 0xed}, out);
        safer.blockDecrypt(out, 0, out, 0);
        assertArrayEquals(block, out);
    }

    /**
     * Byte i of the result, from the top, is hash[i] ^ hash[i+4] ^ hash[i+8] ^ hash[i+12], so only
     * the first 16 hash bytes count. The & 0xFF stops a negative byte from sign-extending over the
     * bits already shifted in.
     */
    static int fold(byte[] hash)
    {
        int receipt = 0;
        for (int i = 0; i < 4; i++)
            receipt = receipt << 8 | ((hash[i] ^ hash[i + 4] ^ hash[i + 8] ^ hash[i + 12]) & 0xFF);
        return receipt;
    }

    @Test
    public void receiptsFoldTheHashOfTheWrittenSignatureOrOfTheKey() throws Exception
    {
        SigDataType sig = SigFileTest.writtenSig();
        SigDrawParameters display = new SigDrawParameters(), image = new SigDrawParameters();
        byte[] plain = new SigWriter(0, new SigCrypt()).writeSigToByteArray(sig, display, image);
        assertEquals(fold(MessageDigest.getInstance("MD5").digest(plain)), crypt(1, "01").getSigReceipt(sig, display, image, 0));
        assertEquals(fold(MessageDigest.getInstance("SHA-256").digest(plain)), crypt(4, "01").getSigReceipt(sig, display, image, 0));
        // A signature with no points gives 0, not the fold of a hash.
        assertEquals(0, crypt(1, "01").getSigReceipt(new SigDataType(), display, image, 0));
        // The expected value is fold over key bytes 01..08 then zeros: 01^05=04, 02^06=04,
        // 03^07=04, 04^08=0C.
        assertEquals(0x0404040C, crypt(1, "0102030405060708").getKeyReceipt());
        assertEquals("0A1B2C", crypt(1, "0a1b2c").getKeyString());
    }

    @Test
    public void autoKeyIsTheMd5OfItsDataFromStringsOrAFileAndAMissingFileIsReported() throws Exception
    {
        SigCrypt crypt = new SigCrypt();
        SigDataType sig = new SigDataType();
        crypt.autoKeyStart(sig);
        crypt.setAutoKeyData("a", sig);
        crypt.autoKeyAddData("bc".getBytes(), sig);
        crypt.autoKeyFinish(sig);
        // The key is the upper-case hex MD5 of "abc", the string and byte data joined between
        // start and finish.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", crypt.getKeyString());
        File file = File.createTempFile("key", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "message digest".getBytes());
        assertTrue(crypt.autoKeyFromFile(file.getPath(), sig));
        assertEquals("F96B697D7CB7938D525A2F31AAF161D0", crypt.getKeyString());
        // A missing file returns false and keeps the key from the earlier file.
        assertFalse(crypt.autoKeyFromFile(file.getPath() + ".missing", sig));
        assertEquals("F96B697D7CB7938D525A2F31AAF161D0", crypt.getKeyString());
    }

    @Test
    public void saferModesRefuseAKeyChangeOnceTheSignatureHasPoints()
    {
        SigDataType sig = SigFileTest.writtenSig();
        for (int mode = 1; mode <= 3; mode++) {
            SigCrypt crypt = crypt(mode, "0102");
            crypt.setKeyString("0304", sig);
            crypt.autoKeyStart(sig);
            crypt.autoKeyFinish(sig);
            // Mode 1 takes the later auto key with no data, the MD5 of empty input; modes 2 and 3
            // refuse both changes and keep the first key.
            assertEquals("mode " + mode, mode == 1 ? "D41D8CD98F00B204E9800998ECF8427E" : "0102", crypt.getKeyString());
        }
    }
}
