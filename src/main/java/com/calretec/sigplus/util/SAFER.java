/*
 * Encrypts and decrypts single 8-byte blocks with SAFER. The static EXP and LOG tables, powers of
 * 45 modulo 257, are the cipher's nonlinear layer. Init expands the key into subKeys, which both
 * block methods then read. Decrypt init builds the same schedule, because blockDecrypt uses the
 * keys in reverse order. A round mixes in the round's first key by xor or by add, passes each byte
 * through EXP or LOG, adds the second key by add or by xor, then applies three pseudo-Hadamard
 * layers.
 */
package com.calretec.sigplus.util;

/**
 * The SAFER block cipher on 8-byte blocks with a 64-bit key, as Massey published it: SAFER K-64
 * with 6 rounds, or SAFER SK-64, the strengthened key schedule, with 8 rounds.
 */
public class SAFER
{
    private static final int[] EXP = new int[256];
    private static final int[] LOG = new int[256];

    static {
        // e walks through the powers of 45 modulo 257. 45 is a primitive root of 257, so the 256
        // values are distinct. EXP[128] is stored as 0, so LOG[0] is 128, and LOG inverts EXP on
        // all 256 bytes.
        int e = 1;
        for (int i = 0; i < 256; i++) {
            EXP[i] = e & 0xFF;       // 45^128 mod 257 is 256, which stands as 0
            LOG[EXP[i]] = i;
            e = e * 45 % 257;
        }
    }

    private int rounds;
    private int[][] subKeys;       // 2 * rounds + 1 keys of 8 bytes

    public void engineInitEncrypt(byte[] key, boolean strengthened)
    {
        rounds = strengthened ? 8 : 6;
        // 13 subkeys for 6 rounds or 17 for 8: two per round, plus one for the output transform.
        subKeys = new int[2 * rounds + 1][8];
        int[] k = new int[9];      // the key register, with the parity byte the strengthened schedule uses
        for (int j = 0; j < 8; j++) {
            k[j] = key[j] & 0xFF;
            k[8] ^= k[j];
            subKeys[0][j] = k[j];
        }
        for (int n = 1; n < subKeys.length; n++) {
            for (int j = 0; j < 9; j++)
                k[j] = ((k[j] << 3) | (k[j] >> 5)) & 0xFF;
            for (int j = 0; j < 8; j++) {
                // The bias for subkey n, byte j is EXP applied twice to (9(n + 1) + j + 1) mod
                // 256. For example n = 1, j = 0 uses EXP[EXP[19]].
                int bias = EXP[EXP[(9 * (n + 1) + j + 1) & 0xFF]];
                // The strengthened schedule takes register bytes in a window that moves one place
                // per subkey across all 9 bytes; the plain schedule always uses bytes 0 to 7.
                subKeys[n][j] = (k[strengthened ? (n + j) % 9 : j] + bias) & 0xFF;
            }
        }
    }

    public void engineInitDecrypt(byte[] key, boolean strengthened)
    {
        engineInitEncrypt(key, strengthened);
    }

    public void blockEncrypt(byte[] in, int inOff, byte[] out, int outOff)
    {
        int[] b = new int[8];
        for (int j = 0; j < 8; j++)
            b[j] = in[inOff + j] & 0xFF;
        for (int r = 0; r < rounds; r++) {
            int[] k1 = subKeys[2 * r], k2 = subKeys[2 * r + 1];
            for (int j = 0; j < 8; j++) {
                if (xorsKey(j))
                    b[j] = (EXP[b[j] ^ k1[j]] + k2[j]) & 0xFF;
                else
                    b[j] = LOG[(b[j] + k1[j]) & 0xFF] ^ k2[j];
            }
            // Each layer maps pairs (x, y) to (2x + y, x + y) mod 256. Between layers the bytes
            // are shuffled even positions first, then odd ones, and not after the last layer.
            for (int step = 0; step < 3; step++) {
                for (int j = 0; j < 8; j += 2) {
                    int x = b[j], y = b[j + 1];
                    b[j] = (2 * x + y) & 0xFF;
                    b[j + 1] = (x + y) & 0xFF;
                }
                if (step < 2)
                    b = new int[] {b[0], b[2], b[4], b[6], b[1], b[3], b[5], b[7]};
            }
        }
        mix(b, subKeys[2 * rounds], 1);
        for (int j = 0; j < 8; j++)
            out[outOff + j] = (byte) b[j];
    }

    public void blockDecrypt(byte[] in, int inOff, byte[] out, int outOff)
    {
        int[] b = new int[8];
        for (int j = 0; j < 8; j++)
            b[j] = in[inOff + j] & 0xFF;
        // Decryption undoes the steps in reverse: first the output transform, then the rounds from
        // last to first, each one undoing its mixing layers before its key layer.
        mix(b, subKeys[2 * rounds], -1);
        for (int r = rounds - 1; r >= 0; r--) {
            int[] k1 = subKeys[2 * r], k2 = subKeys[2 * r + 1];
            for (int step = 0; step < 3; step++) {
                for (int j = 0; j < 8; j += 2) {
                    int x = b[j], y = b[j + 1];
                    // Inverts a mixing pair: with a = 2x + y and b = x + y, a - b gives x and 2b -
                    // a gives y. For example, 3,5 mixes to 11,8, which gives back 3,5.
                    b[j] = (x - y) & 0xFF;
                    b[j + 1] = (2 * y - x) & 0xFF;
                }
                if (step < 2)
                    b = new int[] {b[0], b[4], b[1], b[5], b[2], b[6], b[3], b[7]};
            }
            for (int j = 0; j < 8; j++) {
                if (xorsKey(j))
                    b[j] = LOG[(b[j] - k2[j]) & 0xFF] ^ k1[j];
                else
                    b[j] = (EXP[b[j] ^ k2[j]] - k1[j]) & 0xFF;
            }
        }
        for (int j = 0; j < 8; j++)
            out[outOff + j] = (byte) b[j];
    }

    /** Bytes 0, 3, 4 and 7 are xored with the first key of a round and the others added. */
    private static boolean xorsKey(int j)
    {
        return j == 0 || j == 3 || j == 4 || j == 7;
    }

    /** The output transform: the key added (sign 1) or subtracted (sign -1), or xored where xorsKey. */
    private static void mix(int[] b, int[] key, int sign)
    {
        for (int j = 0; j < 8; j++) {
            if (xorsKey(j))
                b[j] ^= key[j];
            else
                b[j] = (b[j] + sign * key[j]) & 0xFF;
        }
    }
}
