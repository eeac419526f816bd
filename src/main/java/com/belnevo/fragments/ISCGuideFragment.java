/*
 * Shows a guide screen with three text lines, each carrying a tappable phrase, plus a shop-now
 * button, and every one of them leads into an in-app web view. onCreateView reads a JSON map of
 * links stored in Prefs and picks a set of keys by whether login details are stored. It then hands
 * each chosen link to setSpannableString, which styles the phrase and attaches a click handler. A
 * tap either pushes a WebViewWithCookiesFragment into R.id.frameLayoutISC on the back stack or,
 * with no login details stored, opens an internal browser. The URL fields start empty and are
 * filled only in onCreateView, so a missing or unparsable link list makes phrase taps show a
 * prompt instead of navigating.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.OnFragmentInteractionListener;
import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ISCGuideFragment extends RootFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private View view;


    @BindView(R.id.txtStep1Desc)
    TextView txtStep1Desc;
    @BindView(R.id.txtClickHereForDirections)
    TextView txtClickHereForDirections;
    @BindView(R.id.txtViewFAQ)
    TextView txtViewFAQ;

    /**
     * Used as the web view's base url and read from this field at click time, unlike the
     * per-phrase links, which are copied into each click handler when it is built.
     */
    private String ISC_MAIN_URL = "";
    private String urlISC = "";
    private String urlDirection = "";
    private String urlFAQ = "";

    public ISCGuideFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ISCGuideFragment.
     */
    public static ISCGuideFragment newInstance(String param1, String param2) {
        // Values go into a Bundle rather than constructor fields so the platform can rebuild the
        // fragment through the empty constructor with the same arguments.
        ISCGuideFragment fragment = new ISCGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was built with the plain constructor; both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.isc_guide_layout, container, false);
        // Binding must come before any use of the three TextViews below, which it fills through
        // ISCGuideFragment_ViewBinding.
        ButterKnife.bind(this, view);

        // Any non-empty stored login details count as logged in; this only selects which JSON keys
        // are read, and the click handler checks the login state again at tap time.
        boolean isLoggedIn = Prefs.getCommonLoginDetails().equals("") ? false : true;

        // With no stored link list, all four URL fields keep their empty defaults.
        if (!Prefs.getDynamicUrlList().equalsIgnoreCase("")) {
            try {
                // The keys are localized names. A missing key leaves only its own URL empty;
                // the other URLs are still read.
                JSONObject jsonObjUrlList = new JSONObject(Prefs.getDynamicUrlList());


                if (isLoggedIn) {
                    // optString with an empty default turns a missing key into an empty link,
                    // never an exception; when logged in, the step-1 link and the base url read
                    // the same key.
                    urlISC = jsonObjUrlList.optString(local.getKeyLocalized("shop_button_link"), "");
                    urlDirection = jsonObjUrlList.optString(local.getKeyLocalized("how_to_shop_2"), "");
                    urlFAQ = jsonObjUrlList.optString(local.getKeyLocalized("faq_link"), "");
                    ISC_MAIN_URL = jsonObjUrlList.optString(local.getKeyLocalized("shop_button_link"), "");
                } else {
                    // When logged out, the step-1 link and the directions link read the same key,
                    // and the base url reads its own logout key.
                    urlISC = jsonObjUrlList.optString(local.getKeyLocalized("how_to_shop_2_logout"), "");
                    urlDirection = jsonObjUrlList.optString(local.getKeyLocalized("how_to_shop_2_logout"), "");
                    urlFAQ = jsonObjUrlList.optString(local.getKeyLocalized("faq_link_logout"), "");
                    ISC_MAIN_URL = jsonObjUrlList.optString(local.getKeyLocalized("shop_button_link_logout"), "");
                }

            } catch (JSONException e) {
                // Only the JSONObject constructor can throw in this block, so malformed JSON
                // leaves all four URL fields empty and is just logged.
                e.printStackTrace();
            }
        }

        // The sentence and the phrase searched for inside it are localized separately, so the
        // phrase's translation must appear verbatim in the translated sentence to become a link.
        // The last argument, 1 to 3, is forwarded to the web view as its type.
        setSpannableString(getActivity(), txtStep1Desc, local.getNameLocalized("Shop at iShopChangi.com for duty-free products 30 days in advance, up to 12 hours before departure or arrival in Singapore."),
                local.getNameLocalized("iShopChangi.com"), urlISC, true, 1);

        // Sentence and phrase are the same text here, so the equal-length branch in
        // setSpannableString makes the whole line tappable.
        setSpannableString(getActivity(), txtClickHereForDirections, local.getNameLocalized("Click here for directions"),
                local.getNameLocalized("Click here for directions"), urlDirection, true, 2);

        setSpannableString(getActivity(), txtViewFAQ, local.getNameLocalized("View the FAQs"), local.getNameLocalized("View the FAQs"), urlFAQ, true, 3);


        return view;

    }

    /**
     * Builds a SpannableString of desc in which textToHighlight becomes a link to strURLToGo;
     * underline adds an UnderlineSpan, and type is passed through to the web view. strURLToGo is
     * captured when the handler is made, so later changes to the URL fields don't reach a line
     * that is already built.
     */
    private void setSpannableString(Activity activity, TextView tv, String desc, String textToHighlight,
                                    String strURLToGo, boolean underline, int type) {
        SpannableString ss = new SpannableString(desc);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                try {
                    // An empty link, as left by a missing JSON key, only shows a short toast.
                    if (strURLToGo.equals(""))
                        Toast.makeText(activity, "Please provide url.", Toast.LENGTH_SHORT).show();
                    else {
                        // Login is re-read at tap time, so the route follows the current state
                        // even though the links were picked when the view was created.
                        if (!Prefs.getCommonLoginDetails().equals("")) {
                            Timber.d("Mira ... ISC URL >> " + strURLToGo);
                            WebViewWithCookiesFragment secondFragment = new WebViewWithCookiesFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "ISHOPCHANGI");
                            bundle.putString("From", "ISC");
                            bundle.putInt("type", type);
                            // The web view gets the base url, plus this phrase's link as a
                            // separate redirect entry.
                            bundle.putString("url", ISC_MAIN_URL);
                            bundle.putString("ISC_REDIRECT_URL", strURLToGo);
                            secondFragment.setArguments(bundle);
                            // replace plus addToBackStack lets the back button return to this
                            // guide; getActivity() is used here, so the fragment must still be
                            // attached.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.frameLayoutISC, secondFragment);
                            transaction.addToBackStack(secondFragment.getClass().getName());
                            transaction.commit();

                        } else {
                            // Without login details the phrase's own link opens directly, with no
                            // base url.
                            Helpers.openInternalBrowser(activity, strURLToGo);
                        }

                    }


                } catch (Exception e) {
                    // Any exception in the branches above, not only a missing browser, ends in
                    // this long toast and a logged stack trace.
                    Toast.makeText(activity, "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // The click span draws no underline of its own; one appears only through the
                // separate UnderlineSpan added when underline is true.
                textPaint.setUnderlineText(false); // to remove underline
            }
        };

        int end = 0;
        int start = 0;
        // Equal lengths are taken to mean the phrase is the whole text: "View the FAQs", 13
        // characters, gives start 0 and end 13 without any search.
        if (desc.length() == textToHighlight.length()) {
            end = textToHighlight.length();
            start = 0;
        } else {
            // The result of Helpers.isInString is treated as the exclusive end of the match, with
            // -1 for not found: a 15-character phrase ending at index 23 gives start 8 and end 23.
            end = Helpers.isInString(textToHighlight, desc);
            start = end - textToHighlight.length();
        }
        Timber.d("Mira", textToHighlight + ">> end = " + end + "start = " + start);
        // When the phrase is not found, start holds a negative value that is never used, and the
        // text is shown plain with no link.
        if (end != -1) {
            ss.removeSpan(new UnderlineSpan());

            if (underline == true) {
                ss.setSpan(new UnderlineSpan(), start, end, 0);
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the click range from growing if text is inserted at
            // its edges.
            ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.member_text_color)), start, end, 0);
        }


        tv.setText(ss);
        // LinkMovementMethod is what delivers taps to a ClickableSpan; without it the text is
        // styled but does nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Forwards to the host listener, and does nothing before onAttach or after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host must implement OnFragmentInteractionListener, or attaching fails
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.btnShopNow)
    void OnClicShopNow() {
        // Uses the base url as onCreateView left it; unlike the phrase links, it is not checked
        // for emptiness before opening.
        GotoISCWebsite(ISC_MAIN_URL);
    }

    private String getISC_URL(String response) {
        Timber.d("Mira", "getISC URL from result : " + response);
        String isc_url = "";
        try {
            JSONObject jsonObjHTTPPARAMS = new JSONObject(response);
            if (jsonObjHTTPPARAMS.has("isc_link")) {
                isc_url = jsonObjHTTPPARAMS.getString("isc_link");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isc_url = local.isEnglish() ? "https://ishopchangi.com?utm_source=belnevo_app&utm_medium=cta&utm_campaign=belnevo" :
                    "https://zh.ishopchangi.com?utm_source=belnevo_app&utm_medium=cta&utm_campaign=belnevo";
        }

        return isc_url;
    }

    /**
     * Does the same push as a logged-in phrase tap, but with type fixed at 1 and no redirect entry
     * in the bundle.
     */
    private void GotoISCWebsite(String url){
        WebViewWithCookiesFragment secondFragment = new WebViewWithCookiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "ISHOPCHANGI");
        bundle.putString("From", "ISC");
        bundle.putString("url", url);
        bundle.putInt("type", 1);
        secondFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayoutISC, secondFragment);
        transaction.addToBackStack(secondFragment.getClass().getName());
        transaction.commit();
    }
}
