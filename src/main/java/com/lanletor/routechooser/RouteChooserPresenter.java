/*
 * Filters the route metadata list by a search string and hands the matches to the view. searchPOIs
 * runs the platform Filter, which does the matching off the main thread and delivers the results
 * through publishResults to displayPOIs.
 */
package com.lanletor.routechooser;

import android.widget.Filter;
import android.widget.Filterable;

import com.lanletor.helpers.MapUtils;
import com.lanletor.models.Metadata;
import com.belnevo.smartsearch.IMetaItem;

import java.util.ArrayList;
import java.util.List;

public class RouteChooserPresenter implements RouteChooserContractor.Interactor, Filterable {

    private RouteChooserContractor.View mView;
    private RouteDestinationFilter     mFilter;

    /**
     * The argument must implement RouteChooserContractor.View; any other object fails the cast
     * here.
     */
    public RouteChooserPresenter(Object view) {
        mView = ((RouteChooserContractor.View) view);
    }

    @Override
    public void searchPOIs(String filterValue) {
        getFilter().filter(filterValue);
    }

    @Override
    public Filter getFilter() {
        // The filter is created once, which fixes the metadata list it searches to the one
        // returned at that moment.
        if (mFilter == null) {
            mFilter = new RouteDestinationFilter();
        }
        return mFilter;
    }

    // AUTOCOMPLETE
    private class RouteDestinationFilter extends Filter {

        private FilterResults       mFilterResults;
        private final List<Metadata> metadatas = MapUtils.getInstance().getRouteData();

        public RouteDestinationFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // One FilterResults instance is reused across searches.
            if (mFilterResults == null) {
                mFilterResults = new FilterResults();
            }

            // Matching is a case-insensitive substring test on the display name. For example, key
            // "ga" matches "Gate 3", and an empty key matches every entry.
            String key = constraint.toString().toLowerCase();

            List<IMetaItem> tmpFilteredResultList = new ArrayList<>();
            for (Metadata metadata : metadatas) {
                if (metadata.getDisplayName().toLowerCase().contains(key)) {
                    tmpFilteredResultList.add(metadata);
                }
            }

            mFilterResults.values = tmpFilteredResultList;
            mFilterResults.count = tmpFilteredResultList.size();

            return mFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (mView != null) {
                mView.displayPOIs((List<IMetaItem>) results.values);
            }
        }

    }
}
