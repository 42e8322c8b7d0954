// Stand-in for the native DTKBarReader library that BarcodeReader loads. It keeps each reader's
// settings, prepares the grey image as those settings ask and hands decoding to zxing-cpp. It
// accepts no licence: _IsLicensed always answers false.
#define ZX_USE_UTF8 1
#include <ZXing/ReadBarcode.h>
#include <ZXing/TextUtfEncoding.h>
#include <jni.h>

#include <algorithm>
#include <cmath>
#include <cstdlib>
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

struct ImageFilter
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
	ImageFilter filters[F_Count];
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

static int ErrorCorrectionLevel(const std::string& level)
{
	size_t letter = std::string("LMQH").find(level);
	return level.size() == 1 && letter != std::string::npos ? (int)letter : std::atoi(level.c_str());
}

static std::u16string Utf16(const std::string& utf8)
{
	std::u16string text;
	for (wchar_t c : ZXing::TextUtfEncoding::FromUtf8(utf8)) {
		if (c > 0xFFFF)
			text += {char16_t(0xD800 + ((c - 0x10000) >> 10)), char16_t(0xDC00 + ((c - 0x10000) & 0x3FF))};
		else
			text += char16_t(c);
	}
	return text;
}

// Decodes a packed grey image; ox, oy move the result points back into the whole image.
static void Decode(Reader* r, const std::vector<uint8_t>& grey, int width, int height, int ox, int oy, int threshold)
{
	ZXing::DecodeHints hints;
	ZXing::BarcodeFormats formats;
	for (auto& t : Types)
		if (r->types & t.type)
			formats |= t.format;
	if (formats.empty())
		return; // zxing-cpp would read every format
	hints.setFormats(formats);
	if (r->types & (BT_Plus2 | BT_Plus5))
		hints.setEanAddOnSymbol(ZXing::EanAddOnSymbol::Read);

	for (auto& res : ZXing::ReadBarcodes({grey.data(), width, height, ZXing::ImageFormat::Lum}, hints)) {
		static const int Directions[] = {BO_LeftToRight, BO_TopToBottom, BO_RightToLeft, BO_BottomToTop};
		Found f;
		f.orientation = Directions[((res.orientation() + 405) / 90) % 4];
		f.errorCorrectionLevel = ErrorCorrectionLevel(res.ecLevel());
		f.type = std::find_if(std::begin(Types), std::end(Types), [&](auto& t) { return t.format == res.format(); })->type;
		if (!(r->orientation & f.orientation) || (f.type == BT_QRCode && f.errorCorrectionLevel < r->eccLevel))
			continue;
		f.text = Utf16(res.text());
		f.bytes = res.bytes();
		auto& p = res.position();
		const ZXing::PointI corners[] = {p.topLeft(), p.bottomLeft(), p.topRight(), p.bottomRight()};
		int left = width, top = height, right = 0, bottom = 0;
		for (int i = 0; i < 4; i++) {
			f.border[2 * i] = corners[i].x + ox, f.border[2 * i + 1] = corners[i].y + oy;
			left = std::min(left, corners[i].x), right = std::max(right, corners[i].x);
			top = std::min(top, corners[i].y), bottom = std::max(bottom, corners[i].y);
		}
		f.rect[0] = left + ox, f.rect[1] = top + oy, f.rect[2] = right - left, f.rect[3] = bottom - top;
		f.angle = float(p.orientation() * 180 / M_PI);
		f.threshold = threshold;
		r->results.push_back(f);
	}
}

// Runs one image filter over a (2 * radius + 1)^2 window around each pixel.
static void Filter(std::vector<uint8_t>& grey, int width, int height, int kind, int radius)
{
	std::vector<uint8_t> source = grey, window;
	for (int y = 0; y < height; y++)
		for (int x = 0; x < width; x++) {
			window.clear();
			int sum = 0;
			for (int wy = std::max(0, y - radius); wy <= std::min(height - 1, y + radius); wy++)
				for (int wx = std::max(0, x - radius); wx <= std::min(width - 1, x + radius); wx++)
					window.push_back(source[wy * width + wx]), sum += source[wy * width + wx];
			uint8_t& pixel = grey[y * width + x];
			auto middle = window.begin() + window.size() / 2;
			switch (kind) {
			case F_Erosion: pixel = *std::min_element(window.begin(), window.end()); break;
			case F_Dilation: pixel = *std::max_element(window.begin(), window.end()); break;
			case F_Despeckle: std::nth_element(window.begin(), middle, window.end()), pixel = *middle; break;
			case F_Sharp: pixel = (uint8_t)std::clamp(2 * pixel - sum / (int)window.size(), 0, 255); break;
			}
		}
}

static std::vector<uint8_t> Binarized(std::vector<uint8_t> grey, int threshold)
{
	for (auto& pixel : grey)
		pixel = pixel < threshold ? 0 : 255;
	return grey;
}

// Reads the luminance that lum(x, y) gives for a width x height image.
template <typename Lum>
static void Read(Reader* r, int width, int height, Lum lum)
{
	r->results.clear();
	std::vector<uint8_t> whole(width * height);
	for (int y = 0; y < height; y++)
		for (int x = 0; x < width; x++)
			whole[y * width + x] = lum(x, y);

	ZXing::ImageView view(whole.data(), width, height, ZXing::ImageFormat::Lum);
	if (r->rectWidth > 0 && r->rectHeight > 0)
		view = view.cropped(r->rectX, r->rectY, r->rectWidth, r->rectHeight);
	int w = view.width(), h = view.height(), offset = int(view.data(0, 0) - whole.data());
	int ox = offset % width, oy = offset / width;
	if (w <= 0 || h <= 0)
		return; // the rectangle lies outside the image
	std::vector<uint8_t> grey(w * h);
	for (int y = 0; y < h; y++)
		std::copy_n(view.data(0, y), w, &grey[y * w]);

	std::vector<int> filters;
	for (int kind = 0; kind < F_Count; kind++)
		if (r->filters[kind].enabled && r->filters[kind].radius > 0)
			filters.push_back(kind);
	std::stable_sort(filters.begin(), filters.end(), [&](int a, int b) { return r->filters[a].order < r->filters[b].order; });
	for (int kind : filters)
		Filter(grey, w, h, kind, r->filters[kind].radius);

	if (r->thresholdMode == TM_Fixed)
		Decode(r, Binarized(grey, r->threshold), w, h, ox, oy, r->threshold);
	else if (r->thresholdMode == TM_Multiple)
		for (int i = 0; i < r->thresholdCount && r->results.empty(); i++) {
			int threshold = r->threshold + i * r->thresholdStep;
			Decode(r, Binarized(grey, threshold), w, h, ox, oy, threshold);
		}
	else
		Decode(r, grey, w, h, ox, oy, 0);
}

JNI(jint, ReadBarcodes, jlong reader, jbyteArray yuvBuffer, jint width, jint height, jint stride)
{
	jbyte* data = env->GetByteArrayElements(yuvBuffer, nullptr);
	Read(R(reader), width, height, [&](int x, int y) { return (uint8_t)data[y * stride + x]; });
	env->ReleaseByteArrayElements(yuvBuffer, data, JNI_ABORT);
	return (jint)R(reader)->results.size();
}

JNI(jint, ReadBarcodesRGB565, jlong reader, jbyteArray buffer, jint width, jint height, jint stride)
{
	auto* data = reinterpret_cast<uint8_t*>(env->GetByteArrayElements(buffer, nullptr));
	Read(R(reader), width, height, [&](int x, int y) {
		unsigned pixel = data[y * stride + 2 * x] | data[y * stride + 2 * x + 1] << 8;
		return ZXing::RGBToLum((pixel >> 11) * 255 / 31, (pixel >> 5 & 0x3F) * 255 / 63, (pixel & 0x1F) * 255 / 31);
	});
	env->ReleaseByteArrayElements(buffer, reinterpret_cast<jbyte*>(data), JNI_ABORT);
	return (jint)R(reader)->results.size();
}

JNI(jint, getBarcodesCount, jlong reader) { return (jint)R(reader)->results.size(); }

static const Found* At(jlong reader, jlong index)
{
	auto& results = R(reader)->results;
	return index >= 0 && index < (jlong)results.size() ? &results[index] : nullptr;
}

JNI(jstring, getBarcodeString, jlong reader, jlong index)
{
	const Found* f = At(reader, index);
	return f ? env->NewString(reinterpret_cast<const jchar*>(f->text.data()), (jsize)f->text.size()) : nullptr;
}

JNI(jbyteArray, getBynaryData, jlong reader, jlong index)
{
	const Found* f = At(reader, index);
	if (!f)
		return nullptr;
	jbyteArray bytes = env->NewByteArray((jsize)f->bytes.size());
	env->SetByteArrayRegion(bytes, 0, (jsize)f->bytes.size(), reinterpret_cast<const jbyte*>(f->bytes.data()));
	return bytes;
}

// zxing-cpp gives no checksum, dimensions, corrected-error count or QR version: those stay 0.
#define RESULT(ret, Name, value) \
	JNI(ret, getBarcode##Name, jlong reader, jlong index) \
	{ \
		const Found* f = At(reader, index); \
		return f ? (value) : 0; \
	}

RESULT(jint, BorderStartX1, f->border[0])
RESULT(jint, BorderStartY1, f->border[1])
RESULT(jint, BorderStartX2, f->border[2])
RESULT(jint, BorderStartY2, f->border[3])
RESULT(jint, BorderEndX1, f->border[4])
RESULT(jint, BorderEndY1, f->border[5])
RESULT(jint, BorderEndX2, f->border[6])
RESULT(jint, BorderEndY2, f->border[7])
RESULT(jint, BoundingRectX, f->rect[0])
RESULT(jint, BoundingRectY, f->rect[1])
RESULT(jint, BoundingRectWidth, f->rect[2])
RESULT(jint, BoundingRectHeight, f->rect[3])
RESULT(jfloat, Angle, f->angle)
RESULT(jint, Checksum, 0)
RESULT(jint, Dim1, 0)
RESULT(jint, Dim2, 0)
RESULT(jint, NumErrorsCorrected, 0)
RESULT(jint, ErrorCorrectionLevel, f->errorCorrectionLevel)
RESULT(jint, Orientation, f->orientation)
RESULT(jint, QRVersion, 0)
RESULT(jint, Threshold, f->threshold)
RESULT(jint, Type, f->type)
