/*
 * Runs headless: it sets up an LCD tablet on COM1, clears its display, signature windows and hot
 * spots, and writes one 320x240 image of text onto the LCD. makeTextImage draws five lines of
 * black text on a white background with AWT. The constructor then returns without starting any
 * thread.
 */
package com.calretec.samples;

import com.calretec.sigplus.SigPlus;

import gnu.io.CommDriver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class SigPlusSimpleDemo2 {
  
  SigPlus               sigObj = null;
  Thread                eventThread;
  
  // ---------------------------------------------------------------------
  // The main method.
  // ---------------------------------------------------------------------
  
  public static void main(String Args[]) {new SigPlusSimpleDemo2();}
  
  public SigPlusSimpleDemo2() {
    
    // This is set before makeTextImage runs, so the AWT drawing in that method works without a
    // display.
    System.setProperty("java.awt.headless", "true");
    
    String drivername = "com.sun.comm.Win32Driver";
    CommDriver driver = null;
    
    try {
      driver = (CommDriver) Class.forName(drivername).newInstance();
      driver.initialize();
      }
      
    catch (Throwable th) {th.printStackTrace();}
    
    try {sigObj = new SigPlus();
      
      // The tablet state is set to 0 before the port and model change and back to 1 afterwards.
      sigObj.setTabletState(0);
      sigObj.setTabletComPort("COM1");
      sigObj.setTabletModel("SignatureGemLCD4X5");
      sigObj.setTabletState(1);
      
      sigObj.lcdRefresh(1, 0, 0, 1, 1);
      sigObj.clearTablet();
      sigObj.lcdRefresh(0, 0, 0, 320, 240);
      // Signature window 0 covers the whole 320x240 area used by the write below.
      sigObj.keyPadSetSigWindow(0, 0, 0, 320, 240);
      sigObj.keyPadClearSigWindow(0);
      sigObj.keyPadClearSigWindow(1);
      sigObj.keyPadClearHotSpotList();
      sigObj.lcdSetWindow(0, 0, 0, 0);
      
      System.out.println("About to write font.");
      // The image is built to the same 320x240 size as the region being written.
      sigObj.lcdWriteImage(0, 2, 0, 0, 320, 240, makeTextImage());
      
      System.out.println("About to turn tablet on.");
      sigObj.setTabletState(1);
      
      System.out.println("Done");
      return;
      }
    
    catch (Exception e) {
      System.out.println(e.toString());
      e.printStackTrace();
      return;
      }
    }
  
  // ---------------------------------------------------------------------
  // produce some sample text using Headless AWT.
  // ---------------------------------------------------------------------
  
  public BufferedImage makeTextImage() {
    
    int ys;
    
    Font font =  new Font("Courier New", Font.BOLD, 12);
    
    // The image size is fixed to the LCD area written in the constructor.
    BufferedImage textImage = new BufferedImage(320, 240, 
      BufferedImage.TYPE_3BYTE_BGR);
    
    Graphics textGraph = textImage.getGraphics();
    
    // If no Graphics is available, the method falls through and returns null.
    if (textGraph != null) {
      try {
        
        textGraph.setFont(font);
        FontMetrics fm = textGraph.getFontMetrics();
        
        textGraph.setColor(Color.white);
        textGraph.fillRect(0, 0, 320, 240);
        textGraph.setColor(Color.black);
        // Each baseline sits at the line's top plus the font height minus one, so with a height of
        // 15 the first line's baseline is 74; the lines are 30 pixels apart.
        ys = fm.getHeight();
        textGraph.drawString("Test of the Topaz headless Text Code", 
          20, 60 + ys - 1);
        textGraph.drawString("TEST OF THE TOPAZ HEADLESS TEXT CODE", 
          20, 90 + ys - 1);
        textGraph.drawString("123456789012345678901234567890123456", 
          20, 120 + ys - 1);
        textGraph.drawString("Test of the Topaz headless Text Code", 
          20, 150 + ys - 1);
        textGraph.drawString("Test of the Topaz headless Text Code", 
          20, 180 + ys - 1);
        // The finally block disposes of the Graphics before the caller gets the image, and the
        // drawn pixels stay in textImage.
        return(textImage);
        }
      
      finally {textGraph.dispose();textGraph = null;}
      
      }
    return(null);
    }
  }
