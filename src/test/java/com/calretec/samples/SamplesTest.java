/*
 * Runs SigPlusSimpleDemo2.main, checks the lines it prints, and checks that the last command in
 * the SIGUSB_LOG file, one hex line per command, is a full 320 x 240 image with dark pixels in it.
 */
package com.calretec.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

public class SamplesTest
{
    /**
     * The timeout fails the test if the demo hangs, for example waiting on the pad.
     */
    @Test(timeout = 20000)
    public void simpleDemo2RunsHeadlessAndSendsTheTextImage() throws Exception
    {
        // Emptying the log first means its last line comes from this run.
        Files.write(Paths.get(System.getenv("SIGUSB_LOG")), new byte[0]);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            SigPlusSimpleDemo2.main(new String[0]);
        } finally {
            // Restored in finally, so a failing demo does not leave later output captured.
            System.setOut(stdout);
        }
        assertEquals("About to write font.\nAbout to turn tablet on.\nDone\n", out.toString());
        List<String> log = Files.readAllLines(Paths.get(System.getenv("SIGUSB_LOG")));
        String image = log.get(log.size() - 1);
        // opcode 4, dest 0, mode 2, x 0, y 0, w 320, h 240, then 40 bytes a row
        assertTrue(image.startsWith("0400000200000000004001f000"));
        // 13 header bytes (the opcode and six shorts), then 40 bytes for each of 240 rows, at two
        // hex digits a byte.
        assertEquals(2 * (13 + 40 * 240), image.length());
        // A nonzero digit after the header means at least one pixel was dark, so the text was
        // drawn.
        assertTrue(image.substring(26).matches(".*[1-9a-f].*"));
    }
}
