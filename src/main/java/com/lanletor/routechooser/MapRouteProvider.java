/*
 * Declares a single method for handing a RouteChooserFragment.RouteListener to an implementing
 * class.
 */
package com.lanletor.routechooser;

public interface MapRouteProvider {
  void setRouteListener(RouteChooserFragment.RouteListener routeListener);
}
