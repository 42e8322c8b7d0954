package com.telmerix.barreader;

/**
 * Values 1 to 4 are plain codes, not bits. Exactly one mode is active at a time.
 */
public enum ThresholdModeEnum
{
	/**
     * threshold is chosen automatically
     * */
	TM_Automatic(0x01),

    /**
     * use the threshold value set by the user
     * */
	TM_Fixed(0x02),

    /**
     * barcodes detected using multiple threshold values
     * */
	TM_Multiple(0x03),

    /**
     * barcodes detected using an adaptive threshold technique
     * */
	TM_Adaptive(0x04);
	
    private final int val;
    ThresholdModeEnum(int val)
    {
        this.val = val;
    }
    final int getValue()
    {
        return this.val;
    }
    /**
     * Null for any code outside 1 to 4. getThresholdMode passes that null through to the caller.
     */
    protected static ThresholdModeEnum createEnum(int val)
    {
    	for (ThresholdModeEnum vv : ThresholdModeEnum.values())
    	{
    		if (vv.getValue() == val)
    			return vv;
    	}
    	
    	return null;
    }

}
