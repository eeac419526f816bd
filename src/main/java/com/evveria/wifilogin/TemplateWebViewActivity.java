/*
 * Hosts a single web-view fragment chosen from the launching intent's extras and places it in the
 * activity's container. Without a "call_from" extra it shows a TemplateWebViewFragment built from
 * the uppercase TITLE and URL extras. With "call_from" equal to "evdenor" it shows an
 * EvdeNorWebViewFragment built from the lowercase "title" and the Constant.Url extra. Any
 * exception during setup is reported to Flurry and the activity closes.
 */
package com.evveria.wifilogin;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.galterio.cagapp.R;
import com.evveria.fragments.EvdeNorWebViewFragment;
import com.evveria.fragments.TemplateWebViewFragment;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;

public class TemplateWebViewActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_template_web_view);

            FragmentTransaction transaction;

            Bundle bundle = getIntent().getExtras();

            if (bundle != null && !bundle.containsKey("call_from")) {

                TemplateWebViewFragment iconsssfragment = new TemplateWebViewFragment();
                Bundle bundle1 = new Bundle();
                // The incoming keys are uppercase, but the fragment reads lowercase "title" and
                // "url", so values are copied across rather than passing the extras bundle on;
                // missing values become empty strings.
                bundle1.putString("title", bundle.getString("TITLE", ""));
                bundle1.putString("url", bundle.getString("URL", ""));

                // Zooming is only switched on for help pages whose URL contains "wifi_need_helps";
                // other pages leave the flag unset.
                if(bundle.getString("URL", "").contains("wifi_need_helps"))
                {
                    bundle1.putBoolean("allow_zooming",true);
                }

                iconsssfragment.setArguments(bundle1);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.templatewebviewcontainer, iconsssfragment);
                transaction.commit();
            }

            // The two branches split on whether "call_from" is present. A "call_from" other than
            // "evdenor", or no extras at all, leaves the container empty.
            if (bundle != null && bundle.containsKey("call_from") && bundle.getString("call_from").equals("evdenor")) {

                EvdeNorWebViewFragment iconsssfragment = new EvdeNorWebViewFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", bundle.getString("title", ""));
                // This branch forwards the URL under the shared Constant.Url key rather than
                // "url".
                bundle1.putString(Constant.Url, bundle.getString(Constant.Url, ""));

                iconsssfragment.setArguments(bundle1);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.templatewebviewcontainer, iconsssfragment);
                transaction.commit();
            }
        } catch (Exception e) {
            // Any setup failure, including a missing layout or container, is logged as an
            // analytics error and the activity is closed so it never shows a blank screen.
            FlurryHelper.sendFlurryErrorEvent(e);

            finish();
        }
    }

}
