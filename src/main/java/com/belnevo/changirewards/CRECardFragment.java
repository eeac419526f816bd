/*
 * Shows the user's rewards e-card: name, tier, card number and a QR code, all read from a cached
 * profile JSON in Prefs. The card's colours and background are picked from the tier text. While
 * the view exists, the window is forced to full brightness, and the brightness in place before the
 * first view is restored on detach. Each tier theme also builds the how-to-use text, whose linked
 * tail asks the web service for the member's information. WSListenerImpl stores that answer and
 * puts the rewards page in place of the card, on the back stack.
 */
package com.belnevo.changirewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.views.CircleImageView;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Changi Rewards E-Card (My E-card)
 */

public class CRECardFragment extends RootFragment {

    private ImageLoader imageLoader;
    /**
     * Root inflated in onCreateView; the bound fields below are filled from it.
     */
    private View view;
    @BindView(R.id.imgDefProfile)
    ImageButton imgDefProfile;

    @BindView(R.id.imgProfile)
    CircleImageView imgProfile;

    @BindView(R.id.imgQR)
    ImageView imgQR;

    @BindView(R.id.txtName)
    TextView txtName;

    @BindView(R.id.txtTierStatusLable)
    TextView txtTierStatusLable;

    @BindView(R.id.txtTierStatus)
    TextView txtTierStatus;

    @BindView(R.id.txtCardNumber)
    TextView txtCardNumber;

    @BindView(R.id.txtHowToUse)
    TextView txtHowToUse;

    @BindView(R.id.txtHowToUseDetails)
    TextView txtHowToUseDetails;

    @BindView(R.id.layoutCardView)
    LinearLayout layoutCardView;

    @BindView(R.id.titleBar)
    View titleBar;

    /**
     * NaN marks the brightness as not yet captured. It is tested with Float.isNaN because NaN
     * never equals itself.
     */
    float currentBrightness = Float.NaN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.cr_ecard_fragment, container, false);
        ButterKnife.bind(this, view);

        // Must be read before the write below, and only for the first view: a view made again
        // (back from the rewards page) would read the full brightness set here. onDetach restores
        // this value. A negative value means no override, so restoring it hands brightness back
        // to the system.
        if (Float.isNaN(currentBrightness))
            currentBrightness = getActivity().getWindow().getAttributes().screenBrightness;
        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        layout.screenBrightness = 1F;
        getActivity().getWindow().setAttributes(layout);

        // Top padding equal to the status bar height keeps the title bar's content below the
        // status bar.
        int statusBarOffset = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0,statusBarOffset,0,0);

        imageLoader = ImageLoader.getInstance();

        // A non-empty image URL loads into the round view and hides the default button. Otherwise
        // the default button shows, and imgProfile is left as the layout set it.
        Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        if (account.getImg() != null && account.getImg().length() > 0) {
            imageLoader.displayImage(account.getImg(), imgProfile);
            imgDefProfile.setVisibility(View.GONE);
        } else {
            imgDefProfile.setVisibility(View.VISIBLE);
        }

        setCustomToolbar(view, local.getNameLocalized("MY E-CARD"), ContextCompat.getColor(getContext(), R.color.background_blue));

        // Draws from the cached profile JSON only; no request is made here.
        refreshUI(Prefs.getCrOfflineData());

        //hide MainMenu
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).hideMainMenu();
        // The card may also be hosted by MyProfileActivity; any other host keeps its main menu.
        if (getActivity() instanceof MyProfileActivity)
            ((MyProfileActivity) getActivity()).hideMainMenu();

        return view;
    }

    /**
     * Gives the detail text a tappable tail: where the CR_Ecard_here text occurs in the how-to-use
     * string, it gets a click span and the given colour. Only the theme methods call this, so a
     * tier matching no theme leaves the field's layout text untouched.
     */
    private void setClickableText(TextView mTextView,int subHeadingColor){

        String strToClickable = getResources().getString(R.string.HowToUse_details);
        String strPostfixToClickable = getActivity().getResources().getString(R.string.CR_Ecard_here);
        mTextView.setText(Html.fromHtml(strToClickable));

        SpannableStringBuilder linkBuilder = new SpannableStringBuilder();
        SpannableString linkToStatusView = new SpannableString(strToClickable);

        // spannable for onclickListener
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The answer arrives in WSListenerImpl.onCRMyInformation, which stores it and
                // opens the rewards page.
                WSHelper ws = new WSHelper("changi-rewards-profile/");
                ws.getCRMyInformation(new WSListenerImpl(getActivity()), true, null);
            }
        };
        // isInString returns the end index of the last case-insensitive occurrence, so the span
        // runs from end minus length up to end. For example, big abcXYZdef with small xyz gives 6,
        // and the span covers 3 to 6.
        int stringStartIndex = isInString(strPostfixToClickable,strToClickable);
        int startStringIndex = stringStartIndex - strPostfixToClickable.length();

        // -1 means no occurrence, and the text is then set without a link.
        if(stringStartIndex != -1){
            UnderlineSpan underlineSpan = new UnderlineSpan();
            linkToStatusView.removeSpan(underlineSpan);

            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either edge.
            linkToStatusView.setSpan(myClickableSpan, startStringIndex, stringStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int subHeadingColorInt = subHeadingColor;
            ForegroundColorSpan ForegroundColour = new ForegroundColorSpan(subHeadingColorInt);
            linkToStatusView.setSpan(ForegroundColour, startStringIndex, stringStartIndex, 0);
        }

        // text to display
        mTextView.setText(linkToStatusView);
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Each pass trims one character off the end of big and compares its tail with small, ignoring
     * case. The loop runs only while big is strictly longer than small, so an occurrence starting
     * at index 0 is not reported, and a big equal to small returns -1.
     */
    public static int isInString(String small, String big) {
        while (big.length() > small.length()) {
            int startIndex = big.length() - small.length();
            String checkSmallStr = big.substring(startIndex, big.length());
            if (checkSmallStr.equalsIgnoreCase(small)) {
                return big.length();
            }
            big = big.substring(0, big.length() - 1);
        }
        return -1;
    }

    /**
     * Reads results, then card_number, rewards_tier and name, each required. A missing key throws
     * JSONException, which is caught here and stops the update at that point. Tier checks run in
     * order, so a tier containing both member and gold takes the member theme. A tier matching
     * none keeps the layout's colours and background.
     */
    private void refreshUI(String resp) {
        try {
            JSONObject jsonObj = new JSONObject(resp);
            JSONObject jsonResult = jsonObj.getJSONObject("results");
            String cardNumber = jsonResult.getString("card_number");
            String tier = jsonResult.getString("rewards_tier").toLowerCase();
            Timber.d("NayChi","e card page tier "+ tier);
            if (tier.contains("member"))
                setMemberTheme();
            else if (tier.contains("gold"))
                setGoldTheme();
            else if (tier.contains("platinum"))
                setPlatinumTheme();

            txtName.setText(jsonResult.getString("name"));
            txtTierStatus.setText(jsonResult.getString("rewards_tier"));
            txtCardNumber.setText(local.getNameLocalized("Card No.") + ": " + cardNumber);

            // barcode is optional; an empty or absent value leaves imgQR as it was.
            String barcode = "";
            if(jsonResult.has("barcode")) {
               barcode = jsonResult.getString("barcode");
            }

            // Stored only after name and tier were read, so a response missing either stores no
            // card number.
            Prefs.setCRCardNumber(cardNumber);
            try {
                Timber.d("NayChi","update barcode>> "+barcode);
                if(!barcode.equalsIgnoreCase("")) {
                    // UTF-8 lets non-ASCII barcode text encode, and margin 1 keeps the quiet zone
                    // narrow.
                    Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    hints.put(EncodeHintType.MARGIN, 1);//adjust the margin

                    // Requests 500 by 500. A null result means the writer rejected the input, and
                    // the previous image stays.
                    Bitmap bitmap = encodeAsBitmap(barcode, BarcodeFormat.QR_CODE, 500, 500, hints);

                    if (bitmap != null) {
                        imgQR.setImageBitmap(bitmap);
                    }
                }
            }catch (WriterException e){
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the writer's BitMatrix into an ARGB bitmap, one pixel per matrix cell: black where the
     * cell is set, white elsewhere. An IllegalArgumentException from the writer yields null, while
     * a WriterException passes to the caller.
     */
    private Bitmap encodeAsBitmap(String barcode, BarcodeFormat qrCode, int width, int height, Map<EncodeHintType, Object> hints) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    barcode,
                    qrCode, width, height, hints);

        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int bitmapWidth = bitMatrix.getWidth();
        int bitmapHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        for (int y = 0; y < bitmapHeight; y++) {
            // Row-major layout: cell (x, y) lands at y * bitmapWidth + x.
            int offset = y * bitmapWidth;
            for (int x = 0; x < bitmapWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, bitmapWidth, bitmapHeight);
        return bitmap;
    }

    /**
     * Member theme: gray data texts, the member colour for the heading and link, and the member
     * card background.
     */
    private void setMemberTheme() {
        txtName.setTextColor(getResources().getColor(R.color.gray_44));
        txtTierStatusLable.setTextColor(getResources().getColor(R.color.gray_44));
        txtTierStatus.setTextColor(getResources().getColor(R.color.gray_44));
        txtCardNumber.setTextColor(getResources().getColor(R.color.gray_44));
        txtHowToUse.setTextColor(getResources().getColor(R.color.member_text_color));
        layoutCardView.setBackgroundResource(R.drawable.ecard_member);
        setClickableText(txtHowToUseDetails,getResources().getColor(R.color.member_text_color));
    }

    /**
     * Gold theme: darkest gold for the data texts and link, a lighter gold for the heading.
     */
    private void setGoldTheme() {
        txtName.setTextColor(getResources().getColor(R.color.gold_text_darkest_color));
        txtTierStatusLable.setTextColor(getResources().getColor(R.color.gold_text_darkest_color));
        txtTierStatus.setTextColor(getResources().getColor(R.color.gold_text_darkest_color));
        txtCardNumber.setTextColor(getResources().getColor(R.color.gold_text_darkest_color));
        txtHowToUse.setTextColor(getResources().getColor(R.color.gold_text_dark_color));
        layoutCardView.setBackgroundResource(R.drawable.ecard_gold);
        setClickableText(txtHowToUseDetails,getResources().getColor(R.color.gold_text_darkest_color));
    }

    /**
     * Platinum theme: gray_44 throughout, including the link.
     */
    private void setPlatinumTheme() {
        txtName.setTextColor(getResources().getColor(R.color.gray_44));
        txtTierStatusLable.setTextColor(getResources().getColor(R.color.gray_44));
        txtTierStatus.setTextColor(getResources().getColor(R.color.gray_44));
        txtCardNumber.setTextColor(getResources().getColor(R.color.gray_44));
        txtHowToUse.setTextColor(getResources().getColor(R.color.gray_44));
        layoutCardView.setBackgroundResource(R.drawable.ecard_platinum);
        setClickableText(txtHowToUseDetails,getResources().getColor(R.color.gray_44));
    }

    /**
     * An inner class, so the callback can reach isAdded and GoToMyRewardsPage of this fragment.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCRMyInformation(String resp) {
            super.onCRMyInformation(resp);
            // A null response stores nothing and stays on this page. A card already left opens
            // nothing.
            if (resp != null) {
                Prefs.setCRMyInformation(resp);
                if (isAdded())
                    GoToMyRewardsPage();
            }
        }
    }

    /**
     * Replaces the card in R.id.frameLayout and keeps it on the back stack. Back then re-creates
     * the card's view, which is why the brightness is captured only once.
     */
    private void GoToMyRewardsPage() {
        CRMyRewardsFragment mycr_myrewards = new CRMyRewardsFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, mycr_myrewards);
        ft.addToBackStack(mycr_myrewards.getClass().getName());
        // The answer may come while the app is away (state saved); the page shows on return.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the brightness captured on the first onCreateView.
        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        layout.screenBrightness = currentBrightness;
        getActivity().getWindow().setAttributes(layout);
    }
}
