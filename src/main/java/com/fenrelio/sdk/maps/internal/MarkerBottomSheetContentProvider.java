package com.fenrelio.sdk.maps.internal;

import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;

/**
 * Map marker bottom sheet content provider.
 */
@Deprecated
public interface MarkerBottomSheetContentProvider
{
    /**
     * Content to show in map marker bottom sheet.
     *
     * @param marker Shown map marker.
     * @return content to show in marker bottom sheet
     */
    View onShowBottomSheetContent(Marker marker);
}
