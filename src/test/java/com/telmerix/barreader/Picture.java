package com.telmerix.barreader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Map;

/**
 * A white grey-scale picture that tests draw barcodes into, then hand over as the reader takes it.
 */
final class Picture
{
	final int width;
	final int height;
	private final int[] grey;

	Picture(int width, int height)
	{
		this.width = width;
		this.height = height;
		grey = new int[width * height];
		Arrays.fill(grey, 255);
	}

	/**
	 * Draws a barcode with no margin at left, top: scale pixels a module, a linear code 20 modules
	 * high. A turned barcode is rotated by 90 degrees clockwise.
	 */
	Picture put(BarcodeFormat format, String text, int left, int top, int scale, int ink, boolean turned)
			throws WriterException
	{
		BitMatrix code = new MultiFormatWriter().encode(text, format, 0, 0, Map.of(EncodeHintType.MARGIN, 0, EncodeHintType.CHARACTER_SET, "UTF-8"));
		int rows = code.getHeight() == 1 ? 20 * scale : code.getHeight() * scale;
		int columns = code.getWidth() * scale;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < columns; x++)
				if (code.get(x / scale, code.getHeight() == 1 ? 0 : y / scale))
					grey[turned ? (top + x) * width + left + rows - 1 - y : (top + y) * width + left + x] = ink;
		return this;
	}

	Bitmap bitmap(Bitmap.Config config)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		int[] colors = new int[grey.length];
		for (int i = 0; i < grey.length; i++)
			colors[i] = Color.rgb(grey[i], grey[i], grey[i]);
		bitmap.setPixels(colors, 0, width, 0, 0, width, height);
		return bitmap;
	}

	YuvImage nv21()
	{
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, (byte)128);
		for (int i = 0; i < grey.length; i++)
			data[i] = (byte)grey[i];
		return new YuvImage(data, ImageFormat.NV21, width, height, null);
	}
}
