/*
 * Holds one pen point; p stays 0 unless set later, and SigPlus sets t to milliseconds since the
 * tablet was turned on.
 */
package com.calretec.sigplus.util;

/** One pen point: logical x and y, pressure p and time t. */
public class SigDataPoint
{
    public int x;
    public int y;
    public int p;
    public long t;

    public SigDataPoint(int x, int y, long t)
    {
        this.x = x;
        this.y = y;
        this.t = t;
    }
}
