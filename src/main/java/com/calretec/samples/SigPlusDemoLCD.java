/*
 * Shows an AWT window holding a SigPlus component, sets up a tablet on COM1 with one keypad
 * signature window and three hot spots, loads six JPEG screens, and draws the first one on the
 * LCD. The keypad listener only records which hot spots were hit, in volatile flags. A polling
 * thread started at the end of the constructor acts on those flags every 100 ms. Back imports a
 * signature file and steps to the previous screen, while Next exports to that same file, clears
 * the tablet and steps forward, and both wrap around the six screens.
 */
package com.calretec.samples;

import com.calretec.sigplus.SigPlus;
import com.calretec.sigplus.SigPlusEvent0;
import com.calretec.sigplus.SigPlusListener;

import gnu.io.CommDriver;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// -------------------------------------------------------------------
// Class SigPlus LCD Testbed.
// -------------------------------------------------------------------

public class SigPlusDemoLCD extends Frame implements Runnable {
  
  /**
   * Shared by the constructor, the keypad listener and the polling thread, and null until the
   * constructor assigns it.
   */
  SigPlus sigObj = null;
  
  /**
   * Sets the size of rawImages and the wrap range for currentImage, and the loaded files are
   * Screen1.jpg through Screen6.jpg.
   */
  final static int numImages = 6;
  Image rawImages[];
  
  // -------------------------------------------------------------------
  // modify the 'fileBase' to reflect where you store your bitmap files.
  // -------------------------------------------------------------------
  
  final static String fileBase = "F:\\Users\\sampleuser\\Java\\";
  
  /**
   * Volatile because the keypad callback writes these flags and the polling thread reads them.
   */
  volatile boolean backFlag, quitFlag, nextFlag;
  Thread eventThread;
  /**
   * Index into rawImages, kept in 0..numImages-1 by the wrap checks in run().
   */
  int currentImage;
  
  // -------------------------------------------------------------------
  // main().
  // -------------------------------------------------------------------
  
  public static void main(String Args[]) {new SigPlusDemoLCD();}
  
  // -------------------------------------------------------------------
  // class constructor. Do all main setup work here.
  // -------------------------------------------------------------------
  
  public SigPlusDemoLCD() {
    
    String drivername = "com.sun.comm.Win32Driver";
    CommDriver driver = null;
    
    // The driver is loaded by class name, and any Throwable is ignored so that setup carries on.
    try {
      driver = (CommDriver)Class.forName(drivername).newInstance();
      driver.initialize();
      } catch (Throwable e) { }
    
    try {
      sigObj = new SigPlus();
      setLayout(new GridLayout(1, 1));
      add(sigObj);
      pack();
      setTitle("DemoSigPlus");
      
      // -------------------------------------------------------------------
      // create an anonymous class to respond to window closing events.
      // -------------------------------------------------------------------
      
      addWindowListener(new WindowAdapter() {
        // Both closing and closed exit the JVM, which also ends the polling thread.
        public void windowClosing(WindowEvent we) {System.exit(0);}
        public void windowClosed(WindowEvent we) {System.exit(0);}
        });
      
      // -------------------------------------------------------------------
      // create an anonymous class to respond to SigPlus events.
      // -------------------------------------------------------------------
      
      sigObj.addSigPlusListener(new SigPlusListener() {
        public void handleTabletTimerEvent(SigPlusEvent0 evt) { }
        public void handleNewTabletData(SigPlusEvent0 evt) { }
        public void handleKeyPadData(SigPlusEvent0 evt) {
          // All three flags are reset first, so after this callback each flag reflects only the
          // current hot-spot counts.
          backFlag = false;
          quitFlag = false;
          nextFlag = false;
          // Hot-spot ids 0, 1 and 2 are the ones registered below with the comments Back, Quit and
          // Next, and any nonzero count sets the matching flag.
          int count = sigObj.keyPadQueryHotSpot(0);
          if (count != 0)
            backFlag = true;
          count = sigObj.keyPadQueryHotSpot(1);
          if (count != 0)
            quitFlag = true;
          count = sigObj.keyPadQueryHotSpot(2);
          if (count != 0)
            nextFlag = true;
          sigObj.keyPadClearSigWindow(1);
          }
        });
      
      setSize(640, 256);
      show();
      
      sigObj.setTabletComPort("COM1");
      sigObj.setTabletModel("SignatureGemLCD4X3");
      sigObj.setDisplayRotation(0);
      sigObj.setDisplayJustifyMode(1);
      sigObj.setDisplayJustifyX(50);
      sigObj.setDisplayJustifyY(50);
      sigObj.setDisplayTimeStamp(true);
      sigObj.setDisplayAnnotation(true);
      // Window 1 is 240 wide and 128 - 32 = 96 high, so the hot spots at y = 100 with height 20
      // (rows 100..119) lie below it.
      sigObj.keyPadSetSigWindow(1, 0, 0, 240, 128 - 32);
      // The three hot spots are 50 wide at x = 10, 90 and 170, which leaves 30-pixel gaps between
      // them.
      sigObj.keyPadAddHotSpot(0, 1, 10, 100, 50, 20); // Back
      sigObj.keyPadAddHotSpot(1, 1, 90, 100, 50, 20); // Quit
      sigObj.keyPadAddHotSpot(2, 1, 170,100, 50, 20); // Next
      // These calls run in start, data, finish order, and the string returned by getKeyString is
      // not kept.
      sigObj.autoKeyStart();
      sigObj.setAutoKeyData("0123456789abcdefghijklmnopqrstuvwxyz");
      sigObj.autoKeyFinish();
      sigObj.getKeyString();
      
      // -------------------------------------------------------------------
      // load all of the bitmaps, using the Java MediaTracker to be sure
      // that all images are completely loaded before we attempt to use them.
      // -------------------------------------------------------------------
      
      MediaTracker mt = new MediaTracker(this);
      rawImages = new Image[numImages];
      for (int i = 0; i < numImages; i ++) {
        // For i = 0 this gives fileBase + "Screen1.jpg", and the tracker ids run from 1 to 6.
        String fileName = new StringBuffer(fileBase)
          .append("Screen")
          .append(i + 1)
          .append(".jpg")
          .toString();
        rawImages[i] = Toolkit.getDefaultToolkit().getImage(fileName);
        mt.addImage(rawImages[i], i + 1);
        }
      currentImage = 0;
      // The catch only prints a message, and setup goes on even if the images failed to load.
      try {mt.waitForAll();}
      catch (Exception e) {
        System.out.println("Error opening bitmap files");
        }
      
      // The 240x128 refresh matches the width of signature window 1.
      sigObj.lcdRefresh(0, 0, 0, 240, 128);
      writeLcdForeGround(currentImage);
      Font testFont = new Font("Dialog", Font.BOLD, 12);
      sigObj.lcdWriteString(0, 2, 20, 60, "Test", testFont);
      sigObj.setLCDCaptureMode(2);
      sigObj.setTabletState(1);
      
      // The thread starts last, so run() only sees sigObj, rawImages and currentImage once they
      // are set.
      eventThread = new Thread(this);
      eventThread.start();
      }
    catch (Exception e) {e.printStackTrace();}
    }
  
  // -------------------------------------------------------------------
  // write the foreground bitmap image to the display.
  // -------------------------------------------------------------------
  
  public void writeLcdForeGround(int imageIdx) {
    Image imageToWrite = lookupImage(imageIdx);
    // The first argument, 0 here and 1 in writeLcdBackGround, is the only difference between the
    // two writes.
    sigObj.lcdWriteImage(0, 2, 0, 0, 0, 0, imageToWrite);
    }
  
  // -------------------------------------------------------------------
  // write the background bitmap image to the display.
  // -------------------------------------------------------------------
  
  public void writeLcdBackGround(int imageIdx) {
    Image imageToWrite = lookupImage(imageIdx);
    sigObj.lcdWriteImage(1, 2, 0, 0, 0, 0, imageToWrite);
    }
  
  public Image lookupImage(int idx) {
    // There is no bounds check, so callers must pass 0..numImages-1.
    return rawImages[idx];
    }
  
  // -------------------------------------------------------------------
  // poll the keypad flags and step back or forward through the screens.
  // -------------------------------------------------------------------
  
  public void run() {
    try {
      while (true) {
        // Each hot-spot press is acted on within about 100 ms, and an interrupt ends the loop
        // through the catch.
        Thread.sleep(100);
        // Back takes precedence over Next; `continue` skips the Next branch, so if both were set,
        // Next is handled on the following poll.
        if (backFlag) {
          sigObj.clearTablet();
          sigObj.setSigCompressionMode(0);
          sigObj.setSaveSigInfo(false);
          sigObj.setEncryptionMode(1);
          sigObj.importSigFile("h:\\users\\sampleuser\\Java\\Sigs\\LCDTest.sig");
          // Wraps backwards, for example 0 becomes -1 and then numImages - 1 = 5.
          currentImage --;
          if (currentImage < 0)
            currentImage = numImages - 1;
          writeLcdForeGround(currentImage);
          // The flag is cleared only after the screen is written, so a press that arrives
          // meanwhile is lost.
          backFlag = false;
          continue;
          }
        else if (nextFlag) {
          sigObj.setSigCompressionMode(0);
          sigObj.setSaveSigInfo(true);
          sigObj.setEncryptionMode(1);
          // The export happens before clearTablet so the signature is saved first, and the path is
          // the one the Back branch imports.
          sigObj.exportSigFile("h:\\users\\sampleuser\\Java\\Sigs\\LCDTest.sig");
          sigObj.clearTablet();
          // Wraps forwards, for example 5 becomes 6 and then 0.
          currentImage ++;
          if (currentImage >= numImages)
            currentImage = 0;
          writeLcdForeGround(currentImage);
          nextFlag = false;
          }
        }
      }
    catch (InterruptedException e) {return;}
    }
  }
