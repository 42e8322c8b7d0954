package com.telmerix.barreader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reads the image file that the system property "image" names and prints what it holds:
 * mvn -B -q test -Dtest=ReadBarcodesExample -Dimage=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBarcodesExample
{
	@Test
	public void readImage()
	{
		BarcodeReader reader = new BarcodeReader(RuntimeEnvironment.getApplication());
		System.out.println("barcodes: " + reader.ReadFromFile(System.getProperty("image")));
		for (Barcode barcode : reader.getBarcodes())
			System.out.println(barcode.type + " \"" + barcode.barcodeString + "\" at " + barcode.boundingRectX + ","
					+ barcode.boundingRectY + " " + barcode.boundingRectWidth + "x" + barcode.boundingRectHeight);
		reader.destroy();
	}
}
