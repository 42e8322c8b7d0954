/*
 * Tests how the reader's settings narrow what a bitmap read returns: barcode types, required QR
 * error-correction level, orientations, scan rectangle, erosion and threshold modes. Each test
 * draws its image with Picture, changes settings on the shared reader field and reads. Settings
 * stay on the reader until changed again, so a later read in the same test still sees the earlier
 * settings.
 */
package com.telmerix.barreader;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderOptionsTest
{
	/**
	 * JUnit makes a new test instance for each test method, so each test starts with a fresh
	 * reader at default settings.
	 */
	private final BarcodeReader reader = new BarcodeReader(RuntimeEnvironment.getApplication());

	@After
	public void destroyReader()
	{
		// Runs after every test, failed ones included, so each reader is destroyed.
		reader.destroy();
	}

	private static Bitmap qrAndCode128() throws Exception
	{
		// Both codes use black ink (0), side by side: Code 128 from x 20 with 2-pixel modules, and
		// QR from x 320 with 5-pixel modules.
		return new Picture(480, 200).put(BarcodeFormat.CODE_128, "LEFT-128", 20, 60, 2, 0, false)
				.put(BarcodeFormat.QR_CODE, "RIGHT-QR", 320, 40, 5, 0, false).bitmap(Bitmap.Config.RGB_565);
	}

	@Test
	public void onlyTheChosenTypesAreRead() throws Exception
	{
		reader.setBarcodeTypes(EnumSet.of(BarcodeTypeEnum.BT_Code128));
		assertEquals(EnumSet.of(BarcodeTypeEnum.BT_Code128), reader.getBarcodeTypes());
		assertEquals(1, reader.ReadFromBitmap(qrAndCode128()));
		assertEquals("LEFT-128", reader.getBarcodes().get(0).barcodeString);

		// Neither chosen type is drawn, so the read counts 0 barcodes rather than failing.
		reader.setBarcodeTypes(EnumSet.of(BarcodeTypeEnum.BT_Postnet, BarcodeTypeEnum.BT_PatchCode));
		assertEquals(0, reader.ReadFromBitmap(qrAndCode128()));
	}

	@Test
	public void qrBelowTheRequiredEccLevelIsDropped() throws Exception
	{
		// Picture encodes without an error-correction hint, so the QR has the writer's default
		// level, which this test expects to fall below level 1; only the Code 128 is left.
		reader.setQRCodeRequiredECCLevel(1);
		assertEquals(1, reader.ReadFromBitmap(qrAndCode128()));
		assertEquals(BarcodeTypeEnum.BT_Code128, reader.getBarcodes().get(0).type);
	}

	@Test
	public void turnedBarcodeIsTopToBottomAndDroppedOutsideTheOrientations() throws Exception
	{
		// With turned set, module column x lands on image row top + x, so bars run across the
		// picture and the code reads downward.
		Bitmap turned = new Picture(160, 300).put(BarcodeFormat.CODE_128, "TURNED", 40, 20, 2, 0, true)
				.bitmap(Bitmap.Config.RGB_565);
		assertEquals(1, reader.ReadFromBitmap(turned));
		assertEquals(BarcodeOrientationEnum.BO_TopToBottom, reader.getBarcodes().get(0).orientation);

		reader.setBarcodeOrientation(EnumSet.of(BarcodeOrientationEnum.BO_LeftToRight));
		// The getter reports BO_All alongside the one chosen orientation, so it differs from the
		// set that was passed in.
		assertEquals(EnumSet.of(BarcodeOrientationEnum.BO_LeftToRight, BarcodeOrientationEnum.BO_All),
				reader.getBarcodeOrientation());
		assertEquals(0, reader.ReadFromBitmap(turned));
	}

	@Test
	public void scanRectangleReadsOnlyItsBarcodeInImageCoordinates() throws Exception
	{
		// The rectangle starts at x 300, right of where the Code 128 begins at x 20, and encloses
		// the QR drawn at 320,40.
		reader.SetScanRectangle(300, 20, 150, 160);
		assertEquals(1, reader.ReadFromBitmap(qrAndCode128()));
		Barcode barcode = reader.getBarcodes().get(0);
		assertEquals("RIGHT-QR", barcode.barcodeString);
		// The box is in whole-image coordinates, not relative to the rectangle, within 1 pixel.
		assertEquals(320, barcode.boundingRectX, 1);
		assertEquals(40, barcode.boundingRectY, 1);
	}

	@Test
	public void erosionWipesAThinBarcodeOutUntilTurnedOff() throws Exception
	{
		// A scale of 1 makes each bar one pixel wide.
		Bitmap thin = new Picture(200, 60).put(BarcodeFormat.CODE_128, "THIN", 20, 10, 1, 0, false)
				.bitmap(Bitmap.Config.RGB_565);
		reader.setImageErosion(true, 1, 3);
		assertEquals(0, reader.ReadFromBitmap(thin));
		reader.setImageErosion(false, 1, 3);
		assertEquals(1, reader.ReadFromBitmap(thin));
	}

	@Test
	public void fixedAndMultipleThresholdsBinarizeAtTheirThreshold() throws Exception
	{
		// An ink of 120 draws grey bars on white 255.
		Bitmap grey = new Picture(300, 120).put(BarcodeFormat.CODE_128, "GREY", 20, 20, 2, 120, false)
				.bitmap(Bitmap.Config.RGB_565);
		reader.setThresholdMode(ThresholdModeEnum.TM_Fixed);
		// At threshold 0 the grey bars at 120 are not binarized as dark; at 160 they are.
		reader.setThreshold(0);
		assertEquals(0, reader.ReadFromBitmap(grey));
		reader.setThreshold(160);
		assertEquals(1, reader.ReadFromBitmap(grey));

		// Starting at 0 with step 80, four thresholds give 0, 80, 160 and 240; 160 is the first
		// above the ink of 120, and the barcode reports it.
		reader.setThresholdMode(ThresholdModeEnum.TM_Multiple);
		reader.setThreshold(0);
		reader.setThresholdStep(80);
		reader.setThresholdCount(4);
		assertEquals(1, reader.ReadFromBitmap(grey));
		assertEquals(160, reader.getBarcodes().get(0).threshold);
	}
}
