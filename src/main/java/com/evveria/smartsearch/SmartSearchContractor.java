/*
 * Pairs the smart-search logic (Interactor) with the screen it drives (View). The interactor
 * receives filter, search, click and detach events. The view shows IMetaItem suggestions, fills
 * the query, and toggles focus, progress, the filter area and the popup.
 */
package com.evveria.smartsearch;

import com.belnevo.smartsearch.IMetaItem;

import java.util.List;

interface SmartSearchContractor {
    interface Interactor {
        void performLocalFilter(CharSequence mentionPreText, CharSequence defaultSplitPoint);

        void onStopLocalFilter();

        void search(String mentionString);

        void onViewDetach();

        void handleOnItemClick(IMetaItem obj);
    }

    interface View {
        void displaySuggestions(List<IMetaItem> item);

        void fillSearchQuery(String query);

        void setFocus();

        void removeFocus();

        void publishLocalRef(Object data);

        void showProgress();

        void showFilterArea(boolean isLocal);

        void closeRecyclerPopupWindow();
    }
}
