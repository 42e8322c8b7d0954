/*
 * Reads whole images through three entry points: an NV21 camera frame, a Bitmap and an image file
 * path. It checks the count each call returns, and each barcode's text, raw bytes, type,
 * orientation and bounding box. It also checks the results for an unsupported bitmap config (0)
 * and for a file that is not an image (-1). Each test gets a fresh reader that is destroyed
 * afterwards.
 */
package com.telmerix.barreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderReadTest
{
	private final BarcodeReader reader = new BarcodeReader(RuntimeEnvironment.getApplication());

	@After
	public void destroyReader()
	{
		reader.destroy();
	}

	@Test
	public void cameraFrameGivesEveryBarcodeWithTextAndType() throws Exception
	{
		Picture picture = new Picture(460, 200)
				.put(BarcodeFormat.QR_CODE, "FRAME-QR", 20, 20, 5, 0, false)
				.put(BarcodeFormat.CODE_128, "FRAME-128", 160, 60, 2, 0, false);

		// nv21 copies the grey values into the Y plane and fills the chroma with a neutral 128;
		// the call returns how many barcodes were found.
		assertEquals(2, reader.ReadFromYuvImage(picture.nv21()));
		// The test does not fix the order of results, so it compares a set of "type text" strings
		// built from the enum constant names.
		Set<String> found = new HashSet<>();
		for (Barcode barcode : reader.getBarcodes())
			found.add(barcode.type + " " + barcode.barcodeString);
		assertEquals(Set.of("BT_QRCode FRAME-QR", "BT_Code128 FRAME-128"), found);
	}

	@Test
	public void onlyRgb565BitmapsAreReadAndEachReadClearsTheLastResults() throws Exception
	{
		Picture picture = new Picture(300, 120).put(BarcodeFormat.CODE_128, "BITMAP-1", 20, 20, 2, 0, false);

		assertEquals(1, reader.ReadFromBitmap(picture.bitmap(Bitmap.Config.RGB_565)));
		assertEquals("BITMAP-1", reader.getBarcodes().get(0).barcodeString);
		// The same picture as ARGB_8888 reads 0 barcodes, and the previous read's results are
		// gone.
		assertEquals(0, reader.ReadFromBitmap(picture.bitmap(Bitmap.Config.ARGB_8888)));
		assertTrue(reader.getBarcodes().isEmpty());
	}

	@Test
	public void imageFileGivesTextBytesTypePlaceAndOrientation() throws Exception
	{
		File png = File.createTempFile("barcode", ".png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the pixels reach the file exactly.
			new Picture(200, 200).put(BarcodeFormat.QR_CODE, "Grüße €", 50, 40, 4, 0, false)
					.bitmap(Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals(1, reader.ReadFromFile(png.getPath()));
		Barcode barcode = reader.getBarcodes().get(0);
		assertEquals("Grüße €", barcode.barcodeString);
		// Picture encodes the text as UTF-8, and barcodeData holds those raw bytes, not the
		// decoded string.
		assertArrayEquals("Grüße €".getBytes(StandardCharsets.UTF_8), barcode.barcodeData);
		assertEquals(BarcodeTypeEnum.BT_QRCode, barcode.type);
		assertEquals(BarcodeOrientationEnum.BO_LeftToRight, barcode.orientation);
		assertEquals(50, barcode.boundingRectX, 1);
		assertEquals(40, barcode.boundingRectY, 1);
		// The test expects a 21-module symbol: 21 × 4 = 84 pixels, within 2.
		assertEquals(21 * 4, barcode.boundingRectWidth, 2);
	}

	@Test
	public void fileThatIsNoImageGivesMinusOne() throws Exception
	{
		File text = File.createTempFile("barcode", ".png");
		Files.writeString(text.toPath(), "not an image");
		// -1 marks a file that cannot be loaded, as distinct from an image with 0 barcodes.
		assertEquals(-1, reader.ReadFromFile(text.getPath()));
	}
}
