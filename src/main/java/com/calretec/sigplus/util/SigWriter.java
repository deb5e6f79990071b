/*
 * Encodes a signature into a byte array, encrypts it with the SigCrypt it was given, and returns
 * the encrypted bytes. The points come first, as a text list in mode 0 or as binary stroke deltas
 * in other modes. The info block optionally follows. The field order here must match what
 * SigReader reads for the same mode and saveSigInfo setting.
 */
package com.calretec.sigplus.util;

/**
 * Encodes a SigDataType and two drawing parameter sets into the buffer that SigReader decodes in
 * the same compression mode, then encrypts it with the cryptor.
 */
public class SigWriter
{
    private SigCrypt cryptor;
    private int compressionMode;  // 0 is the ASCII point list, any other the binary stroke deltas
    private boolean saveSigInfo = true;

    public SigWriter(int compMode, SigCrypt crypt)
    {
        this.compressionMode = compMode;
        this.cryptor = crypt;
    }

    /** Whether the info block (time stamp, annotation and their drawing fields) is written. */
    public void setSaveSigInfo(boolean newValue)
    {
        saveSigInfo = newValue;
    }

    public byte[] writeSigToByteArray(SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams)
    {
        SigOutputStream stream = new SigOutputStream();
        if (compressionMode == 0) {
            writeSigUncompressed(stream, sig);
        } else {
            writeSigCompressed(stream, sig);
        }
        if (saveSigInfo) writeSigInfo(stream, sig, displayParams, imageParams);
        // Only the encrypted form leaves this class; the plain buffer is not kept.
        return cryptor.encryptBuffer(stream.toByteArray());
    }

    /** Point count, stroke count, the x,y pairs and the stroke start indices as text, then the checksum short. */
    void writeSigUncompressed(SigOutputStream stream, SigDataType sig)
    {
        int checkSum = 0;
        // Both counts come before the values so a reader knows how many lines follow.
        stream.writeAsciiInt(sig.points.size());
        stream.writeAsciiInt(sig.strokes.size());
        for (SigDataPoint pnt : sig.points) {
            stream.writeAsciiInt(pnt.x);
            stream.writeAsciiInt(pnt.y);
            // The checksum is the sum of all x and y. For example 500,350 510,355 800,450 sums to
            // 2965, written as the short 95 0B; only the low 16 bits of a larger sum are kept.
            checkSum += pnt.x + pnt.y;
        }
        for (int start : sig.strokes)
            stream.writeAsciiInt(start);
        stream.writeBinaryShort(checkSum);
    }

    /**
     * A stroke-count short, then per stroke a point-count short, the first x and y shorts and a
     * signed-byte dx, dy per further point. A step that does not fit a signed byte starts a new
     * stroke at that point.
     */
    void writeSigCompressed(SigOutputStream stream, SigDataType sig)
    {
        // The strokes go to a separate buffer first, because their count is known only after the
        // loop and is written before them.
        SigOutputStream strokes = new SigOutputStream();
        int numStrokes = 0;
        int start = 0;
        while (start < sig.points.size()) {
            int next = start + 1;
            // A stroke runs until the next recorded stroke start or until a step too large for a
            // byte. The first point of the signature always begins a stroke, whether or not index
            // 0 is recorded.
            while (next < sig.points.size() && !sig.strokes.contains(next)
                    && fitsByte(sig.points.get(next), sig.points.get(next - 1)))
                next++;
            SigDataPoint first = sig.points.get(start);
            // For example 500,350 510,355 800,450 with starts [0, 2] give a stroke of 2 points
            // with a step of 10,5, then a stroke of 1 point.
            strokes.writeBinaryShort(next - start);
            // The first point's x and y keep only their low 16 bits, so -5 is written as FB FF.
            strokes.writeBinaryShort(first.x);
            strokes.writeBinaryShort(first.y);
            for (int i = start + 1; i < next; i++) {
                // fitsByte has already shown that each step lies in -128..127, so the low byte
                // holds it exactly.
                strokes.writeBinaryByte(sig.points.get(i).x - sig.points.get(i - 1).x);
                strokes.writeBinaryByte(sig.points.get(i).y - sig.points.get(i - 1).y);
            }
            numStrokes++;
            start = next;
        }
        // This count can exceed sig.strokes.size() when long steps split strokes; a step of 200 in
        // x starts a new stroke.
        stream.writeBinaryShort(numStrokes);
        stream.writeBytes(strokes.toByteArray());
    }

    private static boolean fitsByte(SigDataPoint pnt, SigDataPoint prev)
    {
        // A difference survives the cast to byte only in -128..127. For example 127 fits, while
        // 128 casts to -128 and does not.
        return pnt.x - prev.x == (byte) (pnt.x - prev.x) && pnt.y - prev.y == (byte) (pnt.y - prev.y);
    }

    /** The fields of SigReader.loadSigInfo, in its order. */
    void writeSigInfo(SigOutputStream stream, SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams)
    {
        // Each string is followed by its display settings, then its image settings.
        writeString(stream, sig.timeStamp);
        writeItem(stream, displayParams.getTimeStampX(), displayParams.getTimeStampY(), displayParams.getTimeStampSize(), displayParams.getTimeStamp());
        writeItem(stream, imageParams.getTimeStampX(), imageParams.getTimeStampY(), imageParams.getTimeStampSize(), imageParams.getTimeStamp());
        writeString(stream, sig.annotation);
        writeItem(stream, displayParams.getAnnotationX(), displayParams.getAnnotationY(), displayParams.getAnnotationSize(), displayParams.getAnnotation());
        writeItem(stream, imageParams.getAnnotationX(), imageParams.getAnnotationY(), imageParams.getAnnotationSize(), imageParams.getAnnotation());
    }

    private static void writeString(SigOutputStream stream, String str)
    {
        // The length must fit in one byte, so longer strings are cut at 255 characters.
        int length = Math.min(str.length(), 255);
        stream.writeBinaryByte(length);
        for (int i = 0; i < length; i++)
            stream.writeBinaryByte(str.charAt(i));
    }

    private static void writeItem(SigOutputStream stream, int x, int y, int size, boolean on)
    {
        stream.writeBinaryShort(x);
        stream.writeBinaryShort(y);
        stream.writeBinaryShort(size);
        // The flag is written as a short of 1 or 0.
        stream.writeBinaryShort(on ? 1 : 0);
    }
}
