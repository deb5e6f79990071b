/*
 * Turns an encrypted signature buffer into strokes and points on a SigDataType, and fills
 * timestamp and annotation settings on two SigDrawParameters objects. readSigFromFile reads the
 * file bytes, and readSigFromByteArray decrypts them and picks a parser by compressionMode. The
 * ASCII parser reads points, stroke indices and an info block. The binary parser reads delta-coded
 * strokes, the info block, then optional pressure and time blocks. Both parsers clear the
 * signature first and finish by setting the last drawn point to the final loaded index.
 */
package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;

public class  SigReader
{
    /**
     * Decrypts the whole input buffer before any parsing; a null result makes readSigFromByteArray
     * return with the signature untouched.
     */
    private SigCrypt cryptor;
    /**
     * Zero selects the ASCII layout read by readSigUncompressed and the lone-CR handling in
     * loadAnnotationString; any other value selects the binary delta layout.
     */
    private int compressionMode;  // one of the sig modes values
    
    /**
     * Two-short markers for optional trailing blocks: TopazDataTag followed by TopazPressureTag or
     * TopazTimeTag, checked by loadPressureDataFromFile and loadTimeDataFromFile.
     */
    static final int TopazDataTag     = 65535;
    static final int TopazPressureTag = 0;
    static final int TopazTimeTag     = 1;
    
    public void readSigFromByteArray(byte[] buffer, SigDataType sig, SigDrawParameters displayParams,SigDrawParameters imageParams)
    {
        // First, decrypt the entire signature
        byte[] sigArray = cryptor.decryptBuffer(buffer);
        // Returning here happens before clearSig, so the caller's signature keeps its previous
        // contents.
        if (sigArray == null) return;
        if (this.compressionMode == 0) {
            readSigUncompressed(sigArray,sig, displayParams,imageParams);
        } else {
            readSigCompressed(sigArray,sig, displayParams,imageParams);
        }
    }

    public boolean readSigFromFile(String fileName, SigDataType sig, SigDrawParameters displayParams,SigDrawParameters imageParams)
    {
        // Returns false only when opening or reading throws IOException; a buffer that decrypts to
        // null or fails a count check still yields true.
        try (FileInputStream file = new FileInputStream(fileName)) {
            byte[] buffer = new byte[file.available()];
            file.read(buffer);
            readSigFromByteArray(buffer, sig, displayParams, imageParams);
        } catch (IOException e) {
            return false;
        }
        return true;
    }
    
    public SigReader(int compMode, SigCrypt crypt) {
        this.compressionMode = compMode;
        this.cryptor = crypt;
    }
    
    public String loadAnnotationString(SigInputStream stream,int length)
    {
        /*  For the PC, we may get strings that were written on the Mac so we need to make sure
        we're not dealing with an old style Mac cr */
        String str = "";

        // In mode 0 a CR followed by LF becomes one LF in a single iteration, while a CR followed
        // by any other byte keeps both bytes and counts as two iterations. For example, length 3
        // over "A", CR, "B" gives "A\rB" after three reads, but length 3 over "A", CR, LF, "B"
        // gives "A\nB" after four reads.
        for (int i = 0; i < length; i++) {
            int newChar = stream.readBinaryByte();
            if ((compressionMode == 0) && (newChar == 0x0d)) {
                // check next char - if 0x0a, its a normal CRLF otherwise its a lone Mac cr
                int nextChar = stream.readBinaryByte();
                if (nextChar != 0x0a) {
                    str += (char)newChar; // keep the lone cr and count the extra char read
                    i++;
                }
                newChar = nextChar;
            }
            str += (char)newChar;
        }

        return str;
    }
    
    public void  loadSigInfo(SigInputStream stream,SigDataType sig, SigDrawParameters displayParams,SigDrawParameters imageParams)
    {
        int strLength;
        String str;
        // Both strings are cleared first, so a stream that ends before this block leaves an empty
        // timestamp and annotation rather than stale values.
        sig.setAnnotation("");
        sig.setTimeStamp("");
        
        strLength =  stream.readBinaryUnsignedByte();
        if (strLength == -1) return;  // no more info
        str = loadAnnotationString(stream, strLength);
        sig.setTimeStamp(str);
        // After each string come x, y and size shorts plus an on/off short (nonzero means shown),
        // first for the display parameters, then for the image parameters.
        displayParams.setTimeStampX(stream.readBinaryShort());
        displayParams.setTimeStampY(stream.readBinaryShort());
        displayParams.setTimeStampSize(stream.readBinaryShort());
        if (stream.readBinaryShort() == 0) displayParams.setTimeStamp(false);
        else displayParams.setTimeStamp(true);
        imageParams.setTimeStampX(stream.readBinaryShort());
        imageParams.setTimeStampY(stream.readBinaryShort());
        imageParams.setTimeStampSize(stream.readBinaryShort());
        if (stream.readBinaryShort() == 0) imageParams.setTimeStamp(false);
        else imageParams.setTimeStamp(true);
        strLength =  stream.readBinaryUnsignedByte();
        str = loadAnnotationString(stream, strLength);
        sig.setAnnotation(str);
        displayParams.setAnnotationX(stream.readBinaryShort());
        displayParams.setAnnotationY(stream.readBinaryShort());
        displayParams.setAnnotationSize(stream.readBinaryShort());
        if (stream.readBinaryShort() == 0) displayParams.setAnnotation(false);
        else displayParams.setAnnotation(true);
        imageParams.setAnnotationX(stream.readBinaryShort());
        imageParams.setAnnotationY(stream.readBinaryShort());
        imageParams.setAnnotationSize(stream.readBinaryShort());
        if (stream.readBinaryShort() == 0) imageParams.setAnnotation(false);
        else imageParams.setAnnotation(true);
        return;
    }
    
    public void readSigCompressed(byte[] buffer,SigDataType sig, SigDrawParameters displayParams,SigDrawParameters imageParams)
    {
        int numStrokes;  // The signature length is the number of strokes.
        int pointNum,strokeNum;
        SigInputStream sigStream = new SigInputStream(buffer);
        SigInfo sigData = new SigInfo();
        
        sig.clearSig();
        
        // A stroke count above 12288 returns after clearSig, leaving an empty signature.
        numStrokes = sigStream.readBinaryShort();
        if (numStrokes > 12288) return;
        
        for (strokeNum = 0; strokeNum < numStrokes; strokeNum++) {
            sig.addNewStroke();
            // The first two bytes hold the number of points in this stroke                
            int numPoints = sigStream.readBinaryShort();
            // A bad point count returns mid-signature: strokes already added stay, and the info,
            // pressure and time blocks and setLastPointDrawn are skipped.
            if (numPoints < 0 || numPoints > buffer.length) return;
            // the next 4 bytes hold the x and y coordinates of the first point in the stroke.
            int x = sigStream.readBinaryShort();
            int y = sigStream.readBinaryShort();
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            // The first point is added even when numPoints is 0 or 1, so every stroke read has at
            // least one point.
            sig.addNewPoint(x,y,0);           
            // The remaining points are stored as signed bytes as deltas from the previous point.
            for (pointNum = 1; pointNum < numPoints; pointNum++) {
                int dx = sigStream.readBinaryByte();
                int dy = sigStream.readBinaryByte();
                x += dx;
                y += dy;
                // Clamping happens after each delta and the clamped value is the base for the next
                // one: from (5,3), delta (-7,2) gives (0,5), and a following delta (4,0) gives
                // (4,5), not (2,5).
                if (x < 0) x = 0;
                if (y < 0) y = 0;
                sig.addNewPoint(x,y,0);
            }
        }
        // The info, pressure and time blocks follow the strokes in this order; the pressure and
        // time readers rewind on a tag mismatch, so either block may be absent.
        loadSigInfo(sigStream,sig,displayParams,imageParams);
        loadPressureDataFromFile(sigStream,sig);
        loadTimeDataFromFile(sigStream,sig);

        sig.getSigData(sigData);
        // Marks every loaded point as drawn; with no points the index becomes -1.
        sig.setLastPointDrawn(sigData.numPoints - 1);
    }
    
    public void readSigUncompressed(byte[] buffer,SigDataType sig, SigDrawParameters displayParams,SigDrawParameters imageParams)
    {
        int i;
        int numPoints;  // The signature length is the number of points.
        int numStrokes;
        SigInputStream sigStream = new SigInputStream(buffer);
        SigInfo sigData = new SigInfo();
        
        sig.clearSig();
        
        // A zero second byte means an empty signature, returned right after clearSig.
        if (buffer[1] == 0) return;
        
        numPoints = sigStream.readAsciiInt();
        numStrokes = sigStream.readAsciiInt();
        if (numPoints < 0 || numPoints > buffer.length) return;
        if (numStrokes < 0 || numStrokes > buffer.length) return;
              
        for (i = 0; i < numPoints; i++) {
            int x = sigStream.readAsciiInt();
            int y = sigStream.readAsciiInt();
            sig.addNewPoint(x,y,0);
        }

        for (i = 0; i < numStrokes; i++) {
            int stroke = sigStream.readAsciiInt();
            // Stroke start indices outside 0..numPoints-1 are skipped rather than ending the read.
            if (stroke < 0 || stroke >= numPoints) continue;
            sig.addNewStrokeByIndex(stroke);
        } 
        sigStream.readBinaryShort(); // skip the check sum word
        
        // This layout carries no pressure or time blocks, so points keep the 0 given to
        // addNewPoint.
        loadSigInfo(sigStream,sig,displayParams,imageParams);
        sig.getSigData(sigData);
        sig.setLastPointDrawn(sigData.numPoints - 1);
    }
    
    public void loadPressureDataFromFile(SigInputStream sourceFile, SigDataType sig)
    {
        int i,temp,v;
        SigDataPoint pnt;

        //read pressure tag from file.
        sourceFile.mark(256);
        temp = sourceFile.readBinaryShort();
        //make sure we're really reading pressure data
        if (temp != TopazDataTag) {
            sourceFile.reset();
            return;
        }
        temp = sourceFile.readBinaryShort();
        if (temp != TopazPressureTag) {
            sourceFile.reset();
            return;
        }
        
        // One int per point, in the order the points were added, so the block must hold a value
        // for each point already loaded.
        for (i = 0; i < sig.points.size(); i++) {
            v = sourceFile.readBinaryInt();
            pnt = sig.points.get(i);
            pnt.p = v;
            sig.points.setElementAt(pnt,i);
        }
    }
    
    public void loadTimeDataFromFile(SigInputStream sourceFile, SigDataType sig)
    {
        int i,temp,v;
        SigDataPoint pnt;

        //read time tag from file.
        sourceFile.mark(256);
        temp = sourceFile.readBinaryShort();
        //make sure we're really reading time data
        if (temp != TopazDataTag) {
            sourceFile.reset();
            return;
        }
        temp = sourceFile.readBinaryShort();
        if (temp != TopazTimeTag) {
            sourceFile.reset();
            return;
        }

        // Same per-point layout as the pressure block, stored in each point's t field.
        for (i = 0; i < sig.points.size(); i++) {
            v = sourceFile.readBinaryInt();
            pnt = sig.points.get(i);
            pnt.t = v;
            sig.points.setElementAt(pnt,i);
        }
    }
}
