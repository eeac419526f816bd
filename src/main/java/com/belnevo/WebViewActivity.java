/*
 * Hosts a TemplateWebViewFragment in the template container and builds its title, name and url
 * arguments from the launching intent's extras.
 */
package com.belnevo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belnevo.fragments.TemplateWebViewFragment;

/**
 * Shows one of the app's local pages (extra "WebActivityURL", e.g. "policy.html", under the content files'
 * info folder) with its title (extra "WebActivityTitle").
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_web_view);
        // Only on first creation; after recreation the fragment manager restores the fragment with
        // its saved arguments, so it is not rebuilt.
        if (savedInstanceState == null) {
            // A missing extras bundle becomes an empty Bundle, so each argument below reads as ""
            // rather than failing.
            Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            TemplateWebViewFragment fragment = new TemplateWebViewFragment();
            Bundle args = new Bundle();
            args.putString("title", extras.getString("WebActivityTitle", ""));
            // The title extra fills both "title" and "name".
            args.putString("name", extras.getString("WebActivityTitle", ""));
            args.putString("url", extras.getString("WebActivityURL", ""));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.templatewebviewcontainer, fragment)
                    .commit();
        }
    }
}
