/*
 * Scans a boarding pass with the camera and returns the decoded text to the caller as FLIGHT_MSG,
 * along with the SCAN_TYPE extra. When flight maintenance status is 1, it shows a localised
 * maintenance message instead and never binds or starts the scanner; the lifecycle methods check
 * the same flag before touching the camera. Each onResume installs a fresh result handler. For a
 * TRANSIT scan that handler asks for a second pass before closing; every other type closes after
 * one scan, through DialogCallback.
 */
package com.evveria.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Config;
import com.galterio.cagapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.evveria.fragments.MessageDialogFragment;
import com.evveria.fragments.MyFlightMainFragment;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends FragmentActivity {


    @BindView(R.id.scannerView)
    ZXingScannerView mScannerView;

    private static final int mCameraId = -1;

    @BindView(R.id.lblTopbar)
    TextView txttitle;
    @BindView(R.id.txt_scanpass_info)
    TextView txtScanpassInfo;
    private String message = null;

    private LocalizationHelper local;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The maintenance branch returns before ButterKnife.bind, so mScannerView stays null in
        // this mode; this is why onPause and onResume test the same status.
        if(Prefs.getFlightMaintenanceStatus() == 1) {
            setContentView(R.layout.flight_undermaintenance);
            TextView txtmsg = (TextView) findViewById(R.id.txtmsg);
            String flightmsg = Prefs.getFlightMaintenanceMsg();
            try {
                JSONObject jsnobj = new JSONObject(flightmsg);
                String lang = Prefs.getPrefs().getString("LOCAL", "en");
                // A stored LOCAL language of zh picks the msg_zh key; any other value, or none
                // (default en), picks msg.
                if (lang.equalsIgnoreCase("zh")) {
                    txtmsg.setText(jsnobj.getString("msg_zh"));
                } else {
                    txtmsg.setText(jsnobj.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        setContentView(R.layout.activity_scan);

        getWindow().setBackgroundDrawable(null);

        local = new LocalizationHelper(getApplicationContext());

        overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);

        ButterKnife.bind(this);

        txttitle.setText(R.string.ScanBoardingPass);

        // The caller must supply SCAN_TYPE; here a missing extra makes getStringExtra return null
        // and equals throws.
        if(getIntent().getStringExtra("SCAN_TYPE").equals("DEPT")){
            txtScanpassInfo.setText(getString(R.string.scanning_passinfo_dept));
        }else{
            txtScanpassInfo.setText(getString(R.string.scanning_passinfo_transit));
        }

        // Restricts decoding to the single format returned by getPDF417.
        mScannerView.setFormats(getPDF417());

        // When the flight list is already full, a dialog is shown whose only button closes the
        // activity.
        if(MyFlightMainFragment.FLIGHT_COUNT == MyFlightMainFragment.FLIGHT_MAX_COUNT){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(local.getNameLocalized("You already added "+MyFlightMainFragment.FLIGHT_MAX_COUNT+" flights, remove first!"))
                    .setPositiveButton(getString(R.string.Yes).toUpperCase(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }

    }

    private List<BarcodeFormat> getPDF417(){
        // Builds a one-element view holding the last entry of ZXingScannerView.ALL_FORMATS.
        return ZXingScannerView.ALL_FORMATS.subList(ZXingScannerView.ALL_FORMATS.size()-1, ZXingScannerView.ALL_FORMATS.size());
    }


    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
        if(Prefs.getFlightMaintenanceStatus() != 1)
            mScannerView.stopCamera();
        Main.scanDialog.dismiss();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);

        if(Prefs.getFlightMaintenanceStatus() != 1) {
            // A new handler on each resume resets start_second_scan, so a TRANSIT flow interrupted
            // by a pause starts again from the first pass.
            mScannerView.setResultHandler(new CustomResultHandler());
            mScannerView.startCamera(mCameraId);
        }
    }

    private class CustomResultHandler implements ZXingScannerView.ResultHandler {

        private final String scanType;
        private boolean start_second_scan = false;

        /**
         * Requires launch extras, since bundle is used unchecked; when the key is absent the type
         * defaults to DEPT.
         */
        public CustomResultHandler() {
            Bundle bundle = ScanActivity.this.getIntent().getExtras();
            if(bundle.containsKey("SCAN_TYPE"))
                scanType = bundle.getString("SCAN_TYPE");
            else
                scanType = "DEPT";
        }

        @Override
        public void handleResult(Result result) {
            DialogFragment newDialog;
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_title", false);
            bundle.putString("SCAN_TYPE",scanType);

            String msgStr = "";
            if(result.getText() != null)
                msgStr = result.getText();

            // Stored on the activity so finishActivityForResult, which runs later from the dialog,
            // returns the latest decoded text.
            message = msgStr;

            if(scanType.equals("TRANSIT")){

                // First TRANSIT scan: the dialog offers Next and Cancel, and its callback leaves
                // the activity open, so Next restarts the camera for the second pass.
                if(!start_second_scan) {
                    // ask for second boarding pass.
                    bundle.putString("okay_text", getString(R.string.next));
                    bundle.putBoolean("show_cancel",true);
                    bundle.putString("msg", msgStr + " \n " + getString(R.string.prep_nxt_boarding_pass));
                    Log.e("messge",msgStr);
                    newDialog = MessageDialogFragment.newInstance(new DialogCallback(false));
                    start_second_scan = true;
                }
                else{
                    bundle.putBoolean("show_cancel",false);
                    bundle.putString("msg", msgStr + "\n" + getString(R.string.scanning_success));
                    newDialog = MessageDialogFragment.newInstance(new DialogCallback(true));
                }
            }
            else if (scanType.equals("TRANSIT_ARRIVAL")){
                bundle.putBoolean("show_cancel",false);
                bundle.putString("msg", getString(R.string.scanning_success));
                bundle.putString("FLIGHT_MSG", msgStr);
                newDialog = MessageDialogFragment.newInstance(new DialogCallback(true));
            }
            else if (scanType.equals("TRANSIT_DEPARTURE")){
                bundle.putBoolean("show_cancel",false);
                bundle.putString("msg", getString(R.string.scanning_success));
                bundle.putString("FLIGHT_MSG", msgStr);
                newDialog = MessageDialogFragment.newInstance(new DialogCallback(true));
            }else{
                bundle.putBoolean("show_cancel",false);
                bundle.putString("msg", getString(R.string.scanning_success));
                bundle.putString("FLIGHT_MSG", msgStr);
                newDialog = MessageDialogFragment.newInstance(new DialogCallback(true));
            }



            newDialog.setArguments(bundle);

            // Every branch ends here, setting the decoded text as the result and showing the dialog,
            // whose callback finishes the activity. The
            // SCAN_TYPE sent back is the raw extra, not the default applied in the constructor.
            Intent intent = new Intent();
            // Setting the result before showing the dialog means the result already holds this
            // scan if the activity ends some other way.
            intent.putExtra("SCAN_TYPE",ScanActivity.this.getIntent().getExtras().getString("SCAN_TYPE"));
            intent.putExtra("FLIGHT_MSG",message);
            ScanActivity.this.setResult(RESULT_OK,intent);
            newDialog.show(getSupportFragmentManager(), "scan_dialog");

        }

    }

    /**
     * Routes the scan dialog's buttons: the negative button always closes with a result, and the
     * positive button closes or rescans according to shouldCloseActivity.
     */
    private class DialogCallback implements MessageDialogFragment.MessageDialogListener {

        private final Boolean shouldCloseActivity;

        public DialogCallback(Boolean shouldCloseActivity) {
            this.shouldCloseActivity = shouldCloseActivity;
        }

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            dialog.dismiss();

            if(shouldCloseActivity) {
                finishActivityForResult();
            }
            else {
                restartCamera();
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
            finishActivityForResult();
        }

        /**
         * Sets the same result as handleResult again, then ends the activity.
         */
        private void finishActivityForResult() {
            Intent intent = new Intent();
            intent.putExtra("SCAN_TYPE", ScanActivity.this.getIntent().getExtras().getString("SCAN_TYPE"));
            intent.putExtra("FLIGHT_MSG", message);
            ScanActivity.this.setResult(RESULT_OK, intent);
            ScanActivity.this.finish();
        }
    }

    /**
     * Starts the camera with the same id used in onResume and turns autofocus on for the next
     * scan.
     */
    private void restartCamera() {
        mScannerView.startCamera(mCameraId);
        mScannerView.setAutoFocus(true);
    }
}
