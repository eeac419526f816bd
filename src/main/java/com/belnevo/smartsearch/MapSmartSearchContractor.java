/*
 * Splits smart search into a View that shows suggestions, progress and chosen names, and an
 * Interactor that searches, filters and handles item clicks.
 */
package com.belnevo.smartsearch;

import java.util.List;

interface MapSmartSearchContractor {
    /**
     * Implemented by MapSearchWidget; isStart picks the start field when true and the end field
     * when false.
     */
    interface View {

        void setFocus(boolean isStart);
        void removeFocus();

        void displaySuggestions(List<IMetaItem> displayData, boolean isStart);

        void showProgress(boolean isStart);

        void fillSearchQuery(String name, boolean isStart);

        void publishLocalRef(Object localRef, boolean isStart);

        void closeRecyclerPopupWindow();

        void setCurrentLocationToStart();

    }

    interface Interactor {

        void search(String searchTerm);

        void performLocalFilter(CharSequence query, CharSequence endlocation);

        void handleOnItemClick(IMetaItem itemSelected);

        void onViewDetach();

        void onStopLocalFilter();


    }

}
