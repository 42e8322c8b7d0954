package com.telmerix.barreader;

/**
 * Each direction is its own bit, so directions combine into a mask. BO_All (0xFF) overlaps every
 * bit.
 */
public enum BarcodeOrientationEnum
{
    /**
     * None/unknown orientation
     * */
	BO_Unknown(0x00),

    /**
     * Barcode read from left to right.
     * */
	BO_LeftToRight(0x01),

    /**
     * Barcode read from right to left.
     * */
	BO_RightToLeft(0x02),

    /**
     * Barcode read from top to bottom.
     * */
	BO_TopToBottom(0x04),

    /**
     * Barcode read from bottom to top.
     * */
	BO_BottomToTop(0x08),

    /**
     * All orientations.
     * */
	BO_All(0xFF);
	
    private final int val;
    BarcodeOrientationEnum(int val)
    {
        this.val = val;
    }
    public final int getValue()
    {
        return this.val;
    }
    /**
     * Only an exact match is returned. A combined mask such as 0x03 returns null.
     */
    protected static BarcodeOrientationEnum createEnum(int val)
    {
    	for (BarcodeOrientationEnum vv : BarcodeOrientationEnum.values())
    	{
    		if (vv.getValue() == val)
    			return vv;
    	}
    	
    	return null;
    }



}
