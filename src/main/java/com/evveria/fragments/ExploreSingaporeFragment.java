/*
 * Shows the Explore Singapore screen, which has two tappable rows. One row opens an in-app
 * template web page. The other asks for confirmation before opening a public tourism site in an
 * external browser. Both click handlers log the same FlurryHelper event name and Adobe Analytics
 * action, differing only in the page name. The in-app page replaces the shared scanfragment
 * container and is pushed on the back stack, so Back returns here.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.SmartAlertDataHndler;

import java.util.HashMap;

/**
 * <h1>Description:</h1>
 * <b>ExploreSingaporeFragment</b> is a fragment class contains views related to several operations
 */
public class ExploreSingaporeFragment extends RootFragment {
    /**
     * Shared by both click listeners; each click replaces it with a fresh map holding only
     * page_name before it is sent, so no earlier value carries over.
     */
    private HashMap<String, String> hashMap;
    private LinearLayout linSingaporeAttractions, linFST;
    private FragmentActivity activity;
    private String device_id;
    private ScanTransitFragment transitFragment;
    private SmartAlertDataHndler smartalerthandler;
    private boolean flightingadding = false;

    /**
     * The SmartAlertDataHndler is built from getActivity() before addWidgets runs, while the
     * activity field is only assigned afterward, so code reached from addWidgets must use
     * getActivity() rather than that field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_explore_singapore, container, false);
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        smartalerthandler = new SmartAlertDataHndler(getActivity());
        addWidgets(view);
        activity = getActivity();

        return view;
    }

    /**
     * Method to initialize the references of the fragment
     *
     * @param view - reference of the view
     */
    private void addWidgets(View view) {

        TextView title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(getResources().getString(R.string.ExploreSingapore));

        linSingaporeAttractions = (LinearLayout) view.findViewById(R.id.linSingaporeAttractions);
        linFST = (LinearLayout) view.findViewById(R.id.linFST);

        ImageView imgHeaderExpSin = (ImageView) view.findViewById(R.id.imgHeaderExpSin);
        // isTablet comes from RootFragment; GONE removes the header image from layout entirely, so
        // the rows move up to use its space on tablets.
        if (isTablet){
            imgHeaderExpSin.setVisibility(View.GONE);
        }

        linSingaporeAttractions.setOnClickListener(new GoToSingaporeAttractionsWeb());
        // Both arguments are keys, not final text: the first is the raw page name used for
        // analytics and localized through local.getNameLocalized, the second is turned into the
        // URL through local.getKeyLocalized, both only when the row is clicked.
        linFST.setOnClickListener(new GoToTemplateWebView("Free Singapore Tour", "free_singapore_tour"));

    }

    /**
     * Class which is used to redirect to template based web-fragment
     */
    private class GoToTemplateWebView implements View.OnClickListener {
        /**
         * Both fields hold unlocalized keys; localization is done in onClick, not in the
         * constructor.
         */
        private final String title;
        private final String url;

        public GoToTemplateWebView(String titleKey, String urlKey) {
            this.title = titleKey;
            this.url = urlKey;
        }

        /**
         * Method run when click event of views are executed
         *
         * @param view - reference of the view
         */
        @Override
        public void onClick(View view) {
            // The same raw title feeds the Flurry page_name and both Analytics context fields, so
            // reports show the key form, for example "Free Singapore Tour", whatever the app
            // language.
            hashMap = new HashMap<>();
            hashMap.put("page_name", title);
            FlurryHelper.sendFlurryEvent("Explore Singapore page click", hashMap);

            HashMap<String, Object> hckeval = new HashMap<>();
            hckeval.put("s.evar6", title);
            hckeval.put("s.prop6", title);
            Analytics.trackAction("s.event19", hckeval);

            TemplateWebViewFragment valueFragment = new TemplateWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", local.getNameLocalized(title));
            bundle.putString(Constant.Url, local.getKeyLocalized(url));
            // "name" carries the unlocalized title while "title" carries the localized one; "arc"
            // is fixed to "transit" for every page opened through this listener.
            bundle.putString("name", title);
            bundle.putString("arc", "transit");
            valueFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Any fragment already in the SDK's container is hidden first so it does not show over
            // the new page; when that lookup returns null the transaction only does the replace.
            Fragment externalFragment = getFragmentManager().findFragmentById(com.fenrelio.sdk.R.id.container);
            if (externalFragment != null) {
                transaction.hide(externalFragment);
            }
            transaction.replace(R.id.scanfragment, valueFragment);
            // Adding to the back stack lets Back undo both the hide and the replace in one step,
            // restoring this screen.
            transaction.addToBackStack(null);

            transaction.commit();
        }
    }

    /**
     * Class which is used to redirect to web view of Singapore Attractions
     */
    private class GoToSingaporeAttractionsWeb implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            hashMap = new HashMap<>();
            hashMap.put("page_name", "Singapore Attractions");
            FlurryHelper.sendFlurryEvent("Explore Singapore page click", hashMap);

            HashMap<String, Object> hckeval = new HashMap<>();
            hckeval.put("s.evar6", "Singapore Attractions");
            hckeval.put("s.prop6", "Singapore Attractions");
            Analytics.trackAction("s.event19", hckeval);

            // The external site opens only after the user taps Yes; No just dismisses the dialog
            // and nothing else happens.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("belneVo")
                    .setMessage(getString(R.string.ISCToExternalAlertMsg))
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            String URL;
                            // The app language picks between the English and the simplified
                            // Chinese page of the same site.
                            if (LocalizationHelper.isEnglish()) {
                                URL = "http://www.yoursingapore.com/en.html";
                            } else {
                                URL = "http://www.yoursingapore.com/zh_cn.html";
                            }
                            // Only http or https links are handed to ACTION_VIEW.
                            if (URL.startsWith("http://") || URL.startsWith("https://")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(URL));
                                    // SHOW_BLACK_SCREEN is a static flag on Main shared across
                                    // screens; it is cleared before handing off to the browser and
                                    // set back to true when no app can take the intent, in which
                                    // case a toast asks the user to install a browser.
                                    Main.SHOW_BLACK_SCREEN = false;
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Main.SHOW_BLACK_SCREEN = true;
                                    Toast.makeText(getActivity(), "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }
}
