/*
 * Receives several message-type responses and mostly stores each raw result in Prefs for later
 * reads. The travel-advisory callback also compares the new first result with the previously
 * stored advisory. It shows a dialog only when that result is active, has a message and carries a
 * different id. The dialog field is shared: the second constructor sets it, and showWarningDialog
 * replaces it with each advisory it shows.
 */
package com.belnevo.wslistenerhelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This common class will get only message like that
 * 1. get FCSU message
 * 2. get fire fly message
 * 3. get travel advisory message
 * 4. Get all dynamic local url (store to shared local)
 * 5. ISC2 transaction status
 * Whenever required these message call.
 */
public class MsgWSListener extends WSListener {
    private LocalizationHelper local;
    private Activity act;
    /**
     * The OK button dismisses whatever dialog this field holds at click time.
     */
    private Dialog maintenanceDialog, dialog;
    private FragmentManager fragmentManager;

    public MsgWSListener(Activity act) {
        super(act);
        this.act = act;
        local = new LocalizationHelper(act);
    }

    public MsgWSListener(Activity act, Dialog dialog, FragmentManager fragmentManager) {
        super(act);
        this.act = act;
        local = new LocalizationHelper(act);
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onGetFCSUMsg(String result) {
        super.onGetFCSUMsg(result);

        try {
            Timber.d("NayChi", "fcsu msg >> " + result);
            // The result is stored unparsed; the try only guards logging and storage.
            Prefs.setFCSUMsg(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetFlightErrorMsgStatus(final String result) {
        super.onGetFlightErrorMsgStatus(result);
        try {
            Timber.d("NayChi", "firefly msg status >> " + result);
            Prefs.setFireFlyMsg(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTravelAdvisoryReceived(final String result) {
        super.onTravelAdvisoryReceived(result);
        try {
            Timber.d("NayChi", "adv msg str >> " + result);

            // Id of the first result in the previously stored advisory; stays 0 when nothing is
            // stored, the list is empty or parsing fails.
            int lastTimeStampID = 0;
            String lastResult = Prefs.getTravelAdvisory();

            if (!lastResult.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(lastResult);
                    JSONArray resultArray = jsonObj.getJSONArray("results");
                    if (resultArray.length() != 0) {
                        JSONObject lastResultObj = resultArray.optJSONObject(0);
                        lastTimeStampID = lastResultObj.getInt("id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The new advisory is stored before it is parsed, so the next call compares against
            // it. Example: stored first id 5 and new first id 5 gives no dialog; new id 6, active
            // with a message, shows once, and a later call still at 6 shows nothing.
            Prefs.setTravelAdvisory(result.toString());
            String message = null;
            String messageUrl = null;

            JSONObject jsonObj = new JSONObject(result);
            JSONArray resultArray = jsonObj.getJSONArray("results");

            if (resultArray.length() != 0) {
                JSONObject resultObj = resultArray.optJSONObject(0);
                // A non-object first element ends here with nothing shown; the advisory is already
                // stored.
                if (resultObj == null) {
                    return;
                }
                int id = resultObj.optInt("id", 0);
                String msg = resultObj.optString("msg", "");
                // getBoolean throws when "active" is missing, which the outer catch swallows, so
                // no dialog appears.
                boolean msgActive = resultObj.getBoolean("active");

                if (msgActive && msg.length() > 0) {
                    if (id != lastTimeStampID) {
                        // Activity is tested on "msg", but the shown text comes from the localized
                        // key; an empty localized value leaves message "" and the check below
                        // shows nothing.
                        message = resultObj.optString(local
                                .getKeyLocalized("msg"));
                        messageUrl = resultObj.optString(local
                                .getKeyLocalized("url"));
                        resultObj.optString("timestamp", "");
                    }
                }

            }

            if (message != null && !message.equalsIgnoreCase("")) {
                showWarningDialog(message, messageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // show travel advisory dialog
    private void showWarningDialog(String strMessage, final String url) {
        // Builds a new dialog each call. It has no title and ignores outside touches, and its
        // transparent window background lets the layout's own shape show.
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) act
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.alert_msg_dialog, null, false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(
                new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView dialogTitle = dialog.findViewById(R.id.txt_dialog_title);
        dialogTitle.setText(R.string.title_info_advisory);
        TextView dialogMessage = dialog.findViewById(R.id.txt_dialog_message);
        dialogMessage.setText(strMessage);
        // Turns web addresses and email addresses in the message into tappable links.
        Linkify.addLinks(dialogMessage, Linkify.WEB_URLS
                | Linkify.EMAIL_ADDRESSES);


        TextView dialogURL = dialog.findViewById(R.id.txt_dialog_messageUrl);
        // The URL row is hidden when no URL is given; otherwise tapping it opens the URL in the
        // internal browser.
        if (url != null && !url.isEmpty()) {
            dialogURL.setText(url);
            dialogURL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.openInternalBrowser(act, url);
                }
            });
        } else {
            dialogURL.setVisibility(View.GONE);
        }


        Button ok = dialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onGetURLList(String result) {
        super.onGetURLList(result);
        Timber.d("NayChi.. onGetURLList >> " + result);

        // store in prefs
        if (result != null) Prefs.setDynamicUrlList(result);
    }

    /**
     * This callback is called for displaying message for iSC page if any Failure in ISC 2.0 transaction status
     */
    @Override
    public void onReceivedISC2StatusMessage(String result) {
        super.onReceivedISC2StatusMessage(result);
        // A null result leaves the previously stored status message in place.
        if (result != null) {
            Timber.d("NayChi : ISC 2 message : "+result);
            Prefs.setISC2StatusMessage(result);
        }
    }

}
