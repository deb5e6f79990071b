/*
 * Holds a signature's points in order, plus the index in points of the first point of each stroke.
 * addNewStroke only raises a flag; the stroke start is recorded when the next point arrives, so a
 * pen-down that adds no point leaves no empty stroke. addNewStrokeByIndex records an index
 * directly.
 */
package com.calretec.sigplus.util;

import java.util.Vector;

/**
 * A signature: its points, the index of the first point of each stroke, its time stamp and
 * annotation, and the last point drawn.
 */
public class SigDataType
{
    public Vector<SigDataPoint> points = new Vector<SigDataPoint>();
    public Vector<Integer> strokes = new Vector<Integer>();
    public String timeStamp = "";
    public String annotation = "";
    public int lastPointDrawn = -1;
    /**
     * Set by addNewStroke and cleared by the next addNewPoint or by clearSig.
     */
    private boolean strokePending = false;

    public void clearSig()
    {
        points.clear();
        strokes.clear();
        timeStamp = "";
        annotation = "";
        lastPointDrawn = -1;
        strokePending = false;
    }

    /** The next point added starts a stroke. */
    public void addNewStroke()
    {
        strokePending = true;
    }

    public void addNewStrokeByIndex(int start)
    {
        // The index is stored as given, with no check of its order, its range or duplicates.
        strokes.add(start);
    }

    public void addNewPoint(int x, int y, long t)
    {
        if (strokePending) {
            // The size before the add is the new point's index. For example, after two points a
            // new stroke records 2.
            strokes.add(points.size());
            strokePending = false;
        }
        points.add(new SigDataPoint(x, y, t));
    }

    /** Fills the info's point count. */
    public void getSigData(SigInfo info)
    {
        // Fills in only the point count, as of this call.
        info.numPoints = points.size();
    }

    public void setTimeStamp(String newValue)
    {
        timeStamp = newValue;
    }

    public void setAnnotation(String newValue)
    {
        annotation = newValue;
    }

    public void setLastPointDrawn(int index)
    {
        lastPointDrawn = index;
    }
}
