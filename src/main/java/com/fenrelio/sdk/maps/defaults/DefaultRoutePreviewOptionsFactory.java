/*
 * Same route styling as DefaultRouteOptionsFactory, except the route line mode returns 2.
 */
package com.fenrelio.sdk.maps.defaults;

public class DefaultRoutePreviewOptionsFactory extends DefaultRouteOptionsFactory {


    @Override
    public int getRouteLineMode() {
        return 2;
    }

}
