/*
 * Collects the details for one poorly rated experience category and passes them to
 * ContactInfoOneFragment. The first entry of the "experience_name" argument drives setupCategory.
 * That call picks which of four input layouts is visible, which five options are offered and which
 * inputs Next reads. Option taps, the terminal and location dialogs, the date and time pickers,
 * outlet lists read from local JSON files and flight suggestions fetched through WSHelper all
 * write into view text or into the string fields. Next, or a left swipe, copies those fields into
 * a Bundle, commits the replacement fragment and then runs clearAll.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.galterio.cagapp.R;
import com.evveria.adapter.MediaListAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FixedHoloDatePickerDialog;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.main.Application;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The string fields are named after the Bundle keys that Next writes, and they are the state that
 * travels on. The static date fields are the only state shared across instances. Most handlers
 * read nameList.get(0), and nameList is set once in addWidgets, so the category stays fixed for
 * the life of the view.
 */
public class FeedbackDetailsFragment extends RootFragment {

    private TextView tvExperienceName;
    /**
     * The five option views, in the order used as indexes 0 to 4 of every array in categoryImgMap,
     * categoryImgRoMap and categoryNameMap, and as keys of selectState.
     */
    private TextView tvFirst;
    private TextView tvSecond;
    private TextView tvThird;
    private TextView tvFourth;
    private TextView tvFifth;

    private TextView tvAddPhoto;
    private TextView btnClearAll;
    private Button btnNext;

    /**
     * For a known category, setupCategory leaves exactly one of these four visible. Next, the
     * suggestion watcher setup and onSuggestionReceived all branch on which one is visible, so
     * they must run after setupCategory.
     */
    private LinearLayout layout_one;
    private LinearLayout layout_two;
    private LinearLayout layout_three;
    private LinearLayout layout_four;
    /**
     * txtFlightNo belongs to the layout_one path, and the incoming and outgoing pair to the
     * layout_four path. A field gets a suggestion watcher only if its layout is visible when
     * addWidgets reaches the watcher setup.
     */
    private AutoCompleteTextView txtFlightNo;
    private AutoCompleteTextView txtIncomingFlightNo;
    private AutoCompleteTextView txtOutgoingFlightNo;
    /**
     * Next reads the unsuffixed date and time pair when layout_one shows, the Two pair for
     * layout_two and the Four pair for layout_four. Each pair writes the same flight_date and
     * flight_time fields.
     */
    private EditText txtFlightDate;
    private EditText txtTimeOfIncident;
    private EditText txtFlightDateTwo;
    private EditText txtTimeOfIncidentTwo;
    private EditText txtFlightDateFour;
    private EditText txtTimeOfIncidentFour;
    /**
     * Next reads txtTerminal only on the layout_two path and txtTerminalThree only on the
     * layout_three path, but displayTerminal writes both, so either can open the shared dialog.
     */
    private EditText txtTerminal;
    private EditText txtTerminalThree;
    /**
     * txtLocation is filled by the fixed list in displayLocation. txtLocationThree gets its
     * suggestions from the outlet picked in txtShopOutlet, and its text is later turned back into
     * a stored value through locationParams.
     */
    private AutoCompleteTextView txtLocation;
    private AutoCompleteTextView txtLocationThree;
    private AutoCompleteTextView txtShopOutlet;
    /**
     * One description box serves every category. Next stores its text into the detail field that
     * matches the visible layout and category name.
     */
    private EditText txtDescription;
    /**
     * Only the Public buttons are read. When a Public button is unchecked, Next sends "Transit
     * Area" for that layout.
     */
    private RadioButton rdoPublicArea;
    private RadioButton rdoTransitArea;
    private RadioButton rdoPublicAreaThree;
    private RadioButton rdoTransitAreaThree;

    /**
     * Horizontal strip of attached images, backed by mediaListAdapter. clearAll empties it and
     * hides it.
     */
    public RecyclerView lstMedia;

    private ScrollView scrollView;
    LocalizationHelper local;

    private boolean isSelected = false;
    /**
     * todayDate is today's date written as year-month-day with no zero padding. formattedDate is
     * the helper's reformatting of it, and the date picker parses it when its field is empty.
     */
    private String todayDate = "", formattedDate;

    /**
     * Last parsed or picked date, static and shared by every instance. month is 0-based, as
     * Calendar uses it. The date picker reads and writes these fields, and the time picker reads
     * them.
     */
    private static int year;
    private static int month;
    private static int day;

    /**
     * Held by this fragment instance. Each call to the matching picker method replaces it.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    /**
     * All three maps are keyed by the six category names that setupCategory and changeImage switch
     * on, so every lookup made inside those switches finds an entry. initData fills them.
     */
    private LinkedHashMap<String, int[]> categoryImgMap;
    private LinkedHashMap<String, int[]> categoryImgRoMap;
    private LinkedHashMap<String, String[]> categoryNameMap;
    /**
     * Maps each option view id to whether it is the selected one. A selection sets the other four
     * to false, so at most one is true at a time.
     */
    private HashMap<Integer, Boolean> selectState;

    WSHelper wsHelper;
    /**
     * A suggestion pick sets this just before its setText. The afterTextChanged that follows
     * resets it and skips one request. All three flight fields share it, so it only holds across
     * that one synchronous setText.
     */
    private boolean mBlockCompletion = false;

    /**
     * Both adapters are rebuilt on every suggestion response, over the same new list.
     */
    ArrayAdapter<String> autoCompleteadapter, autoCompleteadapterOutgoing;

    /**
     * Holds the picked images. Its item count drives the three-image limit in the add-photo
     * handler and the attachment fields filled by getMediaData.
     */
    private MediaListAdapter mediaListAdapter;
    /**
     * Starts empty. addWidgets replaces it with the "experience_name" argument when that key is
     * present; otherwise it stays empty.
     */
    private ArrayList<String> nameList;
    private ViewFlipper mViewFlipper;
    private Animation mInFromRight;
    private Animation mOutToLeft;

    private Animation mInFromLeft;
    private Animation mOutToRight;

    /**
     * Values handed to the next screen. They default to "", but the scores can become null when an
     * argument is missing.
     */
    String arrival_score = "";
    String departure_score = "";
    String cleanliness_score = "";
    String friendliness_score = "";
    String shopping_score = "";
    String fnb_score = "";
    String other_score = "";
    String outgoing_flight_no = "";
    String incoming_flight_no = "";
    String flight_date = "";
    String flight_time = "";
    String arrival_aoc = "";
    String departure_aoc = "";
    String cleanliness_aoc = "";
    String friendliness_aoc = "";
    String fnb_aoc = "";
    String shopping_aoc = "";
    String fnb_outlet = "";
    String fnb_terminal = "";
    String fnb_location = "";
    String fnb_area = "";
    String shopping_outlet = "";
    String shopping_terminal = "";
    String shopping_location = "";
    String shopping_area = "";
    String additional_type = "";
    String additional_terminal = "";
    String additional_detail = "";
    String departure_detail = "";
    String arrival_detail = "";
    String friendliness_detail = "";
    String cleanliness_detail = "";
    String shopping_detail = "";
    String fnb_detail = "";
    String incident_terminal = "";
    String incident_area = "";
    String incident_location = "";
    String attachment_name1 = "";
    String attachment_name2 = "";
    String attachment_name3 = "";
    String attachment_name4 = "";
    String attachment_name5 = "";
    String attachment_doc1 = "";
    String attachment_doc2 = "";
    String attachment_doc3 = "";
    String attachment_doc4 = "";
    String attachment_doc5 = "";

    /**
     * The returned fragment has no arguments. A caller must set arguments carrying
     * "experience_name" (and the scores) before the view is created, because setupCategory and
     * later handlers depend on them.
     */
    public static FeedbackDetailsFragment newInstance() {
        return new FeedbackDetailsFragment();
    }

    /**
     * shopOutlets is rebuilt on each getShopAndDineList call from the shop or dine JSON. Each map
     * is read for "name", "name_zh" and "location" by the adapter and the outlet click handler.
     */
    private ArrayList<HashMap<String, Object>> shopOutlets;
    private ArrayList<HashMap<String, String>> locations, cleanlinessLocations;
    /**
     * Maps the displayed location label to "description#unit_no". Filled when an outlet is picked.
     */
    private HashMap<String, String> locationParams, cleanlinessLocationParams;

    /**
     * Creating the helper here means local exists before onCreateView builds the title text and
     * setupCategory builds the option labels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        local = new LocalizationHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters, and the fragment
        // manager adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_feedback_details, container, false);
        RelativeLayout titleBar = (RelativeLayout) v.findViewById(R.id.titleBar);
        // Top padding equal to the status bar height keeps the title bar below it.
        titleBar.setPadding(0, Helpers.getStatusBarHeight(getActivity()), 0, 0);
        ((TextView) v.findViewById(R.id.lblTopbar)).setText(local.getNameLocalized("RATE YOUR EXPERIENCE"));

        // Scores are looked up by the category display names. Bundle.getString returns null for a
        // missing key; that null replaces the "" default and is passed on to the next screen.
        Bundle extras = getArguments();
        // Without arguments, every score keeps its "" default and addWidgets finds no
        // "experience_name" either.
        if (extras != null) {
            arrival_score = extras.getString("Arrival Experience");
            departure_score = extras.getString("Departure Experience");
            cleanliness_score = extras.getString("Airport Cleanliness");
            friendliness_score = extras.getString("Friendliness of Airport Staff");
            shopping_score = extras.getString("Shopping");
            fnb_score = extras.getString("Food & Beverage");
            other_score = extras.getString("Other Facilities");
        }

        addWidgets(v);

        // Created after addWidgets. The outlet and location listeners wired there only touch this
        // map when clicked, which happens after onCreateView has returned.
        locationParams = new HashMap<>();
        cleanlinessLocationParams = new HashMap<>();

        return v;
    }

    /**
     * Only RESULT_OK is handled, so cancelled results are ignored. Codes 10 and 11 add a photo
     * through the adapter, and 12 opens the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, including a cancelled pick, skips the switch, and the
        // adapter is left as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    mediaListAdapter.fillPhoto(data);
                    break;
                case 11:
                    mediaListAdapter.fillPhotoByCustomisedGallery(data);
                    break;
                case 12:
                    Helpers.showCameraActivityForResult(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts 50dp to pixels and rounds to the nearest pixel. Density 2.0 gives 100.5, cast to
     * 100, and 3.0 gives 150. Below API 23 it returns 0, so there is no extra offset.
     */
    public int calculateDropDownHeight() {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int height = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            height = (int) ((50 * scale) + 0.5f); // round to the nearest pixel
        }

        return height;
    }

    /**
     * Looks up every view, then runs initData and setupCategory before any code that checks layout
     * visibility. It then wires the click, focus and dialog listeners and builds the media list.
     * impl is created before any suggestion watcher can fire. Touch listeners for swiping are
     * added last.
     */
    private void addWidgets(View v) {
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        tvExperienceName = (TextView) v.findViewById(R.id.tvExperienceName);
        tvFirst = (TextView) v.findViewById(R.id.tvFirst);
        tvSecond = (TextView) v.findViewById(R.id.tvSecond);
        tvThird = (TextView) v.findViewById(R.id.tvThird);
        tvFourth = (TextView) v.findViewById(R.id.tvFourth);
        tvFifth = (TextView) v.findViewById(R.id.tvFifth);
        tvAddPhoto = (TextView) v.findViewById(R.id.tvAddPhoto);
        btnClearAll = (TextView) v.findViewById(R.id.btnClearAll);
        btnNext = (Button) v.findViewById(R.id.btnSubmit);

        layout_one = (LinearLayout) v.findViewById(R.id.layout_one);
        layout_two = (LinearLayout) v.findViewById(R.id.layout_two);
        layout_three = (LinearLayout) v.findViewById(R.id.layout_three);
        layout_four = (LinearLayout) v.findViewById(R.id.layout_four);

        txtFlightDate = (EditText) v.findViewById(R.id.txtFlightDate);
        txtTimeOfIncident = (EditText) v.findViewById(R.id.txtTimeOfIncident);

        txtFlightDateTwo = (EditText) v.findViewById(R.id.txtFlightDateTwo);
        txtTimeOfIncidentTwo = (EditText) v.findViewById(R.id.txtTimeOfIncidentTwo);
        txtTerminal = (EditText) v.findViewById(R.id.txtTerminal);
        txtTerminalThree = (EditText) v.findViewById(R.id.txtTerminalThree);
        txtLocationThree = (AutoCompleteTextView) v.findViewById(R.id.txtLocationThree);
        txtLocation = (AutoCompleteTextView) v.findViewById(R.id.txtLocation);
        txtShopOutlet = (AutoCompleteTextView) v.findViewById(R.id.txtShopOutlet);

        txtDescription = (EditText) v.findViewById(R.id.txtDescription);
        rdoPublicArea = (RadioButton) v.findViewById(R.id.rdoPublicArea);
        rdoTransitArea = (RadioButton) v.findViewById(R.id.rdoTransitArea);
        rdoPublicAreaThree = (RadioButton) v.findViewById(R.id.rdoPublicAreaThree);
        rdoTransitAreaThree = (RadioButton) v.findViewById(R.id.rdoTransitAreaThree);

        txtIncomingFlightNo = (AutoCompleteTextView) v.findViewById(R.id.txtIncomingFlightNo);
        txtIncomingFlightNo.showDropDown();
        txtOutgoingFlightNo = (AutoCompleteTextView) v.findViewById(R.id.txtOutgoingFlightNo);
        txtOutgoingFlightNo.showDropDown();
        txtFlightDateFour = (EditText) v.findViewById(R.id.txtFlightDateFour);
        txtTimeOfIncidentFour = (EditText) v.findViewById(R.id.txtTimeOfIncidentFour);

        txtFlightNo = (AutoCompleteTextView) v.findViewById(R.id.txtFlightNo);
        // Pushes the suggestion list down by calculateDropDownHeight pixels, which is 0 below API
        // 23.
        txtFlightNo.setDropDownVerticalOffset(calculateDropDownHeight());//new dropdown height
        txtFlightNo.showDropDown();

        // Must come before setupCategory below, which indexes the three maps that initData fills.
        initData();

        nameList = new ArrayList<>();

        // "experience_name" must hold at least one entry. Only element 0 is used, and every later
        // nameList.get(0) (Next, Clear All, category taps, getMediaData) throws on an empty list.
        // setupCategory has to run here, before the visibility checks further down that decide
        // which flight fields get the suggestion watcher.
        if (getArguments() != null && getArguments().containsKey("experience_name")) {
            nameList = getArguments().getStringArrayList("experience_name");
            setupCategory(nameList.get(0));
            // Runs for every category, not only Shopping and Food & Beverage. Any name other than
            // "Shopping" reads the dine file and wires txtShopOutlet from it.
            getShopAndDineList(nameList.get(0));
        }

        final Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, and +1 gives the calendar month number. todayDate below is
        // not zero-padded, e.g. "Y-3-5" for month 3, day 5.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        todayDate = currentYear + "-" + currentMonth + "-" + currentDay;

        // The date picker falls back to this value when a date field is empty and parses it with
        // "dd MMMM yyyy". The helper's output has to come out in that shape.
        formattedDate = Helpers.formatttedStringForDOB("yyyy-mm-dd", todayDate);

        // All five options start unselected, which matches the plain icons setupCategory has just
        // set.
        selectState = new HashMap<>();

        selectState.put(R.id.tvFirst, false);
        selectState.put(R.id.tvSecond, false);
        selectState.put(R.id.tvThird, false);
        selectState.put(R.id.tvFourth, false);
        selectState.put(R.id.tvFifth, false);

        // Five separate listener instances. CategoryClickListener holds no fields, so all state
        // for a tap lives in selectState and the fragment fields.
        tvFirst.setOnClickListener(new CategoryClickListener());
        tvSecond.setOnClickListener(new CategoryClickListener());
        tvThird.setOnClickListener(new CategoryClickListener());
        tvFourth.setOnClickListener(new CategoryClickListener());
        tvFifth.setOnClickListener(new CategoryClickListener());

        // Opens the date picker for the layout_one date field. The picker reads the current text
        // of this field, or today's date when the field is empty.
        txtFlightDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //This line of code clear auto-suggest dropdown when calendar popup is select
                txtFlightNo.clearFocus();
                ShowPopupCalendarAndSetText(getActivity(), txtFlightDate);
            }
        });

        txtFlightDateTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopupCalendarAndSetText(getActivity(), txtFlightDateTwo);
            }
        });

        // Each date field passes itself to ShowPopupCalendarAndSetText, so the picked date is
        // written back only into the field that was tapped.
        txtFlightDateFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears focus from both flight-number fields so their suggestion dropdowns close
                // before the calendar opens.
                txtIncomingFlightNo.clearFocus();
                txtOutgoingFlightNo.clearFocus();
                ShowPopupCalendarAndSetText(getActivity(), txtFlightDateFour);
            }
        });

        txtIncomingFlightNo.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    txtIncomingFlightNo.clearFocus();
                }
            }
        });

        txtOutgoingFlightNo.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    txtOutgoingFlightNo.clearFocus();
                }
            }
        });

        // The three time fields each open their own picker. The picker always starts at the
        // current time and writes only into the tapped field.
        txtTimeOfIncident.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTimeCalendarAndSetText(getActivity(), txtTimeOfIncident);
            }
        });


        txtTimeOfIncidentTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTimeCalendarAndSetText(getActivity(), txtTimeOfIncidentTwo);
            }
        });

        txtTimeOfIncidentFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTimeCalendarAndSetText(getActivity(), txtTimeOfIncidentFour);
            }
        });

        // Tapping either terminal field opens the same four-item list. A pick sets both fields, so
        // switching layouts would show the same terminal.
        txtTerminal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTerminal();
            }
        });


        txtTerminalThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTerminal();
            }
        });

        // Only txtLocation opens the fixed location dialog. txtLocationThree gets a separate click
        // listener in getShopAndDineList that shows the outlet-based suggestions.
        txtLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLocation();
            }
        });


        btnClearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means only the two buttons close the dialog, and only OK
                // runs clearAll. Cancel leaves the form untouched.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.AlertClear)
                        .setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                clearAll();
                            }
                        })
                        .setCancelable(false).create().show();

                // photoCount is a static field of Application, so the assignment below writes the
                // same field whatever getInstance returns.
                Application.getInstance();
                // Runs right after show() returns, so the count is reset whether or not the user
                // then confirms.
                Application.photoCount = 0;
            }
        });

        // Save Results
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Application.getInstance();
                Application.photoCount = 0;

                // Only the layout shown for the category is read. Fields belonging to other
                // categories keep their previous values.
                if (layout_one.getVisibility() == View.VISIBLE) {
                    // layout_one serves both Departure and Arrival. The same two inputs go to the
                    // departure or the arrival fields depending on the category name.
                    if (nameList.get(0).toString().equals("Departure Experience")) {
                        outgoing_flight_no = txtFlightNo.getText().toString();
                        departure_detail = txtDescription.getText().toString();
                    } else if (nameList.get(0).toString().equals("Arrival Experience")) {
                        incoming_flight_no = txtFlightNo.getText().toString();
                        arrival_detail = txtDescription.getText().toString();
                    }
                    // Written for both Departure and Arrival. For any other name that uses
                    // layout_one, only the date and time are taken from this layout.
                    flight_date = txtFlightDate.getText().toString();
                    flight_time = txtTimeOfIncident.getText().toString();
                }

                if (layout_two.getVisibility() == View.VISIBLE) {
                    flight_date = txtFlightDateTwo.getText().toString();
                    flight_time = txtTimeOfIncidentTwo.getText().toString();
                    incident_terminal = txtTerminal.getText().toString();
                    // incident_location already holds the English name that displayLocation
                    // stored, not the localized text shown in txtLocation, and it keeps that
                    // value.
                    incident_location = incident_location;
                    // Anything other than a checked Public Area, including neither button checked,
                    // is sent as "Transit Area".
                    incident_area = rdoPublicArea.isChecked() ? "Public Area" : "Transit Area";
                    cleanliness_detail = txtDescription.getText().toString();
                }

                // Shopping and Food & Beverage share layout_three and its inputs. The category
                // name decides whether they land in the shopping_* or the fnb_* fields.
                if (layout_three.getVisibility() == View.VISIBLE) {

                    if (nameList.get(0).toString().equals("Shopping")) {
                        shopping_outlet = txtShopOutlet.getText().toString();
                        shopping_terminal = txtTerminalThree.getText().toString();
                        // Maps the location text to its "description#unit_no" value. Text that is
                        // not a key in locationParams yields null, and that null is what goes into
                        // the bundle.
                        shopping_location = locationParams.get(txtLocationThree.getText().toString().trim());
                        shopping_area = rdoPublicAreaThree.isChecked() ? "Public Area" : "Transit Area";
                        shopping_detail = txtDescription.getText().toString();
                    } else if (nameList.get(0).toString().equals("Food & Beverage")) {
                        fnb_outlet = txtShopOutlet.getText().toString();
                        fnb_terminal = txtTerminalThree.getText().toString();
                        fnb_location = locationParams.get(txtLocationThree.getText().toString().trim());
                        fnb_area = rdoPublicAreaThree.isChecked() ? "Public Area" : "Transit Area";
                        fnb_detail = txtDescription.getText().toString();
                    }
                }

                // Unlike layout_one, which fills one flight number according to the category, this
                // layout fills both the incoming and the outgoing number at once.
                if (layout_four.getVisibility() == View.VISIBLE) {
                    outgoing_flight_no = txtOutgoingFlightNo.getText().toString();
                    incoming_flight_no = txtIncomingFlightNo.getText().toString();
                    flight_date = txtFlightDateFour.getText().toString();
                    flight_time = txtTimeOfIncidentFour.getText().toString();
                    friendliness_detail = txtDescription.getText().toString();
                }

                // Must run before the bundle is filled, because it sets the attachment fields
                // copied below.
                getMediaData();

                //Go to Contact Info
                Bundle bundle = new Bundle();
                // A fresh ContactInfoOneFragment is built on every submit, so each commit carries
                // its own Bundle.
                Fragment frag04 = ContactInfoOneFragment.newInstance();

                // The next fragment receives an empty list under this key, not this screen's
                // names.
                bundle.putStringArrayList("experience_name", new ArrayList<String>());

                bundle.putString("call_from", "FeedBackDetailsFragment");
                // Only the first experience name is passed on.
                bundle.putString("poor_exp_name", nameList.get(0).toString());
                // A score that was missing from the arguments is null here, and Bundle.putString
                // stores that null as it is.
                bundle.putString("arrival_score", arrival_score);
                bundle.putString("departure_score", departure_score);
                bundle.putString("cleanliness_score", cleanliness_score);
                bundle.putString("friendliness_score", friendliness_score);
                bundle.putString("shopping_score", shopping_score);
                bundle.putString("fnb_score", fnb_score);
                bundle.putString("other_score", other_score);

                // Only slots 1 to 3 go into the bundle. This matches the three-image limit that
                // the add-photo handler enforces and the three cases filled by getMediaData.
                bundle.putString("attachment_name1", attachment_name1);
                bundle.putString("attachment_name2", attachment_name2);
                bundle.putString("attachment_name3", attachment_name3);

                bundle.putString("attachment_doc1", attachment_doc1);
                bundle.putString("attachment_doc2", attachment_doc2);
                bundle.putString("attachment_doc3", attachment_doc3);

                // Each aoc value is the option recorded by changeImage for that category, or ""
                // when no option was tapped or after clearAll.
                bundle.putString("departure_aoc", departure_aoc);
                bundle.putString("arrival_aoc", arrival_aoc);
                bundle.putString("cleanliness_aoc", cleanliness_aoc);
                bundle.putString("friendliness_aoc", friendliness_aoc);
                bundle.putString("shopping_aoc", shopping_aoc);
                bundle.putString("fnb_aoc", fnb_aoc);
                // Flight numbers and the date and time come from whichever layout was read above.
                // For a category whose layout has no flight fields, they keep their earlier
                // values, which are "" after clearAll.
                bundle.putString("outgoing_flight_no", outgoing_flight_no);
                bundle.putString("incoming_flight_no", incoming_flight_no);
                bundle.putString("flight_date", flight_date);
                bundle.putString("flight_time", flight_time);
                bundle.putString("fnb_outlet", fnb_outlet);
                bundle.putString("fnb_terminal", fnb_terminal);
                bundle.putString("fnb_location", fnb_location);
                bundle.putString("fnb_area", fnb_area);
                bundle.putString("shopping_outlet", shopping_outlet);
                bundle.putString("shopping_terminal", shopping_terminal);
                bundle.putString("shopping_location", shopping_location);
                bundle.putString("shopping_area", shopping_area);
                bundle.putString("additional_type", additional_type);
                bundle.putString("additional_terminal", additional_terminal);
                bundle.putString("additional_detail", additional_detail);
                bundle.putString("departure_detail", departure_detail);
                bundle.putString("arrival_detail", arrival_detail);
                bundle.putString("friendliness_detail", friendliness_detail);
                bundle.putString("cleanliness_detail", cleanliness_detail);
                bundle.putString("shopping_detail", shopping_detail);
                bundle.putString("fnb_detail", fnb_detail);
                bundle.putString("incident_terminal", incident_terminal);
                bundle.putString("incident_area", incident_area);
                bundle.putString("incident_location", incident_location);

                // The arguments are set before the transaction, so the new fragment finds them
                // when it creates its view.
                frag04.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                // The class name serves as both the back-stack name and the fragment tag. Adding
                // to the back stack lets back return to this screen.
                ft.addToBackStack(frag04.getClass().getName());
                // replace swaps out the fragments currently in frameLayout and adds frag04 under
                // the class-name tag. commit only schedules the transaction, so the clearAll after
                // it runs at once on this fragment's current views and fields, before the swap
                // takes place.
                ft.replace(R.id.frameLayout, frag04, frag04.getClass().getName());
                // The bundle already holds the String values, which are immutable. The clearAll
                // that follows reassigns the fields without changing what the next fragment
                // receives.
                ft.commit();

                //Clear current page
                clearAll();
            }
        });

        // attached media list
        lstMedia = (RecyclerView) v.findViewById(R.id.lstMedia);

        // Items run left to right in adapter order, and that order sets the attachment numbers
        // given by getMediaData.
        LinearLayoutManager linearLayoutManagerChoice = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        lstMedia.setLayoutManager(linearLayoutManagerChoice);

        // Created once per view. clearAll empties it but keeps the same instance attached to
        // lstMedia.
        mediaListAdapter = new MediaListAdapter(FeedbackDetailsFragment.this, getActivity());
        lstMedia.setAdapter(mediaListAdapter);

        // The limit uses the adapter's current count, so after clearAll empties the adapter three
        // more images can be added.
        tvAddPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // At most three attachments. getMediaData only maps items 0 to 2.
                if (mediaListAdapter.getItemCount() >= 3) {
                    // The message is looked up with its %d placeholder, then formatted below. It
                    // is not passed to String.format with %d, because the placeholder is changed
                    // first.
                    String chooseMsg = local.getNameLocalized("You have selected %d images already.");
                    // Turns the %d placeholder into %s, which formats the Integer 3 as text. In
                    // English the message reads "You have selected 3 images already."
                    chooseMsg = chooseMsg.replace("%d", "%s");
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(String.format(chooseMsg, 3).toString())
                            .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false).create().show();
                } else {
                    Application.getInstance();
                    // Tells the gallery dialog how many images are already attached. Next and
                    // Clear All reset this count to 0.
                    Application.photoCount = mediaListAdapter.getItemCount();
                    Helpers.showGalleryDialogAlret(getContext(), Application.photoCount, lstMedia);
                }

            }
        });

        // WEB SERVICE
        impl = new WSListenerImpl(getActivity());
        // getSize fills the point with the display size in pixels. Only the width is used, as the
        // dropdown width of the flight fields.
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);


        // setupCategory above decides which layout is visible. A category that shows neither
        // layout_one nor layout_four gets no suggestion watcher at all. Threshold 1 opens the
        // dropdown after the first typed character, and its width is the full screen width in
        // pixels.
        if (layout_one.getVisibility() == View.VISIBLE) {
            // Threshold 1 together with the watcher means every typed character both starts a
            // request and lets the dropdown show whatever adapter the latest response installed.
            txtFlightNo.setDropDownWidth(size.x);
            txtFlightNo.setThreshold(1);
            txtFlightNo.addTextChangedListener(new AutoCompleteSearchWatcher());
        }

        if (layout_four.getVisibility() == View.VISIBLE) {
            txtIncomingFlightNo.setDropDownWidth(size.x);
            txtIncomingFlightNo.setThreshold(1);
            txtIncomingFlightNo.addTextChangedListener(new AutoCompleteSearchWatcher());
            txtOutgoingFlightNo.setDropDownWidth(size.x);
            txtOutgoingFlightNo.setThreshold(1);
            txtOutgoingFlightNo.addTextChangedListener(new AutoCompleteSearchWatcher());
        }

        // For Swipe screen
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Every scroll step hides the keyboard, so dragging the form dismisses it.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false leaves the move event unconsumed by the touch listener, so the
                // view's own handling, such as ScrollView scrolling, still runs.
                FeedbackDetailsFragment.this.hideKeyboard();
                return false;
            }

            // onDown must return true. Otherwise GestureDetector drops the rest of the gesture and
            // onFling never runs. Every touch-down also hides the keyboard.
            @Override
            public boolean onDown(MotionEvent e) {
                FeedbackDetailsFragment.this.hideKeyboard();
                return true;
            }

            // Worked example: a finger that moves 150px left and 40px down at 300px/s submits. The
            // same move over only 100px does nothing, and one that drifts 300px vertically is
            // rejected before the horizontal checks run.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any exception thrown by the checks or the actions is logged by the catch, and
                // the default result is returned.
                try {

                    // More than 250px of vertical travel counts as a scroll, not a swipe, and is
                    // ignored.
                    if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
                        return false;
                    }
                    // swipe left submits, swipe right goes back
                    if ((e1.getX() - e2.getX()) > 120.0F && Math.abs(velocityX) > 200.0F) {

                        Timber.i("Right to Left", "Right to Left");
                        // Runs the full Next handler, exactly as a tap on the button would,
                        // including the clearAll at its end.
                        btnNext.performClick();

                    } else if ((e2.getX() - e1.getX()) > 120.0F && Math.abs(velocityX) > 200.0F) {
                        Timber.i("Left to Right", "Left to Right");
                        // Leaves through the back stack without collecting any of the form values.
                        getFragmentManager().popBackStack();
                    }

                } catch (Exception exception) {
                    Timber.e(exception, "Swipe handling failed");
                }
                // SimpleOnGestureListener's default onFling returns false, so this method returns
                // false whether or not a swipe was acted on.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // The root view only receives touches that no child handles. Its listener covers swipes
        // outside the ScrollView.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The root's listener only sees touches that no child consumes. The ScrollView consumes
        // the touches over it, so it needs its own listener for swipes on the form to reach the
        // detector.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event); //for scrollview
            }
        });
    }

    /**
     * Does nothing when no view in the activity has focus. The window token comes from the focused
     * view.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless the user explicitly forced it open, in
            // which case it stays.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Turns the media items into attachment names and payloads. Names are the category's short
     * name plus a position. Shopping with two items gives "ShoppingAttachment1.jpg" and
     * "ShoppingAttachment2.jpg". A category not listed below gives just "Attachment1.jpg".
     */
    private void getMediaData() {
        // The prefix stays "" unless the category name matches one of the seven cases below.
        String expName = "";

        // The switch compares against the English category keys, so the prefix does not depend on
        // the display language.
        switch (nameList.get(0)) {
            case "Departure Experience":
                expName = "Departure";
                break;
            case "Arrival Experience":
                expName = "Arrival";
                break;
            case "Airport Cleanliness":
                expName = "Cleanliness";
                break;
            case "Friendliness of Airport Staff":
                expName = "Friendliness";
                break;
            case "Shopping":
                expName = "Shopping";
                break;
            case "Food & Beverage":
                expName = "FoodBeverage";
                break;
            case "Other Facilities":
                expName = "OtherFacilities";
                break;
            default:
                break;
        }


        Timber.d("ExpName", expName);

        // A count above 3 matches no case and leaves the attachment fields as they were. The
        // add-photo button refuses a fourth image.
        switch (mediaListAdapter.getItemCount()) {
            // With no images, all three slots are emptied, so an earlier submit's attachments do
            // not carry over.
            case 0:
                attachment_name1 = "";
                attachment_name2 = "";
                attachment_name3 = "";
                attachment_doc1 = "";
                attachment_doc2 = "";
                attachment_doc3 = "";
                break;
            case 1:
                // Example: Arrival with one image gives attachment_name1 "ArrivalAttachment1.jpg"
                // and empties slots 2 and 3.
                attachment_name1 = expName + "Attachment1.jpg";
                attachment_name2 = "";
                attachment_name3 = "";

                // The payload is whatever the adapter stores under "media", cast to String.
                attachment_doc1 = mediaListAdapter.getData(0).get("media");
                attachment_doc2 = "";
                attachment_doc3 = "";
                break;
            case 2:
                attachment_name1 = expName + "Attachment1.jpg";
                attachment_name2 = expName + "Attachment2.jpg";
                attachment_name3 = "";

                // Indexes follow adapter order, so the first image in the strip becomes
                // Attachment1 and the second becomes Attachment2.
                attachment_doc1 = mediaListAdapter.getData(0).get("media");
                attachment_doc2 = mediaListAdapter.getData(1).get("media");
                attachment_doc3 = "";
                break;
            case 3:
                attachment_name1 = expName + "Attachment1.jpg";
                attachment_name2 = expName + "Attachment2.jpg";
                attachment_name3 = expName + "Attachment3.jpg";

                attachment_doc1 = mediaListAdapter.getData(0).get("media");
                attachment_doc2 = mediaListAdapter.getData(1).get("media");
                attachment_doc3 = mediaListAdapter.getData(2).get("media");
                break;
        }

    }

    /**
     * Shows localized labels but stores the codes "T1" to "T4", so the label order must match the
     * cases. Both terminal fields are set whichever layout is showing, so one dialog serves both.
     */
    public void displayTerminal() {


        // A new dialog is built on every tap, so the labels are localized again each time it
        // opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Index 0 to 3 of this array lines up with case 0 to 3 below. Reordering the labels
        // without the cases would store the wrong terminal code.
        String[] terminal = {local.getNameLocalized("Terminal 1 (T1)"),
                local.getNameLocalized("Terminal 2 (T2)"),
                local.getNameLocalized("Terminal 3 (T3)"),
                local.getNameLocalized("Terminal 4 (T4)")};

        builder.setTitle(R.string.ChooseTerminal);
        builder.setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Tapping an item in a setItems list dismisses the dialog after this listener runs, so no
        // explicit dismiss is needed here.
        builder.setItems(terminal, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        txtTerminal.setText("T1");
                        txtTerminalThree.setText("T1");
                        break;
                    case 1:
                        txtTerminal.setText("T2");
                        txtTerminalThree.setText("T2");
                        break;
                    case 2:
                        txtTerminal.setText("T3");
                        txtTerminalThree.setText("T3");
                        break;
                    case 3:
                        txtTerminal.setText("T4");
                        txtTerminalThree.setText("T4");
                        break;
                    default:
                        break;
                }
            }

        }).show();
    }


    /**
     * The field shows the localized label, while incident_location keeps the English name that is
     * sent on. The array order must match the cases.
     */
    public void displayLocation() {


        // Built on every tap, like displayTerminal. Only txtLocation and incident_location change;
        // txtLocationThree is not touched.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        String[] location = {local.getNameLocalized("Arrival Hall"),
                local.getNameLocalized("Departure Check-in Hall"),
                local.getNameLocalized("Departure Transit"),
                local.getNameLocalized("Gate Hold Room"),
                local.getNameLocalized("Others")};

        builder.setTitle(R.string.ChooseLocation);
        builder.setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Index 0 to 4 of the location array lines up with the five cases. Any other index falls
        // to default and changes nothing.
        builder.setItems(location, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The label is looked up again here rather than read from the array. Both
                        // calls use the same key, so they give the same text.
                        txtLocation.setText(local.getNameLocalized("Arrival Hall"));
                        incident_location = "Arrival Hall";
                        break;
                    case 1:
                        txtLocation.setText(local.getNameLocalized("Departure Check-in Hall"));
                        incident_location = "Departure Check-in Hall";
                        break;
                    case 2:
                        txtLocation.setText(local.getNameLocalized("Departure Transit"));
                        incident_location = "Departure Transit";
                        break;
                    case 3:
                        txtLocation.setText(local.getNameLocalized("Gate Hold Room"));
                        incident_location = "Gate Hold Room";
                        break;
                    case 4:
                        txtLocation.setText(local.getNameLocalized("Others"));
                        incident_location = "Others";
                        break;
                    default:
                        break;
                }
            }

        }).show();
    }

    /**
     * Every name other than "Shopping" loads the dine list. If the file text does not parse, only
     * the stack trace is printed and the outlet field gets no adapter or listeners.
     */
    public void getShopAndDineList(String name) {
        // All three lists are replaced on each call, so the adapters built below see only the
        // outlets from the file read this time.
        shopOutlets = new ArrayList<>();
        locations = new ArrayList<>();
        cleanlinessLocations = new ArrayList<>();

        // An exact, case-sensitive match. A category name like "shopping" would read the dine
        // file.
        if (name.equals("Shopping")) {
            // The file text is parsed as a JSON array. If it is not one, the catch at the end of
            // this branch skips the adapter and every listener below.
            String jsonString = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
            JSONArray array;
            try {
                array = new JSONArray(jsonString);

                // The maps returned here carry the "name", "name_zh" and "location" keys that
                // AutoCompleteAdapter and the item-click handler read.
                shopOutlets = ShopHelper.getDistinctShopList(array, "shop");

                AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(
                        getContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        shopOutlets);

                txtShopOutlet.setAdapter(autoCompleteAdapter);

                // Shows the dropdown on tap, so the outlets can be browsed without typing.
                txtShopOutlet.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txtShopOutlet.showDropDown();
                    }
                });

                // Picking an outlet rebuilds the location suggestions for txtLocationThree and
                // adds its locations to locationParams, which Next and checkValidShopOutlet read.
                txtShopOutlet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The adapter is read back from the field, and i indexes fullList. That is
                        // the list currently shown after filtering, so the pick maps to the outlet
                        // the user saw.
                        HashMap<String, Object> choosenObj = ((AutoCompleteAdapter) txtShopOutlet.getAdapter()).fullList.get(i);
                        ArrayList<String> names = new ArrayList<>();
                        try {
                            // "location" holds a JSON array as a string. A parse error prints the
                            // trace and leaves names with the entries read so far.
                            JSONArray location = new JSONArray(choosenObj.get("location").toString());
                            for (int j = 0; j < location.length(); j++) {
                                JSONObject mapObj = location.getJSONObject(j);
                                // The shown location label is the same string used as the
                                // locationParams key below. Text picked from the dropdown
                                // therefore maps back to a stored value on Next.
                                names.add(mapObj.getString(LocalizationHelper.isEnglish() ? "description" : "description_zh"));
                                // The key is the label shown in the dropdown ("description" in
                                // English, "description_zh" otherwise). The value is the English
                                // description and the unit number joined by '#': "Level 1" with
                                // unit "01-23" gives "Level 1#01-23". Entries from earlier outlet
                                // picks stay in the map.
                                locationParams.put(mapObj.getString(LocalizationHelper.isEnglish() ? "description" : "description_zh"), mapObj.getString("description") + "#" + mapObj.getString("unit_no"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The location suggestions are a plain ArrayAdapter over the names, so
                        // typing in txtLocationThree filters them with ArrayAdapter's own
                        // matching.
                        ArrayAdapter<String> autoCompleteAdapter1 = new ArrayAdapter<String>(
                                getContext(),
                                android.R.layout.simple_dropdown_item_1line,
                                names);
                        // Replaces the location suggestions each time an outlet is picked.
                        txtLocationThree.setAdapter(autoCompleteAdapter1);


                    }
                });


                // Shows the current location suggestions on tap. Before any outlet is picked, the
                // field has no adapter from this code.
                txtLocationThree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txtLocationThree.showDropDown();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Same wiring as the Shopping branch, built from the dine file with "dine" passed to
            // ShopHelper.
            String jsonString = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");

            JSONArray array;
            try {
                array = new JSONArray(jsonString);

                // Replaces the empty shopOutlets set at the top of the method. On a parse error
                // above, shopOutlets stays empty.
                shopOutlets = ShopHelper.getDistinctShopList(array, "dine");

                AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(
                        getContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        shopOutlets);

                txtShopOutlet.setAdapter(autoCompleteAdapter);

                txtShopOutlet.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txtShopOutlet.showDropDown();
                    }
                });

                // Same location handling as in the Shopping branch. Both branches write into the
                // one locationParams map.
                txtShopOutlet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        HashMap<String, Object> choosenObj = ((AutoCompleteAdapter) txtShopOutlet.getAdapter()).fullList.get(i);
                        ArrayList<String> names = new ArrayList<>();
                        try {
                            JSONArray location = new JSONArray(choosenObj.get("location").toString());
                            for (int j = 0; j < location.length(); j++) {
                                JSONObject mapObj = location.getJSONObject(j);
                                names.add(mapObj.getString(LocalizationHelper.isEnglish() ? "description" : "description_zh"));
                                // Same key and value scheme as the Shopping branch: the shown
                                // label maps to the English description and unit number joined by
                                // '#'.
                                locationParams.put(mapObj.getString(LocalizationHelper.isEnglish() ? "description" : "description_zh"), mapObj.getString("description") + "#" + mapObj.getString("unit_no"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ArrayAdapter<String> autoCompleteAdapter1 = new ArrayAdapter<String>(
                                getContext(),
                                android.R.layout.simple_dropdown_item_1line,
                                names);
                        txtLocationThree.setAdapter(autoCompleteAdapter1);


                    }
                });


                // Same tap-to-show behaviour for the location field as in the Shopping branch.
                txtLocationThree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txtLocationThree.showDropDown();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passes once any outlet has been picked in this view, because locationParams is only ever
     * added to. It does not look at the current outlet text. On failure it shows an alert and
     * returns false.
     */
    public boolean checkValidShopOutlet() {
        if (locationParams.size() == 0) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage("Please select shop from the list")
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).create().show();
            return false;
        }
        // On success, focus moves to the outlet field.
        txtShopOutlet.requestFocus();
        return true;
    }

    /**
     * setupCategory restores the unselected icons and the layout for the current category. The
     * rest empties the inputs and the collected strings.
     */
    public void clearAll() {
        // Calling setupCategory again puts back the plain icons for the current category, which
        // matches the all-false selectState set just below.
        setupCategory(nameList.get(0));
        // Only values change, not keys. Calling put on existing keys while looping over keySet is
        // therefore not a structural change and does not trigger a
        // ConcurrentModificationException.
        for (Integer id : selectState.keySet()) {
            selectState.put(id, false);
        }

        // On a field with a suggestion watcher, this setText runs afterTextChanged, which sends a
        // request for the empty text unless mBlockCompletion is set at that moment.
        txtFlightNo.setText("");
        txtIncomingFlightNo.setText("");
        txtOutgoingFlightNo.setText("");
        txtFlightDate.setText("");
        txtFlightDateTwo.setText("");
        txtFlightDateFour.setText("");
        txtTimeOfIncident.setText("");
        txtTimeOfIncidentTwo.setText("");
        txtTimeOfIncidentFour.setText("");
        txtTerminal.setText("");
        txtTerminalThree.setText("");
        txtLocation.setText("");
        txtLocationThree.setText("");
        // Clears the outlet text, but locationParams keeps every mapping from earlier picks, so
        // checkValidShopOutlet still passes after a reset.
        txtShopOutlet.setText("");
        txtDescription.setText("");
        rdoPublicArea.setChecked(false);
        // Transit Area is the checked choice after a reset.
        rdoTransitArea.setChecked(true);
        rdoPublicAreaThree.setChecked(false);
        rdoTransitAreaThree.setChecked(true);

        // Empties the attachments and hides the media strip.
        mediaListAdapter.clearAll();
        lstMedia.setVisibility(View.GONE);


        // The second request wins when it succeeds. Focus ends on txtIncomingFlightNo if it can
        // take focus, and stays on txtFlightNo if it cannot, for example when layout_four is
        // hidden.
        txtFlightNo.requestFocus();
        txtIncomingFlightNo.requestFocus();
        // The scores are left alone because they come from the arguments, not from the form.
        outgoing_flight_no = "";
        incoming_flight_no = "";
        flight_date = "";
        flight_time = "";
        arrival_aoc = "";
        departure_aoc = "";
        cleanliness_aoc = "";
        friendliness_aoc = "";
        fnb_aoc = "";
        shopping_aoc = "";

        fnb_outlet = "";
        fnb_terminal = "";
        fnb_location = "";
        fnb_area = "";
        shopping_outlet = "";
        shopping_terminal = "";
        shopping_location = "";
        shopping_area = "";

        additional_type = "";
        additional_terminal = "";
        additional_detail = "";
        departure_detail = "";
        arrival_detail = "";
        friendliness_detail = "";
        cleanliness_detail = "";
        shopping_detail = "";
        fnb_detail = "";

        incident_terminal = "";
        incident_area = "";
        incident_location = "";

        attachment_name1 = "";
        attachment_name2 = "";
        attachment_name3 = "";

        attachment_doc1 = "";
        attachment_doc2 = "";
        attachment_doc3 = "";


    }


    /**
     * Opens a date picker prefilled from the given field and writes the pick back through
     * Helpers.formatttedStringForDOB.
     */
    public void ShowPopupCalendarAndSetText(Activity activity, final EditText txtFlightDate) {

        // Hides the keyboard for the date field before the picker opens, so the two do not
        // overlap.
        Helpers.hideKeyboard(getActivity(), txtFlightDate);

        // On the path that uses calendar, calendar keeps the current date unless the parse below
        // succeeds.
        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        try {
            // The field text, or formattedDate when the field is empty, is parsed with "dd MMMM
            // yyyy" in the device locale. Text in any other shape throws ParseException. The
            // picker then opens on the static year, month and day left by the last successful
            // parse or pick, which are all 0 before either has happened.
            calendar.setTime(sdf.parse(txtFlightDate.getText().toString().equals("") ? formattedDate : txtFlightDate.getText().toString()));

            // The static fields change only when the parse succeeds. A later time picker then
            // builds its date from them.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The listener writes the pick into the static fields first, so the text, the dialog
        // update and any later pickers all use the same date.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int myyear, int myMonth, int myDay) {
                // These static fields outlive this dialog. The next date picker reads them, and so
                // does every time picker through calendar.set in ShowTimeCalendarAndSetText.
                year = myyear;
                month = myMonth;
                day = myDay;

                // myMonth is 0-based, so March arrives as 2 and is written as 3. Nothing is
                // zero-padded: year Y, month index 2, day 5 gives "Y-3-5".
                String date = year + "-" + (month + 1) + "-" + day;

                // This local formattedDate hides the field of the same name. The fallback used for
                // empty fields therefore stays today's date, not the last pick.
                String formattedDate = Helpers.formatttedStringForDOB("yyyy-mm-dd", date);

                // The text written here is what the next call parses with "dd MMMM yyyy", so the
                // helper's output has to match that pattern for the picker to reopen on it.
                txtFlightDate.setText(formattedDate);

                // datePickerDialog is reassigned on every call, so this updates the dialog created
                // most recently.
                datePickerDialog.updateDate(year, month, day);
            }
        };

        // The dialog theme is chosen by API level. API 24 gets a Holo light picker through
        // FixedHoloDatePickerDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //setting the style by API level
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                // On API 24 the picker starts from calendar rather than from the static fields.
                // When parsing failed, calendar still holds the current date.
                Context contextThemeWrapper = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
                // This branch runs only on API 24 and opens on calendar's date: the parsed field
                // value, or the current date when parsing failed.
                datePickerDialog = new FixedHoloDatePickerDialog(
                        contextThemeWrapper, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                // On API 21 and above, except 24, the picker opens on the static year, month and
                // day with CustomDatePickerDialogTheme.
                datePickerDialog = new DatePickerDialog(
                        getActivity(), R.style.CustomDatePickerDialogTheme, dateListener, year, month, day);
            }
        } else {
            // Below API 21, the picker uses DatePickerDialogTheme and also opens on the static
            // fields.
            datePickerDialog = new DatePickerDialog(
                    getActivity(), R.style.DatePickerDialogTheme, dateListener, year, month, day);
        }

        // Shows the dialog created most recently, the one the listener's updateDate call refers
        // to.
        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time picker (the false argument) and writes the chosen time into the given
     * field.
     */
    public void ShowTimeCalendarAndSetText(Activity activity, final EditText txtTimeOfIncident) {

        Helpers.hideKeyboard(getActivity(), txtTimeOfIncident);

        // The picker always opens at the current time, not at a time already in the field.
        final Calendar calendar = Calendar.getInstance();
        // Without a Locale argument, SimpleDateFormat uses the device default, so the AM/PM marker
        // follows the device language.
        final SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mma");


        // calendar is final and captured by this listener. Each confirm overwrites it with the
        // stored date plus the picked time before formatting, so repeated picks do not add up.
        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {


            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                // The picker is set to the chosen values and then read back, so the hour and
                // minute used below equal selectedHour and selectedMinute.
                timePicker.setCurrentHour(selectedHour);
                timePicker.setCurrentMinute(selectedMinute);
                // The date comes from the static fields, but only the time is formatted, so the
                // date never appears in the text.
                calendar.set(year, month, day, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                // "hh:mma" is lowercased, so 14:05 becomes "02:05pm" in an English locale.
                txtTimeOfIncident.setText("" + timeFormatter.format(calendar.getTime()).trim().toLowerCase());
            }
        };

        // Only the dialog theme depends on the API level. The listener, the start time and the
        // 12-hour setting are the same on every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //setting the style by API level
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                // API 24 and levels below 21 both use DatePickerDialogTheme. Other levels from 21
                // up use CustomTimePickerDialogTheme.
                timePickerDialog = new TimePickerDialog(getActivity(), R.style.DatePickerDialogTheme, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            } else {
                timePickerDialog = new TimePickerDialog(getActivity(), R.style.CustomTimePickerDialogTheme, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            }
        } else {
            timePickerDialog = new TimePickerDialog(getActivity(), R.style.DatePickerDialogTheme, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        }

        timePickerDialog.show();
    }

    /**
     * Three maps keyed by the same category names. Each array has five entries, in tvFirst to
     * tvFifth order. categoryImgRoMap holds the selected variant of the icon at the same index.
     * "Other Facilities" has no entry, so setupCategory and the tap handler do nothing for it.
     */
    public void initData() {

        // A LinkedHashMap keeps the insertion order. The lookups here are by key only, so the
        // order does not change any result.
        categoryImgMap = new LinkedHashMap<>();
        // Each int[] lists drawable ids in tvFirst to tvFifth order. Departure index 3 is the icon
        // for the fourth option.
        categoryImgMap.put("Departure Experience", new int[]{R.drawable.ic_checkin,
                R.drawable.ic_departure_immigration,
                R.drawable.ic_preboard_screening,
                R.drawable.ic_gst_refund,
                R.drawable.ic_others});

        categoryImgMap.put("Arrival Experience", new int[]{R.drawable.ic_arrival_immigration,
                R.drawable.ic_baggage_claim,
                R.drawable.ic_custom_inspection,
                R.drawable.ic_ground_transport,
                R.drawable.ic_others});

        categoryImgMap.put("Airport Cleanliness", new int[]{R.drawable.ic_toilets,
                R.drawable.ic_floor_carpet,
                R.drawable.ic_chairs,
                R.drawable.ic_pest_control,
                R.drawable.ic_others});

        categoryImgMap.put("Friendliness of Airport Staff", new int[]{R.drawable.ic_checkin,
                R.drawable.ic_departure_immigration,
                R.drawable.ic_custom_inspection,
                R.drawable.ic_information_counter,
                R.drawable.ic_others});

        categoryImgMap.put("Shopping", new int[]{R.drawable.ic_price,
                R.drawable.ic_product_range,
                R.drawable.ic_customer_service,
                R.drawable.ic_staff_knowledge2,
                R.drawable.ic_waiting_time});

        categoryImgMap.put("Food & Beverage", new int[]{R.drawable.ic_price,
                R.drawable.ic_menu_variety,
                R.drawable.ic_customer_service,
                R.drawable.ic_cleanliness,
                R.drawable.ic_waiting_time});

        // Same keys and order as categoryImgMap, with the selected icon at each index. changeImage
        // sets one entry from here and four from categoryImgMap.
        categoryImgRoMap = new LinkedHashMap<>();
        categoryImgRoMap.put("Departure Experience", new int[]{R.drawable.ic_checkin_ro,
                R.drawable.ic_departure_immigration_ro,
                R.drawable.ic_preboard_screening_ro,
                R.drawable.ic_gst_refund_ro,
                R.drawable.ic_others_ro});

        categoryImgRoMap.put("Arrival Experience", new int[]{R.drawable.ic_arrival_immigration_ro,
                R.drawable.ic_baggage_claim_ro,
                R.drawable.ic_custom_inspection_ro,
                R.drawable.ic_ground_transport_ro,
                R.drawable.ic_others_ro});

        categoryImgRoMap.put("Airport Cleanliness", new int[]{R.drawable.ic_toilets_ro,
                R.drawable.ic_floor_carpet_ro,
                R.drawable.ic_chairs_ro,
                R.drawable.ic_pest_control_ro,
                R.drawable.ic_others_ro});

        categoryImgRoMap.put("Friendliness of Airport Staff", new int[]{R.drawable.ic_checkin_ro,
                R.drawable.ic_departure_immigration_ro,
                R.drawable.ic_custom_inspection_ro,
                R.drawable.ic_information_counter_ro,
                R.drawable.ic_others_ro});

        categoryImgRoMap.put("Shopping", new int[]{R.drawable.ic_price_ro,
                R.drawable.ic_product_range_ro,
                R.drawable.ic_customer_service_ro,
                R.drawable.ic_staff_knowledge2_ro,
                R.drawable.ic_waiting_time_ro});

        categoryImgRoMap.put("Food & Beverage", new int[]{R.drawable.ic_price_ro,
                R.drawable.ic_menu_variety_ro,
                R.drawable.ic_customer_service_ro,
                R.drawable.ic_cleanliness_ro,
                R.drawable.ic_waiting_time_ro});

        // The labels are English keys. setupCategory shows them through local.getNameLocalized,
        // and changeImage stores them as the aoc values, except for the "Check-In" and
        // "Floor/Carpet" literals.
        categoryNameMap = new LinkedHashMap<>();
        categoryNameMap.put("Departure Experience", new String[]{"Check-in",
                "Departure Immigration",
                "Pre-board Screening",
                "GST Refund",
                "Others"});

        categoryNameMap.put("Arrival Experience", new String[]{"Arrival Immigration",
                "Baggage Claim",
                "Custom Inspection",
                "Ground Transport",
                "Others"});

        categoryNameMap.put("Airport Cleanliness", new String[]{"Toilets",
                "Floor/ Carpet",
                "Chairs",
                "Pest Control",
                "Others"});
        categoryNameMap.put("Friendliness of Airport Staff", new String[]{"Check-in",
                "Immigration",
                "Security Screening",
                "Information Counter",
                "Others"});

        categoryNameMap.put("Shopping", new String[]{"Price",
                "Product Range",
                "Customer Service",
                "Staff Knowledge",
                "Waiting Time"});

        categoryNameMap.put("Food & Beverage", new String[]{"Price",
                "Menu Variety",
                "Customer Service",
                "Cleanliness",
                "Waiting Time"});

    }


    /**
     * Sets the heading, the five labels with their unselected icons, and which of the four layouts
     * shows. Departure and Arrival use layout_one, Cleanliness uses layout_two, Shopping and Food
     * & Beverage use layout_three, and Friendliness uses layout_four. Unknown names change
     * nothing.
     */
    public void setupCategory(String name) {

        // Each case sets a label from categoryNameMap and the plain icon from categoryImgMap at
        // the same index. The second argument of setCompoundDrawablesWithIntrinsicBounds is the
        // top slot, so each icon sits above its label.
        switch (name) {
            case "Departure Experience":

                //Set Option
                tvExperienceName.setText(R.string.Departure);
                // The heading comes from a string resource, while the option labels are localized
                // at run time through LocalizationHelper.
                tvFirst.setText(local.getNameLocalized(categoryNameMap.get("Departure Experience")[0]));
                tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[0], 0, 0);
                tvSecond.setText(local.getNameLocalized(categoryNameMap.get("Departure Experience")[1]));
                tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[1], 0, 0);
                tvThird.setText(local.getNameLocalized(categoryNameMap.get("Departure Experience")[2]));
                tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[2], 0, 0);
                tvFourth.setText(local.getNameLocalized(categoryNameMap.get("Departure Experience")[3]));
                tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[3], 0, 0);
                tvFifth.setText(local.getNameLocalized(categoryNameMap.get("Departure Experience")[4]));
                tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[4], 0, 0);


                //Set Layout
                layout_one.setVisibility(View.VISIBLE);
                // Setting all four visibilities in every case leaves exactly one layout visible,
                // whatever the previous category showed.
                layout_two.setVisibility(View.GONE);
                layout_three.setVisibility(View.GONE);
                layout_four.setVisibility(View.GONE);
                break;
            case "Arrival Experience":

                //Set Option
                tvExperienceName.setText(R.string.Arrival);
                tvFirst.setText(local.getNameLocalized(categoryNameMap.get("Arrival Experience")[0]));
                tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[0], 0, 0);
                tvSecond.setText(local.getNameLocalized(categoryNameMap.get("Arrival Experience")[1]));
                tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[1], 0, 0);
                tvThird.setText(local.getNameLocalized(categoryNameMap.get("Arrival Experience")[2]));
                tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[2], 0, 0);
                tvFourth.setText(local.getNameLocalized(categoryNameMap.get("Arrival Experience")[3]));
                tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[3], 0, 0);
                tvFifth.setText(local.getNameLocalized(categoryNameMap.get("Arrival Experience")[4]));
                tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[4], 0, 0);

                //Set Layout
                layout_one.setVisibility(View.VISIBLE);
                layout_two.setVisibility(View.GONE);
                layout_three.setVisibility(View.GONE);
                layout_four.setVisibility(View.GONE);
                break;
            // Cleanliness is the only category that uses layout_two, so it is the only path on
            // which Next reads the Two date and time pair and incident_location.
            case "Airport Cleanliness":

                //Set Option
                tvExperienceName.setText(R.string.Cleanliness);
                tvFirst.setText(local.getNameLocalized(categoryNameMap.get("Airport Cleanliness")[0]));
                tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[0], 0, 0);
                tvSecond.setText(local.getNameLocalized(categoryNameMap.get("Airport Cleanliness")[1]));
                tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[1], 0, 0);
                tvThird.setText(local.getNameLocalized(categoryNameMap.get("Airport Cleanliness")[2]));
                tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[2], 0, 0);
                tvFourth.setText(local.getNameLocalized(categoryNameMap.get("Airport Cleanliness")[3]));
                tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[3], 0, 0);
                tvFifth.setText(local.getNameLocalized(categoryNameMap.get("Airport Cleanliness")[4]));
                tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[4], 0, 0);


                //Set Layout
                layout_one.setVisibility(View.GONE);
                // layout_two holds the fixed terminal and location dialogs and the area radios
                // that Next reads for Cleanliness.
                layout_two.setVisibility(View.VISIBLE);
                layout_three.setVisibility(View.GONE);
                layout_four.setVisibility(View.GONE);
                break;
            case "Friendliness of Airport Staff":

                //Set Option
                tvExperienceName.setText(R.string.Friendliness);
                tvFirst.setText(local.getNameLocalized(categoryNameMap.get("Friendliness of Airport Staff")[0]));
                tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[0], 0, 0);
                tvSecond.setText(local.getNameLocalized(categoryNameMap.get("Friendliness of Airport Staff")[1]));
                tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[1], 0, 0);
                tvThird.setText(local.getNameLocalized(categoryNameMap.get("Friendliness of Airport Staff")[2]));
                tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[2], 0, 0);
                tvFourth.setText(local.getNameLocalized(categoryNameMap.get("Friendliness of Airport Staff")[3]));
                tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[3], 0, 0);
                tvFifth.setText(local.getNameLocalized(categoryNameMap.get("Friendliness of Airport Staff")[4]));
                tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[4], 0, 0);


                //Set Layout
                layout_one.setVisibility(View.GONE);
                layout_two.setVisibility(View.GONE);
                layout_three.setVisibility(View.GONE);
                // Friendliness is the only category that uses layout_four, so it is the only one
                // that gets the incoming and outgoing flight watchers.
                layout_four.setVisibility(View.VISIBLE);
                break;
            // Shopping and Food & Beverage differ only in their heading, labels and icons. Both
            // show layout_three.
            case "Shopping":

                //Set Option
                tvExperienceName.setText(R.string.ShoppingExperience);
                tvFirst.setText(local.getNameLocalized(categoryNameMap.get("Shopping")[0]));
                tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[0], 0, 0);
                tvSecond.setText(local.getNameLocalized(categoryNameMap.get("Shopping")[1]));
                tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[1], 0, 0);
                tvThird.setText(local.getNameLocalized(categoryNameMap.get("Shopping")[2]));
                tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[2], 0, 0);
                tvFourth.setText(local.getNameLocalized(categoryNameMap.get("Shopping")[3]));
                tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[3], 0, 0);
                tvFifth.setText(local.getNameLocalized(categoryNameMap.get("Shopping")[4]));
                tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[4], 0, 0);


                //Set Layout
                layout_one.setVisibility(View.GONE);
                layout_two.setVisibility(View.GONE);
                // layout_three holds the outlet, terminal, location and area inputs that Next
                // reads for these two categories.
                layout_three.setVisibility(View.VISIBLE);
                layout_four.setVisibility(View.GONE);
                break;
            case "Food & Beverage":

                //Set Option
                tvExperienceName.setText(R.string.FoodAndBevExperience);
                tvFirst.setText(local.getNameLocalized(categoryNameMap.get("Food & Beverage")[0]));
                tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[0], 0, 0);
                tvSecond.setText(local.getNameLocalized(categoryNameMap.get("Food & Beverage")[1]));
                tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[1], 0, 0);
                tvThird.setText(local.getNameLocalized(categoryNameMap.get("Food & Beverage")[2]));
                tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[2], 0, 0);
                tvFourth.setText(local.getNameLocalized(categoryNameMap.get("Food & Beverage")[3]));
                tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[3], 0, 0);
                tvFifth.setText(local.getNameLocalized(categoryNameMap.get("Food & Beverage")[4]));
                tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[4], 0, 0);


                //Set Layout
                layout_one.setVisibility(View.GONE);
                layout_two.setVisibility(View.GONE);
                layout_three.setVisibility(View.VISIBLE);
                layout_four.setVisibility(View.GONE);
                break;
            // "Other Facilities" and any unknown name keep whatever heading, labels and layout
            // visibility the XML or an earlier call left.
            default:
                break;
        }


    }

    /**
     * Single choice among the five options. Tapping an unselected option shows its selected icon,
     * resets the other four and records the option in that category's *_aoc field. Tapping the
     * selected option does nothing, so a choice can be changed but not cleared.
     */
    private class CategoryClickListener implements OnClickListener {

        public void onClick(View v) {

            // All five ids are put into selectState in addWidgets, so the lookup does not return
            // null for these views.
            changeImage(v.getId(), selectState.get(v.getId()));
        }

        /**
         * The isSelected parameter hides the field of the same name. Example: in Shopping, tapping
         * an unselected tvThird gives it ic_customer_service_ro, resets the other four to their
         * plain icons and sets shopping_aoc to "Customer Service".
         */
        public void changeImage(int viewId, boolean isSelected) {
            // The category comes from nameList, not from the tapped view, so the same five views
            // mean different options for each category.
            switch (nameList.get(0)) {
                case "Departure Experience":
                    // Check-in
                    if (viewId == R.id.tvFirst) {

                        // When the tapped option is already selected, the tap changes no icon, no
                        // selectState entry and no aoc field.
                        if (!isSelected) {

                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Departure Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[4], 0, 0);

                            // Every branch writes all five keys: true for the tapped id and false
                            // for the other four. This is what keeps at most one option selected.
                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // Sends the literal "Check-In", not the "Check-in" label from
                            // categoryNameMap.
                            departure_aoc = "Check-In";
                        }

                    }

                    // Departure Immigration
                    else if (viewId == R.id.tvSecond) {

                        if (!isSelected) {
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Departure Experience")[1], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[0], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // departure_aoc gets the English label at index 1, "Departure
                            // Immigration", not the localized text shown on the view.
                            departure_aoc = categoryNameMap.get("Departure Experience")[1];
                        }

                    }
                    // Pre-board Screening
                    else if (viewId == R.id.tvThird) {

                        if (!isSelected) {
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Departure Experience")[2], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[1], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            departure_aoc = categoryNameMap.get("Departure Experience")[2];
                        }

                    }
                    // GST Refund
                    else if (viewId == R.id.tvFourth) {

                        if (!isSelected) {
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Departure Experience")[3], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[2], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFifth, false);
                            departure_aoc = categoryNameMap.get("Departure Experience")[3];
                        }

                    }
                    // Others
                    else if (viewId == R.id.tvFifth) {

                        if (!isSelected) {
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Departure Experience")[4], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Departure Experience")[3], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            departure_aoc = categoryNameMap.get("Departure Experience")[4];
                        }
                    }
                    // Each category ends with break, so a tap changes only the aoc field of the
                    // current category.
                    break;
                case "Arrival Experience":

                    // Arrival Immigration
                    if (viewId == R.id.tvFirst) {

                        if (!isSelected) {

                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Arrival Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // arrival_aoc gets "Arrival Immigration", the English label at index
                            // 0.
                            arrival_aoc = categoryNameMap.get("Arrival Experience")[0];
                        }

                    }
                    // Baggage Claim
                    else if (viewId == R.id.tvSecond) {

                        if (!isSelected) {
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Arrival Experience")[1], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[0], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[4], 0, 0);


                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            arrival_aoc = categoryNameMap.get("Arrival Experience")[1];

                        }

                    }
                    // Custom Inspection
                    else if (viewId == R.id.tvThird) {

                        if (!isSelected) {
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Arrival Experience")[2], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[1], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            arrival_aoc = categoryNameMap.get("Arrival Experience")[2];
                        }

                    }

                    // Ground Transport
                    else if (viewId == R.id.tvFourth) {

                        if (!isSelected) {
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Arrival Experience")[3], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[2], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFifth, false);
                            arrival_aoc = categoryNameMap.get("Arrival Experience")[3];

                        }

                    }
                    // Others
                    else if (viewId == R.id.tvFifth) {

                        if (!isSelected) {
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Arrival Experience")[4], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Arrival Experience")[3], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvFourth, false);
                            // The false puts come in a different order here than in other
                            // branches. A HashMap keeps no order, so the resulting state is the
                            // same.
                            selectState.put(R.id.tvThird, false);
                            arrival_aoc = categoryNameMap.get("Arrival Experience")[4];
                        }
                    }
                    break;
                case "Airport Cleanliness":
                    // Toilets
                    if (viewId == R.id.tvFirst) {

                        if (!isSelected) {

                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Airport Cleanliness")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // cleanliness_aoc gets "Toilets", the English label at index 0.
                            cleanliness_aoc = categoryNameMap.get("Airport Cleanliness")[0];
                        }

                    }
                    // Floor/Carpet
                    else if (viewId == R.id.tvSecond) {

                        if (!isSelected) {
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Airport Cleanliness")[1], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[0], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // Sends "Floor/Carpet", not the "Floor/ Carpet" label from
                            // categoryNameMap.
                            cleanliness_aoc = "Floor/Carpet";
                        }

                    }
                    // Chairs
                    else if (viewId == R.id.tvThird) {

                        if (!isSelected) {
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Airport Cleanliness")[2], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[1], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // Index 2 of the Cleanliness labels gives cleanliness_aoc "Chairs".
                            cleanliness_aoc = categoryNameMap.get("Airport Cleanliness")[2];

                        }

                    }

                    // Pest Control
                    else if (viewId == R.id.tvFourth) {

                        if (!isSelected) {
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Airport Cleanliness")[3], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[2], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFifth, false);
                            cleanliness_aoc = categoryNameMap.get("Airport Cleanliness")[3];

                        }

                    }
                    // Others
                    else if (viewId == R.id.tvFifth) {

                        if (!isSelected) {
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Airport Cleanliness")[4], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Airport Cleanliness")[3], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFirst, false);
                            cleanliness_aoc = categoryNameMap.get("Airport Cleanliness")[4];

                        }
                    }
                    break;
                case "Friendliness of Airport Staff":
                    // Check-in
                    if (viewId == R.id.tvFirst) {

                        if (!isSelected) {

                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Friendliness of Airport Staff")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // Sends the literal "Check-In", not the "Check-in" label from
                            // categoryNameMap.
                            friendliness_aoc = "Check-In";
                        }

                    }

                    // Immigration
                    else if (viewId == R.id.tvSecond) {

                        if (!isSelected) {
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Friendliness of Airport Staff")[1], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[0], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // Friendliness sends "Immigration", its own index 1 label, while
                            // Departure sends "Departure Immigration" for the same position.
                            friendliness_aoc = categoryNameMap.get("Friendliness of Airport Staff")[1];
                        }

                    }
                    // Security Screening
                    else if (viewId == R.id.tvThird) {

                        if (!isSelected) {
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Friendliness of Airport Staff")[2], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[1], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            friendliness_aoc = categoryNameMap.get("Friendliness of Airport Staff")[2];
                        }

                    }

                    // Information Counter
                    else if (viewId == R.id.tvFourth) {

                        if (!isSelected) {
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Friendliness of Airport Staff")[3], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[2], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFifth, false);
                            friendliness_aoc = categoryNameMap.get("Friendliness of Airport Staff")[3];
                        }

                    }
                    // Others
                    else if (viewId == R.id.tvFifth) {

                        if (!isSelected) {
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Friendliness of Airport Staff")[4], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Friendliness of Airport Staff")[3], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFirst, false);
                            friendliness_aoc = categoryNameMap.get("Friendliness of Airport Staff")[4];
                        }
                    }
                    // As in the other categories, a tap outside the five option ids matches no
                    // branch and changes nothing.
                    break;
                case "Shopping":
                    // Price
                    if (viewId == R.id.tvFirst) {

                        if (!isSelected) {

                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Shopping")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // shopping_aoc gets "Price". fnb_aoc can hold the same label, and the
                            // Bundle key tells them apart.
                            shopping_aoc = categoryNameMap.get("Shopping")[0];
                        }

                    }

                    // Product Range
                    else if (viewId == R.id.tvSecond) {

                        if (!isSelected) {
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Shopping")[1], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[0], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // shopping_aoc gets "Product Range", the English label at index 1.
                            shopping_aoc = categoryNameMap.get("Shopping")[1];
                        }

                    }
                    // Customer Service
                    else if (viewId == R.id.tvThird) {

                        if (!isSelected) {
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Shopping")[2], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[1], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            shopping_aoc = categoryNameMap.get("Shopping")[2];
                        }

                    }

                    // Staff Knowledge
                    else if (viewId == R.id.tvFourth) {

                        if (!isSelected) {
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Shopping")[3], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[2], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFifth, false);
                            shopping_aoc = categoryNameMap.get("Shopping")[3];
                        }

                    }
                    // Waiting Time
                    else if (viewId == R.id.tvFifth) {

                        if (!isSelected) {
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Shopping")[4], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Shopping")[3], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFirst, false);
                            // shopping_aoc gets "Waiting Time", the last of the five labels.
                            shopping_aoc = categoryNameMap.get("Shopping")[4];
                        }
                    }
                    break;
                case "Food & Beverage":
                    // Price
                    if (viewId == R.id.tvFirst) {

                        if (!isSelected) {

                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Food & Beverage")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // fnb_aoc gets "Price", the same label Shopping uses at index 0, under
                            // a different field.
                            fnb_aoc = categoryNameMap.get("Food & Beverage")[0];
                        }

                    }
                    // Menu Variety
                    else if (viewId == R.id.tvSecond) {

                        if (!isSelected) {
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Food & Beverage")[1], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[0], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            fnb_aoc = categoryNameMap.get("Food & Beverage")[1];
                        }

                    }
                    // Customer Service
                    else if (viewId == R.id.tvThird) {

                        if (!isSelected) {
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Food & Beverage")[2], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[1], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[3], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFifth, false);
                            // fnb_aoc gets "Customer Service", the English label at index 2.
                            fnb_aoc = categoryNameMap.get("Food & Beverage")[2];
                        }

                    }

                    // Cleanliness
                    else if (viewId == R.id.tvFourth) {

                        if (!isSelected) {
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Food & Beverage")[3], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[2], 0, 0);
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[4], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFirst, false);
                            selectState.put(R.id.tvFifth, false);
                            fnb_aoc = categoryNameMap.get("Food & Beverage")[3];
                        }

                    }
                    // Waiting Time
                    else if (viewId == R.id.tvFifth) {

                        if (!isSelected) {
                            tvFifth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgRoMap.get("Food & Beverage")[4], 0, 0);
                            tvFirst.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[0], 0, 0);
                            tvSecond.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[1], 0, 0);
                            tvThird.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[2], 0, 0);
                            tvFourth.setCompoundDrawablesWithIntrinsicBounds(0, categoryImgMap.get("Food & Beverage")[3], 0, 0);

                            selectState.put(viewId, true);
                            selectState.put(R.id.tvSecond, false);
                            selectState.put(R.id.tvThird, false);
                            selectState.put(R.id.tvFourth, false);
                            selectState.put(R.id.tvFirst, false);
                            // fnb_aoc gets "Waiting Time", the label at index 4.
                            fnb_aoc = categoryNameMap.get("Food & Beverage")[4];
                        }
                    }
                    break;
                // Covers "Other Facilities" and any unknown name. Icons, selectState and every aoc
                // field stay as they were.
                default:
                    break;
            }


        }
    }


    /**
     * Request code 12 matches the camera case in onActivityResult. The camera opens only when the
     * first result is a grant; an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calling super first keeps the base fragment's handling of the result before this switch
        // runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 12:
                // Checks only the first entry. If several permissions were asked for under code
                // 12, the camera opens when the first one is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Helpers.showCameraActivityForResult(getActivity());
                }
                break;
            default:
                break;
        }
    }

    // Auto Complete (Auto Suggestion)
    WSListenerImpl impl;

    /**
     * Handles suggestion responses for the flight-number fields. The single instance, impl, is
     * shared by all the watchers.
     */
    private class WSListenerImpl extends WSListener {
        /**
         * The context is passed on to WSListener unchanged. addWidgets builds impl with the host
         * activity.
         */
        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * Rebuilds the flight suggestion lists from the response and attaches them to the
         * flight-number fields of the visible layout.
         */
        @Override
        public void onSuggestionReceived(String responseString) {
            // The base class runs first with the raw response, then this method parses the same
            // string.
            super.onSuggestionReceived(responseString);

            ArrayList<String> ftList = new ArrayList<String>();
            ArrayList<String> ftCode = new ArrayList<String>();

            try {
                // A response that is not a JSON object throws here, and the catch below leaves
                // both lists empty.
                JSONObject json = new JSONObject(responseString);
                // Each entry must have "id" and "suggestion". getString throws on a missing key,
                // which stops the loop and keeps the entries already added.
                JSONArray jsonArray = json.getJSONArray("results");
                for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonIndex);

                    // The id's prefix decides whether the entry is kept. The suggestion text
                    // itself is not checked.
                    String id = jsonObject.getString("id");

                    // keep airline, city and flight suggestions only
                    if (id.startsWith("airlines") || id.startsWith("city") || id.startsWith("depflight") || id.startsWith("arrflight") ) {
                        // ftList holds the display strings in response order, so the dropdown
                        // shows them in the order the service returned them.
                        ftList.add(jsonObject.getString("suggestion"));
                        ftCode.add(id);
                    }

                }

            } catch (JSONException e) {
                // On a JSON error, the entries collected before the error are still used below. If
                // "results" is absent, the list stays empty and the fields get empty adapters.
                e.printStackTrace();
            }

            // The old adapter is emptied before the new one replaces it.
            if (autoCompleteadapter != null && autoCompleteadapter.getCount() > 0)
                autoCompleteadapter.clear();
            // Both flight fields get adapters over the same ftList, so incoming and outgoing offer
            // the same suggestions.
            autoCompleteadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ftList);


            if (autoCompleteadapterOutgoing != null && autoCompleteadapterOutgoing.getCount() > 0)
                autoCompleteadapterOutgoing.clear();
            // The outgoing adapter wraps the same ftList object as the incoming one, so both
            // fields share their entries.
            autoCompleteadapterOutgoing = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ftList);


            // Only one layout is wired per response, and layout_one is checked first. Any other
            // category leaves the new adapters unattached.
            if (layout_one.getVisibility() == View.VISIBLE) {

                // Replaces txtFlightNo's adapter on every response, so its dropdown lists only the
                // latest results.
                txtFlightNo.setAdapter(autoCompleteadapter);
                txtFlightNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        mBlockCompletion = true;
                        // getItemAtPosition reads from the adapter in use, which is the one
                        // attached by the most recent response.
                        String selected = a.getItemAtPosition(position).toString();
                        // Keeps the text before the first '-': "AB123-City" gives "AB123", and a
                        // suggestion with no '-' is kept whole. This setText also fires the text
                        // watcher, which skips the request because of mBlockCompletion.
                        txtFlightNo.setText(selected.split("-")[0]);
                        // Focus leaves the field after a pick, so the dropdown closes and typing
                        // does not continue in it.
                        txtFlightNo.clearFocus();
                    }
                });

            } else if (layout_four.getVisibility() == View.VISIBLE) {

                // Incoming and Outgoing
                txtIncomingFlightNo.setAdapter(autoCompleteadapter);
                // Same pick handling as txtFlightNo: the text is cut at the first '-' and one
                // watcher request is skipped.
                txtIncomingFlightNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        mBlockCompletion = true;
                        String selected = a.getItemAtPosition(position).toString();
                        txtIncomingFlightNo.setText(selected.split("-")[0]);
                        txtIncomingFlightNo.clearFocus();
                    }
                });

                // The outgoing field gets its own adapter object, but its entries are the same as
                // the incoming field's.
                txtOutgoingFlightNo.setAdapter(autoCompleteadapterOutgoing);
                txtOutgoingFlightNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        mBlockCompletion = true;
                        String selected = a.getItemAtPosition(position).toString();
                        txtOutgoingFlightNo.setText(selected.split("-")[0]);
                        txtOutgoingFlightNo.clearFocus();

                    }
                });
            }

        }
    }

    // Requests flight number suggestions as the user types
    private class AutoCompleteSearchWatcher implements TextWatcher {
        /**
         * The watcher acts only in afterTextChanged. The other two callbacks do nothing that
         * changes state.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mBlockCompletion) {
                return;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, including programmatic setText from clearAll, which also sends
            // a request with the trimmed text. The setText from picking a suggestion is skipped
            // once through mBlockCompletion. impl must
            // already be set; addWidgets assigns it before any watcher is attached.
            if (mBlockCompletion) {
                mBlockCompletion = false;
                return;
            }
            // A new WSHelper is made for each change, and the trimmed text is sent as the search
            // string. The results come back through impl, which rebuilds the adapters.
            new WSHelper("SUGGESTionFF").getSuggestionFromSearchString(impl, s.toString().trim(), "");
        }
    }

    // Custom Auto complete Adapter with HashMap----------------------------
    private class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        /**
         * filteredList keeps the complete list given to the constructor and is the source for
         * every filter pass. fullList is what is currently shown and is replaced by each result.
         */
        private ArrayList<HashMap<String, Object>> fullList = new ArrayList<>();
        private ArrayList<HashMap<String, Object>> filteredList = new ArrayList<>();

        /**
         * textViewResourceId is passed to ArrayAdapter for the row layout. The items themselves
         * come only from list.
         */
        public AutoCompleteAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> list) {
            // No items are handed to ArrayAdapter. getCount and getItem read fullList instead.
            super(context, textViewResourceId);
            // fullList and filteredList start as the same list object. The first non-empty filter
            // result replaces fullList, and filteredList still holds the complete list.
            fullList = list;
            filteredList = fullList;
        }

        @Override
        public int getCount() {
            // The count follows the current filter result, so the dropdown shows only the matching
            // outlets.
            return fullList.size();
        }

        @Override
        public String getItem(int position) {

            // Shows "name" in English and "name_zh" otherwise, so each map must carry the key for
            // the current language.
            if (LocalizationHelper.isEnglish()) {

                // A map without the key for the current language throws a NullPointerException
                // here, because toString is called on the missing value.
                return fullList.get(position).get("name").toString();
            } else {
                return fullList.get(position).get("name_zh").toString();
            }
        }

        @Override
        public Filter getFilter() {
            // A new Filter is returned on each call, and its only state is read from the adapter's
            // two lists.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Filter runs this method on a background thread. It reads filteredList, which
                    // nothing reassigns after the constructor.
                    FilterResults fResults = new FilterResults();

                    // An empty or null query shows the whole list again.
                    if (constraint == null || constraint.length() == 0) {
                        // The complete list object itself is returned, so publishResults sets
                        // fullList to that same object again.
                        fResults.values = filteredList;
                        fResults.count = filteredList.size();
                    } else {
                        ArrayList<HashMap<String, Object>> tempFilteredList = new ArrayList<>();
                        // Every query scans the full list, so letters deleted from the text widen
                        // the results again.
                        for (int i = 0; i < filteredList.size(); i++) {
                            if (LocalizationHelper.isEnglish()) {
                                String item = filteredList.get(i).get("name").toString().toString().toLowerCase();


                                // Case-insensitive prefix match on the shown name: "co" matches
                                // "Coffee Bar" but not "Hot Cocoa".
                                if (item.startsWith(constraint.toString().toLowerCase())) {
                                    tempFilteredList.add(filteredList.get(i));
                                }
                            } else {
                                // Non-English mode matches against "name_zh" with the same prefix
                                // rule as the English branch.
                                String item = filteredList.get(i).get("name_zh").toString().toString().toLowerCase();


                                if (item.startsWith(constraint.toString().toLowerCase())) {
                                    tempFilteredList.add(filteredList.get(i));
                                }
                            }
                        }
                        // The new list holds the same map objects as filteredList. Only the list
                        // around them is new.
                        fResults.values = tempFilteredList;
                        fResults.count = tempFilteredList.size();
                    }
                    return fResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Filter calls publishResults on the UI thread, so fullList is only replaced
                    // there.
                    fullList = (ArrayList<HashMap<String, Object>>) results.values;

                    // A null result falls back to the complete list.
                    if (fullList == null) {
                        fullList = filteredList;
                    }

                    // Makes the dropdown read getCount and getItem again from the new fullList.
                    notifyDataSetChanged();
                }
            };
        }
    }


}
