/*
 * Holds the digitizer and LCD settings for one tablet as plain serializable fields with getters
 * and setters. setTabletModel fills them from a table of presets keyed by exact model string,
 * through setTabletParameters for the digitizer and setTabletLCDParameters for the display. The
 * logical sizes are derived from the start and stop bounds and are recomputed whenever a bound
 * changes, so they stay in step unless set directly.
 */
package com.calretec.sigplus.util;

import java.io.Serializable;

public class TabletParameters  implements Serializable
{
	/**
	 * A new object starts with the default preset, so its bounds, logical sizes and LCD fields are
	 * already filled.
	 */
	public TabletParameters() {
		setTabletModel("SignatureGem1X5");
	}

	
	public int getTabletLogicalXSize() { return tabletLogicalXSize; }
	public int getTabletLogicalYSize() { return tabletLogicalYSize; }

	public int getTabletXStart() { return tabletXStart; }
	/**
	 * Each bound setter recomputes both logical sizes, overwriting any value set through
	 * setTabletLogicalXSize or setTabletLogicalYSize.
	 */
	public void setTabletXStart(int newValue) { 
		tabletXStart = newValue;
		calcLogicalSizes(); }

	public int getTabletXStop() { return tabletXStop; }
	public void setTabletXStop(int newValue) { 
		tabletXStop = newValue;
		calcLogicalSizes(); }

	public int getTabletYStart() { return tabletYStart; }
	public void setTabletYStart(int newValue) { 
		tabletYStart = newValue;
		calcLogicalSizes(); }

	public int getTabletYStop() { return tabletYStop; }
	public void setTabletYStop(int newValue) { 
		tabletYStop = newValue;
		calcLogicalSizes(); }

	public int getTabletFilterPoints() { return tabletFilterPoints; }
	public void setTabletFilterPoints(int newValue) { tabletFilterPoints = newValue; }

	public int getTabletTimingAdvance() { return tabletTimingAdvance; }
	public void setTabletTimingAdvance(int newValue) { tabletTimingAdvance = newValue; }

	public int getTabletBaudRate() { return tabletBaudRate; }
	public void setTabletBaudRate(int newValue) { tabletBaudRate = newValue; }

	public int getTabletRotationMode() { return tabletRotationMode; }
	public void setTabletResolution(int newValue) { tabletResolution = newValue; }

	public int getTabletResolution() { return tabletResolution; }
	public void setTabletRotationMode(int newValue) { tabletRotationMode = newValue; }

	public boolean getTabletComTest() { return tabletComTest; }
	public void setTabletComTest(boolean newValue) { tabletComTest = newValue; }

	public String getTabletComPort() { return tabletComPort; }
	public void setTabletComPort(String newValue) { tabletComPort = newValue; }

	public int getTabletFormat() { return tabletFormat; }
	public void setTabletFormat(int newValue) { tabletFormat = newValue; }

	public String getTabletModel() { return tabletModel; }
	public void setTabletModel(String model) { 
		
		tabletModel = model;
		
      // Every model except "Custom" first gets the default LCD values. An unmatched name keeps
      // only those, leaving the digitizer fields as they were (zeros on a new object), while
      // "Custom" changes nothing but the stored name.
      if (! model.equals("Custom")) {
			setTabletLCDParameters(0,240,128,200,2000,250,1300,0,0,0,0);
       }

	// Arguments are positional: x start, x stop, y start, y stop, filter points, timing advance,
	// baud rate, resolution, rotation mode, format. For this default preset the logical size works
	// out to 2000 by 600.
	if (model.equals("SignatureGem1X5"))	{
		setTabletParameters(400,2400,350,950,4,4,19200,410,0,0);
		}

		if (model.equals("SignatureGemLCD"))	{
		setTabletParameters(400,2400,350,1250,4,4,19200,410,0,1);
		}

		if (model.equals("SignatureGem4X5")){
		setTabletParameters(500,2650,700,2100,4,4,19200,410,0,0);
		}
		
		if (model.equals("ClipGem")){
		setTabletParameters(485,2800,170,3200,2,2,9600,275,0,0);
		}
		if (model.equals("ClipGem19200")){
		setTabletParameters(485,2800,170,3200,4,4,19200,275,0,0);
		}
		
		if (model.equals("ClipGemLGL")){
		setTabletParameters(400,2400,150,3450,4,4,19200,240,0,0);
		}
		
		if (model.equals("MicroGem4X5")){
		setTabletParameters(500,2650,700,2100,2,2,19200,410,0,1);
		}
		
		if (model.equals("MicroGemLCD")){
		setTabletParameters(900,2200,800,1400,2,2,19200,410,0,1);
		}

		if (model.equals("TracGem")){
		setTabletParameters(900,2200,700,1300,2,2,19200,275,0,1);
		}

		if (model.equals("PaperGem")){
		setTabletParameters(450,2850,400,3300,2,2,19200,275,0,1);
		}

		if (model.equals("SigLite")){
		setTabletParameters(400,2400,350,950,4,0,19200,410,0,0);
		}


      // Models with an LCD branch overwrite the default LCD values set above. The branches are
      // separate ifs with exact, case-sensitive matches on distinct strings, so at most one
      // applies.
      if (model.equals("SignatureGemLCD4X3Old"))	{
			setTabletParameters(500,2650,400,2100,4,4,19200,410,0,0);
			setTabletLCDParameters(0,240,128,200,1990,240,1300,0,0,0,0);
		}

      if (model.equals("SignatureGemLCD4X3New"))	{
			setTabletParameters(500,2650,400,2100,4,4,19200,410,0,0);
			setTabletLCDParameters(0,240,128,240,1955,280,1200,0,0,0,0);
		}

      if (model.equals("SignatureGemLCD1X5Test"))	{
			setTabletParameters(400,2400,350,1050,4,4,19200,410,0,0);
			setTabletLCDParameters(0,240,64,100,1850,100,650,0,0,0,0);
		}

      if (model.equals("SignatureGemLCD1X5"))	{
			setTabletParameters(400,2400,350,1050,4,4,19200,410,0,0);
			setTabletLCDParameters(0,240,64,100,1900,0,700,0,0,0,0);
		}

      if (model.equals("SigLiteLCD4X5"))	{
			setTabletParameters(500,2600,500,2100,4,4,38400,410,0,0);
			setTabletLCDParameters(0,320,240,180,2050,120,1520,0,0,0,0);
		}

      if (model.equals("SignatureGemLCD4X5"))	{
			setTabletParameters(500,2600,500,2100,4,4,38400,410,0,0);
			setTabletLCDParameters(0,320,240,180,2050,120,1520,0,0,0,0);
		}

      if (model.equals("LCD1X5SE"))
		{
			// LCD arguments run type, x size, y size, x start, x stop, y start, y stop, compress
			// mode, fast factor, slow factor, z compress mode; these presets set compress mode 1.
			setTabletParameters(400,2400,350,1050,4,2,115200,410,0,0);
			setTabletLCDParameters(0,240,64,100,1850,100,600,1,6,4,0);
		}

      if (model.equals("LCD1X5SENew"))
		{
			setTabletParameters(400,2400,350,1050,4,2,115200,410,0,0);
			setTabletLCDParameters(0,240,64,100,1850,100,600,1,6,4,1);
		}

      if (model.equals("LCD4X3SE"))
		{
			setTabletParameters(500,2650,400,2100,4,2,115200,410,0,0);
			setTabletLCDParameters(0,240,128,200,1930,300,1225,1,6,4,0);
		}

      if (model.equals("LCD4X5SE"))
		{
			setTabletParameters(500,2600,500,2100,4,2,115200,410,0,0);
			setTabletLCDParameters(0,320,240,180,2050,120,1520,1,10,8,0);
		}

      if (model.equals("LCD4X5SENew"))
		{
			setTabletParameters(500,2600,500,2100,4,2,115200,410,0,0);
         setTabletLCDParameters(0,320,240,180,2050,120,1520,1,10,8,1);
		}
      if (model.equals("ClipGemHSB"))	{
		setTabletParameters(495,2677,269,3209,2,2,38400,275,0,0);
		}

		if (model.equals("SigGemColor57"))	
		{
			setTabletParameters(300,2370,350,1950,4,0,115200,410,0,0);
			setTabletLCDParameters(0,640,480,100,1970,100,1500,1,127,127,1);
		}
			
      if (model.equals("SigLiteColor43"))
		{
			setTabletParameters(300,2040,350,1420,4,0,115200,410,0,0);
			setTabletLCDParameters(0,480,272,100,1640,100,970,1,127,127,1);
		}
	}

	
	public boolean getTabletClippingMode() { return tabletClippingMode; }
	public void setTabletClippingMode(boolean newValue) { tabletClippingMode = newValue; }

	public int getTabletLCDCaptureMode() { return tabletLCDCaptureMode; }
	public void setTabletLCDCaptureMode(int newMode) { tabletLCDCaptureMode = newMode; }

	public int getTabletLCDType() { return tabletLCDType; }
	public void setTabletLCDType(int newValue) { tabletLCDType = newValue; }

	public int getTabletLCDXSize() { return tabletLCDXSize; }
	public void setTabletLCDXSize(int newValue) { tabletLCDXSize = newValue; }

	public int getTabletLCDYSize() { return tabletLCDYSize; }
	public void setTabletLCDYSize(int newValue) { tabletLCDYSize = newValue; }

	public int getTabletLCDXStart() { return tabletLCDXStart; }
	public void setTabletLCDXStart(int newValue) { tabletLCDXStart = newValue; }

	public int getTabletLCDXStop() { return tabletLCDXStop; }
	public void setTabletLCDXStop(int newValue) { tabletLCDXStop = newValue; }

	public int getTabletLCDYStart() { return tabletLCDYStart; }
	public void setTabletLCDYStart(int newValue) { tabletLCDYStart = newValue; }

	public int getTabletLCDYStop() { return tabletLCDYStop; }
	public void setTabletLCDYStop(int newValue) { tabletLCDYStop = newValue; }

	
	/**
	 * Raw digitizer bounds from which calcLogicalSizes derives the logical sizes.
	 */
	int tabletXStart;
	int tabletXStop;
	int tabletYStart;
	int tabletYStop;
	int tabletFilterPoints;
	int tabletTimingAdvance;
	int tabletBaudRate;
	int tabletResolution;
	int tabletRotationMode;
	/**
	 * Defaults that no preset touches: the port name and the test and clipping flags.
	 */
	String tabletComPort = "COM1";
	boolean tabletComTest = false;
	int tabletFormat;
	String tabletModel;
	boolean tabletClippingMode = false;
	int tabletLCDCaptureMode;
	int tabletLCDType;
	int tabletLCDXSize;
	int tabletLCDYSize;
	int tabletLCDXStart;
	int tabletLCDXStop;
	int tabletLCDYStart;
	int tabletLCDYStop;

	/**
	 * Derived by calcLogicalSizes but also settable directly.
	 */
	int tabletLogicalXSize;
	int tabletLogicalYSize;

	/**
	 * Defaults to 32767 and is not changed by any preset.
	 */
	int tabletMaxPointDelta = 32767;
	
	/**
	 * Helper used by setTabletModel; it writes the digitizer fields and recomputes the logical
	 * sizes last so they match the new bounds.
	 */
	void setTabletParameters(int xStart, int xStop, int yStart, int yStop, int filterPoints, int timingAdvance, int baudRate, int resolution, int rotationMode, int format) {
		tabletXStart = xStart;
		tabletXStop = xStop;
		tabletYStart = yStart;
		tabletYStop = yStop;
		tabletFilterPoints = filterPoints;
		tabletTimingAdvance = timingAdvance;
		tabletBaudRate = baudRate;
		tabletResolution = resolution;
		tabletRotationMode = 0;
		tabletFormat = format;
		calcLogicalSizes();
	}

	
	/**
	 * Stop minus start with no check, so a stop below its start gives a negative size; for the
	 * default preset x is 2400-400=2000 and y is 950-350=600.
	 */
	void calcLogicalSizes() {
		tabletLogicalXSize = (tabletXStop - tabletXStart);
		tabletLogicalYSize = (tabletYStop - tabletYStart);
	}

	public int getTabletMaxPointDelta() { return tabletMaxPointDelta; }
	public void setTabletMaxPointDelta(int newDelta) { tabletMaxPointDelta = newDelta; }
	
	public int getTabletLCDCompressMode() { return tabletLCDCompressMode; }
	public void setTabletLCDZCompressMode(int compMode) { tabletLCDZCompressMode = compMode; }
	public int getTabletLCDZCompressMode() { return tabletLCDZCompressMode; }
	public void setTabletLCDCompressMode(int compMode) { tabletLCDCompressMode = compMode; }

	/**
	 * Filled by setTabletLCDParameters and by the compress-mode setters.
	 */
	int tabletLCDCompressMode;
	int tabletLCDZCompressMode;
	int tabletLCDFastCompressionFactor;
	int tabletLCDSlowCompressionFactor;

	/**
	 * Always resets the capture mode to 0, so applying any non-Custom preset discards a capture
	 * mode set earlier.
	 */
	public void setTabletLCDParameters(int lcdType, int xSize, int ySize, int xStart, int xStop, int yStart, int yStop, int compMode, int compFast, int compSlow, int zCompMode) {
		tabletLCDCaptureMode = 0;
		tabletLCDType = lcdType;
		tabletLCDXSize = xSize;
		tabletLCDYSize = ySize;
		tabletLCDXStart = xStart;
		tabletLCDXStop = xStop;
		tabletLCDYStart = yStart;
		tabletLCDYStop = yStop;
		tabletLCDCompressMode = compMode;
		tabletLCDFastCompressionFactor = compFast;
		tabletLCDSlowCompressionFactor = compSlow;
		tabletLCDZCompressMode = zCompMode;
	}

	/**
	 * A direct value lasts only until the next bound setter, setTabletParameters call or preset,
	 * each of which recalculates it.
	 */
	public void setTabletLogicalXSize(int newLogicalXSize) {
		tabletLogicalXSize = newLogicalXSize;
	}

	public void setTabletLogicalYSize(int newLogicalYSize) {
		tabletLogicalYSize = newLogicalYSize;
	}	
}
