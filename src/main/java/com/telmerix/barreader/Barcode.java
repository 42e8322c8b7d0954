/*
 * Holds one recognized barcode: its decoded text and bytes, its border corner points, bounding
 * rectangle, angle and the recognition details. BarcodeReader creates one per result and fills
 * these fields from the native reader after each read.
 */
package com.telmerix.barreader;

/**
 * This class contains information regarding a barcode what was recognized.
 * */
public class Barcode
{
	public String barcodeString;
	public String barcodeInfoString;

	public byte[] barcodeData;

	public int borderStartX1;
	public int borderStartY1;
	public int borderStartX2;
	public int borderStartY2;
	public int borderEndX1;
	public int borderEndY1;
	public int borderEndX2;
	public int borderEndY2;
	public int boundingRectX;
	public int boundingRectY;
	public int boundingRectWidth;
	public int boundingRectHeight;
	public float angle;
	public int checksum;
	public int dim1;
	public int dim2;
	public int numErrorsCorrected;
	public int errorCorrectionLevel;
	/**
	 * Null when the native orientation code matches no BarcodeOrientationEnum constant; the same
	 * holds for type with BarcodeTypeEnum.
	 */
	public BarcodeOrientationEnum orientation;
	public int qrVersion;
	public int threshold;
	public BarcodeTypeEnum type;
	public int page;



}
