/*
 * Turns pen points polled from the pad into a signature, shows it on this AWT canvas, saves and
 * loads it, counts keypad taps per hot spot, and sends LCD commands. setTabletState(1) opens the
 * port and starts a daemon thread that drains pen points into addTabletPoint and fires the
 * listener events. setTabletState(0) stops that thread, waits for it and closes the port. The
 * signature, keypad data, window and hot spots are shared between that thread and callers, so the
 * methods that touch them are synchronized on this object. LCD commands open the port themselves
 * when it is closed.
 */
package com.calretec.sigplus;

import com.calretec.sigplus.util.SigCrypt;
import com.calretec.sigplus.util.SigDataPoint;
import com.calretec.sigplus.util.SigDataType;
import com.calretec.sigplus.util.SigDrawParameters;
import com.calretec.sigplus.util.SigOutputStream;
import com.calretec.sigplus.util.SigReader;
import com.calretec.sigplus.util.SigUsb;
import com.calretec.sigplus.util.SigWriter;
import com.calretec.sigplus.util.TabletParameters;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.BiConsumer;

/**
 * Captures a signature from the pad, shows it, saves and loads it, and drives the pad's LCD and
 * keypad. The pad is reached through SigUsb, made only when the pad is first needed.
 */
public class SigPlus extends Canvas
{
    // LCD command opcodes; a command's integer arguments follow as little-endian shorts
    static final int LcdRefreshCmd     = 1;
    static final int LcdSetWindowCmd   = 2;
    static final int LcdCaptureModeCmd = 3;
    static final int LcdWriteImageCmd  = 4;

    /**
     * Marks a pen-down sample in the long that SigUsb.getPointData returns; a sample without it
     * lifts the pen.
     */
    static final long PenDownBit = 1L << 32;

    private TabletParameters tabletParams = new TabletParameters();
    private SigDrawParameters displayParams = new SigDrawParameters();
    private SigDrawParameters imageParams = new SigDrawParameters();
    SigDataType sig = new SigDataType();
    private SigCrypt crypt = new SigCrypt();
    /**
     * Pen points that fell outside sigWindow, kept until keyPadClearSigWindow(1) or clearTablet;
     * hot spot queries count these.
     */
    private Vector<Point> keyPadData = new Vector<Point>();    // logical coordinates
    private int[] sigWindow;                                   // coords, x, y, w, h; null: no window
    /**
     * Key number to {coords, x, y, w, h}, the same layout as sigWindow; adding a key again
     * replaces its area.
     */
    private Map<Integer, int[]> hotSpots = new HashMap<Integer, int[]>();
    private Vector<SigPlusListener> listeners = new Vector<SigPlusListener>();
    private int compressionMode = 0;
    private boolean saveSigInfo = true;

    private SigUsb usb;
    private boolean portOpen = false;
    /**
     * The polling loop runs only while this field still holds its own thread, so clearing it ends
     * the loop. Volatile, so the loop sees a change made by another thread.
     */
    private volatile Thread tabletThread;
    private boolean penDown = false;
    /**
     * Point times are milliseconds after this moment, which is reset each time the tablet is
     * turned on.
     */
    private long captureStart;

    public void addSigPlusListener(SigPlusListener listener)
    {
        listeners.add(listener);
    }

    private void fire(BiConsumer<SigPlusListener, SigPlusEvent0> handler)
    {
        SigPlusEvent0 evt = new SigPlusEvent0(this);
        for (SigPlusListener listener : listeners)
            handler.accept(listener, evt);
    }

    public void setTabletComPort(String port)
    {
        tabletParams.setTabletComPort(port);
    }

    public void setTabletModel(String model)
    {
        tabletParams.setTabletModel(model);
    }

    private boolean openPort()
    {
        if (!portOpen) {
            if (usb == null) usb = new SigUsb();
            // A failed open leaves portOpen false, so the next call tries again; a successful one
            // is not repeated.
            portOpen = usb.openUsbPort(tabletParams.getTabletComPort());
        }
        return portOpen;
    }

    /** 1 opens the pad and starts polling it; 0 stops polling and closes the pad. */
    public void setTabletState(int state)
    {
        // A second state 1 while polling runs does nothing, and a port that will not open starts
        // no thread. Values other than 0 and 1 are ignored.
        if (state == 1 && tabletThread == null && openPort()) {
            captureStart = System.currentTimeMillis();
            tabletThread = new Thread(this::pollTablet, "SigPlus tablet");
            tabletThread.setDaemon(true);
            tabletThread.start();
        } else if (state == 0) {
            Thread thread = tabletThread;
            // Clearing the field first makes the loop exit at its next check; the interrupt wakes
            // it from its sleep.
            tabletThread = null;
            // A listener may turn the tablet off from the polling thread itself, and joining its
            // own thread would never return, so that case only clears the field.
            if (thread != null && thread != Thread.currentThread()) {
                thread.interrupt();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (portOpen) usb.closeUsbPort();
            portOpen = false;
        }
    }

    private void pollTablet()
    {
        Thread self = Thread.currentThread();
        while (tabletThread == self) {
            long point;
            // Takes every waiting point before firing the timer event; getPointData returns 0 when
            // none is waiting. So a pen-up sample that is exactly 0 never reaches addTabletPoint
            // from here.
            while (tabletThread == self && (point = usb.getPointData()) != 0)
                addTabletPoint(point);
            fire(SigPlusListener::handleTabletTimerEvent);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt comes from setTabletState(0), so the thread ends at once.
                return;
            }
        }
    }

    /** Bit 32 is set while the pen is down, x is in bits 16 to 31 and y in bits 0 to 15. */
    synchronized void addTabletPoint(long point)
    {
        if ((point & PenDownBit) == 0) {
            penDown = false;
            return;
        }
        // Only the first pen-down sample after a lift asks for a stroke. SigDataType holds the
        // request until a point lands inside the window, so keypad taps start no stroke.
        if (!penDown) sig.addNewStroke();
        penDown = true;
        // x is bits 16 to 31 less the tablet's x start. For example 1L << 32 | 900 << 16 | 700
        // with starts of 400 and 350 gives 500,350.
        int x = (int) (point >> 16 & 0xFFFF) - tabletParams.getTabletXStart();
        int y = (int) (point & 0xFFFF) - tabletParams.getTabletYStart();
        // With no window set, every pen-down point is part of the signature.
        if (sigWindow == null || inside(sigWindow, x, y)) {
            sig.addNewPoint(x, y, System.currentTimeMillis() - captureStart);
            fire(SigPlusListener::handleNewTabletData);
            repaint();
        } else {
            keyPadData.add(new Point(x, y));
            fire(SigPlusListener::handleKeyPadData);
        }
    }

    /** Whether the logical point lies in area; area coords 1 is LCD pixels, 0 logical coordinates. */
    private boolean inside(int[] area, int x, int y)
    {
        TabletParameters tp = tabletParams;
        if (area[0] == 1) {
            // Maps logical x onto the LCD's pixel columns: the distance from LCDXStart, times the
            // LCD width in pixels, over the LCD's logical width. floorDiv rounds toward minus
            // infinity, so a point just left of LCDXStart gives -1 and falls outside an area that
            // starts at 0, instead of rounding to 0.
            x = Math.floorDiv((x - tp.getTabletLCDXStart()) * tp.getTabletLCDXSize(), tp.getTabletLCDXStop() - tp.getTabletLCDXStart());
            y = Math.floorDiv((y - tp.getTabletLCDYStart()) * tp.getTabletLCDYSize(), tp.getTabletLCDYStop() - tp.getTabletLCDYStart());
        }
        // The area is half-open: x must be at least area x and less than x + w, and the same for
        // y.
        return x >= area[1] && x < area[1] + area[3] && y >= area[2] && y < area[2] + area[4];
    }

    public synchronized void keyPadSetSigWindow(int coords, int x, int y, int w, int h)
    {
        sigWindow = new int[] {coords, x, y, w, h};
    }

    public synchronized void keyPadAddHotSpot(int key, int coords, int x, int y, int w, int h)
    {
        hotSpots.put(key, new int[] {coords, x, y, w, h});
    }

    /** How many keypad points lie in the hotspot; 0 for a key never added. */
    public synchronized int keyPadQueryHotSpot(int key)
    {
        int[] hotSpot = hotSpots.get(key);
        int count = 0;
        for (Point pnt : keyPadData)
            if (hotSpot != null && inside(hotSpot, pnt.x, pnt.y)) count++;
        return count;
    }

    public synchronized void keyPadClearHotSpotList()
    {
        hotSpots.clear();
    }

    /** 1 clears the keypad data and keeps the signature; 0 clears the signature. */
    public synchronized void keyPadClearSigWindow(int inside)
    {
        if (inside == 1) {
            keyPadData.clear();
        } else if (inside == 0) {
            sig.clearSig();
            repaint();
        }
    }

    public synchronized void clearTablet()
    {
        sig.clearSig();
        keyPadData.clear();
        // Without this, a point arriving after the clear while the pen was down would not start a
        // stroke.
        penDown = false;
        repaint();
    }

    public void setDisplayRotation(int value)
    {
        displayParams.setRotation(value);
        repaint();
    }

    public void setDisplayJustifyMode(int value)
    {
        displayParams.setJustifyMode(value);
        repaint();
    }

    public void setDisplayJustifyX(int value)
    {
        displayParams.setJustifyX(value);
        repaint();
    }

    public void setDisplayJustifyY(int value)
    {
        displayParams.setJustifyY(value);
        repaint();
    }

    public void setDisplayTimeStamp(boolean value)
    {
        displayParams.setTimeStamp(value);
        repaint();
    }

    public void setDisplayAnnotation(boolean value)
    {
        displayParams.setAnnotation(value);
        repaint();
    }

    /**
     * Justify mode 0 scales the tablet's logical area to the component; mode 1 fits the
     * signature's bounds into it, inside margins of justifyX and justifyY pixels.
     */
    public synchronized void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        Path2D path = new Path2D.Double();
        // Point 0 and each recorded stroke start begin a new subpath; other points draw a line
        // from the one before.
        for (int i = 0; i < sig.points.size(); i++) {
            SigDataPoint pnt = sig.points.get(i);
            if (i == 0 || sig.strokes.contains(i)) path.moveTo(pnt.x, pnt.y);
            else path.lineTo(pnt.x, pnt.y);
        }
        // With no points there are no bounds to fit, so mode 1 falls back to the whole logical
        // area without margins.
        boolean fit = displayParams.getJustifyMode() == 1 && !sig.points.isEmpty();
        int marginX = fit ? displayParams.getJustifyX() : 0;
        int marginY = fit ? displayParams.getJustifyY() : 0;
        Rectangle2D area = fit ? path.getBounds2D()
            : new Rectangle(0, 0, tabletParams.getTabletLogicalXSize(), tabletParams.getTabletLogicalYSize());
        // The max with 1 keeps a single point or a straight horizontal or vertical stroke, whose
        // bounds have zero width or height, from dividing by zero.
        double scaleX = (getWidth() - 2 * marginX) / Math.max(area.getWidth(), 1);
        double scaleY = (getHeight() - 2 * marginY) / Math.max(area.getHeight(), 1);
        // Fit mode uses one scale for both axes so the signature keeps its shape. For example, on
        // a 200 x 100 component with margins of 10, bounds of 100 x 20 give 1.8 and 4, so 1.8 is
        // used.
        if (fit) scaleX = scaleY = Math.min(scaleX, scaleY);
        AffineTransform toScreen = new AffineTransform();
        toScreen.translate(marginX, marginY);
        toScreen.scale(scaleX, scaleY);
        // The transform applies right to left: a point is moved by minus the area's origin, then
        // scaled, then moved by the margins.
        toScreen.translate(-area.getX(), -area.getY());
        g2.setColor(displayParams.getPenColor());
        g2.setStroke(new BasicStroke(displayParams.getPenWidth()));
        // The path is transformed before it is stroked, so the pen width stays in screen pixels at
        // any scale.
        g2.draw(toScreen.createTransformedShape(path));
        if (displayParams.getTimeStamp()) {
            g2.setFont(new Font("Dialog", Font.PLAIN, displayParams.getTimeStampSize()));
            // The time stamp and annotation are drawn at their own pixel positions, not through
            // the signature's transform.
            g2.drawString(sig.timeStamp, displayParams.getTimeStampX(), displayParams.getTimeStampY());
        }
        if (displayParams.getAnnotation()) {
            g2.setFont(new Font("Dialog", Font.PLAIN, displayParams.getAnnotationSize()));
            g2.drawString(sig.annotation, displayParams.getAnnotationX(), displayParams.getAnnotationY());
        }
    }

    public void autoKeyStart()
    {
        crypt.autoKeyStart(sig);
    }

    public void setAutoKeyData(String data)
    {
        crypt.setAutoKeyData(data, sig);
    }

    public void autoKeyFinish()
    {
        crypt.autoKeyFinish(sig);
    }

    public String getKeyString()
    {
        return crypt.getKeyString();
    }

    public void setEncryptionMode(int mode)
    {
        crypt.setEncryptionMode(mode, sig);
    }

    public void setSigCompressionMode(int mode)
    {
        compressionMode = mode;
    }

    public void setSaveSigInfo(boolean save)
    {
        saveSigInfo = save;
    }

    /** Writes the signature with the compression mode, encrypted; false when the file can't be written. */
    public synchronized boolean exportSigFile(String fileName)
    {
        SigWriter writer = new SigWriter(compressionMode, crypt);
        writer.setSaveSigInfo(saveSigInfo);
        try {
            // The whole file is built in memory first and only then written in one call.
            Files.write(Paths.get(fileName), writer.writeSigToByteArray(sig, displayParams, imageParams));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public synchronized boolean importSigFile(String fileName)
    {
        // The reader uses the current compression mode and cryptor, so both must match those of
        // the export. The canvas is repainted even when the read fails.
        boolean read = new SigReader(compressionMode, crypt).readSigFromFile(fileName, sig, displayParams, imageParams);
        repaint();
        return read;
    }

    /** Sends one command to the pad, opening it first when it is closed. */
    private boolean sendCommand(int opcode, byte[] data, int... args)
    {
        // A command is the opcode byte, each argument as a little-endian short, then the data
        // bytes. For example lcdSetWindow(0, 0, 240, 128) gives 02 0000 0000 f000 8000.
        SigOutputStream cmd = new SigOutputStream();
        cmd.writeBinaryByte(opcode);
        for (int arg : args)
            cmd.writeBinaryShort(arg);
        cmd.writeBytes(data);
        // The bytes are built even when the port then fails to open; false is returned without
        // sending them.
        return openPort() && usb.putCmdString(cmd.toByteArray());
    }

    public boolean lcdRefresh(int mode, int x, int y, int w, int h)
    {
        return sendCommand(LcdRefreshCmd, new byte[0], mode, x, y, w, h);
    }

    public boolean lcdSetWindow(int x, int y, int w, int h)
    {
        return sendCommand(LcdSetWindowCmd, new byte[0], x, y, w, h);
    }

    public boolean setLCDCaptureMode(int mode)
    {
        // The mode is stored even when sending fails.
        tabletParams.setTabletLCDCaptureMode(mode);
        return sendCommand(LcdCaptureModeCmd, new byte[0], mode);
    }

    /**
     * Sends the image drawn into w x h pixels (0 means the image's own size), row by row, one bit
     * a pixel, 1 where it is dark, each row padded to whole bytes. An image that did not load
     * sends nothing.
     */
    public boolean lcdWriteImage(int dest, int mode, int x, int y, int w, int h, Image image)
    {
        // An image that has not finished loading reports a size of -1.
        if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) return false;
        if (w == 0) w = image.getWidth(null);
        if (h == 0) h = image.getHeight(null);
        // The image is scaled into w x h. Each pixel of a binary image is forced to black or
        // white, and the white fill first makes transparent parts count as light.
        BufferedImage mono = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = mono.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        // For example, w = 10 gives 2 bytes a row. Pixel 9 of row 1 goes into byte 1 * 2 + 9 / 8 =
        // 3, as bit 0x80 >> 1 = 0x40.
        int rowBytes = (w + 7) / 8;
        byte[] bits = new byte[rowBytes * h];
        for (int row = 0; row < h; row++)
            for (int col = 0; col < w; col++)
                if ((mono.getRGB(col, row) & 0xFFFFFF) == 0)
                    bits[row * rowBytes + col / 8] |= 0x80 >> (col % 8);
        return sendCommand(LcdWriteImageCmd, bits, dest, mode, x, y, w, h);
    }

    /** The text drawn in the font into a monochrome image, sent as lcdWriteImage sends one. */
    public boolean lcdWriteString(int dest, int mode, int x, int y, String text, Font font)
    {
        // A scratch graphics object only measures the text, so the image can be sized before
        // drawing.
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY).createGraphics().getFontMetrics(font);
        // Empty text still gets a one-pixel-wide image, because a BufferedImage cannot have width
        // 0.
        BufferedImage image = new BufferedImage(Math.max(metrics.stringWidth(text), 1), metrics.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.black);
        g.setFont(font);
        // The baseline sits at the ascent, so the top of the text lands on row 0.
        g.drawString(text, 0, metrics.getAscent());
        g.dispose();
        // w and h of 0 send the image at its own measured size.
        return lcdWriteImage(dest, mode, x, y, 0, 0, image);
    }
}
