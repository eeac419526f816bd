/*
 * Builds the profile menu screen: a header showing the sign-in state and profile image, one row
 * per item map supplied through newInstance, a notification summary and links to legal pages. Each
 * onResume rebuilds the header and rows from stored preferences, asks CRHelper to refresh, applies
 * the OCID maintenance state and runs an app-version check, using the cached version when offline
 * or fetching it when online. A row tap turns its keyword into an index and then into a pushed
 * fragment or a helper action. A new profile image goes from the chooser dialog to the image
 * picker, then to onActivityResult, then to a base64 JPEG upload whose response is stored and
 * redrawn.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.gigya.android.sdk.Gigya;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belnevo.R;
import com.belnevo.WebViewActivity;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.LoginActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.AlphanumComparator;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SmartAlertDataHndler;
import com.belnevo.model.Account;
import com.belnevo.model.FlightModel;
import com.belnevo.model.MyGigyaAccount;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.belnevo.wslistenerhelper.CRHelper;
import com.belnevo.wslistenerhelper.ForceUpdateAndMaintenanceWSListner;
import com.belnevo.wslistenerhelper.ISCClickHelper;
import com.belnevo.wslistenerhelper.LogoutWSListenerImpl;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The context and local fields used below are not declared in this class, so they come from the
 * RootFragment hierarchy; local supplies both localized display text and localized map keys.
 */
public class ProfileMenuFragment extends RootFragment {
    /**
     * Root of the layout inflated in onCreateView; replaced each time the view is recreated.
     */
    private View view;
    @BindView(R.id.buttonContainer)
    LinearLayout buttonContainer;

    @BindView(R.id.imgCamera)
    ImageView imgCamera;

    @BindView(R.id.txtCRMaintenanceMsg)
    TextView txtCRMaintenanceMsg;

    @BindView(R.id.txtWelcome)
    TextView txtWelcome;

    @BindView(R.id.btnSignIn)
    Button btnSignIn;

    @BindView(R.id.btnClose)
    ImageView btnClose;

    @BindView(R.id.iv_profile_image)
    ImageView ivProfileImage;

    @BindView(R.id.btnLogout)
    Button btnLogout;

    @BindView(R.id.imgNotiBell)
    ImageView imgNotiBell;

    @BindView(R.id.imgNotiDot)
    ImageView imgNotiDot;

    @BindView(R.id.txtAlertNoti)
    TextView txtAlertNoti;

    @BindView(R.id.txtTermsAConditions)
    TextView txtTermsAConditions;

    @BindView(R.id.txtPrivacyPolicy)
    TextView txtPrivacyPolicy;

    private Fragment fragment;
    /**
     * Set again in every onCreateView from LocalizationHelper and sent as the language argument of
     * the profile update request; it has no effect on the image picker, which is fixed to "en".
     */
    private String LANGUAGE = "en";
    /**
     * Passed on unchanged to AccountProfileFragment, ISCClickHelper and ISCMainFragment.
     */
    private String TAG = "";
    /**
     * Null until refreshImgProfile finds stored login details. It decides whether the sign-in
     * button opens the profile editor or the login screen, and whether an image upload sends
     * anything.
     */
    private Account account;
    /**
     * Each map is read by getButtonView for the keys description (localized), img_link, status and
     * keyword; OrderComparator reads its order key.
     */
    private ArrayList<HashMap<String, String>> itemList;
    private ImageLoader imageLoader;
    /**
     * Recreated on every onResume, so onClickCR and the refresh calls always use the instance from
     * the latest resume.
     */
    CRHelper crHelper;
    /**
     * Only a permission result with this request code can trigger captureImage.
     */
    private static final int RC_CAMERA = 3000;
    /**
     * Reused across sign-in taps; a later tap puts the same "from" value again into the same
     * object.
     */
    private Bundle bundle;

    /**
     * The notification text and the bell open the same AlertsFragment. They differ only in the
     * AdobeHelper label, which here uses the text currently shown, so the label changes with the
     * notification count.
     */
    @OnClick(R.id.txtAlertNoti)
    void onClickAlert() {
        Fragment fragment = new AlertsFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
        AdobeHelper.AddStateActionAA("Notifications", "notifications", "Home:My Profile:" + txtAlertNoti.getText().toString(), "My Profile");
    }

    @OnClick(R.id.imgNotiBell)
    void onClickNoti() {
        Fragment fragment = new AlertsFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
        AdobeHelper.AddStateActionAA("Notifications", "notifications", "Home:My Profile:" + "Notification Bell", "My Profile");
    }

    public ProfileMenuFragment() {
        // Required empty public constructor
    }

    /**
     * itemList is also stored in the arguments bundle and restored in onCreate. TAG and bundle are
     * kept only in fields, so if the system recreates the fragment through the empty constructor,
     * they come back with their default values. The bundle is kept by reference, so the sign-in handler writes into the
     * caller's object.
     */
    public static ProfileMenuFragment newInstance(String tag, ArrayList<HashMap<String, String>> itemList, Bundle bundle) {
        ProfileMenuFragment fragment = new ProfileMenuFragment();
        fragment.itemList = itemList;
        fragment.TAG = tag;
        fragment.bundle = bundle;
        Bundle args = new Bundle();
        args.putSerializable("itemList", itemList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment comes from newInstance the field is already set and the same list
        // object is kept. After the system recreates the fragment, the field is null and the list
        // is read back from the serialized arguments.
        if (itemList == null && getArguments() != null) {
            itemList = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("itemList");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_profile, container, false);
        ButterKnife.bind(this, view);
        clearLightStatusBar(getActivity());

        // Only these two host types have their main menu hidden; any other host is left as it is.
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).hideMainMenu();
        if (getActivity() instanceof MyProfileActivity)
            ((MyProfileActivity)getActivity()).hideMainMenu();

        // Hidden until refreshImgProfile, which runs later in onResume, finds a signed-in user.
        imgCamera.setVisibility(View.GONE);

        imageLoader = ImageLoader.getInstance();

        // Any non-English locale is sent as "zh-cn"; there is no third option.
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }

        ivProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored login string is treated as signed out, so tapping the image then
                // does nothing.
                if (!Prefs.getCommonLoginDetails().equals("")) {
                    showImageChooserDialog();
                }
            }
        });

        // To signin & update your profile information
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // account reflects the last onResume. With a parsed account the editor is pushed
                // onto the back stack; otherwise the login activity starts and its result comes
                // back to this fragment.
                if (account != null) {
                    AccountProfileFragment fragment = AccountProfileFragment.newInstance(TAG, account);
                    getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
                    AdobeHelper.EditProfileInteraction();
                    AdobeHelper.AddStateActionAA("My Profile", "my profile", "Home:My Profile:Edit Profile", "My Profile");
                } else {
                    AdobeHelper.AddMyProfileInterActionAA("Home:My Profile:CRLogin");
                    AdobeHelper.AddStateActionAA("Login", "Login", "Home:My Profile:CRLogin", "My Profile");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // The "from" key is written on every tap, replacing any value the caller put
                    // there.
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("from", "Profile");
                    intent.putExtras(bundle);
                    // Started from the fragment, so the result arrives in this fragment's
                    // onActivityResult with SIGNUP_REQUEST_CODE.
                    startActivityForResult(intent, MyProfileActivity.SIGNUP_REQUEST_CODE);
                }
            }
        });

        // To open T&C
        txtTermsAConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdobeHelper.AddMyProfileInterActionAA("Home:My Profile:Terms & Conditions");
                // The web view activity receives a title and a page name; both links follow the
                // same pattern with different values.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WebActivityTitle", "Terms & Conditions");
                intent.putExtra("WebActivityURL", "termsandcond.html");
                startActivity(intent);
                AdobeHelper.AddStateActionAA("Terms & Conditions", "terms&conditions", "Home:My Profile:Terms & Conditions", "My Profile");
            }
        });

        // To open Privacy Policy
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdobeHelper.AddMyProfileInterActionAA("Home:My Profile:Privacy Policy");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WebActivityTitle", "Privacy Policy");
                intent.putExtra("WebActivityURL", "policy.html");
                startActivity(intent);
                AdobeHelper.AddStateActionAA("Privacy Policy", "PrivacyPolicy", "Home:My Profile:Privacy Policy", "My Profile");
            }
        });

        // To close My Profile screen
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity instead of popping this fragment.
                getActivity().finish();
            }
        });

        // The notification summary is built once per view creation, not on each resume.
        setNotificationCount();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be created before the refresh calls below, which use it.
        crHelper = new CRHelper(getActivity(), this, "ProfileFragment");

        // refreshImgProfile runs before the rows are rebuilt so that account is current when a row
        // for the shopping cart later passes it to ISCClickHelper.
        refreshImgProfile();
        refreshMenuList();
        // The CR data refresh runs only for a signed-in user, while the maintenance message
        // refresh below always runs.
        if (!Prefs.getCommonLoginDetails().equals("")) {
            crHelper.refresh();
        }

        //Display CR Maintenance Message
        crHelper.refreshCRMsg();

        // OCID account management maintenace msg check
        CheckOCIDMaintenanceMsg();

        // To get force update version flag from json file on server
        WSHelper wsHelper = new WSHelper("public/app_versions/belnevo_app_versions.json");
        // The listener gets the static dialog held by MyProfileActivity, whatever activity
        // currently hosts this fragment.
        ForceUpdateAndMaintenanceWSListner listner = new ForceUpdateAndMaintenanceWSListner(getActivity(), wsHelper, MyProfileActivity.myProfileDialog);

        // Offline, the stored version is checked directly and, if none was ever stored, the check
        // is skipped; online, the version file is fetched and the listener receives it.
        if (!Helpers.checkConnection(getActivity())) {
            String forceUpdateVersion = Prefs.getForceUpdateVersion();

            if (!forceUpdateVersion.equals("")) {
                listner.checkAppVersion(forceUpdateVersion);
            }
        } else {
            wsHelper.getAppVersions(listner);
        }
    }

    /**
     * The session-clear request is started, and the SDK logout runs right after without waiting
     * for its response. Post-logout handling is left to LogoutWSListenerImpl with NORMAL_LOGOUT.
     */
    @OnClick(R.id.btnLogout)
    void onClickLogout() {
        new WSHelper("CLEAR_SESSION").ClearSession(new LogoutWSListenerImpl(context, getActivity(), LogoutWSListenerImpl.LogoutType.NORMAL_LOGOUT), true);
        Gigya.getInstance(MyGigyaAccount.class).logout();
        AdobeHelper.AddMyProfileInterActionAA("Log Out");
    }

    /**
     * Click handler for one menu row, keyed by the keyword of its item map.
     */
    private class onButtonClicked implements View.OnClickListener {
        String keyword;

        public onButtonClicked(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(final View v) {
            // Two steps: the keyword selects an index, and the index selects the action. An
            // unknown keyword keeps -1 and reaches the default branch, which shows the
            // dynamic-menu error dialog. For example "my_rewards" gives 3, which calls onClickCR
            // and pushes no fragment.
            int index = -1;
            Fragment fragment = null;
            Timber.d("Rowan", "profile menu keyword = " + keyword);
            switch (keyword) {
                case "my_rewards":
                    index = 3;
                    break;
                case "my_changi_itinerary":
                    index = 4;
                    break;
                case "my_favourites":
                    index = 1;
                    break;
                case "my_trips":
                    index = 0;
                    break;
                case "my_shopping_cart":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    fragment = new MyTripsFragment();
                    break;
                case 1:
                    fragment = new MyFavouriteFragment("Home:My Profile");
                    AdobeHelper.AddStateActionAA("My Favourites", "MyFavourites", "Home:My Profile:My Favourites", "My Profile");
                    break;
                case 2:
                    // The shopping cart action is handed to ISCClickHelper along with account,
                    // which is null when no user was found on the last resume.
                    ISCClickHelper iscClickHelper = new ISCClickHelper(getActivity(), ProfileMenuFragment.this, TAG);
                    iscClickHelper.CheckForISC(account);
                    AdobeHelper.AddStateActionAA("ISHOPCHANGI", "ishopchangi", "Home:My Profile:My Changi Rewards:ISHOPCHANGI", "MyChangiRewards");
                    break;
                case 3:
                    onClickCR();
                    break;
                case 4:
                    // This local bundle shadows the field of the same name; the field is not
                    // touched here.
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "changi");
                    fragment = new YourDynamicItineraryFragment();
                    fragment.setArguments(bundle);
                    AdobeHelper.AddStateActionAA("My Changi Itinerary", "My Changi Itinerary", "Home:My Profile:My Changi Itinerary", "My Changi Itinerary");
                    break;
                default:
                    Helpers.showSimpleDialogAlert(context, context.getResources().getString(R.string.error_dynamic_menu));
                    break;
            }
            // Only indexes 0, 1 and 4 produce a fragment. Cases 2 and 3 act through helpers, and
            // the default case only shows a dialog.
            if (fragment != null) {
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack("ProfileMenuFragment").commit();
            }

            // These events are sent for every tap, including unknown keywords, and carry the raw
            // keyword.
            HashMap<String, String> flurryEvent = new HashMap<>();
            flurryEvent.put("module_name", keyword);

            AdobeHelper.AddMyProfileInterActionAA("Home:My Profile:" + keyword);

            FlurryHelper.sendFlurryEvent("My_Profile_Navigation", flurryEvent);
            Timber.d("My_Profile_Navigation", flurryEvent.toString());
        }
    }

    /**
     * Builds one row from an item map. Inflating with a null parent means the layout params come
     * from buttonContainer when refreshMenuList adds the row. The icon name comes from img_link,
     * and status "2" switches to the grey variant and greys the text and arrow.
     */
    private View getButtonView(HashMap<String, String> mapButton) {
        View node = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_profile, null, false);
        ImageView ImageIcon = (ImageView) node.findViewById(R.id.icon);
        TextView Textlabel = (TextView) node.findViewById(R.id.txtTitle);
        TextView txtNoti = (TextView) node.findViewById(R.id.txtNoti);
        RelativeLayout layoutNoti = (RelativeLayout) node.findViewById(R.id.notiLayout);
        TextView txtPoints = (TextView) node.findViewById(R.id.txtPoint);
        ImageView imgArrow = (ImageView) node.findViewById(R.id.arrow);
        final File fileForDownloadedFile;
        txtPoints.setVisibility(View.GONE);
        // The key itself is localized, so the label comes from a language-specific description
        // entry in the map.
        Textlabel.setText(mapButton.get(local.getKeyLocalized("description")));
        final String strURL = mapButton.get("img_link");
        String nfileName = strURL;

        String status = mapButton.get("status");
        if (status.equals("2")) {// Inactive status
            nfileName = nfileName + "_gray";
            Textlabel.setTextColor(getResources().getColor(R.color.gray_BB));
            imgArrow.setColorFilter(getResources().getColor(R.color.gray_BB));
            // Android delivers no clicks to a disabled view, so the listener attached at the end
            // has no effect on such rows.
            node.setEnabled(false);
        }

        AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
        // Example: img_link "trips" with status "2" looks for info/menu_images/trips_gray.png
        // under the auto-update directory and, if that file is absent, decodes the bundled asset
        // autoupdate/info/menu_images/trips_gray.png.
        fileForDownloadedFile = new File(autoupdateHelper.getAutoupdateDirectory(), "info/menu_images/" + nfileName + ".png");

        if (fileForDownloadedFile.exists()) {
            Bitmap bmImg = BitmapFactory.decodeFile(fileForDownloadedFile.getAbsolutePath());
            ImageIcon.setImageBitmap(bmImg);
        } else {
            Bitmap bmImg = Helpers.decodeAssetBitmap(getActivity(), "autoupdate/info/menu_images/" + nfileName + ".png");
            ImageIcon.setImageBitmap(bmImg);
        }
        // The badge starts hidden; each keyword case below may show it.
        layoutNoti.setVisibility(View.GONE);

        switch (mapButton.get("keyword")) {
            case "my_rewards":
                // Points are shown only when the EvveRia ID is linked with CR.
                if (Prefs.isLinkedEvveRiaIDWithCR()) {
                    // Example: 1200 stored points gives "1200" plus a space plus the localized
                    // word for points.
                    String point = Prefs.getCRPoints() + " " + local.getNameLocalized("points");
                    txtPoints.setVisibility(View.VISIBLE);
                    txtPoints.setText(point);
                }
                break;
            case "my_favourites":
                // The favourites count is stored as a string, and only the exact value "0" keeps
                // the badge hidden.
                String myFavCount = Prefs.getPrefs().getString("myFavouriteCount", "0");
                if (!myFavCount.equals("0")) {
                    layoutNoti.setVisibility(View.VISIBLE);
                    txtNoti.setText(myFavCount);
                }
                break;
            case "my_trips":
                int countLol = FlightHelper.getAddedFlightCount();
                if (countLol != 0) {
                    Timber.d("Rowan", "flight count " + countLol);
                    layoutNoti.setVisibility(View.VISIBLE);
                    txtNoti.setText(countLol + "");
                }
                Timber.d("Rowan", "flight count " + countLol);
                break;
            case "my_changi_itinerary":
                String ChangiItinerariesJSON = "";
                if (!Prefs.getSavedItineraryList().equals("")) {
                    ChangiItinerariesJSON = Prefs.getSavedItineraryList();
                    if (!ChangiItinerariesJSON.equalsIgnoreCase("")) {
                        // The badge shows the number of top-level keys in the saved map, not the
                        // total number of entries; {"a":[x,y],"b":[z]} shows 2.
                        HashMap<String, List<HashMap<String, String>>> itineraryMutableMasterList = new Gson().fromJson(ChangiItinerariesJSON, new TypeToken<HashMap<String, List<HashMap<String, String>>>>() {
                        }.getType());
                        layoutNoti.setVisibility(View.VISIBLE);
                        txtNoti.setText(String.valueOf(itineraryMutableMasterList.size()));
                    }
                }
                break;
            case "my_shopping_cart":
                // The ISC points value shows only when linked and when the stored string is
                // neither the literal "null" nor "0".
                if (Prefs.isLinkedEvveRiaIDWithISC() && !Prefs.getIshopChangiPoints().equals("null") && !Prefs.getIshopChangiPoints().equals("0")) {
                    layoutNoti.setVisibility(View.VISIBLE);
                    txtNoti.setText(Prefs.getIshopChangiPoints());
                }
                break;

        }
        // With neither the points text nor the badge showing, the points view becomes INVISIBLE
        // instead of GONE, so it still takes up its layout space.
        if (txtPoints.getVisibility() == View.GONE && layoutNoti.getVisibility() == View.GONE) {
            txtPoints.setVisibility(View.INVISIBLE);
        }
        node.setOnClickListener(new onButtonClicked(mapButton.get("keyword")));
        return node;
    }

    /**
     * Delegates to CRHelper, then records the CRMain state and starts the "Login" journey through
     * AdobeHelper.
     */
    private void onClickCR() {
        crHelper.onClickCR();

        AdobeHelper.AddStateActionAA("CRMain", "CRMain", "Home:My Profile:CRMain:Login", "My Profile");
        AdobeHelper.StartJourney("Login");
    }

    /**
     * Pushes ISCMainFragment, built from TAG and the value 2, onto the back stack.
     */
    public void GoTOISCMainPage() {
        ISCMainFragment fragment = ISCMainFragment.newInstance(TAG, 2);
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    /**
     * Item 0 takes a photo and item 1 picks from the gallery. When the camera permission check
     * returns false, nothing is captured here, and captureImage runs only later through
     * onRequestPermissionsResult.
     */
    private void showImageChooserDialog() {
        final String[] items = new String[]{getString(R.string.TakePhoto), getString(R.string.ChoosePhoto)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    if (Helpers.checkCameraPermission(getActivity().getApplicationContext(), getActivity())) {
                        captureImage();
                    }
                } else {
                    showGallary();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Parses the stored login JSON into account, loads a non-empty image URL into the header and
     * tells the host about the image path, or "", with isFromNetwork true. The signed-out branch
     * only resets texts and the logout button; it leaves account and imgCamera as they were.
     */
    public void refreshImgProfile() {
        if (!Prefs.getCommonLoginDetails().equals("")) {
            account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

            if (account.getImg() != null && account.getImg().length() > 0)
                imageLoader.displayImage(account.getImg(), ivProfileImage);

            imgCamera.setVisibility(View.VISIBLE);
            if (account.getImg() != null && account.getImg().length() > 0) {
                setMenuProfile(account.getImg(), true);
            } else {
                setMenuProfile("", true);
            }
            // The localized greeting is joined directly to the first name, with no separator
            // added.
            txtWelcome.setText(local.getNameLocalized("Hello, ") + account.getFirstName());
            btnSignIn.setText(local.getNameLocalized("VIEW/EDIT PROFILE"));
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            txtWelcome.setText(local.getNameLocalized("Welcome"));
            btnSignIn.setText(local.getNameLocalized("SIGN IN/SIGN UP"));
            btnLogout.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing first stops repeated resumes from stacking duplicate rows. Rows keep the order of
     * itemList, which must have been set by newInstance or restored in onCreate.
     */
    public void refreshMenuList() {
        Timber.d("Rowan", "refresh menu list ");
        //iterate the list and create a button from each.
        buttonContainer.removeAllViews();
        for (HashMap<String, String> button : itemList) {
            buttonContainer.addView(getButtonView(button));
        }
    }

    /**
     * Only a MyProfileActivity host receives the header image; the call does nothing under any
     * other host.
     */
    private void setMenuProfile(String imgPath, boolean isFromNetwork) {
        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).setProfileMenuImage(imgPath, isFromNetwork);
        }
    }

    private void captureImage() {
        // Started from the fragment, so the captured image reaches onActivityResult and
        // ImagePicker.shouldHandle.
        ImagePicker.cameraOnly().start(this);
    }

    private void showGallary() {
        getImagePicker().start();
    }

    /**
     * Gallery picker for exactly one image, with folder mode, no video and no camera tile. Its
     * text is fixed in English, and captured images are saved under a "Camera" directory with the
     * full directory set to the external storage root.
     */
    private ImagePicker getImagePicker() {
        return ImagePicker.create(this)
                .language("en") // Set image picker language
                .theme(R.style.ImagePickerTheme)
                .returnMode(ReturnMode.NONE) // set whether pick and / or camera action should return immediate result or not.
                .folderMode(true) // folder mode
                .includeVideo(false) // include video
                .toolbarArrowColor(Color.WHITE) // set toolbar arrow up color
                .toolbarFolderTitle("Select Profile Image") // folder selection title
                .toolbarImageTitle("Tap to select") // image selection title
                .toolbarDoneButtonText("DONE") // done button text
                .single()
                .showCamera(false) // show camera or not
                .imageDirectory("Camera") // directory name for captured image
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath()); // can be full path
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is cancelled, is ignored, and only the first
        // permission in the array is checked.
        if (requestCode == RC_CAMERA) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("Rowan", "profile menu fragment " + requestCode);
        // A null intent or a missing "From" extra throws inside the try block; the exception is
        // printed and from stays "", so no sign-up branch matches.
        String from = "";
        try {
            from = data.getExtras().get("From").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestCode == MyProfileActivity.SIGNUP_REQUEST_CODE) {
            // Only a "Register" result, compared without regard to case, shows the activation
            // email dialog and the sign-up events; other sign-in results do nothing here.
            if (from.equalsIgnoreCase("Register")) {
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID."), getString(R.string.ok_button));
                AdobeHelper.AddStateActionAA("Sign up", "Sign up", "Home:My Profile:Sign up", "My Profile");
                AdobeHelper.AddMyProfileInterActionAA("Home:My Profile:Sign Up");
            }
        } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Any other request code goes to ImagePicker, and the path of the first chosen image
            // is uploaded.
            Image image = ImagePicker.getFirstImageOrNull(data);
            uploadProfileImage(image.getPath());
        }
    }

    /**
     * The photo is loaded through getPortraitPhoto, compressed to JPEG at quality 60 and
     * base64-encoded with DEFAULT flags, which wrap lines. The request then resends every stored
     * account field along with img, so the update carries the whole profile. Nothing is sent when
     * account is null, though the image is still encoded.
     */
    private void uploadProfileImage(String imgGPath) {
        Bitmap imgBitmap;
        String base64Str = "";
        try {
            imgBitmap = Helpers.getPortraitPhoto(imgGPath);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] byte_arr = stream.toByteArray();
            base64Str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WSHelper wsHelper = new WSHelper("device_user_details/");
        WSProfileListenerImpl listener = new WSProfileListenerImpl(getActivity());
        if (account != null) {
            RequestParams reqParam = new RequestParams();
            reqParam.put("username", account.getName());
            reqParam.put("phone_num", account.getPhoneNum());
            reqParam.put("timestamp", account.getTimestamp());
            reqParam.put("nationality", account.getNationality());
            reqParam.put("country_code", account.getCountryCode());
            reqParam.put("first_name", account.getFirstName());
            reqParam.put("last_name", account.getLastName());
            reqParam.put("gender", account.getGender());
            reqParam.put("residential_country", account.getResidentialCountry());
            reqParam.put("dob", account.getDOB());
            reqParam.put("address", account.getAddress());
            reqParam.put("postal_code", account.getPostalCode());
            reqParam.put("consent", account.getConsent());
            reqParam.put("img", base64Str);
            wsHelper.accountUpdate(listener, true, LANGUAGE, reqParam);
        }
    }

    /**
     * Handles the profile update response; it is created per upload in uploadProfileImage.
     */
    private class WSProfileListenerImpl extends WSListener {
        private boolean isRefresh = false;

        public WSProfileListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onDeviceUserDetailsReceived(String deviceUserDetailsJSON) {
            super.onDeviceUserDetailsReceived(deviceUserDetailsJSON);

            // The server's user details replace the stored login string, and refreshImgProfile
            // then parses them again, so account and the header show the returned state; a null
            // response changes nothing.
            if (deviceUserDetailsJSON != null) {
                Prefs.setCommonLoginDetails(deviceUserDetailsJSON);
                //Display Image
                refreshImgProfile();
            }
        }

        /**
         * Both error overloads end in the same dialog; the errorCode and errorMessage of the
         * four-argument form are not passed to showErrorDialog.
         */
        @Override
        public void onWSError(String response, String globalErrCode) {
            super.onWSError(response, globalErrCode);
            showErrorDialog(response, globalErrCode);
        }

        @Override
        public void onWSError(String response, String globalErrCode, String errorCode, String errorMessage) {
            super.onWSError(response, globalErrCode, errorCode, errorMessage);
            showErrorDialog(response, globalErrCode);
        }

        /**
         * Reads the message from detail and an optional error_code. When detail is an array, the
         * loop leaves the last element: detail ["A","B"] first reads as the text ["A","B"], which
         * starts with "[" and ends with "]", so it is parsed as an array and yields "B". A JSON
         * failure keeps whatever was read before it.
         */
        private void showErrorDialog(String response, String globalErrCode) {
            String strErrorMsgFromGlobalResponse = "";
            String strErrorCodeFromGlobalResponse = "";
            if (response != null) {
                try {
                    JSONObject jRoot = new JSONObject(response);
                    strErrorMsgFromGlobalResponse = jRoot.getString("detail");
                    if (strErrorMsgFromGlobalResponse != null && strErrorMsgFromGlobalResponse.length() > 0) {
                        if (strErrorMsgFromGlobalResponse.trim().startsWith("[") && strErrorMsgFromGlobalResponse.trim().endsWith("]")) {
                            JSONArray nErrMsgJArray = jRoot.getJSONArray("detail");
                            for (int i = 0; i < nErrMsgJArray.length(); i++) {
                                strErrorMsgFromGlobalResponse = nErrMsgJArray.get(i).toString();
                            }
                        }
                    }
                    if (jRoot.has("error_code")) {
                        strErrorCodeFromGlobalResponse = jRoot.optString("error_code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            HashMap<String, String> flurryEvent = new HashMap<>();
            flurryEvent.put("success", "0");
            FlurryHelper.sendFlurryEvent("EvveRia ID Profile Logout Click", flurryEvent);

            Helpers.showErrorAlertDialogWithStandardMsgInActivity(getActivity(), strErrorMsgFromGlobalResponse, strErrorCodeFromGlobalResponse,local);
        }
    }

    //Set notification count.
    private void setNotificationCount() {
        // Parses the stored flight list, marks each flight as flow "1" when it has an origin or
        // "2" otherwise, and asks SmartAlertDataHndler for its alert count. The number shown,
        // however, is the count of this app's active system notifications.
        ArrayList<FlightModel> flightAlertList = new ArrayList<>();
        txtAlertNoti.setText(local.getNameLocalized("View your notifications"));
        int userNotiCount;

        try {
            SmartAlertDataHndler mDbHelper = new SmartAlertDataHndler(getActivity());
            JSONObject jObjFromMyFlightDetails = new JSONObject(Prefs.getMyFlight());
            JSONArray jFlightsArray = jObjFromMyFlightDetails.getJSONArray("results");

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            for (int i = 0; i < jFlightsArray.length(); i++) {
                JSONObject jChildJSONObject = jFlightsArray.getJSONObject(i);
                FlightModel mFlight = gson.fromJson(jChildJSONObject.toString(), FlightModel.class);

                if (mFlight.getOrigin() != null) {
                    mFlight.setFlow("1");
                } else {
                    mFlight.setFlow("2");
                }
                flightAlertList.add(mFlight);
                // The value returned by getalertCount is not used here.
                mDbHelper.getalertCount(mFlight.getFlightno(), mFlight.getScheduledDate(), mFlight.getFlow());
            }

            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            userNotiCount = mNotificationManager.getActiveNotifications().length;

            Timber.d("Rowan : red dot >>> noti count " + userNotiCount);

            // One notification gives the singular text; two or more give the plural, for example
            // "You have 3 new notifications" with the number placed at %s.
            if (userNotiCount != 0) {
                imgNotiDot.setVisibility(View.VISIBLE);
                if (userNotiCount > 1) {
                    txtAlertNoti.setText(Html.fromHtml(String.format(local.getNameLocalized("You have <u><b>%s new notifications</b></u>"), userNotiCount)));
                } else {
                    txtAlertNoti.setText(Html.fromHtml(String.format(local.getNameLocalized("You have <u><b>%s new notification</b></u>"), userNotiCount)));
                }
            } else {
                imgNotiDot.setVisibility(View.GONE);
                txtAlertNoti.setText(local.getNameLocalized("View your notifications"));
            }

            // Set Alert Notification count in MyProfile Activity.
            if (getActivity() instanceof MyProfileActivity) {
                ((MyProfileActivity) getActivity()).setAletsNoti(userNotiCount);
            }

            Timber.d("Rowan", "notification count " + userNotiCount);

        } catch (JSONException e) {
            // If the stored flight string is not JSON or has no "results", everything after it is
            // skipped, so the default text set above stays and the dot keeps its previous
            // visibility.
            e.printStackTrace();
        }
    }

    public void ShowOrNotMaintenanceMsg() {
        // Only status 1 shows the message. The stored JSON is read with the localized "msg" key,
        // and if parsing fails the view is still shown with its previous text.
        if (Prefs.getMaintenanceMsgStatus() == 1) {
            try {
                JSONObject jRoot = new JSONObject(Prefs.getCRMaintenanceMsg());
                String strMsg = jRoot.getString(local.getKeyLocalized("msg"));
                txtCRMaintenanceMsg.setText(strMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            txtCRMaintenanceMsg.setVisibility(View.VISIBLE);
        } else {
            txtCRMaintenanceMsg.setVisibility(View.GONE);
        }
    }

    // OCID account management maintenace msg check
    public void CheckOCIDMaintenanceMsg() {
        int isOCIDMaintenanceStatus = Prefs.getOCIDMaintenanceStatus();
        // Status 2 greys out and disables both the sign-in and logout buttons; any other value
        // restores the enabled orange style.
        if (isOCIDMaintenanceStatus == 2) {
            btnSignIn.setBackgroundResource(R.drawable.rounded_gray_background_30);
            btnSignIn.setEnabled(false);
            btnLogout.setTextColor(getResources().getColor(R.color.white));
            btnLogout.setBackgroundResource(R.drawable.rounded_gray_background_30);
            btnLogout.setEnabled(false);
        } else {
            btnSignIn.setBackgroundResource(R.drawable.rounded_orange_background);
            btnSignIn.setEnabled(true);
            btnLogout.setTextColor(getResources().getColor(R.color.orange));
            btnLogout.setBackgroundResource(R.drawable.rounded_orange_border_background);
            btnLogout.setEnabled(true);
        }
    }

    /**
     * Compares two item maps by the strings under their order key through AlphanumComparator's
     * compare; it is not used inside this class.
     */
    public static class OrderComparator extends AlphanumComparator {
        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
            String stringsForSorting1 = o1.get("order").toString();
            String stringsForSorting2 = o2.get("order").toString();
            return super.compare(stringsForSorting1, stringsForSorting2);
        }
    }
}
