/*
 * Builds a growing byte buffer of values in the order of the calls, the layout SigInputStream
 * reads back.
 */
package com.calretec.sigplus.util;

import java.io.ByteArrayOutputStream;

/** The writing side of SigInputStream: it grows as it is written, binary values little-endian. */
public class SigOutputStream extends ByteArrayOutputStream
{
    public void writeBinaryByte(int value)
    {
        // Only the low 8 bits of value are kept.
        write(value);
    }

    public void writeBinaryShort(int value)
    {
        // Low byte first: 0x1234 becomes 34 12, and bits above 16 are dropped.
        write(value);
        write(value >> 8);
    }

    public void writeBinaryInt(int value)
    {
        writeBinaryShort(value);
        writeBinaryShort(value >> 16);
    }

    /** The decimal text of value, then CR LF, as SigInputStream.readAsciiInt reads it. */
    public void writeAsciiInt(int value)
    {
        // Decimal digits and '-' encode the same in any ASCII-based default charset.
        writeBytes((value + "\r\n").getBytes());
    }
}
