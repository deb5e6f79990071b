/*
 * Encrypts and decrypts signature byte buffers and derives 32-bit receipts from MD5 or SHA-256
 * hashes, using a mode and a key held in each instance. encryptBuffer picks DES or SAFER by
 * encryptionMode, enciphers 8-byte blocks behind a block-count and fill-count prefix, and prepends
 * a header of four tag bytes plus the receipt of the plaintext. decryptBuffer strips that header,
 * deciphers with the same mode and key, and accepts the result only if its receipt matches. The
 * key comes either from hex text via setKeyString or from an MD5 digest built by autoKeyStart,
 * autoKeyAddData or setAutoKeyData, then autoKeyFinish, in that order. Key and mode changes are
 * refused in the SAFER modes once the signature has points.
 */
package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**  SigCrypt - provides encryption, decryption, and hashing services.
 */


public class SigCrypt
{
    /**
     * Key buffer capacity; setKeyString stops after this many bytes.
     */
    private static final int MaxSigKeySize       = 64;  // Size of the key data buffer
    private static final int Md5HashSize         = 16;  // Md5 hash size in bytes
    private static final int EncryptionModeNone  = 0;
    private static final int EncryptionModeDES   = 1;
    private static final int EncryptionModeSafer = 2;
    private static final int EncryptionModeSaferW = 3;
    private static final int EncryptionModeDESSHA2 = 4;
    /**
     * As a byte this becomes 0xFF, which addEncHeader writes four times; isEncrypted reassembles
     * those four bytes into an int and compares it with -1.
     */
    private static final int TopazEncryptionTag   = -1;
    
    /**
     * Running MD5 state shared by autoKeyStart, autoKeyAddData, setAutoKeyData, autoKeyFinish and
     * autoKeyFromFile, so two key builds on one instance must not interleave.
     */
    private transient MD5    hasher = new MD5();            // Creates MD5 object for hashing.
    private transient byte[] autoKeyHash;                   // MD5 hash buffer.
    /**
     * Only the first sigKeyDataLen bytes count for getKeyString and getKeyReceipt, but
     * make40BitKey always reads bytes 0 to 7 whatever the length.
     */
    private transient byte[] sigKeyData  = new byte[MaxSigKeySize];  // Password string
    private transient int sigKeyDataLen  = 8;               // Password length in bytes
    /**
     * Mode 0 to 4; the SAFER helpers also read it to choose their init flag, so decryption must
     * run under the same mode that encrypted.
     */
    private transient int encryptionMode = EncryptionModeNone;
 
    /**
     * Builds the 8-byte header: bytes 0 to 3 are the tag, bytes 4 to 7 the receipt least
     * significant byte first, so receipt 0x12345678 is stored as 78 56 34 12. stripEncHeader reads
     * it back in the same order.
     */
    public byte [] addEncHeader(byte [] inBuffer, int receipt)
    {
        byte [] outBuffer = new byte [inBuffer.length + 8];
        int i;
        for(i = 0; i < 4; ++i)
            outBuffer[i] = (byte) TopazEncryptionTag;
        outBuffer[4] = (byte) (receipt & 0xFF);
        outBuffer[5] = (byte) ((receipt >> 8) & 0xFF);
        outBuffer[6] = (byte) ((receipt >> 16) & 0xFF);
        outBuffer[7] = (byte) ((receipt >> 24) & 0xFF);
        
        for(i = 0; i < inBuffer.length; ++i)
            outBuffer[i+8] = inBuffer[i];
        return outBuffer;   
    }
    
    /**
     * Reads the buffer in 512-byte blocks through SigInputStream until a read returns 0; if
     * nothing is read, the freshly allocated 16-byte array is returned unchanged.
     */
    public byte [] calcHashForFileBuffer(byte[] buffer)
    {
        int i;
        byte [] blockBuffer = new byte [512];
        SigInputStream inStr = new SigInputStream(buffer);
        byte [] hashVal = new byte [Md5HashSize];

        while((i = inStr.readBinaryByteBuffer(blockBuffer, 512)) != 0)
        {
            MD5 h = new MD5();
            h.engineReset();
            for(int j = 0; j < i; ++j)
                h.engineUpdate(blockBuffer[j]);
            hashVal = h.engineDigest();
        }
        return hashVal;
    }
    
    public byte [] calcSHA2HashForFileBuffer(byte[] buffer)
    {
        int i;
        byte [] blockBuffer = new byte [512];
        SigInputStream inStr = new SigInputStream(buffer);
        byte [] hashVal;
        MessageDigest sha2;
        
        // Every Java platform must support SHA-256, so the null return is not expected in
        // practice.
        try {
                sha2 = MessageDigest.getInstance("SHA-256");
            } 
        catch (NoSuchAlgorithmException e) 
        {
                e.printStackTrace();
                return null;
        }
        // Only the i bytes actually read are fed, so a short final block adds no padding to the
        // digest.
        while((i = inStr.readBinaryByteBuffer(blockBuffer, 512)) != 0)
        {
            sha2.update(blockBuffer, 0, i);
        }
        hashVal = sha2.digest();
        return hashVal;
    }
    
    // Calculate a 4-byte receipt for the signature data
    public int calcReceipt(byte[] buffer)
    {
        byte []hash = calcHashForFileBuffer(buffer);
        return convertHashToReceipt(hash);
    }
    
    public int calcSHA2Receipt(byte [] buffer)
    {
        byte [] hash = calcSHA2HashForFileBuffer(buffer);
        return convertHashToReceipt(hash);
    }
    
    /**
     * XOR-folds the first 16 hash bytes into 4: receipt byte k, most significant first, is
     * hash[k]^hash[k+4]^hash[k+8]^hash[k+12], so bytes 16 to 31 of a SHA-256 hash are ignored and
     * the hash must hold at least 16 bytes. Example: hash[0]=0x01, hash[4]=0x03, all others 0
     * gives top byte 0x02 and receipt 0x02000000.
     */
    public int convertHashToReceipt(byte [] hash)
    {
        int val;
        int receipt = 0;
        val = (hash[0] ^ hash[4] ^ hash[8] ^ hash[12]);
        // The mask drops the sign extension of the byte XOR, so only 8 bits are ORed in before the
        // shift.
        val = val & 0xFF;
        receipt |= val; receipt <<= 8;
        val = (hash[1] ^ hash[5] ^ hash[9] ^ hash[13]);
        val = val & 0xFF;
        receipt |= val; receipt <<= 8;
        val = (hash[2] ^ hash[6] ^ hash[10] ^ hash[14]);
        val = val & 0xFF;
        receipt |= val; receipt <<= 8;
        val = (hash[3] ^ hash[7] ^ hash[11] ^ hash[15]);
        val = val & 0xFF;
        receipt |= val;
        return receipt;
    }
    
    public void copySigStream()
    {
    	//No implementation in java
    }
    
    // Decrypt a byte buffer. Returns null if the buffer is not encrypted
    // or the stored receipt does not match the decrypted data.
    public byte[] decryptBuffer(byte[] inBuffer)
    {
        // Checked before the mode, so a buffer under 8 bytes yields null even when encryption is
        // off.
        if(inBuffer.length < 8)
        	return null;
        byte [] decBuffer = new byte [inBuffer.length - 8];
        int fileReceipt, newReceipt;
        // With no encryption the input comes back as is, header or not.
        if(encryptionMode == EncryptionModeNone)
            return inBuffer;
        if(!isEncrypted(inBuffer))
        	return null;
        // decBuffer was sized to exactly the payload after the 8 header bytes.
        fileReceipt = stripEncHeader(inBuffer, decBuffer);
        
        // The key is derived from the current key bytes, so the key used at encryption time must
        // be in place before decrypting.
        byte [] key = make40BitKey(sigKeyData);
        byte [] finalBuffer;
        if(encryptionMode == EncryptionModeDES || encryptionMode == EncryptionModeDESSHA2)
        	finalBuffer = desDecryptBuffer(key, decBuffer);
        else
            finalBuffer = saferDecryptBuffer(key, decBuffer);
    
        if(encryptionMode == EncryptionModeDESSHA2)
            newReceipt = calcSHA2Receipt(finalBuffer);
        else
            newReceipt = calcReceipt(finalBuffer);
        // A wrong key, a different mode or damaged data normally give a plaintext whose receipt
        // differs, so null is returned rather than garbage.
        if(newReceipt != fileReceipt)
        	return null;
        return finalBuffer;
    }
    
    /**
     * Expects the layout written by desEncryptBuffer: block count, fill count, then numBlocks
     * 8-byte blocks, each deciphered on its own, with the last one trimmed by lastFill bytes;
     * counts 2 and 3 yield 8 + 5 = 13 bytes.
     */
    public byte[] desDecryptBuffer(byte[] key, byte[] inBuffer)
    {
        int i;
        int j;
        DES decryptor = new DES();
        SigInputStream inStream = new SigInputStream(inBuffer);
        SigOutputStream outStream = new SigOutputStream();
        int numBlocks;
        int lastFill;
        byte[] inBlock = new byte[8];
        byte[] outBlock = new byte[8];

        numBlocks = inStream.readBinaryInt();
        lastFill = inStream.readBinaryInt();
        decryptor.engineInitDecrypt(key);
        for(i = 0; i < numBlocks; i++)
        {
            for(j = 0; j < 8; j++)
                inBlock[j] = (byte) inStream.readBinaryByte();
            decryptor.des(inBlock, 0, outBlock, 0, false);
            if(i < numBlocks - 1)
            {
                for(j = 0; j < 8; j++)
                    outStream.writeBinaryByte(outBlock[j]);
            }
            else
            {
                for(j = 0; j < 8 - lastFill; j++)
                    outStream.writeBinaryByte(outBlock[j]);
            }
        }
        return outStream.toByteArray();
    }

    public byte[] desEncryptBuffer(byte[] key, byte[] inBuffer)
    {
        int i;
        int j;
        int inPtr = 0;
        DES encryptor = new DES();
        SigOutputStream outStream = new SigOutputStream();
        int numBlocks;
        int lastFill;
        byte[] inBlock = new byte[8];
        byte[] outBlock = new byte[8];

        // Rounds the length up to whole 8-byte blocks; lastFill counts the zero bytes padded into
        // the last block. For 13 bytes: numBlocks 2, lastFill 3. Empty input gives 0 and 0 and no
        // blocks.
        numBlocks = (inBuffer.length + 7) / 8;
        lastFill = numBlocks * 8 - inBuffer.length;
        encryptor.engineInitEncrypt(key);
        // The two counts go before the ciphertext so decryption can drop the padding.
        outStream.writeBinaryInt(numBlocks);
        outStream.writeBinaryInt(lastFill);
        for(i = 0; i < numBlocks; i++)
        {
            for(j = 0; j < 8; j++)
            {
                if(inPtr < inBuffer.length)
                	inBlock[j] = inBuffer[inPtr++];
                else
                	inBlock[j] = 0;
            }
            // Each block is enciphered independently, with no chaining between blocks.
            encryptor.des(inBlock, 0, outBlock, 0, true);
            for(j = 0; j < 8; j++)
                outStream.writeBinaryByte(outBlock[j]);
        }

        return outStream.toByteArray();
    }
    
    // Encrypt a byte buffer with the current key and prepend the encryption header.
    public byte[] encryptBuffer(byte[] inBuffer)
    {
        if(encryptionMode == EncryptionModeNone)
            return inBuffer;
        byte[] key = make40BitKey(sigKeyData);
        byte [] encBuffer;
        if(encryptionMode == EncryptionModeDES || encryptionMode == EncryptionModeDESSHA2)
            encBuffer = desEncryptBuffer(key, inBuffer);
        else
            encBuffer = saferEncryptBuffer(key, inBuffer);
        byte [] finalBuffer;
        // The receipt is taken from the plaintext; decryptBuffer recomputes it after deciphering
        // to confirm key and mode.
        if(encryptionMode == EncryptionModeDESSHA2)
            finalBuffer = addEncHeader(encBuffer, calcSHA2Receipt(inBuffer));
        else
            finalBuffer = addEncHeader(encBuffer, calcReceipt(inBuffer));
        return finalBuffer;
    }
    
    /**
     * Maps one hex digit of either case to 0 to 15; any other character counts as 0.
     */
    private int fromHex(char hexChar) {

        if (hexChar >= '0' && hexChar <= '9')
            return (hexChar - '0');
        else if (hexChar >= 'A' && hexChar <= 'F')
            return ((hexChar - 'A') + 10);
        else if (hexChar >= 'a' && hexChar <= 'f')
            return ((hexChar - 'a') + 10);
        else
            return 0;
    }
    
    public int getEncryptionMode()
    {
        return encryptionMode;
    }
    
    /**
     * Copies up to 16 key bytes into a zero-filled 16-byte buffer and folds it like a hash, giving
     * a number that identifies the key without showing it; a longer key contributes only its first
     * 16 bytes.
     */
    public int getKeyReceipt()
    {
        byte [] buffer = new byte [Md5HashSize];
        int i;
        int len;
        if(sigKeyDataLen > Md5HashSize)
            len = Md5HashSize;
        else
            len = sigKeyDataLen;
        for(i = 0; i < len; i++)
            buffer[i] = sigKeyData[i];
        return convertHashToReceipt(buffer);
    }
    
    /**
     * Decimal text of the key receipt, which may be negative.
     */
    public String getKeyReceiptAscii()
    {
        String str = "";
        
        str = str + getKeyReceipt();
        return str;
    }
    
    /**
     * Two uppercase hex digits per key byte; the & 0xf masks undo sign extension, so byte 0xA5
     * gives "A5". setKeyString accepts this form back.
     */
    public String getKeyString()
    {
        String str = "";
        
        for(int i = 0; i < sigKeyDataLen; i++)
        {
            str = str + toHex((sigKeyData[i] >> 4) & 0xf);
            str = str + toHex(sigKeyData[i] & 0xf);
        }
        return str;
    }
    
    // Return a receipt for this signature, computed from its unencrypted written data.
    // The hash used depends on the current encryption mode.
    public int getSigReceipt(SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams, int compressionMode)
    {
        byte [] buffer;
        SigInfo info = new SigInfo();
        sig.getSigData(info);
        int pnts = info.getNumPoints();
        // A signature with no points has receipt 0 and nothing is written.
        if(pnts == 0)
            return 0;
        int receipt;
        int oldEncryptionMode;
        SigWriter writer;
        
        // Encryption is switched off around the write because SigWriter receives this object, so
        // the hashed buffer is the unencrypted form; the saved mode still chooses MD5 or SHA-256.
        oldEncryptionMode = encryptionMode;
        encryptionMode = EncryptionModeNone;
        writer = new SigWriter(compressionMode, this);
        buffer = writer.writeSigToByteArray(sig, displayParams, imageParams);
        if(oldEncryptionMode == EncryptionModeDESSHA2)
            receipt = calcSHA2Receipt(buffer);
        else
            receipt = calcReceipt(buffer);
        encryptionMode = oldEncryptionMode;
        return receipt;
    }

    public String getSigReceiptAscii(SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams, int compressionMode)
    {
        String str = "";

        str = str + getSigReceipt(sig, displayParams, imageParams, compressionMode);
        return str;
    }
    
    /**
     * Reads bytes 0 to 3 least significant first and compares with the tag; the buffer must hold
     * at least 4 bytes.
     */
    public boolean isEncrypted(byte[] buffer)
    {
        int b0 = buffer[0] & 0xFF;
        int b1 = buffer[1] & 0xFF;
        int b2 = buffer[2] & 0xFF;
        int b3 = buffer[3] & 0xFF;

        int value = (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
        if(value == TopazEncryptionTag)
        	return true;
        else
            return false;
    }
    
    /**
     * Keeps the low 5 bits of each of the first 8 source bytes, 8 x 5 = 40 bits; 0xE7 becomes
     * 0x07. source must hold at least 8 bytes.
     */
    public byte [] make40BitKey(byte[] source)
    {
        int tmp;
        byte [] shortKey = new byte [8];
        for(int i = 0; i < 8; i++)
        {
            tmp = source[i];
            tmp &= 0x1F;
            shortKey[i] = (byte) tmp;
        }
        return shortKey;
    }
    
    /**
     * Same layout and last-block trimming as desDecryptBuffer.
     */
    public byte[] saferDecryptBuffer(byte[] key, byte[] inBuffer)
    {
        int i;
        int j;
        SAFER decryptor = new SAFER();
        SigInputStream inStream = new SigInputStream(inBuffer);
        SigOutputStream outStream = new SigOutputStream();
        int numBlocks;
        int lastFill;
        byte[] inBlock = new byte[8];
        byte[] outBlock = new byte[8];

        numBlocks = inStream.readBinaryInt();
        lastFill = inStream.readBinaryInt();
        // The flag passed to SAFER init is false for mode 2 and true for every other mode,
        // including 3.
        if(encryptionMode == EncryptionModeSafer)
            decryptor.engineInitDecrypt(key, false);
        else
            decryptor.engineInitDecrypt(key, true);
        for(i = 0; i < numBlocks; i++)
        {
            for(j = 0; j < 8; j++)
                inBlock[j] = (byte) inStream.readBinaryByte();
            decryptor.blockDecrypt(inBlock, 0, outBlock, 0);
            if(i < numBlocks - 1)
            {
                for(j = 0; j < 8; j++)
                    outStream.writeBinaryByte(outBlock[j]);
            }
            else
            {
                for(j = 0; j < 8 - lastFill; j++)
                    outStream.writeBinaryByte(outBlock[j]);
            }
        }
        return outStream.toByteArray();
    }
    
    public byte[] saferEncryptBuffer(byte[] key, byte[] inBuffer)
    {
        int i;
        int j;
        int inPtr = 0;
        SAFER encryptor = new SAFER();
        SigOutputStream outStream = new SigOutputStream();
        int numBlocks;
        int lastFill;
        byte[] inBlock = new byte[8];
        byte[] outBlock = new byte[8];

        numBlocks = (inBuffer.length + 7) / 8;
        lastFill = numBlocks * 8 - inBuffer.length;
        if(encryptionMode == EncryptionModeSafer)
            encryptor.engineInitEncrypt(key, false);
        else
            encryptor.engineInitEncrypt(key, true);
        outStream.writeBinaryInt(numBlocks);
        outStream.writeBinaryInt(lastFill);

        for(i = 0; i < numBlocks; i++)
        {
            for(j = 0; j < 8; j++)
            {
                if(inPtr < inBuffer.length)
                	inBlock[j] = inBuffer[inPtr++];
                else
                	inBlock[j] = 0;
            }
            encryptor.blockEncrypt(inBlock, 0, outBlock, 0);
            for(j = 0; j < 8; j++)
                outStream.writeBinaryByte(outBlock[j]);
        }

        return outStream.toByteArray();
    }
    
    /**
     * Returns the receipt from bytes 4 to 7, least significant first, and copies the rest into
     * outBuffer, which must hold at least inBuffer.length - 8 bytes.
     */
    public int stripEncHeader(byte [] inBuffer, byte [] outBuffer)
    {
        int receipt;
        int i;
        int b0 = inBuffer[4];
        int b1 = inBuffer[5];
        int b2 = inBuffer[6];
        int b3 = inBuffer[7];

        receipt = b3 & 0xFF;
        receipt <<= 8;
        receipt |= (b2 & 0xFF);
        receipt <<= 8;
        receipt |= (b1 & 0xFF);
        receipt <<= 8;
        receipt |= (b0 &0xFF);
        
        for(i = 0; i < inBuffer.length - 8; i++)
            outBuffer[i] = inBuffer[i+8];
        return receipt;
    }
    
    /**
     * Expects 0 to 15; 10 to 15 map to 'A' to 'F'.
     */
    private char toHex(int hexInt) 
    {
        int returnChar;
        if (hexInt < 10)
        {
            returnChar = ((hexInt & 0x0F) + '0');
            return (char) returnChar;
        }
        else
        {
            returnChar = (((hexInt & 0x0F) - 10) + 'A');
            return (char) returnChar;
        }
    }
    
    /**
     * Adds bytes to the running key hash; ignored while changeKeyAllowed is false.
     */
    public void autoKeyAddData(byte[] autoData, SigDataType sig)
    {
        if(!changeKeyAllowed(sig))
            return;
    	for(int j = 0; j < autoData.length; j++)
            hasher.engineUpdate(autoData[j]);
    }
    
    /**
     * Installs the 16-byte digest as the key and sets its length to 16; ignored while key changes
     * are refused.
     */
    public void autoKeyFinish(SigDataType sig)
    {
        if(!changeKeyAllowed(sig))
            return;
        autoKeyHash = hasher.engineDigest();
        for(int i = 0; i < Md5HashSize; i++)
            sigKeyData[i] = autoKeyHash[i];
        sigKeyDataLen = Md5HashSize;
    }
    
    // Returns false, and the key stays as it was, when the key may not change or the file can't be read.
    public boolean autoKeyFromFile(String fileName, SigDataType sig)
    {
    	if(!changeKeyAllowed(sig))
    		return false;
        // The file's bytes are hashed on top of whatever the hasher already holds, as no
        // engineReset is called here; key bytes change only after the digest is taken.
        try (FileInputStream file = new FileInputStream(fileName))
        {
            byte [] buffer = new byte [file.available()];
            file.read(buffer);
            for(int j = 0; j < buffer.length; j++)
                hasher.engineUpdate(buffer[j]);
            autoKeyHash = hasher.engineDigest();
            for(int i = 0; i < Md5HashSize; i++)
                sigKeyData[i] = autoKeyHash[i];
            sigKeyDataLen = Md5HashSize;
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }
    
    public void autoKeyStart(SigDataType sig)
    {
        if(!changeKeyAllowed(sig))
            return;
        hasher.engineReset();
    }
    
    /**
     * False only in mode 3 with a signature that already has points.
     */
    public boolean changeDataAllowed(SigDataType sig)
    {
        SigInfo info = new SigInfo();
        sig.getSigData(info);
        int pnts = info.getNumPoints();
        if(encryptionMode > EncryptionModeSafer && encryptionMode < EncryptionModeDESSHA2 && pnts != 0)
            return false;
        return true;
    }
    
    /**
     * False in modes 2 and 3 once the signature has points, which freezes the key.
     */
    public boolean changeKeyAllowed(SigDataType sig)
    {
    	SigInfo info = new SigInfo();
        sig.getSigData(info);
        int pnts = info.getNumPoints();
        if(encryptionMode > EncryptionModeDES && encryptionMode < EncryptionModeDESSHA2 && pnts != 0)
            return false;
        return true;
    }
    
    public void setAutoKeyData(String buffer, SigDataType sig)
    {
        // getBytes uses the platform default charset.
        byte[] byteBuffer = buffer.getBytes();
        if(!changeKeyAllowed(sig))
            return;
        for(int j = 0; j < buffer.length(); j++)
            hasher.engineUpdate(byteBuffer[j]);
    }
    
    public void setEncryptionMode(int newEncryptionMode, SigDataType sig)
    {
        SigInfo info = new SigInfo();
        sig.getSigData(info);
        int pnts = info.getNumPoints();
        // In mode 2 or 3 with a signature holding points, only a switch to mode 3 is accepted; a
        // mode outside 0 to 4 is then ignored without error.
        if(newEncryptionMode != EncryptionModeSaferW && encryptionMode > EncryptionModeDES && encryptionMode < EncryptionModeDESSHA2 && pnts != 0)
            return;
        if(newEncryptionMode >= EncryptionModeNone && newEncryptionMode <= EncryptionModeDESSHA2)
            encryptionMode = newEncryptionMode;
    }
    
    public void setKeyString(String newKey, SigDataType sig)
    {
        int j = 0;
        int i;
        int highNib, lowNib;
        int value;
        
        if(!changeKeyAllowed(sig))
            return;
        // Reads hex pairs into key bytes, stopping at 64 bytes; an odd trailing character is
        // dropped. "1aF" gives one byte 0x1A and length 1.
        for(i = 0; i + 1 < newKey.length() && j < MaxSigKeySize; i += 2)
        {
            highNib = fromHex(newKey.charAt(i));
            lowNib = fromHex(newKey.charAt(i + 1));
                
            value = highNib << 4;
            value += lowNib;
            sigKeyData[j++] = (byte) value;
        }
        sigKeyDataLen = j;
    }
}
