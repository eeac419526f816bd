/*
 * Collects a licence plate number typed one character per box into four boxes, sends it to the car
 * lookup service and then shows either a refreshed car list or an error. Each box's text watcher
 * cuts the box back to one character and moves focus forward when the box is filled or back when
 * it is emptied, so typing and deleting walk across the boxes in order. Submit joins the four
 * boxes, shows the progress bar and starts the request. The nested listener hides the progress bar
 * when a reply or an error arrives. A non-empty reply is stored in preferences, and the pager
 * adapter passed to newInstance is then refreshed.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.adapters.CarparkPagerAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RequestLicenseNoFragment extends RootFragment {
    /**
     * The four boxes, button, error texts and progress bar are filled by ButterKnife.bind in
     * onCreateView and set back to null by the binder's unbind.
     */
    @BindView(R.id.txtLicenseDigit1)
    EditText txtLicenseDigit1;
    @BindView(R.id.txtLicenseDigit2)
    EditText txtLicenseDigit2;
    @BindView(R.id.txtLicenseDigit3)
    EditText txtLicenseDigit3;
    @BindView(R.id.txtLicenseDigit4)
    EditText txtLicenseDigit4;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.txtErrorMessage)
    TextView txtErrorMessage;
    @BindView(R.id.txtErrorDesc)
    TextView txtErrorDesc;
    @BindView(R.id.loadingProgressBar)
    ProgressBar loadingProgressBar;

    /**
     * Set only through newInstance and not kept in the arguments bundle, so a fragment rebuilt by
     * the system through its no-argument constructor has it null, which onGetCarList checks.
     */
    CarparkPagerAdapter adapter;
    /**
     * Holds the joined text of the four boxes from the last submit, before trimming.
     */
    String licensePlateNo;
    /**
     * Both the helper and the listener are replaced with new objects on every submit.
     */
    WSHelper wsHelper;
    WSListenerImpl impl;

    public static RequestLicenseNoFragment newInstance(CarparkPagerAdapter adapter) {
        RequestLicenseNoFragment fragment = new RequestLicenseNoFragment();
        fragment.adapter = adapter;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootview = inflater.inflate(R.layout.fragment_request_license_no, container, false);
        // Must run before any bound field is used below, or those fields are still null.
        ButterKnife.bind(this, rootview);

        txtLicenseDigit1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // keep only the latest typed character in each box
                if (s.length() > 1) {
                    // A box holding 7 that gets 3 typed after it reads 73, and substring(1) leaves
                    // 3. setText runs this watcher again with length 1, which then moves focus on.
                    txtLicenseDigit1.setText(s.toString().substring(1));
                    // Puts the cursor after the kept character so the next key press is appended
                    // and trimmed the same way.
                    txtLicenseDigit1.setSelection(txtLicenseDigit1.getText().toString().length());
                }

                String str = txtLicenseDigit1.getText().toString();

                // The first box has no earlier box, so emptying it keeps focus where it is.
                if (str.length() == 1) {
                    txtLicenseDigit2.requestFocus();
                } else if (str.length() == 0) {
                    txtLicenseDigit1.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        txtLicenseDigit2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Same one-character trimming as the first box.
                if (s.length() > 1) {
                    txtLicenseDigit2.setText(s.toString().substring(1));
                    txtLicenseDigit2.setSelection(txtLicenseDigit2.getText().toString().length());
                }
                String str = txtLicenseDigit2.getText().toString();
                if (str.length() == 1) {
                    txtLicenseDigit3.requestFocus();
                } else if (str.length() == 0) {
                    txtLicenseDigit1.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        txtLicenseDigit3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 1) {
                    txtLicenseDigit3.setText(s.toString().substring(1));
                    txtLicenseDigit3.setSelection(txtLicenseDigit3.getText().toString().length());
                }
                String str = txtLicenseDigit3.getText().toString();
                if (str.length() == 1) {
                    txtLicenseDigit4.requestFocus();
                } else if (str.length() == 0) {
                    txtLicenseDigit2.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        txtLicenseDigit4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 1) {
                    txtLicenseDigit4.setText(s.toString().substring(1));
                    txtLicenseDigit4.setSelection(txtLicenseDigit4.getText().toString().length());
                }
                String str = txtLicenseDigit4.getText().toString();
                // The last box has no next box, so filling it hides the keyboard and drops focus
                // instead.
                if (str.length() == 1) {
                    Helpers.hideKeyboard(getActivity());
                    txtLicenseDigit4.clearFocus();
                } else if (str.length() == 0) {
                    txtLicenseDigit3.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpers.hideKeyboard(getActivity());

                // Whichever box holds focus loses it, so no box is left focused after the keyboard
                // is hidden.
                if (txtLicenseDigit1.hasFocus()) {
                    txtLicenseDigit1.clearFocus();
                } else if (txtLicenseDigit2.hasFocus()) {
                    txtLicenseDigit2.clearFocus();
                } else if (txtLicenseDigit3.hasFocus()) {
                    txtLicenseDigit3.clearFocus();
                } else if (txtLicenseDigit4.hasFocus())
                    txtLicenseDigit4.clearFocus();

                // Empty boxes add nothing, so 1 and 2 in the first two boxes with the others empty
                // gives "12". trim only strips whitespace at the two ends.
                licensePlateNo = txtLicenseDigit1.getText().toString() + txtLicenseDigit2.getText().toString() + txtLicenseDigit3.getText().toString() + txtLicenseDigit4.getText().toString();
                findMyCar(licensePlateNo.trim());
                // Sent for every submit, right after the request is started and whatever its
                // outcome.
                FlurryHelper.sendFlurryEvent("Find_My_Car_Submit_Clicked", null);
            }
        });


        // Squares the boxes once the first box has a measured width, which is not known while the
        // view is being created.
        txtLicenseDigit1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed on the first call so the resize runs once. setLayoutParams asks for
                // another layout pass, which would otherwise call this again.
                txtLicenseDigit1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The measured width is used for both sides, so a width of 120 px gives 120 by 120
                // boxes.
                int editTextWidth = txtLicenseDigit1.getMeasuredWidth();
                int editTextHeight = editTextWidth;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtLicenseDigit1.getLayoutParams();
                params.height = editTextWidth;
                params.width = editTextHeight;
                // setMarginStart takes pixels, so the margin stays 20 px on every screen density.
                params.setMarginStart(20);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) txtLicenseDigit1.getLayoutParams();
                params2.height = editTextWidth;
                params2.width = editTextHeight;
                params.setMarginEnd(20);

                txtLicenseDigit1.setLayoutParams(params);
                txtLicenseDigit2.setLayoutParams(params);
                txtLicenseDigit3.setLayoutParams(params);
                txtLicenseDigit4.setLayoutParams(params2);
            }
        });

        return rootview;
    }

    /**
     * Shows the progress bar before the request. The reply comes back through the WSListenerImpl
     * callbacks, and each of them hides the bar again.
     */
    private void findMyCar(String licensePlateNo) {
        loadingProgressBar.setVisibility(View.VISIBLE);

        impl = new WSListenerImpl(getActivity());
        wsHelper = new WSHelper("find-my-car");
        wsHelper.findMyCar(impl, licensePlateNo);
    }

    /**
     * Clears focus from all four boxes so that none is left focused when the screen is shown
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        txtLicenseDigit1.clearFocus();
        txtLicenseDigit2.clearFocus();
        txtLicenseDigit3.clearFocus();
        txtLicenseDigit4.clearFocus();
    }

    /**
     * Receives the lookup reply or error and updates the fragment's views through the outer
     * instance.
     */
    private class WSListenerImpl extends WSListener {
        Context context;

        public WSListenerImpl(Context context) {
            super(context);
            this.context = context;
        }

        //====================================== COMMUNICATE WITH SERVER ==================================================

        @Override
        public void onGetCarList(String response) {
            // The base handling runs first, then the progress bar is hidden before parsing, so it
            // is gone even when parsing fails.
            super.onGetCarList(response);
            Timber.d("Car list : " + response);
            loadingProgressBar.setVisibility(View.GONE);

            try {
                // The reply must be a JSON object whose "results" value, read as a string, parses
                // as a JSON array. Anything else throws JSONException.
                JSONObject obj = new JSONObject(response);
                JSONArray jsonArray = new JSONArray(obj.getString("results"));
                // A non-empty array hides the error texts. An empty array shows them and records
                // the same no-vehicle analytics event as the error callbacks.
                if(jsonArray.length() != 0){
                    txtErrorMessage.setVisibility(View.GONE);
                    txtErrorDesc.setVisibility(View.GONE);
                    // The whole reply is stored, not just the results array.
                    Prefs.setCarListData(response);
                    if (adapter != null) {
                        adapter.refresh();
                    }
                } else {
                    txtErrorMessage.setVisibility(View.VISIBLE);
                    txtErrorDesc.setVisibility(View.VISIBLE);
                    FlurryHelper.sendFlurryEvent("Find_My_Car_No_Vehicle", null);
                }
            } catch (JSONException e) {
                // A parse failure is only printed, so the error texts keep whatever visibility
                // they had before.
                e.printStackTrace();
            }
        }

        /**
         * Both error overloads act the same way as an empty result: hide the progress bar, show
         * the error texts and send the no-vehicle event.
         */
        @Override
        public void onWSError(String ex, String type) {
            super.onWSError(ex, type);
            loadingProgressBar.setVisibility(View.GONE);
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorDesc.setVisibility(View.VISIBLE);
            FlurryHelper.sendFlurryEvent("Find_My_Car_No_Vehicle", null);
        }

        @Override
        public void onWSError(String errorCode, String errorMessage, String detail, String systemTime) {
            super.onWSError(errorCode, errorMessage, detail, systemTime);
            loadingProgressBar.setVisibility(View.GONE);
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorDesc.setVisibility(View.VISIBLE);
            FlurryHelper.sendFlurryEvent("Find_My_Car_No_Vehicle", null);
        }
    }
}
