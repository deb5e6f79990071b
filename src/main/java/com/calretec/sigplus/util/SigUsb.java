/*
 * Gives Java access to a native library for a USB signature tablet: opening and closing a named
 * port, polling point data, reading serial bytes and sending command bytes. Every native method is
 * synchronized on the instance, so calls from several threads on one object run one at a time.
 * main opens "COM1", polls until ten nonzero point values arrive, then closes the port.
 */
package com.calretec.sigplus.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/** This is the main native SDK interface method class.*/


public class SigUsb
{

         public synchronized native boolean openUsbPort(String port);
         
         public synchronized native boolean closeUsbPort();
         
         public synchronized native long getPointData();
         
         public synchronized native byte[] getSerialData();
         
         public synchronized native boolean putCmdString(byte[] cmdString);
         

      

    /**
     * Runs once when the class initializes; System.loadLibrary("SigUsb") is called only if
     * Class.forName finds no class named exactly SigUsb in the default package.
     */
    static
    {
        // Load library using default name mapping.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    Class.forName("SigUsb");
                }
                catch (ClassNotFoundException e)
                {
                    System.loadLibrary("SigUsb");
                }
                return null;
            }
        });
    }
    
    
    
    public static void main(String[] args)
    {
        long point;
        int numPoints = 0;
        SigUsb testUsb = new SigUsb();

        testUsb.openUsbPort("COM1");

        // A zero from getPointData counts as no point; the loop polls without pause until ten
        // nonzero values arrive.
        while (true) {

            point = testUsb.getPointData();

            if (point != 0) {
                numPoints++;
                System.out.println("Point = " + point + " numPoints = " + numPoints);
            }
            if(numPoints == 10) break;
        }

       testUsb.closeUsbPort();


    }
    
    
}
