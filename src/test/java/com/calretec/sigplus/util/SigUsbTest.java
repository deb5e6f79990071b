/*
 * Runs SigUsb.main on pen samples from the file named by SIGUSB_PEN and checks what it prints to
 * standard output.
 */
package com.calretec.sigplus.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** SigUsb.main, the manual check, on the stand-in pad. */
public class SigUsbTest
{
    @Test(timeout = 10000)
    public void mainPrintsTenPointsAndEnds() throws Exception
    {
        // There are twelve samples at x 500 to 511 and y 400, but main prints only ten; the
        // timeout fails the test if main blocks.
        StringBuilder pen = new StringBuilder();
        for (int i = 0; i < 12; i++)
            pen.append(500 + i).append(' ').append(400).append('\n');
        Files.write(Paths.get(System.getenv("SIGUSB_PEN")), pen.toString().getBytes());
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            SigUsb.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String[] lines = out.toString().split("\n");
        assertEquals(10, lines.length);
        // The tenth sample gives x 509, shifted left 16, joined with y and 1 << 32.
        assertEquals("Point = " + ((1L << 32) | 509 << 16 | 400) + " numPoints = 10", lines[9]);
    }
}
