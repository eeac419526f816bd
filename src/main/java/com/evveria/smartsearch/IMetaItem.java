/*
 * Contract for rows in the search suggestion list: each row reports an integer type (0, 1, 3 or 4)
 * plus category, description, title and map-name strings.
 */
package com.evveria.smartsearch;

public interface IMetaItem
{
    int TYPE_POI = 0;
    int TYPE_LEVEL = 1;
    int TYPE_TERMINAL_DIVIDER = 3;
    int TYPE_BACK = 4;

    @RouteType
    int getItemType();

    String getCategory();

    String getMetaDesc();

    String getMetaTitle();

    String getMetaMapname();

    @interface RouteType {}
}
