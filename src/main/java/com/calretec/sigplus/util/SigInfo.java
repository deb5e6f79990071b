/*
 * Holds the point count that SigDataType.getSigData fills in; it is 0 until then.
 */
package com.calretec.sigplus.util;

/** What SigDataType.getSigData reports of a signature. */
public class SigInfo
{
    public int numPoints;

    public int getNumPoints()
    {
        return numPoints;
    }
}
