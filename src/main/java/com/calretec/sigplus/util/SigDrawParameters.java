/*
 * Holds the settings for drawing or imaging a signature: size, pen width and colour, rotation,
 * justification, display mode, and the position and size of an optional time stamp and annotation.
 * Each field has a plain getter and setter that stores any value without range checks. copy()
 * gives a separate instance, so one set of parameters can be changed without affecting another.
 */
package com.calretec.sigplus.util;

import java.awt.Color;

public class SigDrawParameters implements Cloneable
{
    /**
     * Fields have package access, so code in the same package may read or set them directly,
     * bypassing the accessors. Defaults are a 1 by 1 size, pen width 1.0, a black pen, and every
     * other value zero or off.
     */
    int drawXSize = 1;
    int drawYSize = 1;
    float drawPenWidth = 1.0f;
    boolean drawTransparentMode = false;
    int drawRotation = 0;
    int drawJustifyX = 0;
    int drawJustifyY = 0;
    int drawJustifyMode = 0;
    int drawDisplayMode = 0;
    int drawTimeStampX = 0;
    int drawTimeStampY = 0;
    int drawTimeStampSize = 0;
    int drawAnnotationX = 0;
    int drawAnnotationY = 0;
    int drawAnnotationSize = 0;
    boolean drawTimeStamp = false;
    boolean drawAnnotation = false;
    /**
     * Color is immutable, so copies that share this reference cannot change each other's colour.
     */
    Color drawColor = Color.black;

    public int getXSize()
    {
        return drawXSize;
    }

    public void setXSize(int newValue)
    {
        drawXSize = newValue;
    }

    public int getYSize()
    {
        return drawYSize;
    }

    public void setYSize(int newValue)
    {
        drawYSize = newValue;
    }

    public float getPenWidth()
    {
        return drawPenWidth;
    }

    /**
     * Stored as a float, so fractional widths are kept exactly as given.
     */
    public void setPenWidth(float newValue)
    {
        drawPenWidth = newValue;
    }

    public boolean getTransparentMode()
    {
        return drawTransparentMode;
    }

    public void setTransparentMode(boolean newValue)
    {
        drawTransparentMode = newValue;
    }

    public int getRotation()
    {
        return drawRotation;
    }

    public void setRotation(int newValue)
    {
        drawRotation = newValue;
    }

    public int getJustifyX()
    {
        return drawJustifyX;
    }

    public void setJustifyX(int newValue)
    {
        drawJustifyX = newValue;
    }

    public int getJustifyY()
    {
        return drawJustifyY;
    }

    public void setJustifyY(int newValue)
    {
        drawJustifyY = newValue;
    }

    public int getJustifyMode()
    {
        return drawJustifyMode;
    }

    public void setJustifyMode(int newValue)
    {
        drawJustifyMode = newValue;
    }

    public int getDisplayMode()
    {
        return drawDisplayMode;
    }

    public void setDisplayMode(int newValue)
    {
        drawDisplayMode = newValue;
    }

    public int getTimeStampX()
    {
        return drawTimeStampX;
    }

    public void setTimeStampX(int newValue)
    {
        drawTimeStampX = newValue;
    }

    public int getTimeStampY()
    {
        return drawTimeStampY;
    }

    public void setTimeStampY(int newValue)
    {
        drawTimeStampY = newValue;
    }

    public int getTimeStampSize()
    {
        return drawTimeStampSize;
    }

    public void setTimeStampSize(int newValue)
    {
        drawTimeStampSize = newValue;
    }

    public int getAnnotationX()
    {
        return drawAnnotationX;
    }

    public void setAnnotationX(int newValue)
    {
        drawAnnotationX = newValue;
    }

    public int getAnnotationY()
    {
        return drawAnnotationY;
    }

    public void setAnnotationY(int newValue)
    {
        drawAnnotationY = newValue;
    }

    public int getAnnotationSize()
    {
        return drawAnnotationSize;
    }

    public void setAnnotationSize(int newValue)
    {
        drawAnnotationSize = newValue;
    }

    public boolean getTimeStamp()
    {
        return drawTimeStamp;
    }

    public void setTimeStamp(boolean newValue)
    {
        drawTimeStamp = newValue;
    }

    public boolean getAnnotation()
    {
        return drawAnnotation;
    }

    public void setAnnotation(boolean newValue)
    {
        drawAnnotation = newValue;
    }

    public Color getPenColor()
    {
        return drawColor;
    }

    public void setPenColor(Color newValue)
    {
        drawColor = newValue;
    }

    /**
     * Uses Object.clone, a field-by-field copy. Because the class implements Cloneable the catch
     * is not expected to run, but if it did, null would be returned.
     */
    public SigDrawParameters copy()
    {
        SigDrawParameters value = null;
        try
        {
            value = (SigDrawParameters) this.clone();
        } catch (Exception e)
        {
        }
        return value;
    }
}
