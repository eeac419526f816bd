// Stand-in for the Manatee Works barcode scanner SDK (mwbscanner.jar with its native decoder, not
// served by any registry): the licence registration (no key is valid: the SDK is not here), the
// configuration calls the code makes, and decoding of a grayscale camera frame done with ZXing.
package com.manateeworks;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class BarcodeScanner {
    /** Code masks (as passed to the setters) of the formats the decoder reads. */
    private static final Map<BarcodeFormat, Integer> TYPES = new EnumMap<>(BarcodeFormat.class);

    static {
        TYPES.put(BarcodeFormat.DATA_MATRIX, 1);
        TYPES.put(BarcodeFormat.CODE_39, 8);
        TYPES.put(BarcodeFormat.PDF_417, 2);
        TYPES.put(BarcodeFormat.QR_CODE, 128);
        TYPES.put(BarcodeFormat.CODE_128, 32);
        TYPES.put(BarcodeFormat.AZTEC, 16);
        TYPES.put(BarcodeFormat.EAN_13, 64);
        TYPES.put(BarcodeFormat.ITF, 256);
        TYPES.put(BarcodeFormat.CODABAR, 1024);
        TYPES.put(BarcodeFormat.CODE_93, 4096);
    }

    private static int activeCodes = 0xFFFF;
    private static int resultType = 1;
    private static int lastType;
    private static final Map<Integer, Integer> minLengths = new HashMap<>();
    private static final Map<Integer, Rect> scanningRects = new HashMap<>();

    /** Registration result: the SDK is not here, so no key is valid. */
    public static final int MWB_RTREG_INVALID_KEY = -1;

    public static int MWBregisterSDK(String key, Context context) {
        return MWB_RTREG_INVALID_KEY;
    }

    public static void MWBsetDirection(int direction) {
    }

    public static void MWBsetActiveCodes(int codeMask) {
        activeCodes = codeMask;
    }

    public static void MWBsetScanningRect(int codeMask, Rect rect) {
        scanningRects.put(codeMask, rect);
    }

    public static void MWBsetLevel(int level) {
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

    public static void MWBsetMinLength(int codeMask, int minLength) {
        minLengths.put(codeMask, minLength);
    }

    /**
     * Decodes a grayscale (or YUV, luminance first) frame. Returns null when nothing of an active
     * format is found; else the text (result type 1) or an MWResults record (result type 2).
     */
    public static byte[] MWBscanGrayscaleImage(byte[] data, int width, int height) {
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            return null;
        }
        Integer type = TYPES.get(result.getBarcodeFormat());
        if (type == null || (activeCodes & type) == 0)
            return null;
        Integer minLength = minLengths.get(type);
        if (minLength != null && result.getText().length() < minLength)
            return null;
        lastType = type;
        byte[] text = result.getText().getBytes(StandardCharsets.UTF_8);
        if (resultType != 2)
            return text;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(1);
            out.writeInt(type);
            out.writeUTF(result.getBarcodeFormat().name());
            out.writeInt(text.length);
            out.write(text);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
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

    /** The decoded barcodes of one frame (result type 2). */
    public static class MWResults {
        public int count;
        private final MWResult[] results;

        public MWResults(byte[] record) {
            MWResult[] parsed;
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                parsed = new MWResult[in.readInt()];
                for (int i = 0; i < parsed.length; i++) {
                    MWResult r = new MWResult();
                    r.type = in.readInt();
                    r.typeName = in.readUTF();
                    r.bytesLength = in.readInt();
                    r.bytes = new byte[r.bytesLength];
                    in.readFully(r.bytes);
                    r.text = new String(r.bytes, StandardCharsets.UTF_8);
                    parsed[i] = r;
                }
            } catch (IOException e) {
                parsed = new MWResult[0];
            }
            results = parsed;
            count = parsed.length;
        }

        public MWResult getResult(int index) {
            return results[index];
        }
    }
}
