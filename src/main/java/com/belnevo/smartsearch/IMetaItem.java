/*
 * Defines the read-only display data of one suggestion row, with an item type limited to four int
 * constants.
 */
package com.belnevo.smartsearch;

import android.support.annotation.IntDef;

/**
 * Stores display data
 *
 */

public interface IMetaItem {

    int TYPE_POI = 0;
    int TYPE_LEVEL = 1;
    int TYPE_TERMINAL_DIVIDER = 3;
    int TYPE_BACK = 4;

    String getCategory();

    String getMetaTitle();

    String getEngMetaTitle();

    String getMetaDesc();

    String getMetaMapname();

    @RouteType
    int getItemType();

    /**
     * Lets lint flag getItemType values outside these constants.
     */
    @IntDef({TYPE_POI, TYPE_LEVEL, TYPE_TERMINAL_DIVIDER, TYPE_BACK})
    @interface RouteType {
    }
}
