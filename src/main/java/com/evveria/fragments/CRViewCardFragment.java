/*
 * Shows the user's card: name, tier and card number come from the fragment arguments, and a QR
 * code is drawn from the barcode string with ZXing. A swipe, or any resume after the first, calls
 * a permission web service. The reply's results.login_needed flag either replaces this screen with
 * the reauthentication fragment or triggers a details request. The details are saved to Prefs as
 * offline data and used to redraw the QR code. Success and error callbacks both stop the swipe
 * spinner after one second.
 */
package com.evveria.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRViewCardFragment extends RootFragment {
    private MyChangiFragment myChangiFragment;
    private HomeFragment homeFragment;

    CRViewCardFragment self;
    private SwipeRefreshLayout swipeViewECard;

    private String device_id = "";
    private String barcode = "";
    private ImageView imgQR;
    private TextView tvName, tvTier, tvCardNumber,title;
    /**
     * The first onResume after creation only sets this flag, because onCreateView has just filled
     * the screen from its arguments. The service is called only on later resumes.
     */
    private boolean pageOnResume = false;
    /**
     * Opaque ARGB colours used for the light and dark QR modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public static CRViewCardFragment newInstance(MyChangiFragment _myChangiFragment) {
        final CRViewCardFragment navFrag = new CRViewCardFragment();
        navFrag.self = navFrag;
        navFrag.myChangiFragment = _myChangiFragment;
        return navFrag;
    }

    /**
     * This factory leaves self unset, unlike the MyChangiFragment one.
     */
    public static CRViewCardFragment newInstance(HomeFragment homeFrag) {
        final CRViewCardFragment navFrag = new CRViewCardFragment();
        navFrag.homeFragment = homeFrag;
        return navFrag;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (pageOnResume)
            getERewardsCardPermission(true);
        else
            pageOnResume = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cr_viewcard, null, false);

        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(local.getNameLocalized("My E-Rewards Card"));

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvTier = (TextView) view.findViewById(R.id.tvTier);
        tvCardNumber = (TextView) view.findViewById(R.id.tvCardNumber);

        imgQR = (ImageView) view.findViewById(R.id.imgQR);


        swipeViewECard = (SwipeRefreshLayout) view.findViewById(R.id.swipeViewECard);
        swipeViewECard.setOnRefreshListener(new onSwipeView());
        swipeViewECard.setColorSchemeResources(R.color.orange,
                R.color.green,
                R.color.red);

        // The tier text goes through localization, but the name and card number are shown as
        // given; an empty barcode skips drawing the QR image.
        Bundle extras = getArguments();
        if (extras != null) {
            String card_number = extras.getString("card_number");
            String name = extras.getString("name");
            String tier = extras.getString("tier");
            tvName.setText(name);
            tvTier.setText(local.getNameLocalized(tier));
            tvCardNumber.setText(card_number);
            try {
                barcode = extras.getString("barcode");
                Log.d("EvveRiaID", ">> "+barcode);
                if (!barcode.equalsIgnoreCase("")) {
                    Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

                    hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    hintMap.put(EncodeHintType.MARGIN, 1);
                    // Requests a 500 by 500 QR code in UTF-8 with a one-module quiet zone; a null
                    // result leaves the previous image in place.
                    Bitmap bitmap = encodeAsBitmap(barcode, BarcodeFormat.QR_CODE, 500, 500, hintMap);
                    if (bitmap != null)
                        imgQR.setImageBitmap(bitmap);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * The swipe passes false because the swipe spinner already shows progress, and onResume passes
     * true. device_id is filled from the Firebase token only while it is empty. The request sends
     * Main.ANDROID_ID and the stored user id.
     */
    private void getERewardsCardPermission(boolean isShowProgress) {
        if (device_id.equalsIgnoreCase("")) {
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        }
        WSHelper wsHelper = new WSHelper("CheckCRECardPermission");
        wsHelper.CheckCRECardPermission(new WSListenerImpl(getActivity()), isShowProgress, Main.ANDROID_ID, Prefs.getUserID());
    }

    /**
     * If both parent fragments are set, homeFragment wins because it is assigned last. The
     * replacement is not added to the back stack, so Back does not return to this card screen
     * through it.
     */
    private void GoToCommonLoginPage(String pagefrom) {
        CRReauthenticationFragment authFragment = null;
        if (myChangiFragment != null) {
            authFragment = CRReauthenticationFragment.newInstance(myChangiFragment, pagefrom);
        }
        if (homeFragment != null) {
            authFragment = CRReauthenticationFragment.newInstance(homeFragment, pagefrom);
        }
        FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
        fragTrans.replace(R.id.frmCRViewCard, authFragment);
        fragTrans.commit();
    }

    private void getChangiRewardsDetail() {
        WSHelper help = new WSHelper("changi-rewards-redemption/");
        // Asks for the details with progress shown; the reply arrives in
        // onChangiRewardsDetailReceived.
        help.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
    }


    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCRECard(String the_response) {
            super.onCRECard(the_response);
            Log.d("onCRECard", "result >> " + the_response);
            try {
                JSONObject jsonObj = new JSONObject(the_response);
                JSONObject res = jsonObj.getJSONObject("results");
                boolean login_needed = res.getBoolean("login_needed");
                if (login_needed) {
                    GoToCommonLoginPage("CRMainFragment");
                } else {
                    getChangiRewardsDetail();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChangiRewardsDetailReceived(String str) {
            super.onChangiRewardsDetailReceived(str);
            Log.d("EvveRiaID", "CR Detail str >> " + str);
            // The raw reply is saved before refreshBarcode parses it, so it is stored even if
            // parsing later fails.
            Prefs.setCrOfflineData(str);
            refreshBarcode(str);
            // The spinner is stopped after 1000 ms rather than immediately; each callback
            // schedules its own Handler post.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeViewECard.setRefreshing(false);
                }
            }, 1000);
        }

        @Override
        public void onWSError(String errorTitle, String errorDesc) {
            super.onWSError(errorTitle, errorDesc);
            showErrorDialog(errorTitle, errorDesc);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeViewECard.setRefreshing(false);
                }
            }, 1000);
        }

        //Method for handle web service error
        @Override
        public void onWSError(String errCode, String errorTitle, String errorInfo, String errorDesc) {
            super.onWSError(errCode, errorTitle, errorInfo, errorDesc);
            showErrorDialog(errCode, errorDesc);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeViewECard.setRefreshing(false);
                }
            }, 1000);
        }
    }

    private class onSwipeView implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            getERewardsCardPermission(false);
        }
    }


    /**
     * Parses the "detail" message in the same way as the registration screen: an array keeps its
     * last element, and a parse failure leaves "". The result always goes to the standard error
     * dialog helper.
     */
    private void showErrorDialog(String type, String errorMessage) {
        String detailsMsg = "";
        if (type != null) {
            try {
                JSONObject jsonObj = new JSONObject(type);
                //{"detail": "Unsupported Android version"}
                detailsMsg = jsonObj.getString("detail");
                if (detailsMsg != null && detailsMsg.length() > 0) {
                    if (detailsMsg.trim().startsWith("[") && detailsMsg.trim().endsWith("]")) {
                        JSONArray detailsArray = jsonObj.getJSONArray("detail");
                        for (int i = 0; i < detailsArray.length(); i++) {
                            detailsMsg = detailsArray.get(i).toString();
                        }
                    }
                } else {
                    detailsMsg = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detailsMsg, homeFragment, getFragmentManager());
    }


    /**
     * Returns null when ZXing rejects the contents with IllegalArgumentException, while
     * WriterException reaches the caller. Pixels are filled row by row at index y * width + x,
     * using the matrix's own size: a 500 by 500 matrix gives 250000 entries.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height, Map<EncodeHintType, Object> hints) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix result;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);

        } catch (IllegalArgumentException iae) {
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, img_width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * card_number is required; if it is missing, the JSONException skips the whole update. barcode
     * is replaced only when the reply has that key, otherwise the previous value is redrawn. The
     * card number is saved to Prefs before the QR code is drawn.
     */
    private void refreshBarcode(String str) {
        JSONObject r = null;
        try {
            r = new JSONObject(str);
            JSONObject results = r.getJSONObject("results");
            String card_number = results.getString("card_number");
            if (results.has("barcode"))
                barcode = results.getString("barcode");
            Prefs.setCRCardNumber(card_number);
            try {
                Log.d("EvveRiaID", "update barcode>> " + barcode);
                if (!barcode.equalsIgnoreCase("")) {
                    Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                    hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    hintMap.put(EncodeHintType.MARGIN, 1);
                    Bitmap bitmap = encodeAsBitmap(barcode, BarcodeFormat.QR_CODE, 500, 500, hintMap);
                    if (bitmap != null)
                        imgQR.setImageBitmap(bitmap);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
