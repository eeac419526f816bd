/*
 * Shows one service from the fragment arguments: a fixed "Services" title, the name and
 * description, an image loaded by URL through the shared ImageLoader, and one map row for each
 * entry in a JSON array of locations. The map row's terminal image is picked from the entry's
 * "mapname", and its description and area come from the entry. Without arguments, the texts are
 * set from whatever the fields already hold, and no location rows are added while strLocations is
 * null.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesDetailFragment extends RootFragment {

    TextView title, description, txtName;
    String strName, strDesc, strUrl, strLocations;
    ImageView imgService;
    ImageLoader imgLoader;
    LinearLayout serviceLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_servicesdetail, null, false);

        title = (TextView) rootView.findViewById(R.id.lblTopbar);
        title.setText("Services");
        imgService = (ImageView) rootView.findViewById(R.id.imgService);
        txtName = (TextView) rootView.findViewById(R.id.lblServiceName);
        description = (TextView) rootView.findViewById(R.id.lblDesescription);
        serviceLayout = (LinearLayout) rootView.findViewById(R.id.serviceLayout);


        Bundle bundle = this.getArguments();

        // The strings are fields, so without arguments they keep the values from an earlier
        // onCreateView of this instance, or stay null on the first call.
        if (bundle != null) {
            strUrl = bundle.getString("url");
            strName = bundle.getString("Name");
            strDesc = bundle.getString("Desc");
            strLocations = bundle.getString("Locations");
        }

        txtName.setText(strName);
        description.setText(strDesc);

        // The shared ImageLoader instance must have been initialised before displayImage is
        // called.
        imgLoader = ImageLoader.getInstance();

        imgLoader.displayImage(strUrl,imgService);

        addLocations(strLocations);

        return rootView;
    }

    private void addLocations( String str) {
        if (str == null) {
            return;
        }
        try {
            // Malformed JSON only prints a stack trace and adds no rows. A bad entry later in the
            // array stops the loop but keeps the rows added before it.
            JSONArray arr = new JSONArray(str);

            for(int i=0; i<arr.length(); i++) {

                JSONObject obj = arr.getJSONObject(i);
                String mapname = obj.getString("mapname");
                // The "x" and "y" values are not used, but both must be present, because a missing
                // one throws and ends the loop.
                obj.getString("x");
                obj.getString("y");
                String area = obj.getString("area");
                String desc = obj.getString("description");

                // getActivity must be non-null, which holds while this runs from onCreateView.
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.additonal_service_map, null);

                ImageView terminal = (ImageView)view.findViewById(R.id.imgTerminal);
                ImageView mapIcon = (ImageView)view.findViewById(R.id.mapIcon);
                TextView mapDesc = (TextView)view.findViewById(R.id.txtMapDescription);
                TextView mapArea = (TextView)view.findViewById(R.id.txtMapArea);

                // Checked in the order T1, T2, T3, so the first match wins. For example, "T3 Level
                // 2" gets t3_details. A name with none of them keeps the layout's own image.
                if(mapname.contains("T1")) {
                    terminal.setImageResource(R.drawable.t1_details);
                } else if(mapname.contains("T2")) {
                    terminal.setImageResource(R.drawable.t2_details);
                } else if(mapname.contains("T3")) {
                    terminal.setImageResource(R.drawable.t3_details);
                }

                mapDesc.setText(desc);
                mapArea.setText(area);

                LinearLayout layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(parems);

                // Rows are appended in array order to this view's container, so a recreated view
                // starts with no rows.
                serviceLayout.addView(view);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
