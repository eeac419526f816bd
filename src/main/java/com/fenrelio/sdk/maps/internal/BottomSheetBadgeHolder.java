/*
 * Declares a single query: whether the implementer uses the built-in action button.
 */
package com.fenrelio.sdk.maps.internal;

public interface BottomSheetBadgeHolder {
    boolean useInBuiltActionButton();
}
