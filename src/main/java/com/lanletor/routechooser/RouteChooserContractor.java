/*
 * Groups a View that shows POI lists and switches routes with an Interactor that searches POIs by
 * query string.
 */
package com.lanletor.routechooser;

import com.belnevo.smartsearch.IMetaItem;

import java.util.List;

public interface RouteChooserContractor {
  interface View {
    void displayPOIs(List<IMetaItem> list);

    void switchRoute();
  }

  interface Interactor {

    void searchPOIs(String query);
  }
}
