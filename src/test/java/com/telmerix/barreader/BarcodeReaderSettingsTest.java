/*
 * Checks that each reader keeps its own settings and starts at known defaults. Two readers, one
 * built with a key string and one without, both report unlicensed, and changing one leaves the
 * other unchanged. A fresh reader's getters give the defaults, and every setter's value reads
 * back. These tests build and destroy their own readers inside each test.
 */
package com.telmerix.barreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderSettingsTest
{
	@Test
	public void readersWithAndWithoutKeyAreUnlicensedAndKeepTheirOwnSettings()
	{
		BarcodeReader plain = new BarcodeReader(RuntimeEnvironment.getApplication());
		// Passing this key string still leaves the reader unlicensed.
		BarcodeReader keyed = new BarcodeReader(RuntimeEnvironment.getApplication(), "SOME-KEY");
		assertFalse(plain.isLicensed());
		assertFalse(keyed.isLicensed());

		keyed.setThreshold(60);
		keyed.setThresholdMode(ThresholdModeEnum.TM_Fixed);
		// The plain reader keeps the default threshold of 128 and Automatic mode, untouched by the
		// settings on the keyed reader.
		assertEquals(128, plain.getThreshold());
		assertEquals(ThresholdModeEnum.TM_Automatic, plain.getThresholdMode());
		assertEquals(60, keyed.getThreshold());
		plain.destroy();
		keyed.destroy();
	}

	@Test
	public void freshReaderStartsAtDefaultsAndReadsBackEachSetting()
	{
		BarcodeReader reader = new BarcodeReader(RuntimeEnvironment.getApplication());
		assertEquals(QuietZoneSizeEnum.QZ_Normal, reader.getQuietZoneSize());
		assertEquals(0, reader.getScanInterval());
		assertEquals(0, reader.getThresholdCount());
		assertEquals(0, reader.getThresholdStep());
		assertEquals(0, reader.getRecognitionTimeout());
		assertEquals(0, reader.getQRCodeRequiredECCLevel());

		// Each value differs from its default, so reading it back proves the setter took effect.
		reader.setThreshold(90);
		reader.setScanInterval(250);
		reader.setThresholdCount(5);
		reader.setThresholdStep(12);
		reader.setThresholdMode(ThresholdModeEnum.TM_Adaptive);
		reader.setRecognitionTimeout(3000);
		reader.setQRCodeRequiredECCLevel(2);
		reader.setQuietZoneSize(QuietZoneSizeEnum.QZ_Large);

		assertEquals(90, reader.getThreshold());
		assertEquals(250, reader.getScanInterval());
		assertEquals(5, reader.getThresholdCount());
		assertEquals(12, reader.getThresholdStep());
		assertEquals(ThresholdModeEnum.TM_Adaptive, reader.getThresholdMode());
		assertEquals(3000, reader.getRecognitionTimeout());
		assertEquals(2, reader.getQRCodeRequiredECCLevel());
		assertEquals(QuietZoneSizeEnum.QZ_Large, reader.getQuietZoneSize());
		reader.destroy();
	}
}
