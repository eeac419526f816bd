/*
 * Shows the search screen: inflates its layout, removes the action bar shadow and applies the
 * shared white action bar style titled SEARCH.
 */
package com.belnevo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;

import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.smartsearch.MapSearchWidget;

public class SmartSearchActivity extends AppCompatActivity {
    @BindView(R.id.searchView)
    MapSearchWidget mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_search);
        // getSupportActionBar is null when the theme has no action bar, so this needs a theme that
        // provides one.
        getSupportActionBar().setElevation(0);
        Helpers.CustomWhiteActionBar(this, getSupportActionBar(), "SEARCH");
    }
}
