/*
 * Declares both sides of the smart search: a View that shows suggestions, progress, focus changes
 * and popup closing, and an Interactor that runs searches, local filtering, item clicks and
 * detach.
 */
package com.belnevo.smartsearch;

import java.util.List;

interface SmartSearchContractor {

    interface View {

        void displaySuggestions(List<IMetaItem> metaItems);

        void showProgress();

        void setFocus();

        void removeFocus();

        void closeRecyclerPopupWindow();
    }

    interface Interactor {

        void search(String search);

        void handleOnItemClick(IMetaItem metaItem);

        void performLocalFilter(CharSequence s, CharSequence originalString);

        void onViewDetach();

        void onStopLocalFilter();
    }
}
