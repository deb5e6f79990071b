/*
 * Reads values back from a byte array one field at a time, little-endian as SigOutputStream writes
 * them. Each method turns running out of bytes into -1 or 0 instead of an exception, so a caller
 * must check values to notice a truncated buffer.
 */
package com.calretec.sigplus.util;

import java.io.ByteArrayInputStream;

/**
 * Reads the values of a signature buffer. Binary values are little-endian. No read throws past
 * the end of the buffer.
 */
public class SigInputStream extends ByteArrayInputStream
{
    public SigInputStream(byte[] buffer)
    {
        super(buffer);
    }

    /** A signed byte, -1 past the end. */
    public int readBinaryByte()
    {
        // A stored 0xFF byte also reads as -1, the same as the end.
        return (byte) read();
    }

    /** 0..255, -1 past the end. */
    public int readBinaryUnsignedByte()
    {
        return read();
    }

    /** Unsigned 16 bits, -1 past the end. */
    public int readBinaryShort()
    {
        int lo = read();
        int hi = read();
        // When only one byte is left it is consumed and -1 is returned.
        if (hi == -1) return -1;
        return lo | (hi << 8);
    }

    public int readBinaryInt()
    {
        int value = 0;
        for (int i = 0; i < 32; i += 8)
            value |= (read() & 0xFF) << i;
        return value;
    }

    /** A decimal integer stored as text: an optional '-', digits, then CR LF, read through its LF. */
    public int readAsciiInt()
    {
        int value = 0;
        boolean negative = false;
        int c;
        while ((c = read()) != -1 && c != '\n') {
            // Characters other than '-' and digits, such as CR, are skipped, and a '-' anywhere
            // makes the value negative. For example "-42\r\n" gives -42; at the end of the buffer
            // the digits read so far are returned, 0 if none.
            if (c == '-') negative = true;
            else if (c >= '0' && c <= '9') value = value * 10 + (c - '0');
        }
        return negative ? -value : value;
    }

    /** Copies up to len bytes into buf and returns how many, 0 at the end. */
    public int readBinaryByteBuffer(byte[] buf, int len)
    {
        // ByteArrayInputStream.read gives -1 at the end, which is turned into 0.
        return Math.max(read(buf, 0, len), 0);
    }
}
