/*
 * Converts rectangles and lengths between screen space and PDF page space for one document at a
 * fixed zoom. Per page it caches a fit scale and a height/width ratio. init must run before any
 * method that reaches getPageScale, because pageScales is only created there. cleanup clears both
 * caches and zeroes the sizes and zoom. Singleton.get lazily creates one shared PdfZoomUtils and
 * hands the same object back on every later call.
 */
package com.tornemex.adr.core.pdf;

import android.graphics.Rect;
import android.util.SparseArray;

import com.radaee.pdf.Document;

public class PdfZoomUtils {

	private float screenBaseWidth;
	private float screenBaseHeight;

	/**
	 * Created fresh in init, so it stays null until init has run; keyed by page index.
	 */
	private SparseArray<Float> pageScales;
	/**
	 * Page height divided by page width, cached per page index; cleared by init and cleanup.
	 */
	private final SparseArray<Float> pageRatios = new SparseArray<>();
	private float zoom;
	private boolean hasDocument = false;
	private Document document;

	public void init(float screenBaseWidth, float screenBaseHeight, int zoom, Document document) {
		this.screenBaseWidth = screenBaseWidth;
		this.screenBaseHeight = screenBaseHeight;
		setDocument(document);
		this.zoom = zoom;
		pageScales = new SparseArray<>();
		pageRatios.clear();
	}

	/**
	 * The scale is the smaller of the width fit and the height fit, so the zoomed page fits inside
	 * the screen base box. Example: a 1080x1920 base, zoom 2 and a 600x800 page give 1080/1200 =
	 * 0.9 and 1920/1600 = 1.2, so 0.9 is cached.
	 */
	private synchronized float getPageScale(int pageIndex) {
		if (pageScales.get(pageIndex) == null) {
			pageScales.put(
					pageIndex,
					Math.min(
							screenBaseWidth / (zoom * document.GetPageWidth(pageIndex)),
							screenBaseHeight / (zoom * document.GetPageHeight(pageIndex))
					)
			);
		}
		return pageScales.get(pageIndex);
	}


	public synchronized float getPageRatio(int pageIndex) {
		// Returns 1 while no document has been set, or after cleanup, so callers get a square
		// ratio.
		if (!hasDocument) {
			return 1f;
		}
		if (pageRatios.get(pageIndex) == null) {
			pageRatios.put(pageIndex, document.GetPageHeight(pageIndex) / document.GetPageWidth(pageIndex));
		}
		return pageRatios.get(pageIndex);
	}

	/**
	 * Get the scaled value for a page value
	 */
	final synchronized float scaleByPage(float value, int pageIndex) {
		return value * getPageScale(pageIndex);
	}

	/**
	 * Get the Rect for the PDF document based on its Rect on the screen
	 */
	public Rect toDocumentRect(Rect rect, float baseSrcWidth, int pageIndex) {
		// The exact inverse of the toScreenRect factor. With zoom 2, page scale 0.9 and
		// baseSrcWidth 1, the factor is 1/1.8, about 0.556.
		float scale = 1f / (zoom * getPageScale(pageIndex) * baseSrcWidth);
		return scaleRect(rect, scale);
	}

	/**
	 * Get the Rect for the screen from a Rect in the PDF document
	 */
	public Rect toScreenRect(Rect rect, float baseSrcWidth, int pageIndex) {
		// With zoom 2, page scale 0.9 and baseSrcWidth 1, the factor is 1.8, so a left edge of 100
		// becomes 180.
		float scale = zoom * baseSrcWidth * getPageScale(pageIndex);
		return scaleRect(rect, scale);
	}

	/**
	 * Mutates and returns the same Rect. Each edge is cast to int, which truncates toward zero, so
	 * a round trip through both conversions can lose up to a pixel.
	 */
	public Rect scaleRect(Rect rect, float scale){
		rect.left = (int) (rect.left * scale);
		rect.right = (int) (rect.right * scale);
		rect.top = (int) (rect.top * scale);
		rect.bottom = (int) (rect.bottom * scale);
		return rect;
	}

	public float getScreenBaseWidth() {
		return screenBaseWidth;
	}

	public float getScreenBaseHeight() {
		return screenBaseHeight;
	}

	public synchronized float getDocumentWidth(int pageIndex) {
		if (document != null) {
			return zoom * document.GetPageWidth(pageIndex);
		} else {
			// -1 signals that no document is set.
			return -1;
		}
	}

	public void setDocument(final Document document) {
		this.document = document;
		// The flag is set even when the document passed in is null; only cleanup clears it again.
		hasDocument = true;
	}

	/**
	 * Leaves the zoom at 0, so init must run again before any scaling method is used.
	 */
	public synchronized void cleanup() {
		document = null;
		if (pageScales != null) {
			pageScales.clear();
		}
		if(pageRatios != null) {
			pageRatios.clear();
		}
		screenBaseHeight = 0;
		screenBaseWidth = 0;
		zoom = 0;
		hasDocument = false;
	}

	public static class Singleton extends PdfZoomUtils {

		private static PdfZoomUtils instance;

		public static PdfZoomUtils get() {
			if (instance == null) {
				instance = new PdfZoomUtils();
			}
			return instance;
		}
	}
}
