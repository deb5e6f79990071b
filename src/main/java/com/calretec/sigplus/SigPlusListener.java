/*
 * Callbacks from SigPlus. When points come from tablet polling, all three are called on the
 * polling thread, not on the AWT event thread.
 */
package com.calretec.sigplus;

import java.util.EventListener;

public interface SigPlusListener extends EventListener
{
    /** Each time the tablet is polled, while it is on. */
    void handleTabletTimerEvent(SigPlusEvent0 evt);

    /** A pen point went into the signature. */
    void handleNewTabletData(SigPlusEvent0 evt);

    /** A pen point landed outside the signature window: it is keypad data. */
    void handleKeyPadData(SigPlusEvent0 evt);
}
