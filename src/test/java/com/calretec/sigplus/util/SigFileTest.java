/*
 * Tests SigReader and SigWriter on hand-built buffers in the ASCII layout (mode 0) and the binary
 * layout (mode 1), each followed by the same info block, then on writer-to-reader round trips and
 * an encrypted file. The bytes helper assembles buffers and concat joins their parts. writtenSig
 * builds a two-stroke signature. assertSig and assertInfo compare whole rows as strings so that a
 * failure shows every value.
 */
package com.calretec.sigplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/** SigReader on hand-made buffers in both layouts, and SigWriter then SigReader. */
public class SigFileTest
{
    /** Strings as ASCII, Bytes as one byte, Integers as little-endian shorts. */
    static byte[] bytes(Object... parts)
    {
        // ByteArrayOutputStream.write keeps only the low eight bits, so an Integer becomes its low
        // byte then its high byte: 65535 gives FF FF and 300 gives 2C 01.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) out.writeBytes(((String) part).getBytes());
            else if (part instanceof Byte) out.write((Byte) part);
            else { out.write((Integer) part); out.write((Integer) part >> 8); }
        }
        return out.toByteArray();
    }

    /**
     * A length byte then text for the timestamp, then x, y, size and a 1 or 0 flag for display and
     * again for image; the annotation follows in the same form. These are the numbers assertInfo
     * expects.
     */
    static final Object[] INFO = {(byte) 2, "TS", 1, 2, 3, 1, 4, 5, 6, 0, (byte) 1, "A", 7, 8, 9, 1, 10, 11, 12, 0};
    /**
     * The text gives 3 points, 2 strokes, three x,y pairs and stroke starts 0 and 2; a two-byte
     * zero sits between the text and the info block.
     */
    static final byte[] ASCII_SIG = bytes(concat(new Object[] {"3\r\n2\r\n10\r\n20\r\n11\r\n22\r\n-5\r\n40\r\n0\r\n2\r\n", 0}, INFO));

    static Object[] concat(Object[] a, Object[] b)
    {
        Object[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static void assertSig(SigDataType sig, String strokes, int... xy)
    {
        assertEquals(xy.length / 2, sig.points.size());
        for (int i = 0; i < sig.points.size(); i++)
            assertEquals("point " + i, xy[2 * i] + "," + xy[2 * i + 1], sig.points.get(i).x + "," + sig.points.get(i).y);
        assertEquals(strokes, sig.strokes.toString());
    }

    static void assertInfo(SigDataType sig, SigDrawParameters display, SigDrawParameters image)
    {
        assertEquals("TS", sig.timeStamp);
        assertEquals("A", sig.annotation);
        assertEquals("1 2 3 true 4 5 6 false", display.getTimeStampX() + " " + display.getTimeStampY() + " " + display.getTimeStampSize() + " " + display.getTimeStamp()
            + " " + image.getTimeStampX() + " " + image.getTimeStampY() + " " + image.getTimeStampSize() + " " + image.getTimeStamp());
        assertEquals("7 8 9 true 10 11 12 false", display.getAnnotationX() + " " + display.getAnnotationY() + " " + display.getAnnotationSize() + " " + display.getAnnotation()
            + " " + image.getAnnotationX() + " " + image.getAnnotationY() + " " + image.getAnnotationSize() + " " + image.getAnnotation());
    }

    @Test
    public void readsTheAsciiLayoutWithItsInfoBlock()
    {
        SigDataType sig = new SigDataType();
        SigDrawParameters display = new SigDrawParameters(), image = new SigDrawParameters();
        new SigReader(0, new SigCrypt()).readSigFromByteArray(ASCII_SIG, sig, display, image);
        assertSig(sig, "[0, 2]", 10, 20, 11, 22, -5, 40);
        assertInfo(sig, display, image);
        // lastPointDrawn ends at the index of the last point read.
        assertEquals(2, sig.lastPointDrawn);
    }

    @Test
    public void readsTheBinaryLayoutWithInfoPressureAndTimeBlocks()
    {
        // Traced from the expected points: 2 strokes, the first of 3 points starting at 100,200,
        // with signed byte steps (3,-4) to 103,196 and (-2,5) to 101,201, and the second a single
        // point at 50,60. After the info block come 65535, 0 and one low/high word pair per point
        // for pressure (7 to 10), then 65535, 1 and pairs 0/1 to 3/1 for time.
        byte[] buffer = bytes(concat(concat(new Object[] {2, 3, 100, 200, (byte) 3, (byte) -4, (byte) -2, (byte) 5, 1, 50, 60}, INFO),
            new Object[] {65535, 0, 7, 0, 8, 0, 9, 0, 10, 0, 65535, 1, 0, 1, 1, 1, 2, 1, 3, 1}));
        SigDataType sig = new SigDataType();
        SigDrawParameters display = new SigDrawParameters(), image = new SigDrawParameters();
        new SigReader(1, new SigCrypt()).readSigFromByteArray(buffer, sig, display, image);
        assertSig(sig, "[0, 3]", 100, 200, 103, 196, 101, 201, 50, 60);
        assertInfo(sig, display, image);
        assertEquals(9, sig.points.get(2).p);
        // Low word first: 3 + 1 * 65536.
        assertEquals(65536 + 3, sig.points.get(3).t);
        assertEquals(3, sig.lastPointDrawn);
    }

    @Test
    public void readsAnEncryptedFileAndFailsOnAMissingOne() throws Exception
    {
        SigCrypt crypt = new SigCrypt();
        SigDataType sig = new SigDataType();
        SigDrawParameters display = new SigDrawParameters(), image = new SigDrawParameters();
        crypt.setKeyString("0123456789ABCDEF", sig);
        crypt.setEncryptionMode(1, sig);
        File file = File.createTempFile("sig", ".sig");
        file.deleteOnExit();
        Files.write(file.toPath(), crypt.encryptBuffer(ASCII_SIG));
        // The reader shares the SigCrypt, so the key and mode set above decrypt the file before it
        // is parsed.
        assertTrue(new SigReader(0, crypt).readSigFromFile(file.getPath(), sig, display, image));
        assertSig(sig, "[0, 2]", 10, 20, 11, 22, -5, 40);
        assertInfo(sig, display, image);
        // A missing file returns false instead of throwing.
        assertFalse(new SigReader(0, crypt).readSigFromFile(file.getPath() + ".missing", sig, display, image));
    }

    static SigDataType writtenSig()
    {
        SigDataType sig = new SigDataType();
        int[] xy = {100, 100, 110, 90, 400, 95, 405, 99, 50, 60, 51, 61};
        for (int i = 0; i < xy.length; i += 2) {
            // New strokes start at point indices 0 and 4.
            if (i == 0 || i == 8) sig.addNewStroke();
            sig.addNewPoint(xy[i], xy[i + 1], 0);
        }
        sig.setTimeStamp("TS");
        sig.setAnnotation("A");
        return sig;
    }

    @Test
    public void writerThenReaderGivesBackTheSignatureInBothLayouts()
    {
        SigDrawParameters display = new SigDrawParameters(), image = new SigDrawParameters();
        // Reading ASCII_SIG first fills display and image with the info positions, which the
        // writer stores and assertInfo checks after reading back.
        new SigReader(0, new SigCrypt()).readSigFromByteArray(ASCII_SIG, new SigDataType(), display, image);
        for (int mode = 0; mode < 2; mode++) {
            SigDataType read = new SigDataType();
            SigDrawParameters readDisplay = new SigDrawParameters(), readImage = new SigDrawParameters();
            byte[] buffer = new SigWriter(mode, new SigCrypt()).writeSigToByteArray(writtenSig(), display, image);
            new SigReader(mode, new SigCrypt()).readSigFromByteArray(buffer, read, readDisplay, readImage);
            // the step of 290 in x does not fit a byte: the binary layout starts a stroke there
            assertSig(read, mode == 0 ? "[0, 4]" : "[0, 2, 4]", 100, 100, 110, 90, 400, 95, 405, 99, 50, 60, 51, 61);
            assertInfo(read, readDisplay, readImage);
        }
    }

    @Test
    public void writerLeavesOutTheInfoBlockWhenToldAndEndsTheAsciiPointsWithTheChecksum()
    {
        SigWriter writer = new SigWriter(0, new SigCrypt());
        writer.setSaveSigInfo(false);
        byte[] buffer = writer.writeSigToByteArray(writtenSig(), new SigDrawParameters(), new SigDrawParameters());
        // With no info block the buffer ends in the checksum, low byte first; the twelve
        // coordinates sum to 1621.
        assertEquals(100 + 100 + 110 + 90 + 400 + 95 + 405 + 99 + 50 + 60 + 51 + 61, (buffer[buffer.length - 2] & 0xFF) | (buffer[buffer.length - 1] & 0xFF) << 8);
        SigDataType read = new SigDataType();
        new SigReader(0, new SigCrypt()).readSigFromByteArray(buffer, read, new SigDrawParameters(), new SigDrawParameters());
        assertEquals(6, read.points.size());
        // With no info block written, the timestamp reads back empty.
        assertEquals("", read.timeStamp);
    }
}
