// Stand-in for the native DTKBarReader library that BarcodeReader loads. It keeps each reader's
// settings, prepares the grey image as those settings ask and hands decoding to zxing-cpp. It
// accepts no licence: _IsLicensed always answers false.
#define ZX_USE_UTF8 1
#include <ZXing/ReadBarcode.h>
#include <ZXing/TextUtfEncoding.h>
#include <jni.h>

#include <algorithm>
#include <cmath>
#include <string>
#include <vector>

// Values of BarcodeTypeEnum, BarcodeOrientationEnum and ThresholdModeEnum.
enum { BO_LeftToRight = 0x01, BO_RightToLeft = 0x02, BO_TopToBottom = 0x04, BO_BottomToTop = 0x08, BO_All = 0xFF };
enum { BT_Plus2 = 0x800, BT_Plus5 = 0x1000, BT_QRCode = 0x8000, BT_All = -1 };
enum { TM_Automatic = 1, TM_Fixed = 2, TM_Multiple = 3 };
enum { F_Erosion, F_Dilation, F_Despeckle, F_Sharp, F_Count };

using ZXing::BarcodeFormat;

// BT_* bit to zxing-cpp format; a format's result type is its first entry here.
static const struct { int type; BarcodeFormat format; } Types[] = {
	{0x02, BarcodeFormat::Code39}, {0x04, BarcodeFormat::Code93}, {0x08, BarcodeFormat::Code128},
	{0x1000000, BarcodeFormat::Code128}, {0x10, BarcodeFormat::Codabar}, {0x20, BarcodeFormat::ITF},
	{0x80, BarcodeFormat::EAN8}, {0x100, BarcodeFormat::UPCE}, {0x200, BarcodeFormat::EAN13},
	{0x400, BarcodeFormat::UPCA}, {0x2000, BarcodeFormat::PDF417}, {0x4000, BarcodeFormat::DataMatrix},
	{BT_QRCode, BarcodeFormat::QRCode}, {0x400000, BarcodeFormat::MicroQRCode},
	{0x2000000, BarcodeFormat::DataBar}, {0x8000000, BarcodeFormat::DataBarExpanded},
};

struct Filter
{
	bool enabled = false;
	int order = 0, radius = 0;
};

struct Found
{
	std::u16string text;
	ZXing::ByteArray bytes;
	int border[8], rect[4];
	float angle;
	int errorCorrectionLevel, orientation, threshold, type;
};

struct Reader
{
	std::string licenseKey;
	int threshold = 128, orientation = BO_All, scanInterval = 0, thresholdCount = 0, thresholdStep = 0;
	int thresholdMode = TM_Automatic, recognitionTimeout = 0, eccLevel = 0, quietZoneSize = 3, types = BT_All;
	int rectX = 0, rectY = 0, rectWidth = 0, rectHeight = 0;
	Filter filters[F_Count];
	std::vector<Found> results;
};

static Reader* R(jlong reader) { return reinterpret_cast<Reader*>(reader); }

#define JNI(ret, name, ...) \
	extern "C" JNIEXPORT ret JNICALL Java_com_telmerix_barreader_BarcodeReader__1##name(JNIEnv* env, jobject, ##__VA_ARGS__)

JNI(jlong, Create, jstring licenseKey, jobject, jstring)
{
	Reader* r = new Reader();
	const char* key = env->GetStringUTFChars(licenseKey, nullptr);
	r->licenseKey = key;
	env->ReleaseStringUTFChars(licenseKey, key);
	return reinterpret_cast<jlong>(r);
}

JNI(void, Destroy, jlong reader) { delete R(reader); }

JNI(jboolean, IsLicensed, jlong) { return JNI_FALSE; }

#define SETTING(Name, field) \
	JNI(void, set##Name, jlong reader, jint value) { R(reader)->field = value; } \
	JNI(jint, get##Name, jlong reader) { return R(reader)->field; }

SETTING(Threshold, threshold)
SETTING(Orientation, orientation)
SETTING(ScanInterval, scanInterval)
SETTING(ThresholdCount, thresholdCount)
SETTING(ThresholdStep, thresholdStep)
SETTING(ThresholdMode, thresholdMode)
SETTING(RecognitionTimeout, recognitionTimeout)
SETTING(QRCodeRequiredECCLevel, eccLevel)
SETTING(QuietZoneSize, quietZoneSize)
SETTING(BarcodeTypes, types)

JNI(void, setScanRectangle, jlong reader, jlong x, jlong y, jint width, jint height)
{
	Reader* r = R(reader);
	r->rectX = (int)x, r->rectY = (int)y, r->rectWidth = width, r->rectHeight = height;
}

#define FILTER(Name, kind) \
	JNI(jint, setImage##Name, jlong reader, jboolean enable, jint order, jint radius) \
	{ \
		R(reader)->filters[kind] = {enable == JNI_TRUE, order, radius}; \
		return 0; \
	}

FILTER(Erosion, F_Erosion)
FILTER(Dilation, F_Dilation)
FILTER(Despeckle, F_Despeckle)
FILTER(Sharp, F_Sharp)
