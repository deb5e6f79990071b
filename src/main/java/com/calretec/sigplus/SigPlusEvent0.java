/*
 * Carries only its source, so a listener can tell which SigPlus fired.
 */
package com.calretec.sigplus;

import java.util.EventObject;

/** The event handed to a SigPlusListener; its source is the SigPlus. */
public class SigPlusEvent0 extends EventObject
{
    public SigPlusEvent0(Object source)
    {
        super(source);
    }
}
