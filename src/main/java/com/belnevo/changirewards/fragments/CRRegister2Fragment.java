/*
 * Shows a searchable list of countries read from a JSON file and lets the user pick one, then
 * either returns the pick to a caller or moves on to the next sign-up step. onCreateView builds
 * the list through setCountryList and sortingList, hands it to the adapter, and picks a starting
 * VALUE from the "from" argument or from saved login details. Row taps and the search box update
 * VALUE and the adapter's filter, and btnNext passes VALUE to GoToNextPage. When VALUE is "CCID"
 * outside the "CRT" flow, showCRTInfoDialog comes first, and its header image is shaped by the
 * static getRoundedCornerBitmap.
 */
package com.belnevo.changirewards.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.changirewards.adapter.CountryOrNationalityListAdapter;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Relies on fields it does not declare, local and context, for localized text and resources.
 */
public class CRRegister2Fragment extends RootFragment {

    private View view;
    /**
     * Set only through newInstance and handed on unchanged to CRRegister3Fragment; it stays empty
     * when the fragment is created any other way.
     */
    private String TAG = "";
    private ArrayList<HashMap<String,String>> countriesList;
    private Bundle bundle;
    /**
     * Key under which the chosen value is passed on, both in the result Intent and in the next
     * fragment's arguments.
     */
    public static String COUNTRY_ISO = "CountryISO";
    private Dialog dialog;
    /**
     * Holds the "value" field of the chosen entry, starting with a preset such as "CCSG"; it is
     * compared with "CCID" to decide whether the info dialog is shown.
     */
    private String VALUE = "";
    /**
     * True only when the "from" argument is "CRT"; in that case "CCID" goes straight on without
     * the dialog.
     */
    private boolean isFromCRT = false;


    /**
     * The tag is kept in a plain field, not in the arguments, so a fragment rebuilt by the system
     * through its no-argument constructor has an empty TAG.
     */
    public static CRRegister2Fragment newInstance(String TAG) {

        CRRegister2Fragment fragment = new CRRegister2Fragment();
        fragment.TAG = TAG;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cr_fragment_register2, container, false);
        ButterKnife.bind(this,view);

        // Pads the title bar by the status bar height so its content sits below the status bar.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0,statusBarHeight,0,0);

        try{
            // Type 2 reads cr_country.json. On a JSONException the screen still loads, with only
            // the entries added before the failure.
            setCountryList(2);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter receives countriesList itself, but once the list is filtered, row positions
        // refer to adapter.getFilterArrayList instead.
        final CountryOrNationalityListAdapter adapter = new CountryOrNationalityListAdapter(local,countriesList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerList.setLayoutManager(linearLayoutManager);
        recyclerList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerList.setAdapter(adapter);


        // The main menu stays hidden while this screen is up; GoToNextPage shows it again only in
        // the "CR_Info" flow.
        if(getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).hideMainMenu();
        }

        bundle = getArguments();
        // Three entry modes depend on the "from" argument. "CRT" starts at step 1/4 with "CCID"
        // preselected. "CR_Info" or "CR_Reg" picks a residential country starting from the
        // "RESIDENTIAL" argument, hides layoutPurple and labels the button SELECT. Anything else,
        // including no arguments at all, starts at step 1/2 with "CCSG".
        if(bundle != null && bundle.containsKey("from") && bundle.getString("from").equals("CRT")){
            setCustomToolbar(view, local.getNameLocalized("SIGN UP") + " (1/4)", ContextCompat.getColor(getContext(), R.color.white));
            VALUE = "CCID";
            isFromCRT = true;
        } else if(bundle != null && bundle.containsKey("from") && (bundle.getString("from").equals("CR_Info") || (bundle.getString("from").equals("CR_Reg")))){
            setCustomToolbar(view, local.getNameLocalized("Residential Country / Territory"), ContextCompat.getColor(getContext(), R.color.white));
            VALUE = bundle.getString("RESIDENTIAL","");
            isFromCRT = false;
            layoutPurple.setVisibility(View.GONE);
            btnNext.setText(local.getNameLocalized("SELECT"));
        } else {
            setCustomToolbar(view, local.getNameLocalized("SIGN UP") + " (1/2)", ContextCompat.getColor(getContext(), R.color.white));
            VALUE = "CCSG";
            isFromCRT = false;
            // When saved login details exist, the preset becomes "CC" followed by the stored
            // residential country, replacing "CCSG".
            if(!Prefs.getCommonLoginDetails().equals("")) {
                VALUE = "CC"+ Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails()).getResidentialCountry();
            }
        }
        // Marks the preset in the list; btnNext passes on VALUE itself, whatever the adapter
        // shows.
        adapter.setSelectedCountry(VALUE);
        Timber.d("RegTag","country value = "+ VALUE);

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Close Soft keyboard
                Helpers.hideKeyboard(getActivity(), txtSearchCountry);

                // Each row view carries its view holder as its tag. The holder's adapter position
                // indexes the filtered list, not countriesList.
                CountryOrNationalityListAdapter.MyViewHolder holder = (CountryOrNationalityListAdapter.MyViewHolder)v.getTag();
                int pos = holder.getAdapterPosition();

                setValue(adapter.getFilterArrayList(),pos);

                Timber.d("RegTag","item click country value = "+ VALUE);
                // Marks the row again so the highlight follows the tap.
                adapter.setSelectedCountry(VALUE);
            }
        });

        txtSearchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. Filter.filter does its work off the main thread and
                // publishes later, so the shown rows can briefly lag behind the text.
                adapter.getFilter().filter(s);
            }
        });

        return view;

    }

    @OnClick(R.id.btnNext)
    void onClickBtnNext(){
        Timber.d("RegTag","iso "+VALUE);

        // Example: VALUE "ccid" outside the "CRT" flow shows the dialog, because the comparison
        // ignores case. In the "CRT" flow, or for any other value, the next page opens directly.
        if(VALUE.equalsIgnoreCase("CCID")&& !isFromCRT){
            showCRTInfoDialog();
        }else{
            GoToNextPage();
        }

    }

    private void GoToNextPage(){
        if(bundle != null && bundle.containsKey("from") && bundle.getString("from").equals("CR_Info") && getActivity() instanceof HomeActivity){
            ((HomeActivity) getActivity()).showMainMenu();
        }

        // For "CR_Info" and "CR_Reg" the choice is returned rather than forwarded. Request code 2
        // and RESULT_OK go straight to the target fragment's onActivityResult, so whoever opened
        // this screen must have set a target fragment. This screen is then popped.
        if(bundle != null && bundle.containsKey("from") && (bundle.getString("from").equals("CR_Info") || (bundle.getString("from").equals("CR_Reg")))){
            Intent intent = new Intent();
            intent.putExtra(COUNTRY_ISO, VALUE);
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
            getFragmentManager().popBackStack();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The second argument is true when VALUE is "CCID", ignoring case.
            Fragment fragment = CRRegister3Fragment.newInstance(TAG,VALUE.equalsIgnoreCase("CCID"));
            // Reuses this fragment's own arguments Bundle, so "from" and the other keys carry over
            // and COUNTRY_ISO is added to that same object.
            if(bundle == null){
                bundle = new Bundle();
            }
            bundle.putString(COUNTRY_ISO,VALUE);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            // Naming the back-stack entry after the class lets Back return to this list.
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
        // Sends the same analytics action on both branches.
        AdobeHelper.AddStateActionAA("CR Sign Up","CR Sign Up","Home:CRLogin:SelectCountryNationality:CR Sign Up","SelectCountryNationality");
    }

    private void showCRTInfoDialog() {
        // Only one dialog exists at a time: a showing one is dismissed before the field is
        // replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.crt_info_dialog, null,false);
        SmartImageView imageViewHeader = (SmartImageView) layout.findViewById(R.id.header_image);
        // Taps outside the dialog do not close it; the close and sign-up buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.50f);
        dialog.setContentView(layout);

        // The header keeps its top corners rounded by 10 dp and its bottom corners square
        // (squareBL and squareBR are true). Passing the bitmap's own width and height makes the
        // output the same size as the image.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.crt_info_header_new);
        imageViewHeader.setImageBitmap(CRRegister2Fragment.getRoundedCornerBitmap(context, image, 10, image.getWidth(), image.getHeight(), true, true, false, false));

        ImageView imgViewClose = (ImageView) dialog.findViewById(R.id.imgClose);
        imgViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });



        final Button buttonCRTInfo= (Button) dialog.findViewById(R.id.btnCRTInfo);
        String buttonTxt = local.getNameLocalized("Find out more about Changi Rewards Travel");
        SpannableString content = new SpannableString(buttonTxt);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        buttonCRTInfo.setText(content);

        // The extra info starts hidden, and each tap on the underlined button flips it between
        // shown and hidden.
        final LinearLayout layoutCRTInfo= (LinearLayout) dialog.findViewById(R.id.layoutCRTInfo);
        layoutCRTInfo.setVisibility(View.GONE);

        buttonCRTInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layoutCRTInfo.getVisibility() == View.VISIBLE){
                    layoutCRTInfo.setVisibility(View.GONE);
                }else{
                    layoutCRTInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        Button buttonSignUpNow= (Button) dialog.findViewById(R.id.btnSignUpNow);
        buttonSignUpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then continues exactly as btnNext does for any other value.
                dialog.dismiss();
                GoToNextPage();
            }
        });

        dialog.show();

    }

    /**
     * Ignores positions at or past the end of the list, keeping the previous VALUE.
     */
    private void setValue(ArrayList<HashMap<String,String>> countriesList, int position){
        if(countriesList != null && countriesList.size()>position){
            VALUE = countriesList.get(position).get("value").toString();
        }
    }

    /**
     * Sorts in place, case-insensitively in the default locale, by "country" for type 4 and by
     * "name" otherwise. Entries with equal keys compare as 0 and keep their order, because
     * Collections.sort is stable.
     */
    private void sortingList(ArrayList<JSONObject> countryList, final int TYPE) {

        Collections.sort(countryList, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject s1, JSONObject s2) {
                String A = "";
                String B = "";
                try {
                    A = TYPE==4 ? s1.getString("country").toLowerCase(Locale.getDefault()):s1.getString("name").toLowerCase(Locale.getDefault());
                    B = TYPE==4 ? s2.getString("country").toLowerCase(Locale.getDefault()):s2.getString("name").toLowerCase(Locale.getDefault());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!A.equals(B)) {
                    return A.compareTo(B);
                }
                return 0;
            }
        });
    }

    /**
     * TYPE picks the source file; only 2 is used here. Type 4 wraps its array in a "evveria"
     * object and names entries by "country". countriesList is replaced before parsing, so a
     * JSONException leaves it holding only the entries added so far.
     */
    private ArrayList<HashMap<String,String>> setCountryList(int TYPE) throws JSONException {
        String file = "";
        if(TYPE == 1){
            file = FileReadWriteHelper.readAutoUpdateFile("ocid_nationality.json");
        } else if(TYPE == 2){
            file = FileReadWriteHelper.readAutoUpdateFile("cr_country.json");
        } else if(TYPE == 3){
            file = FileReadWriteHelper.readAutoUpdateFile("cr_nationality.json");
        } else if(TYPE == 4){
            file = FileReadWriteHelper.readAutoUpdateFile("ocid_isc_country.json");
        }

        Timber.d("RegTag","country list >> "+ file.toString());
        countriesList = new ArrayList<>();
        HashMap<String, String> item;
        JSONArray jsonArray;

        if(TYPE == 4){
            JSONObject jsonObject = new JSONObject(file);
            jsonArray = jsonObject.getJSONArray("evveria");
        }else{
            jsonArray = new JSONArray(file);
        }


        ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
        for(int i =0;i<jsonArray.length();i++){
            jsonObjectArrayList.add(jsonArray.getJSONObject(i));
        }

        // Sorting before the items are built leaves the list alphabetical, apart from the entries
        // moved to the top below.
        sortingList(jsonObjectArrayList,TYPE);

        for (int i = 0; i < jsonObjectArrayList.size(); i++) {
            JSONObject data = jsonObjectArrayList.get(i);

            String countryNameEn = (TYPE==4 ? data.getString("country"):data.getString("name"));
            // The Chinese name falls back to the English one when name_zh is missing or empty.
            String countryNameZh = countryNameEn;
            if(data.has(TYPE == 4 ? "country_zh" : "name_zh")) {
                countryNameZh = (TYPE == 4 ? data.getString("country_zh") : data.getString("name_zh"));
            }
            Timber.d("CountryList","country = "+countryNameZh);
            if(countryNameZh.equalsIgnoreCase("")){
                countryNameZh = countryNameEn;
            }

            JSONArray countryCode = new JSONArray();
            if(data.has("code")) {
                countryCode = data.getJSONArray("code");
            }

            // "value" is required; an entry without it throws JSONException and stops the build.
            String countryValue = data.getString("value");

            String countryCodeString = "";
            // Only the first element of "code" is kept, and it is an empty string when the array
            // is absent or empty.
            if(countryCode.length()>0){
                countryCodeString = countryCode.get(0).toString();
            }

            item = new HashMap<>();
            // Singapore, China and Indonesia get a leading space in "name"; the match ignores
            // case.
            item.put("name", (countryNameEn.equalsIgnoreCase("Singapore")||countryNameEn.equalsIgnoreCase("China")||countryNameEn.equalsIgnoreCase("Indonesia")) ? " "+countryNameEn : countryNameEn);
            item.put("name_zh", countryNameZh);
            item.put("code", countryCodeString);
            item.put("value", countryValue);
            item.put("isSelected", "NO");

            // add the item object to your Array list
            if (TYPE == 2 || TYPE == 3) {
                // For types 2 and 3, these three names skip the normal append and are inserted
                // near the top instead.
                if (countryNameEn.equalsIgnoreCase("Singapore")||countryNameEn.equalsIgnoreCase("China")||countryNameEn.equalsIgnoreCase("Indonesia")) {

                } else {
                    countriesList.add(item);
                }

                // Because the input is sorted, China is met first and goes to index 0, Indonesia
                // then goes to index 1, and Singapore last goes to index 0. The list reads
                // Singapore, China, Indonesia, then the rest.
                if (countryNameEn.equalsIgnoreCase("Singapore")) {
                    countriesList.add(0, item);
                } else if (countryNameEn.equalsIgnoreCase("China")) {
                    countriesList.add(0, item);
                } else if (countryNameEn.equalsIgnoreCase("Indonesia")) {
                    countriesList.add(1, item);
                }
            } else {
                // Other types keep plain sorted order.
                countriesList.add(item);
            }

        }

        return countriesList;
    }

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.txtSearchCountry)
    EditText txtSearchCountry;

    @BindView(R.id.btnNext)
    Button btnNext;

    @BindView(R.id.rvCountryOrNationality)
    RecyclerView recyclerList;

    @BindView(R.id.layoutPurple)
    LinearLayout layoutPurple;

    /**
     * Returns a new w by h ARGB bitmap holding input clipped to a rounded rectangle; each square
     * flag keeps that corner square. pixels is in dp, so at density 2.0 a value of 10 gives a 20
     * px radius. input is drawn unscaled at the origin, so parts beyond w and h are cut off and
     * any area it does not reach stays transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w, int h, boolean squareBL, boolean squareBR, boolean squareTL, boolean squareTR) {
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        // Only this colour's opacity matters, since SRC_IN later replaces it with the image's
        // pixels.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = pixels*densityMultiplier;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //draw rectangles over the corners we want to be square
        if (squareBL ){
            // Each square corner fills a whole quarter. For example, w=200 and h=100 give
            // (0,50)-(100,100) for the bottom-left, covering that arc.
            canvas.drawRect(0, h/2, w/2, h, paint);
        }
        if (squareBR ){
            canvas.drawRect(w/2, h/2, w, h, paint);
        }
        if (squareTL ){
            canvas.drawRect(0, 0, w/2, h/2, paint);
        }
        if (squareTR ){
            canvas.drawRect(w/2, 0, w, h/2, paint);
        }

        //keep only the image pixels that fall inside the drawn shape
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);

        return output;

    }
}
