package com.telmerix.barreader;

/**
 * Single types are distinct bits from 0x1 to 0x8000000, so a set maps to a mask. BT_All_2D =
 * PDF417 0x2000 + DataMatrix 0x4000 + QRCode 0x8000 + MicroQRCode 0x400000 = 0x40E000. BT_All_1D |
 * BT_All_2D = 0xFFFFFFF, covering all 28 type bits. BT_All (0xFFFFFFFF) is -1 as a Java int.
 */
public enum BarcodeTypeEnum
{
    /**
     * Unknown type.
     * */
	BT_Unknown(0x00),

    /**
     * Code 11
     * */
	BT_Code11(0x01),

    /**
     * Code 39 - the base type of Code 39. No support for extended text.
     * */
	BT_Code39(0x02),

    /**
     * Code 93
     * */
	BT_Code93(0x04),

    /**
     * Code 128
     * */
	BT_Code128(0x08),

    /**
     * Codabar
     * */
	BT_Codabar(0x10),

    /**
     * Interleaved 2 of 5
     * */
	BT_Inter2of5(0x20),

    /**
     * Patch Code
     * */
	BT_PatchCode(0x40),

    /**
     * EAN-8
     * */
	BT_EAN8(0x80),

    /**
     * UPC-E
     * */
	BT_UPCE(0x100),

    /**
     * EAN-13
     * */
	BT_EAN13(0x200),

    /**
     * UPC-A
     * */
	BT_UPCA(0x400),

    /**
     * Plus 2 - a 2 digit supplement on EAN-13 or EAN-8 barcodes.
     * */
	BT_Plus2(0x800),

    /**
     * Plus 5 - a 5 digit supplement on EAN-13 or EAN-8 barcodes.
     * */
	BT_Plus5(0x1000),

    /**
     * PDF 417
     *
     * */
	BT_PDF417(0x2000),

    /**
     * Data matrix
     *
     * */
	BT_DataMatrix(0x4000),

    /**
     * QRCode
     *
     * */
	BT_QRCode(0x8000),

    /**
     * Postnet
     *
     * */
	BT_Postnet(0x10000),

    /**
     * Planet
     *
     * */
	BT_Planet(0x20000),

    /**
     * RM4SCC
     *
     * */
	BT_RM4SCC(0x40000),

    /**
     * AustraliaPost
     *
     * */
	BT_AustraliaPost(0x80000),

    /**
     * IntelligentMail
     *
     * */
	BT_IntelligentMail(0x100000),

    /**
     * Code39Extended
     *
     * */
	BT_Code39Extended(0x200000),

    /**
     * MicroQRCode
     *
     * */
	BT_MicroQRCode(0x400000),

    /**
     * PharmaCode
     *
     * */
	BT_PharmaCode(0x800000),

    /**
     * UCC-128
     *
     * */
	BT_UCC128(0x1000000),

    /**
     * RSS-14
     *
     * */
	BT_RSS14(0x2000000),

    /**
     * RSS Limited
     *
     * */
	BT_RSSLimited(0x4000000),

    /**
     * RSS Expanded
     *
     * */
	BT_RSSExpanded(0x8000000),

    /**
     * all 1D barcode types
     *
     * */
	BT_All_1D(0xFBF1FFF),

    /**
     * all 2D barcode types
     *
     * */
	BT_All_2D(0x40E000),

    /**
     * all barcode types
     *
     * */
	BT_All(0xFFFFFFFF);

	private final int val;
	BarcodeTypeEnum(int val)
    {
        this.val = val;
    }
    public int getValue()
    {
        return this.val;
    }
    /**
     * Exact match only. A group value is returned only when the code equals it exactly; any other
     * mixed mask gives null.
     */
    protected static BarcodeTypeEnum createEnum(int val)
    {
    	for (BarcodeTypeEnum vv : BarcodeTypeEnum.values())
    	{
    		if (vv.getValue() == val)
    			return vv;
    	}
    	
    	return null;
    }


}
