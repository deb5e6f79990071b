package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

public class SigPlusTest
{
    /** SigPlusDemoLCD's settings. */
    static SigPlus demoSigPlus(String autoKey)
    {
        SigPlus sigObj = new SigPlus();
        sigObj.setTabletModel("SignatureGemLCD4X3");
        // The signature window is the top 96 LCD pixel rows; the three hot spots lie in the 32-row
        // strip below it.
        sigObj.keyPadSetSigWindow(1, 0, 0, 240, 128 - 32);
        sigObj.keyPadAddHotSpot(0, 1, 10, 100, 50, 20);
        sigObj.keyPadAddHotSpot(1, 1, 90, 100, 50, 20);
        sigObj.keyPadAddHotSpot(2, 1, 170, 100, 50, 20);
        // Key setup runs in the order start, data, finish, before encryption is turned on.
        sigObj.autoKeyStart();
        sigObj.setAutoKeyData(autoKey);
        sigObj.autoKeyFinish();
        sigObj.setEncryptionMode(1);
        return sigObj;
    }

    static final String DEMO_KEY = "0123456789abcdefghijklmnopqrstuvwxyz";

    static String points(SigPlus sigObj)
    {
        // Vector.toString gives the stroke starts as, for example, "[0, 2]", followed by each
        // point as x,y.
        StringBuilder str = new StringBuilder(sigObj.sig.strokes.toString());
        sigObj.sig.points.forEach(pnt -> str.append(' ').append(pnt.x).append(',').append(pnt.y));
        return str.toString();
    }

    /** Turns the tablet on, appends the pen lines and waits until count points went into the signature or the keypad. */
    static int[] capture(SigPlus sigObj, String pen, int count) throws Exception
    {
        // Counts of timer, signature and keypad events, in that order.
        int[] events = new int[3];
        sigObj.addSigPlusListener(new SigPlusListener() {
            public void handleTabletTimerEvent(SigPlusEvent0 evt) { events[0]++; }
            public void handleNewTabletData(SigPlusEvent0 evt) { events[1]++; assertEquals(sigObj, evt.getSource()); }
            public void handleKeyPadData(SigPlusEvent0 evt) { events[2]++; }
        });
        // The pen file is emptied before the tablet starts, so no earlier pen lines are read; the
        // new lines are written only after polling has begun.
        Files.write(Paths.get(System.getenv("SIGUSB_PEN")), new byte[0]);
        sigObj.setTabletState(1);
        Files.write(Paths.get(System.getenv("SIGUSB_PEN")), pen.getBytes());
        // Waits at most 500 times 10 ms, about 5 seconds.
        for (int wait = 0; events[1] + events[2] < count && wait < 500; wait++)
            Thread.sleep(10);
        // Turning off waits for the polling thread, so the counts do not change after this.
        sigObj.setTabletState(0);
        return events;
    }

    @Test
    public void exportThenImportGivesBackTheSignatureOnlyUnderTheSameKey() throws Exception
    {
        File file = File.createTempFile("LCDTest", ".sig");
        file.deleteOnExit();
        for (int mode = 0; mode < 2; mode++) {
            SigPlus sigObj = demoSigPlus(DEMO_KEY);
            // Called directly on the test thread, with no polling. The 0 in between lifts the pen,
            // so the third point starts stroke 2.
            sigObj.addTabletPoint(1L << 32 | 900 << 16 | 700);
            sigObj.addTabletPoint(1L << 32 | 910 << 16 | 705);
            sigObj.addTabletPoint(0);
            sigObj.addTabletPoint(1L << 32 | 1200 << 16 | 800);
            sigObj.setSigCompressionMode(mode);
            sigObj.setSaveSigInfo(true);
            assertTrue(sigObj.exportSigFile(file.getPath()));
            SigPlus loaded = demoSigPlus(DEMO_KEY);
            loaded.setSigCompressionMode(mode);
            // Starts from an empty signature, so what follows comes from the file only.
            loaded.clearTablet();
            assertTrue(loaded.importSigFile(file.getPath()));
            // Each value is the pen value less the tablet's start: 900,700 becomes 500,350, so the
            // starts are 400 and 350.
            assertEquals("[0, 2] 500,350 510,355 800,450", points(loaded));
            SigPlus otherKey = demoSigPlus("another key");
            otherKey.setSigCompressionMode(mode);
            // The result of the import is not asserted; only the empty signature that a different
            // key leaves matters.
            otherKey.importSigFile(file.getPath());
            assertEquals("[]", points(otherKey));
        }
    }

    @Test(timeout = 20000)
    public void captureTurnsPenPointsIntoStrokesInLogicalCoordinates() throws Exception
    {
        SigPlus sigObj = new SigPlus();
        int[] events = capture(sigObj, "500 400\n510 410\n\n600 450\n\n", 3);
        // The blank line between 510 410 and 600 450 lifts the pen, so the third point starts
        // stroke 2. Each point is the pen value less 400 and 350.
        assertEquals("[0, 2] 100,50 110,60 200,100", points(sigObj));
        assertEquals(3, events[1]);
        assertEquals(0, events[2]);
        // The timer event fires on every poll, whether or not points arrived.
        assertTrue(events[0] > 0);
    }

    @Test(timeout = 20000)
    public void aTapBelowTheWindowCountsInItsHotSpotOnly() throws Exception
    {
        SigPlus sigObj = demoSigPlus(DEMO_KEY);
        // a point in the window, then a tap on Next: logical 1600,1150 is LCD pixel 186,109
        int[] events = capture(sigObj, "1000 700\n\n2000 1500\n\n", 2);
        assertEquals(1, events[2]);
        // Only hot spot 2 holds the tap, and key 7 was never added, so it counts 0.
        assertEquals("0 0 1 0", sigObj.keyPadQueryHotSpot(0) + " " + sigObj.keyPadQueryHotSpot(1) + " " + sigObj.keyPadQueryHotSpot(2) + " " + sigObj.keyPadQueryHotSpot(7));
        assertEquals("[0] 600,350", points(sigObj));
        // Clearing the keypad data leaves the signature as it was.
        sigObj.keyPadClearSigWindow(1);
        assertEquals(0, sigObj.keyPadQueryHotSpot(2));
        assertEquals("[0] 600,350", points(sigObj));
    }

    @Test
    public void lcdWritesSendTheImageBits() throws Exception
    {
        Files.write(Paths.get(System.getenv("SIGUSB_LOG")), new byte[0]);
        BufferedImage image = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 10, 2);
        image.setRGB(0, 0, 0);
        image.setRGB(9, 1, Color.darkGray.getRGB());
        SigPlus sigObj = new SigPlus();
        // The pixel values asserted below show that the fill leaves every pixel light except the
        // two set after it. w and h of 0 send the image at its own 10 x 2 size.
        assertTrue(sigObj.lcdWriteImage(0, 2, 3, 4, 0, 0, image));
        assertTrue(sigObj.lcdWriteString(1, 2, 20, 60, "Test", new Font("Dialog", Font.BOLD, 12)));
        // Closes the port that sendCommand opened before the log is read.
        sigObj.setTabletState(0);
        List<String> log = Files.readAllLines(Paths.get(System.getenv("SIGUSB_LOG")));
        // dest 0, mode 2, x 3, y 4, w 10, h 2, as little-endian shorts. Rows are 2 bytes: pixel
        // 0,0 sets 0x80 in byte 0, and dark gray at 9,1 also counts as dark, setting 0x40 in byte
        // 3.
        assertEquals("04" + "0000" + "0200" + "0300" + "0400" + "0a00" + "0200" + "8000" + "0040", log.get(0));
        // x 20 and y 60 appear as 1400 and 3c00; w and h follow from the text's measured size, so
        // only the start is checked.
        assertTrue(log.get(1).startsWith("04" + "0100" + "0200" + "1400" + "3c00"));
        assertTrue(log.get(1).substring(26).matches(".*[1-9a-f].*"));
    }
}
