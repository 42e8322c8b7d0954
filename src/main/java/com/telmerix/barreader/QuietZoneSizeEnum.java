package com.telmerix.barreader;

/**
 * Values 1 to 4 are plain codes, not bits, so they cannot be combined.
 */
public enum QuietZoneSizeEnum
{
	/**
     * Extra small quiet zone
     * */
	QZ_ExtraSmall(0x01),

    /**
     * Small quiet zone
     * */
	QZ_Small(0x02),

    /**
     * Normal quiet zone
     * */
	QZ_Normal(0x03),

    /**
     * Large quiet zone
     * */
	QZ_Large(0x04);
	
    private final int val;
    QuietZoneSizeEnum(int val)
    {
        this.val = val;
    }
    final int getValue()
    {
        return this.val;
    }
    /**
     * Null for any code outside 1 to 4, including 0, so getQuietZoneSize may return null.
     */
    protected static QuietZoneSizeEnum createEnum(int val)
    {
    	for (QuietZoneSizeEnum vv : QuietZoneSizeEnum.values())
    	{
    		if (vv.getValue() == val)
    			return vv;
    	}
    	
    	return null;
    }


}
