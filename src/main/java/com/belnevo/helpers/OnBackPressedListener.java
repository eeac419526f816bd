package com.belnevo.helpers;

/** A screen that handles the back key itself returns true from onBackPressed. */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
