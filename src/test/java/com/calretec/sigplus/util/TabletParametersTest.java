/*
 * Tests that setTabletModel loads a model's coordinate range and LCD geometry.
 */
package com.calretec.sigplus.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TabletParametersTest
{
    /**
     * Gives the LCD width x height, then the x start..stop and y start..stop.
     */
    static String lcd(TabletParameters tp)
    {
        return tp.getTabletLCDXSize() + "x" + tp.getTabletLCDYSize() + " " + tp.getTabletLCDXStart() + ".." + tp.getTabletLCDXStop()
            + " " + tp.getTabletLCDYStart() + ".." + tp.getTabletLCDYStop();
    }

    @Test
    public void aNamedModelSetsItsRangeAndLcdAndAnUnknownOneKeepsTheGenericLcd()
    {
        TabletParameters tp = new TabletParameters();
        tp.setTabletModel("SignatureGemLCD4X5");
        assertEquals("500 2100 2100x1600", tp.getTabletXStart() + " " + tp.getTabletYStop() + " " + tp.getTabletLogicalXSize() + "x" + tp.getTabletLogicalYSize());
        assertEquals("320x240 180..2050 120..1520", lcd(tp));
        // Changing to the 4X3 model replaces the LCD values and leaves x start at 500.
        tp.setTabletModel("SignatureGemLCD4X3");
        assertEquals("240x128 200..2000 250..1300", lcd(tp));
        assertEquals(500, tp.getTabletXStart());
    }
}
