/*
 * Builds arguments for one web view fragment from the launching intent's extras and puts it in
 * templatewebviewcontainer. Without a "call_from" key, the upper-case TITLE and URL extras feed
 * TemplateWebViewFragment. When "call_from" is "evdenor", the lower-case "title" and the
 * Constant.Url key feed EvdeNorWebViewFragment. Any exception is reported to Flurry and closes the
 * activity.
 */
package com.belnevo.wifilogin;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.belnevo.R;
import com.belnevo.fragments.EvdeNorWebViewFragment;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;

/**
 * Shows a web page in one container, choosing between TemplateWebViewFragment and
 * EvdeNorWebViewFragment according to the intent extras.
 */
public class TemplateWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_template_web_view);

            Bundle extras = getIntent().getExtras();
            if (extras != null && !extras.containsKey("call_from")) {
                TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                Bundle args = new Bundle();
                args.putString("title", extras.getString("TITLE", ""));
                args.putString("url", extras.getString("URL", ""));
                String temp = extras.getString("URL", "");
                // Zooming is requested only for URLs containing "wifi_need_helps". Otherwise the
                // key is absent and the fragment falls back to its own default.
                if (temp.contains("wifi_need_helps")) {
                    args.putBoolean("allow_zooming", true);
                }
                fragment.setArguments(args);

                // onCreate does not check savedInstanceState, so replace swaps out any fragment
                // restored into the container after recreation.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.templatewebviewcontainer, fragment);
                transaction.commit();
            }

            // A "call_from" value other than "evdenor", or no extras at all, leaves the container
            // empty.
            if (extras != null && extras.containsKey("call_from") && extras.getString("call_from").equals("evdenor")) {
                EvdeNorWebViewFragment evdenor = new EvdeNorWebViewFragment();
                Bundle args = new Bundle();
                args.putString("title", extras.getString("title", ""));
                // This branch reads the URL under Constant.Url rather than "URL".
                args.putString(Constant.Url, extras.getString(Constant.Url, ""));
                evdenor.setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.templatewebviewcontainer, evdenor);
                transaction.commit();
            }
        } catch (Exception e) {
            // A "call_from" key with a null value makes the equals check throw, and that case also
            // ends here and closes the activity.
            FlurryHelper.sendFlurryErrorEvent(e);
            finish();
        }
    }
}
