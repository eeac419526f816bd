/*
 * Holds one shared BitmapFactory options object set to decode images as RGB_565, which stores no
 * alpha.
 */
package com.evveria.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AutoUpdateDecoder {

	private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
	static {
		OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
	}
}
