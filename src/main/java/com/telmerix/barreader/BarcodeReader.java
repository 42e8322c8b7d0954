/*
 * Wraps a native barcode reader whose handle is created in the constructor from a license key and
 * the app's files directory, and is passed to every native call. Setters and getters forward
 * settings to the native side, turning enum sets into bit masks and back. Each Read method clears
 * the previous results, hands a YUV or RGB_565 pixel buffer to the native reader, then
 * FillBarcodes copies every native result into a Barcode and returns the count. getBarcodes
 * exposes those results, and destroy releases the native reader.
 */
package com.telmerix.barreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.YuvImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class BarcodeReader
{
	/**
	 * Results of the latest read, filled by FillBarcodes; every Read method clears it first, so it
	 * never mixes results from two reads.
	 */
	private List<Barcode> mBarcodes;
	/**
	 * Native handle from _Create; it is the first argument of every native call below.
	 */
	private long mBarReader;


	private native long _Create(String licenseKey, Object context, String licensePath);
	private native void _Destroy(long reader);

	private native void _setThreshold(long reader, int threshold);
	private native int _getThreshold(long reader);
	private native void _setOrientation(long reader, int orientation);
	private native int _getOrientation(long reader);
	private native void _setScanInterval(long reader, int scanInterval);
	private native int _getScanInterval(long reader);
	private native void _setThresholdCount(long reader, int thresholdCount);
	private native int _getThresholdCount(long reader);
	private native void _setThresholdStep(long reader, int thresholdStep);
	private native int _getThresholdStep(long reader);
	private native void _setThresholdMode(long reader, int thresholdMode);
	private native int _getThresholdMode(long reader);
	private native void _setRecognitionTimeout(long reader, int timeOut);
	private native int _getRecognitionTimeout(long reader);
	private native void _setQRCodeRequiredECCLevel(long reader, int eccLevel);
	private native int _getQRCodeRequiredECCLevel(long reader);
	private native void _setQuietZoneSize(long reader, int qzs);
	private native int _getQuietZoneSize(long reader);
	private native void _setBarcodeTypes(long reader, int barcodeTypes);
	private native int _getBarcodeTypes(long reader);

	private native void _setScanRectangle(long reader, long x, long y, int width, int height);

	/**
	 * Both read calls return an int that the Java side ignores; the result count is fetched
	 * afterwards through _getBarcodesCount.
	 */
	private native int _ReadBarcodes(long reader, byte[] yuvBuffer, int width, int height, int stride);
	private native int _ReadBarcodesRGB565(long reader, byte[] buffer, int width, int height, int stride);
	private native int _getBarcodesCount(long reader);

	/**
	 * Per-result getters, indexed from 0 to the count from _getBarcodesCount after a read.
	 */
	private native String _getBarcodeString(long reader, long index);
	private native byte[] _getBynaryData(long reader, long index);
	private native int _getBarcodeBorderStartX1(long reader, long index);
	private native int _getBarcodeBorderStartY1(long reader, long index);
	private native int _getBarcodeBorderStartX2(long reader, long index);
	private native int _getBarcodeBorderStartY2(long reader, long index);
	private native int _getBarcodeBorderEndX1(long reader, long index);
	private native int _getBarcodeBorderEndY1(long reader, long index);
	private native int _getBarcodeBorderEndX2(long reader, long index);
	private native int _getBarcodeBorderEndY2(long reader, long index);
	private native int _getBarcodeBoundingRectX(long reader, long index);
	private native int _getBarcodeBoundingRectY(long reader, long index);
	private native int _getBarcodeBoundingRectWidth(long reader, long index);
	private native int _getBarcodeBoundingRectHeight(long reader, long index);

	private native float _getBarcodeAngle(long reader, long index);
	private native int _getBarcodeChecksum(long reader, long index);
	private native int _getBarcodeDim1(long reader, long index);
	private native int _getBarcodeDim2(long reader, long index);
	private native int _getBarcodeNumErrorsCorrected(long reader, long index);
	private native int _getBarcodeErrorCorrectionLevel(long reader, long index);
	private native int _getBarcodeOrientation(long reader, long index);
	private native int _getBarcodeQRVersion(long reader, long index);
	private native int _getBarcodeThreshold(long reader, long index);
	private native int _getBarcodeType(long reader, long index);

	private native int _setImageErosion(long reader, boolean bEnable, int order, int radius);
	private native int _setImageDilation(long reader, boolean bEnable, int order, int radius);
	private native int _setImageDespeckle(long reader, boolean bEnable, int order, int radius);
	private native int _setImageSharp(long reader, boolean bEnable, int order, int radius);

	private native boolean _IsLicensed(long reader);
	private native int _LicenseActivateOnline(long reader, String licenseKey);
	private native String _LicenseGetActivationLink(long reader, String licenseKey);
	private native int _LicenseApplyActivationCode(long reader, String activationCode);




	// Loads the native DTKBarReader library.
	static
	{
		// Runs once when the class loads, so the native methods are bound before any constructor
		// calls _Create; if the library is missing, the JVM throws UnsatisfiedLinkError here.
		System.loadLibrary("DTKBarReader");
	}

	
	public BarcodeReader(Context context)
	{
		// Uses an empty license key.
		this(context, "");
	}

	public BarcodeReader(Context context, String licenseKey)
	{
		// The app's internal files directory is passed to the native reader as the license path.
		String licenseFile = context.getFilesDir().toString();
		mBarReader = _Create(licenseKey, context, licenseFile);

		pixels_len = 240*320;
		pixels = new int[pixels_len];

		paintGrayscale = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paintGrayscale.setColorFilter(new ColorMatrixColorFilter(cm));


		// Starts at 76800 bytes and is only ever replaced by a larger buffer in ReadFromBitmap, so
		// it is reused across reads.
		imgBuffer = ByteBuffer.allocate(240*320);

		mBarcodes = new ArrayList<>();
	}

	public void destroy()
	{
		_Destroy(mBarReader);
	}


	public boolean isLicensed()
	{
		return _IsLicensed(mBarReader);
	}

	/**
	 * Setters and getters forward straight to the native reader; no range checking happens on the
	 * Java side.
	 */
	public void setThreshold(int threshold)
	{
		_setThreshold(mBarReader, threshold);
	}

	public int getThreshold()
	{
		return _getThreshold(mBarReader);
	}

	public void setScanInterval(int scanInterval)
	{
		_setScanInterval(mBarReader, scanInterval);
	}

	public int getScanInterval()
	{
		return _getScanInterval(mBarReader);
	}

	public void setThresholdCount(int thresholdCount)
	{
		_setThresholdCount(mBarReader, thresholdCount);
	}

	public int getThresholdCount()
	{
		return _getThresholdCount(mBarReader);
	}

	public void setThresholdStep(int thresholdStep)
	{
		_setThresholdStep(mBarReader, thresholdStep);
	}

	public int getThresholdStep()
	{
		return _getThresholdStep(mBarReader);
	}

	public void setThresholdMode(ThresholdModeEnum thresholdMode)
	{
		_setThresholdMode(mBarReader, thresholdMode.getValue());
	}

	/**
	 * Returns null when the native value is not one of 1 to 4.
	 */
	public ThresholdModeEnum getThresholdMode()
	{
		return ThresholdModeEnum.createEnum(_getThresholdMode(mBarReader));
	}


	public void setRecognitionTimeout(int timeOut)
	{
		_setRecognitionTimeout(mBarReader, timeOut);
	}

	public int getRecognitionTimeout()
	{
		return _getRecognitionTimeout(mBarReader);
	}

	public void setQRCodeRequiredECCLevel(int eccLevel)
	{
		_setQRCodeRequiredECCLevel(mBarReader, eccLevel);
	}

	public int getQRCodeRequiredECCLevel()
	{
		return _getQRCodeRequiredECCLevel(mBarReader);
	}

	public void setQuietZoneSize(QuietZoneSizeEnum quietZoneSize)
	{
		_setQuietZoneSize(mBarReader, quietZoneSize.getValue());
	}

	public QuietZoneSizeEnum getQuietZoneSize()
	{
		// Returns null when the native value matches no QuietZoneSizeEnum constant.
		return QuietZoneSizeEnum.createEnum(_getQuietZoneSize(mBarReader));
	}

	/**
	 * The native int result of the four image filter setters is discarded.
	 */
	public void setImageErosion(boolean bEnable, int order, int radius)
	{
		_setImageErosion(mBarReader, bEnable, order, radius);
	}

	public void setImageDilation(boolean bEnable, int order, int radius)
	{
		_setImageDilation(mBarReader, bEnable, order, radius);
	}
	public void setImageDespeckle(boolean bEnable, int order, int radius)
	{
		_setImageDespeckle(mBarReader, bEnable, order, radius);
	}
	public void setImageSharp(boolean bEnable, int order, int radius)
	{
		_setImageSharp(mBarReader, bEnable, order, radius);
	}

	/**
	 * Builds the native mask by adding each value; for single types, each a distinct bit, this
	 * equals a bitwise OR, e.g. {BT_Code39, BT_EAN13} gives 0x2 + 0x200 = 0x202. An empty set
	 * sends 0.
	 */
	public void setBarcodeTypes(EnumSet<BarcodeTypeEnum>barcodeTypes)
	{
		int val = 0;
		for (BarcodeTypeEnum aType : barcodeTypes)
		{
			val += aType.getValue();
		}
		_setBarcodeTypes(mBarReader, val);
	}

	public EnumSet<BarcodeTypeEnum> getBarcodeTypes()
	{
		// Splits the native mask back into single types, e.g. 0x8200 yields {BT_EAN13, BT_QRCode};
		// BT_Unknown is 0, so it never matches.
		int val = _getBarcodeTypes(mBarReader);

		// Returns null when no type bit is set; the combined BT_All* values are skipped
		EnumSet<BarcodeTypeEnum> set = null;
		for(BarcodeTypeEnum eval : BarcodeTypeEnum.values())
		{
			if (eval == BarcodeTypeEnum.BT_All || eval == BarcodeTypeEnum.BT_All_1D || eval == BarcodeTypeEnum.BT_All_2D)
				continue;

			if ((val & eval.getValue()) > 0)
			{
				if (set == null)
					set = EnumSet.of(eval);
				else
					set.add(eval);
			}
		}

		return set;
	}

	/**
	 * Adds up the orientation bits, e.g. {BO_LeftToRight, BO_TopToBottom} sends 0x01 + 0x04 =
	 * 0x05.
	 */
	public void setBarcodeOrientation(EnumSet<BarcodeOrientationEnum>barcodeOrientation)
	{
		int val = 0;
		for (BarcodeOrientationEnum anOrientation : barcodeOrientation)
		{
			val += anOrientation.getValue();
		}
		_setOrientation(mBarReader, val);
	}

	public EnumSet<BarcodeOrientationEnum> getBarcodeOrientation()
	{
		// BO_All is 0xFF and is not skipped, so any nonzero mask also puts BO_All in the set; 0x05
		// yields {BO_LeftToRight, BO_TopToBottom, BO_All}, and 0 returns null.
		int val = _getOrientation(mBarReader);

		EnumSet<BarcodeOrientationEnum> set = null;
		for(BarcodeOrientationEnum eval : BarcodeOrientationEnum.values())
		{
			if ((val & eval.getValue()) > 0)
			{
				if (set == null)
					set = EnumSet.of(eval);
				else
					set.add(eval);
			}
		}

		return set;
	}

	/**
	 * x and y are widened to long for the native call; width and height stay int.
	 */
	public void SetScanRectangle(int x, int y, int width, int height)
	{
		_setScanRectangle(mBarReader, x, y, width, height);
	}


	/**
	 * Returns the number of barcodes found; the list is cleared even when nothing is found.
	 */
	public int ReadFromYuvImage(YuvImage image)
	{
		mBarcodes.clear();

		byte[] yuvBuffer = image.getYuvData();
		int strides[] = image.getStrides();


		// strides[0] is the row stride of the first plane of the YUV data.
		_ReadBarcodes(mBarReader, yuvBuffer,  image.getWidth(), image.getHeight(), strides[0]);
		return FillBarcodes();
	}

	Bitmap bmpGrayscale = null;
	int pixels[];
	Paint paintGrayscale = null;

	ByteBuffer imgBuffer = null;
	int pixels_len = 0;


	/**
	 * Returns 0, with the results cleared, for any bitmap config other than RGB_565; otherwise
	 * returns the number found.
	 */
	public int ReadFromBitmap(Bitmap bmp)
	{
		mBarcodes.clear();

		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// Only RGB_565 bitmaps are supported
		if (bmp.getConfig() == Bitmap.Config.RGB_565)
		{
			// RGB_565 uses 2 bytes per pixel, so a 320x240 bitmap with 640 row bytes needs 153600
			// bytes and replaces the initial 76800-byte buffer on its first read.
			if (imgBuffer.capacity() < bmp.getRowBytes() * height)
			{
				imgBuffer = ByteBuffer.allocate(bmp.getRowBytes() * height);
			}

			// copyPixelsToBuffer writes from the current position and advances it, so without this
			// reset the next read would write after the previous frame's data.
			imgBuffer.position(0);

			bmp.copyPixelsToBuffer(imgBuffer);

			// array() is usable because ByteBuffer.allocate creates a heap buffer; the array may
			// be larger than this frame, so width, height and row stride tell the native side how
			// much to read.
			_ReadBarcodesRGB565(mBarReader, imgBuffer.array(), width, height, bmp.getRowBytes());
		}
		else
		{
			return 0;
		}

		return FillBarcodes();
	}

	/**
	 * Returns -1 when the file cannot be decoded, unlike 0, which means no barcodes were found;
	 * RGB_565 is requested because it is the only config ReadFromBitmap reads.
	 */
	public int ReadFromFile(String fileName)
	{
		mBarcodes.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeFile(fileName, options);
		if (bmp == null)
			return -1;

		return ReadFromBitmap(bmp);
	}



	/**
	 * Copies every native result for the last read into a new Barcode and appends it to mBarcodes,
	 * which the caller has already cleared; it returns the native count.
	 */
	private int FillBarcodes()
	{
		int barcodesCount = _getBarcodesCount(mBarReader);

		for (int i=0; i<barcodesCount; i++)
		{
			Barcode bar = new Barcode();
			bar.barcodeString = _getBarcodeString(mBarReader, i);
			bar.barcodeData = _getBynaryData(mBarReader, i);

			bar.borderStartX1 = _getBarcodeBorderStartX1(mBarReader, i);
			bar.borderStartY1 = _getBarcodeBorderStartY1(mBarReader, i);
			bar.borderStartX2 = _getBarcodeBorderStartX2(mBarReader, i);
			bar.borderStartY2 = _getBarcodeBorderStartY2(mBarReader, i);
			bar.borderEndX1 = _getBarcodeBorderEndX1(mBarReader, i);
			bar.borderEndY1 = _getBarcodeBorderEndY1(mBarReader, i);
			bar.borderEndX2 = _getBarcodeBorderEndX2(mBarReader, i);
			bar.borderEndY2 = _getBarcodeBorderEndY2(mBarReader, i);
			bar.boundingRectX = _getBarcodeBoundingRectX(mBarReader, i);
			bar.boundingRectY = _getBarcodeBoundingRectY(mBarReader, i);
			bar.boundingRectWidth = _getBarcodeBoundingRectWidth(mBarReader, i);
			bar.boundingRectHeight = _getBarcodeBoundingRectHeight(mBarReader, i);

			bar.angle = _getBarcodeAngle(mBarReader, i);
			bar.checksum = _getBarcodeChecksum(mBarReader, i);
			bar.dim1 = _getBarcodeDim1(mBarReader, i);
			bar.dim2 = _getBarcodeDim2(mBarReader, i);
			bar.numErrorsCorrected = _getBarcodeNumErrorsCorrected(mBarReader, i);
			bar.errorCorrectionLevel = _getBarcodeErrorCorrectionLevel(mBarReader, i);
			// Native codes are mapped back through createEnum, so an unmatched code leaves
			// orientation or type null.
			bar.orientation = BarcodeOrientationEnum.createEnum(_getBarcodeOrientation(mBarReader, i));
			bar.qrVersion =  _getBarcodeQRVersion(mBarReader, i);
			bar.threshold = _getBarcodeThreshold(mBarReader, i);
			bar.type = BarcodeTypeEnum.createEnum(_getBarcodeType(mBarReader, i));

			mBarcodes.add(bar);
		}

		return barcodesCount;
	}

	/**
	 * Returns the internal list itself, not a copy, so the next Read call clears and refills what
	 * the caller holds.
	 */
	public List<Barcode> getBarcodes()
	{
		return mBarcodes;		
	}



}
