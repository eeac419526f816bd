/*
 * Calculates and shows a car park fee, either from a seek bar counted in half-hour steps or, when
 * the overnight box is checked, from an arrival date and a leave date chosen in pickers. When the
 * view is created the car park list is requested; its callback fills the shared carparks list and
 * the key maps, picks a default car park and requests that car park's fares. The fare callback
 * stores the min, hour and day fares and recomputes the fee in whichever mode is showing. A car
 * park picked in the list dialog comes back through EventBus into onEvent, which sets
 * current_carpark (which picks the formula) and choosenCarpark (the fare lookup key) and then
 * requests fares again. Analytics calls for each change share waitHandler and are posted 1.5
 * seconds later, and each new change cancels the one still pending.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.OnFragmentInteractionListener;
import com.belnevo.R;
import com.belnevo.adapters.CarparkDialogAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.model.Carpark;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.zhouyou.view.seekbar.SignSeekBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Listens to the draggable seek bar, whose progress counts half-hour steps, so a progress of 5
 * means 2.5 hours.
 */
public class CarparkCalculatorFragment extends RootFragment implements SignSeekBar.OnProgressChangedListener {
    @BindView(R.id.spinner_carpark)
    TextView mCarpark;
    @BindView(R.id.spinner_arrive)
    TextView mArriveDate;
    @BindView(R.id.spinner_leave)
    TextView mLeaveDate;
    @BindView(R.id.message)
    TextView mMessage;
    @BindView(R.id.total_fee)
    TextView mTotalFee;
    @BindView(R.id.time_desc)
    TextView mTimeDesc;
    @BindView(R.id.over_night)
    CheckBox mOvernight;
    @BindView(R.id.date_range_layout)
    LinearLayout mDateRangeLayout;
    /**
     * seekBar is the draggable bar used in hourly mode; seekBarDisabled is a greyed copy kept at
     * the same progress and shown in overnight mode.
     */
    SignSeekBar seekBar;
    SignSeekBar seekBarDisabled;
    final String currency = "S$";
    final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000; // Milliseconds in a day
    final long MILLISECS_PER_HOUR = 60 * 60 * 1000; // Milliseconds in an hour
    final long MILLISECS_PER_MIN = 60 * 1000; // Milliseconds in a minute
    /**
     * The fixed GMT+8 zone is applied to calendar and to the formatter built in calculateDateRate.
     */
    TimeZone zone = TimeZone.getTimeZone("GMT+8");
    String dateFormat = "dd MMMM yyyy, HH:mm";
    int limit_min = 0;
    double min_fare = 0,
            hour_fare = 0,
            day_fare = 0,
            s_day_fare = 0,
            s_min_fare = 0;
    /**
     * Last seek bar progress in half-hour steps; onEvent reads it to report the duration.
     */
    float progress_value = 0;
    /**
     * Keyword of the selected car park; calculateDateRate and calculateRate compare it with
     * "t1lvlb2b2m" and "t2s-carpark" to pick the fare formula.
     */
    String current_carpark = "t1lvlb2b2m";
    /**
     * Unlocalized car park name, used as the key into the fare detail response and sent with the
     * analytics events.
     */
    private String choosenCarpark = "";
    Timer timer;
    CountDownTimer countDown;
    Calendar calendar = Calendar.getInstance();
    ArrayList<Carpark> carparks = new ArrayList<>();
    /**
     * Maps a keyword to the fare JSON object last received for that car park.
     */
    HashMap<String, Object> carparkRateHashMap = new HashMap<>();
    /**
     * Maps a keyword to its localized display name, while carparkFareKeyMap maps the same keyword
     * to the plain name that becomes choosenCarpark.
     */
    HashMap<String, String> carparkHashMap = new HashMap<>();
    private HashMap<String, String> carparkFareKeyMap = new HashMap<>();
    SingleDateAndTimePickerDialog.Builder singleBuilder;
    WSHelper wsHelper;
    WSListenerImpl impl;

    private AlertDialog dialog;

    private OnFragmentInteractionListener mListener;
    private View view;
    private Context mContext;

    Calendar myCalendar;
    SimpleDateFormat sdf;
    /**
     * Arrival (mDate1) and leave (mDate2) times for the overnight calculation; both start at the
     * moment the view is created.
     */
    Date mDate1, mDate2;
    /**
     * One handler serves every delayed analytics post, so removeCallbacksAndMessages(null) drops
     * whatever any caller left pending, and only the last change within 1.5 seconds gets reported.
     */
    final Handler waitHandler = new Handler();

    public CarparkCalculatorFragment() {
        // Required empty public constructor
    }


    public static CarparkCalculatorFragment newInstance() {
        return new CarparkCalculatorFragment();
    }

    @Override
    public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
        // Keeps progress_value current while dragging; the fee text itself is refreshed by the
        // value format listener.
        progress_value = progress;
    }

    @Override
    public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
        // On release the analytics call is delayed, so quick successive drags report once, with
        // the duration in hours (progress 5 gives "2.5 hrs") and the current time as the start.
        progress_value = progress;
        if (waitHandler != null) {
            waitHandler.removeCallbacksAndMessages(null);
        }
        waitHandler.postDelayed(() -> {
            AdobeHelper.CalculateCarParkFee(choosenCarpark, (calculateTime((double) progress)) + " hrs",
                    Calendar.getInstance().getTime().toString(), "");
        }, 1500L);
    }

    @Override
    public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

    }

    /**
     * Shows the general error alert for every failure; the code and message are not passed on.
     */
    private void showErrorDialog(String code, String message) {
        Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
    }

    /**
     * Attaches an empty argument bundle; the two parameters are not stored.
     */
    public static CarparkCalculatorFragment newInstance(String param1, String param2) {
        CarparkCalculatorFragment fragment = new CarparkCalculatorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is built first because both the list request and every later fare request
        // pass impl.
        impl = new WSListenerImpl(getActivity());
        // Activity.runOnUiThread runs the block at once when it is called on the UI thread, as
        // lifecycle callbacks are.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wsHelper = new WSHelper("carpark/calculator/all-carparks/");
                wsHelper.GetAllCarparks(impl, false);
            }
        });

        // The label formatter is where the fee and time texts get refreshed; in overnight mode the
        // label still renders, but the text views are left to calculateDateRate.
        seekBarDisabled.setValueFormatListener(value -> {
            if (!mOvernight.isChecked()) {
                displayTimeDescription(value);
                mTotalFee.setText(currency + new DecimalFormat(".##").format(calculateRate(value)));
            }
            // Builds a label such as "2.5 hr = $x" for a value of 5.
            return calculateTime(value) + " " + local.getNameLocalized("hr") + " = $" + new DecimalFormat("0.##").format(calculateRate(value));
        });
        seekBar.setValueFormatListener(value -> {
            if (!mOvernight.isChecked()) {
                // Mirrors the progress onto the greyed bar, so it shows the same duration when
                // overnight mode is switched on.
                seekBarDisabled.setProgress(value);
                displayTimeDescription(value);
                mTotalFee.setText(currency + new DecimalFormat("0.##").format(calculateRate(value)));
                progress_value = value;
            }
            return calculateTime(value) + " " + local.getNameLocalized("hr") + " = $" + new DecimalFormat("0.##").format(calculateRate(value));
        });
        seekBar.setOnProgressChangedListener(this);

        calendar.setTimeZone(zone);
    }

    @OnClick(R.id.spinner_carpark)
    public void carparkOnClick() {
        showCarparkListDialog();
    }

    @OnClick(R.id.spinner_arrive)
    public void arriveOnClick() {
        // Arrival can't be earlier than now, and displayListener reopens the picker at the
        // previous arrival.
        Date now = Calendar.getInstance().getTime();
        singleBuilder = new SingleDateAndTimePickerDialog.Builder(getContext())
                .bottomSheet()
                .defaultDate(now)
                .minutesStep(1)
                .minDateRange(now)
                .displayMinutes(true)
                .displayHours(true)
                .displayDays(true)
                .mainColor(ContextCompat.getColor(getContext(), R.color.gray_33))
                .displayAmPm(true)
                .displayListener(picker -> picker.setDefaultDate(mDate1))
                .listener(date -> {
                    mArriveDate.setText(sdf.format(date).toString());
                    mLeaveDate.setText(sdf.format(date).toString());
                    this.mDate1 = date;
                    // leave date is reset to the new arrival date
                    this.mDate2 = date;
                    // The zero span gives totalMin 0, so calculateDateRate shows S$0 and 0 hours 0
                    // minutes until a leave date is chosen.
                    calculateDateRate();
                    if (waitHandler != null) {
                        waitHandler.removeCallbacksAndMessages(null);
                    }
                    // The range is reported with the fixed "more than 24 hours" label whatever the
                    // real span is.
                    waitHandler.postDelayed(() -> {
                        AdobeHelper.CalculateCarParkFee(choosenCarpark, "more than 24 hours",
                                sdf.format(mDate1).toString(), sdf.format(mDate2).toString());
                    }, 1500L);

                });
        singleBuilder.display();
    }

    @OnClick(R.id.spinner_leave)
    public void leaveOnClick() {
        Date now = calendar.getTime();
        // minDateRange(mDate1) keeps the leave date from falling before arrival in the picker;
        // calculateDateRate also turns a negative span into zero.
        singleBuilder = new SingleDateAndTimePickerDialog.Builder(getContext())
                .bottomSheet()
                .defaultDate(mDate1)
                .minutesStep(1)
                .minDateRange(mDate1)
                .displayMinutes(true)
                .displayHours(true)
                .displayDays(true)
                .mainColor(ContextCompat.getColor(getContext(), R.color.gray_33))
                .displayAmPm(true)
                .displayListener(picker -> picker.setDefaultDate(mDate2))
                .listener(date -> {
                    mLeaveDate.setText(sdf.format(date).toString());
                    this.mDate2 = date;
                    calculateDateRate();
                    if (waitHandler != null) {
                        waitHandler.removeCallbacksAndMessages(null);
                    }
                    // Same debounced report as for arrival, now with the new leave date.
                    waitHandler.postDelayed(() -> {
                        AdobeHelper.CalculateCarParkFee(choosenCarpark, "more than 24 hours",
                                sdf.format(mDate1).toString(), sdf.format(mDate2).toString());
                    }, 1500L);
                });
        singleBuilder.display();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.carpark_calculator_layout, container, false);
        // Binding has to happen before any @BindView view is touched below.
        ButterKnife.bind(this, view);
        mContext = getActivity();

        seekBar = view.findViewById(R.id.seekbar);
        seekBarDisabled = view.findViewById(R.id.seekbar_disabled);

        // states
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},   // checked
                new int[]{-android.R.attr.state_checked}   // unchecked
        };
        // colors for states
        int[] colors = new int[]{context.getResources().getColor(R.color.default_purple),
                context.getResources().getColor(R.color.gray_DD)};

        // set color
        ColorStateList colorStateList;
        colorStateList = new ColorStateList(states, colors);
        // setButtonTintList exists on compound buttons from API 23, so older devices keep the
        // default checkbox color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // set color
            mOvernight.setButtonTintList(colorStateList);
        }


        // Checking the box swaps in the date range and the greyed bar and computes the fee from
        // the two dates; unchecking it brings back the draggable bar.
        mOvernight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mDateRangeLayout.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                seekBarDisabled.setVisibility(View.VISIBLE);

                seekBarDisabled.setEnabled(false);
                // The description is reset first, and calculateDateRate then overwrites it with
                // the date span.
                displayTimeDescription(0);
                calculateDateRate();
                if (waitHandler != null) {
                    waitHandler.removeCallbacksAndMessages(null);
                }
                waitHandler.postDelayed(() -> {
                    AdobeHelper.CalculateCarParkFee(choosenCarpark, "more than 24 hours",
                            sdf.format(mDate1).toString(), sdf.format(mDate2).toString());
                }, 1500L);
            } else {
                mDateRangeLayout.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                seekBarDisabled.setVisibility(View.GONE);
                seekBarDisabled.setEnabled(true);
                calculateRate(seekBar.getProgressFloat());
            }
        });

        // Locale.US keeps English month names for the "dd MMMM yyyy, HH:mm" pattern.
        sdf = new SimpleDateFormat(dateFormat, Locale.US);
        myCalendar = Calendar.getInstance();

        mDate1 = myCalendar.getTime();
        mDate2 = myCalendar.getTime();

        mArriveDate.setText(sdf.format(mDate1).toString());
        mLeaveDate.setText(sdf.format(mDate2).toString());
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // While attached, Carpark objects posted on the default bus reach onEvent; onDetach
        // unregisters, so the fragment receives none once detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    private void showCarparkListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        RecyclerView rvCarpark;
        LinearLayout noData;

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_carpark_list,
                null);

        rvCarpark = (RecyclerView) dialogLayout.findViewById(R.id.rv_carpark);
        noData = (LinearLayout) dialogLayout.findViewById(R.id.no_data);

        builder.setView(dialogLayout);
        // The dialog is held in a field and replaced on each open, so onEvent always closes the
        // latest one.
        dialog = builder.create();
        Window window = dialog.getWindow();
        // The transparent window background lets only the inflated layout be drawn.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        rvCarpark.setHasFixedSize(false);
        LinearLayoutManager llmSubway = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvCarpark.setLayoutManager(llmSubway);
        // The adapter shows the shared carparks list that onGetAllCarparks fills, so it is empty
        // if the dialog opens before that reply.
        rvCarpark.setAdapter(new CarparkDialogAdapter(mContext, carparks));
    }


    @Subscribe
    public void onEvent(Carpark carpark) {
        // onGetCarparkFareDetail looks the fare object up under choosenCarpark, so it is set here
        // before fares are requested; a keyword missing from the map gives null.
        choosenCarpark = carparkFareKeyMap.get(carpark.getKeyword());
        current_carpark = carpark.getKeyword();
        mCarpark.setText(carpark.getCarpark_name());
        mMessage.setText(carpark.getMsg());

        getCarparkDetail(carpark.getKeyword());
        // This dismisses the dialog that showCarparkListDialog created last.
        dialog.dismiss();

        HashMap<String, String> param = new HashMap<>();
        param.put("carpark_name", carpark.getCarpark_name());
        // Sends the Flurry event with the localized name of the picked car park.
        FlurryHelper.sendFlurryEvent("Carpark_Rate_Calculator_Filter_Changed", param);
        Timber.d("Carpark_Rate_Filter", param.toString());

        if (waitHandler != null) {
            waitHandler.removeCallbacksAndMessages(null);
        }
        // The duration label follows the mode: "more than 24 hours" when overnight, otherwise
        // progress_value converted to hours.
        waitHandler.postDelayed(() -> {
            AdobeHelper.CalculateCarParkFee(choosenCarpark, mOvernight.isChecked() ? "more than 24 hours" :
                    (calculateTime((double) progress_value)) + " hrs",
                    sdf.format(mDate1).toString(), sdf.format(mDate2).toString());
        }, 1500L);
    }

    /**
     * Handles the callbacks of both web service requests, writing into the fragment's fields and
     * views.
     */
    private class WSListenerImpl extends WSListener {
        private Gson gson = new GsonBuilder().create();

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onGetAllCarparks(String result) {
            super.onGetAllCarparks(result);
            try {
                // Cleared first so a repeated load does not duplicate entries.
                carparks.clear();
                Timber.d("Carpark All : " + result);
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    // Display fields are read under localized keys, while carparkFareKeyMap keeps
                    // the plain carpark_name as the fare key.
                    carparks.add(new Carpark(
                            jo.getString("keyword"),
                            jo.getString(local.getKeyLocalized("carpark_name")),
                            jo.getString(local.getKeyLocalized("msg"))
                    ));
                    carparkHashMap.put(jo.getString("keyword"),
                            jo.getString(local.getKeyLocalized("carpark_name")));
                    carparkFareKeyMap.put(jo.getString("keyword"), jo.getString("carpark_name"));
                }
                // Resets to the default keyword and requests its fares. If results is empty,
                // getJSONObject(0) throws a JSONException, which is caught below and leaves
                // choosenCarpark and the texts unchanged.
                current_carpark = "t1lvlb2b2m";
                getCarparkDetail(current_carpark);
                JSONObject firstCarpark;
                firstCarpark = jsonArray.getJSONObject(0);
                // The first entry's plain name becomes the fare lookup key.
                choosenCarpark = firstCarpark.getString("carpark_name");
                mCarpark.setText(firstCarpark.getString(local.getKeyLocalized("carpark_name")));
                mMessage.setText(firstCarpark.getString(local.getKeyLocalized("msg")));
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGetCarparkFareDetail(String result) {
            super.onGetCarparkFareDetail(result);
            try {
                Timber.d("Carpark Fare Detail : " + result);
                String selectedCarpark = choosenCarpark;
                JSONObject jsonObject = new JSONObject(result);
                // The fare object sits at result, then choosenCarpark; if that key is missing, the
                // JSONException skips the whole fare update.
                jsonObject = jsonObject.getJSONObject("result");
                jsonObject = jsonObject.getJSONObject(selectedCarpark);
                carparkRateHashMap.put(current_carpark, jsonObject);

                // Each fare is parsed from its string form, so numeric and quoted values both
                // work; a missing field keeps the value left by the previous car park.
                if (jsonObject.has("day_fare"))
                    day_fare = Double.parseDouble(jsonObject.get("day_fare").toString());
                if (jsonObject.has("min_fare"))
                    min_fare = Double.parseDouble(jsonObject.get("min_fare").toString());
                if (jsonObject.has("hour_fare"))
                    hour_fare = Double.parseDouble(jsonObject.get("hour_fare").toString());

                // Recomputes in whichever mode is showing, so the fee follows the newly loaded
                // fares.
                if (mOvernight.isChecked()) {
                    calculateDateRate();
                } else {
                    // Re-applies the current progress to both bars, keeping the greyed bar in step
                    // with the draggable one.
                    seekBar.setProgress(seekBar.getProgress());
                    seekBarDisabled.setProgress(seekBar.getProgress());
                    calculateRate(seekBar.getProgressFloat());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String errorCode, String errorMsg) {
            super.onWSError(errorCode, errorMsg);
            showErrorDialog(errorCode, errorMsg);

        }

        @Override
        public void onWSError(String extra, String errorType, String errorCode, String errorMsg) {
            super.onWSError(extra, errorType, errorCode, errorMsg);
            showErrorDialog(extra, errorType);
        }
    }

    private void getCarparkDetail(String keyword) {
        // Each request builds a new WSHelper on the fare-details path, and the reply arrives in
        // impl.onGetCarparkFareDetail.
        wsHelper = new WSHelper("carpark/calculator/fares-details/");
        wsHelper.GetCarparkFareDetail(impl, false, keyword);
    }


    /**
     * Computes the overnight fee from mDate1 to mDate2 and writes both the duration text and the
     * fee text.
     */
    private void calculateDateRate() {
        double fare = 0;
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        format.setTimeZone(zone);
        Calendar date1 = Calendar.getInstance();
        date1.setTime(mDate1);
        Calendar date2 = Calendar.getInstance();
        date2.setTime(mDate2);
        // Both times are cut to whole 10-second marks before subtracting, and a leave time not
        // after arrival gives a zero span.
        long t1 = (date1.getTimeInMillis() / 10000) * 10000;
        long t2 = (date2.getTimeInMillis() / 10000) * 10000;
        long diff = (t2 > t1) ? t2 - t1 : 0; // to prevent wrong calculation
        // For example, a span of 2 h 35 min 20 s gives hours 2 and min 35.
        int hours = (int) (diff / MILLISECS_PER_HOUR);
        int min = (int) (diff % MILLISECS_PER_HOUR / MILLISECS_PER_MIN);
        mTimeDesc.setText(String.format(local.getNameLocalized("For %s hours %s minutes"),
                hours, min));
        int totalMin = min;
        if (hours > 0) totalMin += hours * 60;
        // Spans of 10 minutes or less are free: fare stays 0 and shows as "S$0".
        if (totalMin <= 10) {
            mTotalFee.setText(currency + new DecimalFormat("0.##").format(fare));
        } else {
            if (current_carpark.equalsIgnoreCase("t2s-carpark")) {
                fare = southCarParkCalculate(diff);
            } else if (current_carpark.equalsIgnoreCase("t1lvlb2b2m")) {
                // Example with 125 minutes: it is over 90, so 35 remain and fare = 90 × min_fare;
                // 35 % 30 = 5 counts one extra started half hour and 35 / 30 = 1, so 2 half hours
                // add hour_fare. For 90 minutes or less nothing remains and the added term is
                // zero. The loop body runs once.
                long totalminute = diff / MILLISECS_PER_MIN;
                while (totalminute > 0) {
                    if (totalminute <= 90) {
                        fare = totalminute * (min_fare);
                        totalminute = 0;
                    } else {
                        totalminute -= 90;
                        fare = 90 * (min_fare);
                    }
                    // every started half hour after the first 90 minutes is charged at half the hourly fare
                    int minutePortion = Math.round(totalminute % 30);
                    if (minutePortion > 0) minutePortion = 1;
                    // 30 * n / 30 equals n, so the added term is n half hours at hour_fare / 2
                    // each.
                    fare += +(hour_fare / 2) * (30 * (Math.round(totalminute / 30) + minutePortion) / 30);
                    totalminute = 0;
                }
            } else {
                // Any other car park charges every minute at min_fare with no cap.
                fare = ((diff / MILLISECS_PER_MIN)) * (min_fare);
            }
            mTotalFee.setText(currency + new DecimalFormat("0.##").format(fare));
        }

    }

    /**
     * Fee for a seek bar value in half-hour steps. For t1lvlb2b2m the first three steps (90
     * minutes) cost min_fare per minute and each later step costs half of hour_fare, so a value of
     * 5 gives 90 × min_fare + hour_fare. Other car parks charge value × 30 minutes at min_fare,
     * and t2s-carpark is capped at day_fare.
     */
    private double calculateRate(double progressValue) {
        double fare = 0;
        double hour = progressValue;
        Timber.d("Carpark : ", choosenCarpark);
        if (current_carpark.equalsIgnoreCase("t1lvlb2b2m")) {
            double minuteRun = 0;
            if (hour <= 3) {
                minuteRun = (hour * 30);
                fare = minuteRun * (min_fare);
            } else {
                minuteRun = 90;
                fare = minuteRun * (min_fare);
                double remainsHour = hour - 3;
                fare += (remainsHour / 2) * hour_fare;
            }
        } else
            fare = ((hour * 30)) * (min_fare);
        if (current_carpark.equalsIgnoreCase("t2s-carpark") && fare >= day_fare) {
            return day_fare;
        }
        return fare;
    }


    /**
     * Charges whole days at day_fare and the rest per minute, but a rest costing day_fare or more
     * is billed as one more day. With day_fare 20 and min_fare 0.05: 26 h 30 min is 1 day plus 150
     * min = 7.5 + 20 = 27.5, while 34 h is 1 day plus 600 min = 30, which is 20 or more, so 2 × 20
     * = 40.
     */
    private double southCarParkCalculate(long date_diff) {
        double fare = 0;
        int days = (int) (date_diff / MILLISECS_PER_DAY);
        int hours = (int) (date_diff % MILLISECS_PER_DAY / MILLISECS_PER_HOUR);
        int min = (int) (date_diff % MILLISECS_PER_HOUR / MILLISECS_PER_MIN);
        // Both branches add hours × 60 to min, leaving min as the minutes past the last whole day.
        if (hours >= 24) {
            days = hours / 24;
            hours = hours % 24;
            min += hours * 60;
        } else {
            min += hours * 60;
        }
        fare = min * min_fare;

        // the fare for the remaining part of a day is capped at one day fare
        if (fare >= day_fare) {
            fare = (++days * (day_fare));
        } else {
            fare += (days * (day_fare));
        }
        return fare;
    }

    private void displayTimeDescription(double value) {

        // The (int) cast applies before the division by 2: a value of 5 gives 2 hours, and 5 % 2 =
        // 1 gives "30".
        int hours = (int) value / 2;
        String mins = (value % 2 > 0) ? "30" : "0";
        mTimeDesc.setText(String.format(local.getNameLocalized("For %s hours %s minutes"),
                hours, mins));
    }

    // each seek bar step is half an hour
    private double calculateTime(double value) {
        return value / 2;
    }

    /**
     * Rounds to the nearest int, with an exact .5 going down: 2.5 becomes 3.0 with no fraction
     * left, so it returns (int) 2.5 = 2; 2.7 becomes 3.2 and returns 3; 2.3 becomes 2.8 and
     * returns 2.
     */
    public static int math(float val) {
        float rounded = val + 0.5f;
        int valueAfterRounding = (int) rounded;

        return ((rounded - valueAfterRounding) % 2 == 0) ? (int) val : valueAfterRounding;
    }
}
