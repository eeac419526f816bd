/*
 * Bare holder for a title, icon and intent; public fields with no checks.
 */
package com.evveria.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
