/*
 * Lets an implementer handle a back press and return a boolean result.
 */
package com.evveria.helpers;

public interface OnBackPressListener {

	public boolean onBackPressed();
}
