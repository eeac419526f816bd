/*
 * Shows a menu of three ways to move between terminals, with each label localized through local.
 * The fragment is its own click listener: tapping a label builds a TemplateWebViewFragment with a
 * title, a bundled HTML page name and a generic header image. That fragment replaces the content
 * of the experiences container, and the change is added to the back stack, so Back returns to this
 * menu.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

public class TransferBetweenTsFragment extends RootFragment implements View.OnClickListener {

TextView title;
TextView txtSkyTrain;
TextView txtFoot;
TextView txtT4shuttle;
ImageView imgTransferBetweenTSHeader;

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_transferbetweents, container, false);
    title = (TextView)view.findViewById(R.id.lblTopbar);
    // The top bar title is looked up by its English text through local, as are the three labels
    // below.
    title.setText(local.getNameLocalized("Transfer Between Terminals"));
    addWidgets(view);
    return view;
}

    private void addWidgets(View view) {

        txtSkyTrain = (TextView)view.findViewById(R.id.txtSkyTrain);
        txtFoot = (TextView)view.findViewById(R.id.txtFoot);
        txtT4shuttle = (TextView)view.findViewById(R.id.txtT4shuttle);

        imgTransferBetweenTSHeader = (ImageView)view.findViewById(R.id.imgTransferBetweenTSHeader);

        // On tablets, isTablet from RootFragment hides the header image, and the rest of the
        // layout is left as it is.
        if (isTablet) {
            imgTransferBetweenTSHeader.setVisibility(View.GONE);
        }

        txtSkyTrain.setText(local.getNameLocalized("Skytrain"));
        txtFoot.setText(local.getNameLocalized("By Foot"));
        txtT4shuttle.setText(local.getNameLocalized("T4 Shuttle"));

        // All three labels share this fragment's onClick, which tells them apart by view id.
        txtSkyTrain.setOnClickListener(this);
        txtFoot.setOnClickListener(this);
        txtT4shuttle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        FragmentManager manager;
        TemplateWebViewFragment fragment;
        FragmentTransaction transaction;

        // Each case sends the same three arguments and differs only in title and page. An id not
        // listed here does nothing.
        switch (v.getId()){

            case R.id.txtFoot:
                bundle = new Bundle();
                // TemplateWebViewFragment receives its title, page name and header image through
                // these arguments.
                bundle.putString("title","By Foot");
                bundle.putString("url", "transport_foot.html");
                bundle.putInt("imgHeader",R.drawable.header_generic);
                fragment = new TemplateWebViewFragment();
                fragment.setArguments(bundle);

                manager = getFragmentManager();
                transaction = manager.beginTransaction();
                // The host layout must contain the experiences container. The new page replaces
                // its content, and the back stack entry lets Back restore this menu.
                transaction.replace(R.id.experiences,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.txtSkyTrain:
                bundle = new Bundle();
                bundle.putString("title","Skytrain");
                bundle.putString("url", "transport_skytrain.html");
                bundle.putInt("imgHeader",R.drawable.header_generic);
                fragment = new TemplateWebViewFragment();
                fragment.setArguments(bundle);

                manager = getFragmentManager();
                transaction = manager.beginTransaction();
                transaction.replace(R.id.experiences,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.txtT4shuttle:
                bundle = new Bundle();
                bundle.putString("title","T4 Shuttle");
                bundle.putString("url", "transport_t4shuttle.html");
                bundle.putInt("imgHeader",R.drawable.header_generic);
                fragment = new TemplateWebViewFragment();
                fragment.setArguments(bundle);

                manager = getFragmentManager();
                transaction = manager.beginTransaction();
                transaction.replace(R.id.experiences,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }

    }
}
