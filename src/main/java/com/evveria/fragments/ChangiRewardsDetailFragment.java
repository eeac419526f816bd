/*
 * Shows a Changi Rewards member's details. onCreateView binds the views and fills them from the
 * fragment arguments: the "points" value shown as dollars, card, name, tier, point balance and
 * expiry. It then maps "points" onto a progress circle and works out the dollars left to the next
 * tier at 4000 or 8000. A nested listener can refill the same views from a JSON reply whose
 * "results" object has similar keys. Logout clears the stored login flag, refreshes any
 * MyChangiFragment and pops this screen; the offer button opens a browser.
 */
package com.evveria.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangiRewardsDetailFragment extends RootFragment {
    TextView txtPoint, txtTier, txtCardNumber;

    TextView previousText, currentText, previousAmount, currentAmount;
    LinearLayout previousLayout, currentLayout;
    Button btnSeeOffer, btnLogout;
    TextView title;
    WSHelper helperNew;

    TextView nameofCR;
    WSListenerImpl impl;

    TextView tvTotalPoints, tvTotalPoints2, tvPointsDate;

    /**
     * Web-service callback that writes into the fragment's view fields, so it relies on
     * onCreateView having bound them first.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onChangiRewardReceived(String result) {
            super.onChangiRewardReceived(result);

            try {
                // The reply must be a JSON object holding a "results" object. A missing key or bad
                // JSON throws JSONException, which is only logged: views already set keep their
                // new text and the rest are left unchanged.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject rewards_response = jsonObject.getJSONObject("results");
                // Groups thousands and drops the fraction, e.g. 12345.6 becomes "12,346".
                DecimalFormat formatter = new DecimalFormat("#,###,###");

                txtTier.setText(rewards_response.get("point_to_next_tier").toString());
                txtCardNumber.setText(rewards_response.get("care_number").toString() + " (" + rewards_response.get("rewards_tier").toString() + ")");


                String total_point_expiring = rewards_response.getString("total_point_expiring");

                // An empty expiring total is shown as 0 rather than left blank.
                if (total_point_expiring == null || total_point_expiring.equals("")) {
                    total_point_expiring = "0";
                }

                String pointString = rewards_response.getString("point");
                if (pointString == null || pointString.equals(""))
                    pointString = "0";

                // A non-numeric balance is logged and treated as 0, so tvTotalPoints then shows
                // "0".
                double pointsLeft = 0.0;
                try {
                    pointsLeft = Double.parseDouble(pointString);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                tvTotalPoints.setText(formatter.format(pointsLeft));
                String p = formatter.format(rewards_response.getDouble("amount_spent"));
                txtPoint.setText("$" + p);

                String strExpiredDate = rewards_response.getString("expired_date");
                // The expiring count and date appear only when a date is present. INVISIBLE,
                // rather than GONE, keeps their space in the layout.
                if (strExpiredDate != null && !strExpiredDate.equals("")) {

                    tvPointsDate.setVisibility(View.VISIBLE);
                    tvTotalPoints2.setVisibility(View.VISIBLE);

                    tvTotalPoints2.setText(total_point_expiring);
                    tvPointsDate.setText("points expired on " + strExpiredDate);


                } else {
                    tvPointsDate.setVisibility(View.INVISIBLE);
                    tvTotalPoints2.setVisibility(View.INVISIBLE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    CircleProgressView progress;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        View v = inflater.inflate(R.layout.frag_changireward_detail, null, false);
        Helpers.checkConnectionAndShowAlert(getActivity());
        title = (TextView) v.findViewById(R.id.lblTopbar);
        title.setText("" + getString(R.string.ChangiRewards));

        impl = new WSListenerImpl(getActivity());
        this.nameofCR = (TextView) v.findViewById(R.id.nameofCR);

        this.txtPoint = (TextView) v.findViewById(R.id.txtPoint);
        this.txtTier = (TextView) v.findViewById(R.id.txtTier);
        // Hidden from the start; its text is still set below, but nothing here makes it visible
        // again.
        txtTier.setVisibility(View.GONE);

        this.currentAmount = (TextView) v.findViewById(R.id.currentAmount);
        this.currentText = (TextView) v.findViewById(R.id.currentText);

        this.previousAmount = (TextView) v.findViewById(R.id.previousAmount);
        this.previousText = (TextView) v.findViewById(R.id.previousText);

        this.previousLayout = (LinearLayout) v.findViewById(R.id.previousLayout);
        this.currentLayout = (LinearLayout) v.findViewById(R.id.currentLayout);

        tvTotalPoints = (TextView) v.findViewById(R.id.tvTotalPoints);
        tvTotalPoints2 = (TextView) v.findViewById(R.id.tvTotalPoints2);
        tvPointsDate = (TextView) v.findViewById(R.id.tvPointDate);

        this.txtCardNumber = (TextView) v.findViewById(R.id.txtCardNumber);

        // The grey circle is fixed at 7100, the same value getFinalPoint returns for 8000 and
        // above, so it marks the full extent the coloured circle fills toward.
        CircleProgressView progressGrey = (CircleProgressView) v.findViewById(R.id.PointProgressGrey);
        progressGrey.setValue(7100);

        progress = (CircleProgressView) v.findViewById(R.id.PointProgress);

        btnLogout = (Button) v.findViewById(R.id.btnLogout);
        btnLogout.setText(this.local.getNameLocalized("Log Out"));
        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> properties = new HashMap<String, String>();
                // The card number is read from prefs before the login flag is cleared.
                properties.put("card_number", Prefs.getCRCardNumber());

                FlurryHelper.sendFlurryEvent("ChangiRewards Logout click", properties);

                Prefs.setCRLogin(0);

                // Walks every fragment known to the first fragment's manager and refreshes each
                // MyChangiFragment before this one is popped, so the screen beneath shows the
                // logged-out state.
                Fragment frag = getFragmentManager().getFragments().get(0);

                List<Fragment> list = frag.getFragmentManager().getFragments();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof MyChangiFragment) {
                        MyChangiFragment myChangiFragment = (MyChangiFragment) list.get(i);
                        myChangiFragment.refresh();
                    }
                }
                getFragmentManager().popBackStack();
            }
        });

        btnSeeOffer = (Button) v.findViewById(R.id.btnSeeOffer);
        btnSeeOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    FlurryHelper.sendFlurryEvent("Changi Rewards See Offer click", null);
                    Intent i;
                    if (LocalizationHelper.isEnglish()) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rewards.example/member-promotions.aspx"));
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rewards.example/member-promotions.aspx"));
                    }

                    // The flag in Main is cleared before leaving for the browser and set back if
                    // no activity can open the page.
                    Main.SHOW_BLACK_SCREEN = false;
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Main.SHOW_BLACK_SCREEN = true;
                    Toast.makeText(getActivity(), "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });


        // Without a connection, neither button is offered.
        if (!Helpers.checkConnection(getActivity())) {
            btnSeeOffer.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
        }

        Bundle bundle = getArguments();

        // Everything below reads only the arguments. With no arguments, points stays 0, so the
        // circle is set to 900 and amountToNextTier becomes 4000.
        if (bundle != null) {
            bundle.getString("point_to_next_tier");
            txtTier.setText(bundle.getString("point_to_next_tier"));

            if (txtTier.getText().toString().equalsIgnoreCase("")) {
                txtTier.setText("0");
            }

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            Log.d("Points", "--->" + bundle.getString("points"));
            // The "points" argument must be present and numeric, since it is parsed without a
            // guard. The formatted string is also saved to prefs.
            String p = formatter.format(Float.parseFloat(bundle.getString("points").toString()));
            Log.d("Points", "--->formatted " + bundle.getString("points"));

            Prefs.setCRPoints(p);
            txtPoint.setText("$" + p);
            txtCardNumber.setText(bundle.getString("card_number"));
            // The tier name goes through the localizer before being shown in brackets after the
            // member name.
            nameofCR.setText(bundle.getString("name") + " (" + local.getNameLocalized(bundle.getString("tier")) + ")");

            points = Float.parseFloat(bundle.getString("points"));

            String total_point_expiring = bundle.getString("total_point_expiring");
            String pointString = bundle.getString("point");

            if (pointString == null || pointString.equals(""))
                pointString = "0";

            if (total_point_expiring == null || total_point_expiring.equals(""))
                total_point_expiring = "0";

            double pointsLeft = 0.0;
            try {
                pointsLeft = Double.parseDouble(pointString);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            tvTotalPoints.setText(formatter.format(pointsLeft));


            String strExpiredDate = bundle.getString("expired_date");
            if (strExpiredDate != null && !strExpiredDate.equals("")) {

                tvPointsDate.setVisibility(View.VISIBLE);
                tvTotalPoints2.setVisibility(View.VISIBLE);

                tvTotalPoints2.setText(total_point_expiring);

                // A stored language of "zh" selects a Chinese year-month-day pattern. Any other
                // value, or none (default "en"), gives day, full month name, year. The input must
                // match dd-MMM-yyyy.
                if (Prefs.getPrefs().getString("LOCAL", "en").equals("zh")) {
                    strExpiredDate = Helpers.phyoFormateDateFromstring("dd-MMM-yyyy", "yyyy年M月d日", strExpiredDate);
                } else {
                    strExpiredDate = Helpers.phyoFormateDateFromstring("dd-MMM-yyyy", "dd MMMM yyyy", strExpiredDate);
                }

                tvPointsDate.setText(String.format(getString(R.string.PointsExpiringOn), strExpiredDate));

            } else {
                tvPointsDate.setVisibility(View.INVISIBLE);
                tvTotalPoints2.setVisibility(View.INVISIBLE);
            }
        }

        // The circle gets the remapped value from getFinalPoint, not the raw points.
        progress.setValue(Math.round(getFinalPoint(points)));
        Log.e("Points", "===== " + points);

        // Tiers break at 4000 and 8000: 3200 gives 800, exactly 4000 gives 4000, 5000 gives 3000,
        // and 8000 or more gives 0. Comparisons use the rounded value, so 3999.6 counts as 4000.
        if (Math.round(points) < 4000) {
            amountToNextTier = 4000 - Math.round(points);
        } else if (Math.round(points) == 4000) {
            amountToNextTier = 4000;
        } else if (Math.round(points) > 4000 && Math.round(points) < 8000) {
            amountToNextTier = 8000 - Math.round(points);
        } else {
            amountToNextTier = 0;
        }

        // Replaces whatever text txtTier got from the arguments; 800 shows as "$800.00".
        txtTier.setText("$" + String.format("%.2f", amountToNextTier));

        // Sets the CR_FLOW_CHANGED pref each time this view is created.
        Prefs.setCR_FLOW_CHANGED(true);

        return v;
    }


    /**
     * Dollars left to the next tier, computed at the end of onCreateView.
     */
    float amountToNextTier = 0;
    /**
     * The raw "points" argument as a float; it stays 0 when no arguments are given.
     */
    float points = 0;

    // Maps the raw point balance onto the scale of the progress circle.
    private float getFinalPoint(float p) {
        // Under 2000 the value is halved and offset by 900, so 1000 becomes 1400 and the result
        // never reaches 1900. From 2000 to 6000 it passes through unchanged, and 8000 or more is
        // capped at 7100.
        float finalPoint = p;

        if (finalPoint >= 8000) {
            finalPoint = 7100;
        } else {

            if (finalPoint < 2000) {
                finalPoint = finalPoint / 2;
                finalPoint = 900 + finalPoint;
            }

            if (finalPoint > 6000 && finalPoint < 8000) {

                // Between 6000 and 8000 only the last three whole digits count. The float's text,
                // e.g. "7500.0", is cut at the dot to "7500", then to "500".
                String p_1 = finalPoint + "";

                if (p_1.contains(".") && p_1.length() > 0) {

                    int lastIndex = p_1.lastIndexOf(".");
                    if (lastIndex != -1)
                        p_1 = p_1.substring(0, lastIndex);
                }

                try {
                    p_1 = p_1.substring(p_1.length() - 3);
                    int p_int = Integer.parseInt(p_1);

                    // Those digits are halved onto a base: 7500 gives 6500 + 250 = 6750, exactly
                    // 7000 gives 6500, and 6400 gives 6000 + 200 = 6200.
                    if (finalPoint >= 7000) {
                        if (finalPoint == 7000) {
                            finalPoint = 6500;
                        } else {
                            p_int = p_int / 2;
                            finalPoint = 6500 + p_int;
                        }
                    } else {
                        p_int = p_int / 2;
                        finalPoint = 6000 + p_int;
                    }


                } catch (Exception e) {
                    // If parsing fails, the error is logged and the value is returned unmapped.
                    e.printStackTrace();
                }
            }
        }

        return finalPoint;
    }
}
