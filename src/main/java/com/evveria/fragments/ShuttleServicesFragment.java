/*
 * Shows a shuttle services menu with two localized entries, each opening a web page fragment.
 * onCreateView inflates the layout and sets the localized top-bar title. addWidgets wires both
 * labels to this fragment's onClick. onClick builds a TemplateWebViewFragment from a Bundle of
 * title, page name and header drawable and swaps it into the R.id.experiences container.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

public class ShuttleServicesFragment extends RootFragment implements View.OnClickListener {

    private ImageView imgShuttleHeader;
    TextView title, txtFreeShuttleCBP, txtFreeShuttle;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_freeshuttleservices, container, false);
        title = (TextView) view.findViewById(R.id.lblTopbar);
        // Labels are looked up from English text through the inherited localization helper; the
        // bundles in onClick carry that same English text without localizing it.
        title.setText(local.getNameLocalized("Shuttle Services"));
        addWidgets(view);
        return view;
    }

    private void addWidgets(View view) {
        txtFreeShuttle = (TextView) view.findViewById(R.id.txtFreeShuttle);
        txtFreeShuttleCBP = (TextView) view.findViewById(R.id.txtFreeShuttleCBP);
        imgShuttleHeader = (ImageView) view.findViewById(R.id.imgShuttleHeader);
        // The header image is hidden when the inherited isTablet flag is set.
        if (isTablet)
        imgShuttleHeader.setVisibility(View.GONE);

        txtFreeShuttle.setText(local.getNameLocalized("Airport shuttle"));
        txtFreeShuttleCBP.setText(local.getNameLocalized("Free Shuttle - Changi Business Park"));
        // Both labels share this fragment as their listener; onClick tells them apart by view id.
        txtFreeShuttle.setOnClickListener(this);
        txtFreeShuttleCBP.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.txtFreeShuttle:

                // The bundle carries "title", "url" and "imgHeader" for TemplateWebViewFragment;
                // url holds an HTML page name, and the title is the English text rather than the
                // localized label shown.
                Bundle bundleAirportShuttle = new Bundle();
                bundleAirportShuttle.putString("title", "Airport shuttle");
                bundleAirportShuttle.putString("url", "transport_freeshuttle.html");
                bundleAirportShuttle.putInt("imgHeader", R.drawable.header_generic);
                TemplateWebViewFragment templateWebriewFragmentAirportShuttle = new TemplateWebViewFragment();
                templateWebriewFragmentAirportShuttle.setArguments(bundleAirportShuttle);

                FragmentTransaction transactionAirportShuttle = getFragmentManager().beginTransaction();
                // Replacing R.id.experiences needs that container in the hosting activity's
                // layout; addToBackStack(null) lets back restore this menu.
                transactionAirportShuttle.replace(R.id.experiences, templateWebriewFragmentAirportShuttle);
                transactionAirportShuttle.addToBackStack(null);
                transactionAirportShuttle.commit();
                break;
            case R.id.txtFreeShuttleCBP:
                // Same steps as the airport entry, differing only in title and page name.
                Bundle bundleFreeShuttleCBP = new Bundle();
                bundleFreeShuttleCBP.putString("title", "Free Shuttle - Changi Business Park");
                bundleFreeShuttleCBP.putString("url", "transport_freeshuttle_cbp.html");
                bundleFreeShuttleCBP.putInt("imgHeader", R.drawable.header_generic);
                TemplateWebViewFragment templateWebriewFragmentFreeShuttleCBP = new TemplateWebViewFragment();
                templateWebriewFragmentFreeShuttleCBP.setArguments(bundleFreeShuttleCBP);

                FragmentTransaction transactionFreeShuttleCBP = getFragmentManager().beginTransaction();
                transactionFreeShuttleCBP.replace(R.id.experiences, templateWebriewFragmentFreeShuttleCBP);
                transactionFreeShuttleCBP.addToBackStack(null);
                transactionFreeShuttleCBP.commit();
                break;
            // Clicks from any other view are ignored.
            default:
                break;

        }

    }
}
