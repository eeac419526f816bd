// Stand-in for the Manatee Works barcode scanner SDK (npm manateeworks-barcodescanner-v3: a jar with native
// libraries, not on Maven Central). The members the app calls: settings are kept, and a grayscale camera frame is
// decoded with ZXing (the licence registration reports that no key is valid, as the SDK is not here).
package com.manateeworks;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;

public final class BarcodeScanner {
    /** Registration result: the SDK is not here, so no key is valid. */
    public static final int MWB_RTREG_INVALID_KEY = -1;
    /** Result types: 1 = the raw bytes of the code, 2 = a results list (MWResults). */
    public static final int MWB_RESULT_TYPE_RAW = 1;
    public static final int MWB_RESULT_TYPE_MW = 2;

    private static int resultType = MWB_RESULT_TYPE_RAW;
    private static int lastType;
    private static int activeCodes;

    private BarcodeScanner() {
    }

    public static int MWBregisterSDK(String key, Context context) {
        return MWB_RTREG_INVALID_KEY;
    }

    public static void MWBsetDirection(int direction) {
    }

    public static void MWBsetActiveCodes(int codes) {
        activeCodes = codes;
    }

    public static void MWBsetScanningRect(int code, Rect rect) {
    }

    public static void MWBsetLevel(int level) {
    }

    public static void MWBsetMinLength(int code, int length) {
    }

    public static void MWBsetResultType(int type) {
        resultType = type;
    }

    public static int MWBgetResultType() {
        return resultType;
    }

    public static int MWBgetLastType() {
        return lastType;
    }

    /** The text of the barcode in a grayscale (luminance) frame, as UTF-8 bytes; null when there is none. */
    public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(gray, width, height, 0, 0, width, height, false);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            lastType = result.getBarcodeFormat().ordinal();
            return result.getText().getBytes(StandardCharsets.UTF_8);
        } catch (NotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** One decoded barcode. */
    public static class MWResult {
        public String text;
        public byte[] bytes;
        public int bytesLength;
        public int type;
        public String typeName;
    }

    /** The results of one frame; this stand-in finds at most one code a frame, so bytes are its text. */
    public static class MWResults {
        public int count;
        private final MWResult result;

        public MWResults(byte[] bytes) {
            result = new MWResult();
            result.bytes = bytes;
            result.bytesLength = bytes == null ? 0 : bytes.length;
            result.text = bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
            result.type = lastType;
            result.typeName = String.valueOf(lastType);
            count = bytes == null ? 0 : 1;
        }

        public MWResult getResult(int index) {
            return index < count ? result : null;
        }
    }
}
