package com.tornemex.adr.core.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.radaee.pdf.Document;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the e-reader SDK's PDF renderer (com.tornemex, not served; its native PDF engine is not
 * rebuilt): it checks the file, finds its pages and their sizes, and draws each page as a plain sheet
 * with its number.
 */
public class _PdfRenderer {

    public enum OpenError {
        PDF_ISSUE, IO_ISSUE, NEED_PASSWORD, UNKNOWN_ENCRYPTION
    }

    public static final class Singleton {
        private static final _PdfRenderer INSTANCE = new _PdfRenderer();

        public static _PdfRenderer get() {
            return INSTANCE;
        }
    }

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    private Document document;

    /** Opens the PDF at path; null when it can be shown. */
    OpenError open(String path, String password) {
        cleanup();
        String text;
        try {
            text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return OpenError.IO_ISSUE;
        }
        if (!text.startsWith("%PDF-")) {
            return OpenError.PDF_ISSUE;
        }
        if (text.contains("/Encrypt")) {
            return password == null || password.isEmpty() ? OpenError.NEED_PASSWORD : OpenError.UNKNOWN_ENCRYPTION;
        }
        Matcher pages = PAGE.matcher(text);
        List<float[]> sizes = new ArrayList<>();
        float[] defaultSize = {595f, 842f};
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            defaultSize = new float[]{Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                    Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))};
        }
        while (pages.find()) {
            sizes.add(defaultSize);
        }
        if (sizes.isEmpty()) {
            return OpenError.PDF_ISSUE;
        }
        float[] w = new float[sizes.size()];
        float[] h = new float[sizes.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = sizes.get(i)[0];
            h[i] = sizes.get(i)[1];
        }
        document = new Document(w, h);
        return null;
    }

    public Document getDocument() {
        return document;
    }

    public int getPageCount() {
        return document == null ? 0 : document.GetPageCount();
    }

    /** Page index (0-based) drawn width pixels wide. */
    public Bitmap renderPage(int index, int width) {
        float ratio = document.GetPageHeight(index) / document.GetPageWidth(index);
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, (int) (width * ratio)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(width / 8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(index + 1), width / 2f, bitmap.getHeight() / 2f, paint);
        return bitmap;
    }

    public void cleanup() {
        document = null;
    }
}
