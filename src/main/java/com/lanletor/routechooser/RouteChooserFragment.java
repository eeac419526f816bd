/*
 * Lets the user pick a start and a destination for a route by typing into two text fields and
 * choosing from a suggestion list, then hands the two resolved map features to a RouteListener.
 * Typing in either field sends the text to RouteChooserPresenter, whose matches come back through
 * displayPOIs into the adapter. Picking a suggestion binds its Metadata to whichever field has
 * focus and starts an asynchronous feature lookup for it. The from/to Metadata and the from/to
 * features are kept as separate pairs, and onShowDirection needs both pairs filled before it calls
 * the listener. The adapter's header item stands for the user's own position and needs no feature.
 */
package com.lanletor.routechooser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.adobe.mobile.Analytics;
import com.lanletor.LanleTorFragment;
import com.lanletor.helpers.FeatureQuery;
import com.lanletor.helpers.MapUtils;
import com.lanletor.models.Metadata;
import com.google.common.base.Strings;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.smartsearch.IMetaItem;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQueryResult;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("ConstantConditions")
public class RouteChooserFragment extends RootFragment implements RouteChooserContractor.View, MapRouteProvider {
    private static final String TAG = "RouteChooserActivity";
    private static final String ARG_TO = "mSelectedLocalRef";
    /**
     * Read in onCreateView; when true, the start field is prefilled with the adapter's header
     * item.
     */
    private static final String ARG_USER_IS_LOCATEABLE = "bluedot_is_ready";

    /**
     * Set only while bindData writes text into a field, so the text watcher clears the suggestion
     * list instead of starting a search for the text just written.
     */
    private boolean blockCompletion;
    EditText txtRouteFrom;
    EditText txtRouteTo;
    Button btnDirection;
    RecyclerView lstFeatures;
    private ImageView imgSwitch;
    private ImageView imgClearFrom;
    private ImageView imgClearTo;

    private RouteChooserPresenter mPresenter;
    private RouteListener mRouteListener;
    private RouteDestinationAdapter mAdapter;
    /**
     * Features stored by retrieveFeature for the start and the destination; they lag behind from
     * and to until a lookup returns, and they are set to null when a lookup finds nothing.
     */
    private MetaFeature mFromFeature;
    private MetaFeature mToFeature;
    /**
     * Destination to preselect, read in onCreate; an absent argument becomes an empty string,
     * which skips preselection.
     */
    private String mSelectedLocalRef;
    /**
     * Set by an item click when both ends are chosen; retrieveFeature reads it and then resets it,
     * so only the next lookup acts on it.
     */
    private boolean mShowDirectionOnLoad;

    /**
     * Metadata bound to each field; from may be the adapter's header item, which stands for the
     * user's own position.
     */
    private Metadata from;
    private Metadata to;

    private boolean isUserLocateable;

    /**
     * The values go into the argument Bundle so they survive the fragment being recreated;
     * localref names the destination to preselect, and locateable decides whether the start is
     * prefilled.
     */
    public static RouteChooserFragment newInstance(String localref, boolean locateable) {
        RouteChooserFragment fragment = new RouteChooserFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TO, localref);
        args.putBoolean(ARG_USER_IS_LOCATEABLE, locateable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedLocalRef = getArguments().getString(ARG_TO, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_route_chooser, container, false);

        ((HomeActivity) getActivity()).hideMainMenu();
        setCustomToolbar(view, local.getNameLocalized("GETTING AROUND"), ContextCompat.getColor(getContext(), R.color.white));

        // Requires the arguments that newInstance sets.
        isUserLocateable = getArguments().getBoolean(ARG_USER_IS_LOCATEABLE, false);

        txtRouteFrom = (EditText) view.findViewById(R.id.txtRouteFrom);
        txtRouteTo = (EditText) view.findViewById(R.id.txtRouteTo);
        imgClearFrom = (ImageView) view.findViewById(R.id.imgClearFrom);
        imgClearTo = (ImageView) view.findViewById(R.id.imgClearTo);
        btnDirection = (Button) view.findViewById(R.id.btn_direction);
        lstFeatures = (RecyclerView) view.findViewById(R.id.lst_features);

        txtRouteTo.addTextChangedListener(new MyCustomTextWatcher());
        // Focus starts on the destination, but the steps below can move it, because bindData
        // requests focus on each field it fills.
        txtRouteTo.requestFocus();

        txtRouteFrom.addTextChangedListener(new MyCustomTextWatcher());

        mPresenter = new RouteChooserPresenter(this);
        mAdapter = new RouteDestinationAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new FrescoRCAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                // The clicked item is bound to whichever field has focus, and that field also
                // becomes the target of the lookup started below.
                Metadata meta = (Metadata) mAdapter.getItem(i);
                bindData(getFocusedView(), meta);

                // The header item is the user's own position and has no feature to load, so the
                // click ends here; when no position is available, the start is cleared and the
                // user is told.
                if (meta == mAdapter.getHeaderItem()) {
                    mFromFeature = null;
                    if (!isUserLocateable) {
                        bindData(txtRouteFrom, null);
                        Helpers.showSimpleDialogAlert(getActivity(), getResources().getString(R.string.msgNoPointPosition));
                    }
                    return;
                }
                // The feature lookup is asynchronous, so the direction check runs once it has loaded.
                // A start equal to the destination needs no feature and is refused at once.
                if (from != null && from.equals(to))
                    onShowDirection();
                else
                    mShowDirectionOnLoad = from != null && to != null;
                // bindData has already moved focus to the bound field, so the lookup result lands
                // on that same field.
                retrieveFeature(getLocalRef(meta));
            }


        });

        lstFeatures.setLayoutManager(new LinearLayoutManager(getActivity()));
        lstFeatures.setAdapter(mAdapter);
        lstFeatures.addItemDecoration(new PostItemDecorator(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider), false));

        // Filling the start moves focus to it; the preselection below then moves focus back to the
        // destination.
        if (isUserLocateable)
            bindData(txtRouteFrom, mAdapter.getHeaderItem());


        // preselected to
        if (!Strings.isNullOrEmpty(mSelectedLocalRef)) {
            // A stored destination is bound and resolved the same way as a clicked item, but
            // without asking for a route once it loads.
            Metadata meta = MapUtils.getInstance().getMetadataValue(mSelectedLocalRef);
            if (meta != null) {
                bindData(txtRouteTo, meta);
                retrieveFeature(getLocalRef(meta));
            }
        }

        imgSwitch = (ImageView) view.findViewById(R.id.imgSwitchRoute);

        imgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchRoute();
            }
        });

        imgClearFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindData(txtRouteFrom, null);
            }
        });

        imgClearTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindData(txtRouteTo, null);
            }
        });

        txtRouteFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Any focus change, gained or lost, clears the suggestions and hides the keyboard,
                // so a list shown for one field is not left on screen for the other.
                mAdapter.clearData();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        txtRouteTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mAdapter.clearData();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        return view;
    }

    /**
     * Loads the feature tagged localRef and stores it for the field that was focused at call time.
     * The target and the direction flag are captured before the asynchronous call, so later focus
     * changes or clicks cannot redirect this result.
     */
    private void retrieveFeature(@NonNull final String localRef) {

        final EditText target = getFocusedView();
        final boolean showDirection = mShowDirectionOnLoad;
        mShowDirectionOnLoad = false;
        MyMetaCallback mapLoadCallback = new MyMetaCallback();
        FeatureQuery.loadFeaturesByTag(new String[]{localRef}, new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> features) {
                Timber.d("onLoaded() called with: features = [%s]", features);

                // An empty result clears the field's feature and shows an alert.
                if (features.size() == 0) {
                    if (target == txtRouteFrom)
                        mFromFeature = null;
                    else
                        mToFeature = null;
                    Helpers.showSimpleDialogAlert(getActivity(), getString(R.string.msgNoOutletPosition));
                    return;
                }

                MetaFeature feat = features.get(0);
                // The feature goes to the field that had focus when it was requested.
                if (target == txtRouteFrom)
                    mFromFeature = feat;
                else
                    mToFeature = feat;

                // from and to are checked again because either may have been cleared while the
                // lookup ran.
                if (showDirection && from != null && to != null)
                    onShowDirection();

            }
        });
    }

    /**
     * For a gate with map name M and name N this gives gate-M-transit-N. An amenity or attraction
     * returns its unique ID unchanged. Any other category with map name M and unique ID U gives
     * M_U.
     */
    @NonNull
    private String getLocalRef(@NonNull final Metadata meta) {
        // the Metafeature datastore as localRef instead of MetaUniqueID
        switch (meta.getCategory()) {
            case "gate":
                return String.format("gate-%s-transit-%s", meta.getMetaMapname(),
                        meta.getName());
            case "belt":
                return String.format("belt-%s-transit-%s", meta.getMetaMapname(),
                        meta.getName());
            case "checkin":
                return String.format("checkin-%s-public-%s", meta.getMetaMapname(),
                        meta.getName());
            case "amenities":
                return meta.getUniqueID();
            case "attraction":
                return meta.getUniqueID();
            default:
                return String.format("%s_%s", meta.getMetaMapname(), meta.getUniqueID());
        }

    }

    /**
     * Returns the destination field whenever the start field lacks focus, including when neither
     * field has it.
     */
    private EditText getFocusedView() {
        if (txtRouteFrom.hasFocus())
            return txtRouteFrom;
        else
            return txtRouteTo;
    }

    /**
     * The checks run in this order: a missing end (the start is reported when both are missing),
     * identical ends, then missing features. Only when all of them pass are the field texts saved
     * and the listener called.
     */
    @SuppressWarnings("ConstantConditions")
    public void onShowDirection() {

        if (from == null || to == null) {
            Helpers.showSimpleDialogAlert(getActivity(), getString(from == null ? R.string.msgEmptyRouteFrom : R.string.msgEmptyRouteTo));
            return;
        }

        if (from.equals(to)) {
            Helpers.showSimpleDialogAlert(getActivity(), getResources().getString(R.string.msgSameFromTo));
            return;
        }

        // Tracked before the feature check, so a press that fails on a missing feature
        // still counts.
        HashMap<String, Object> data = new HashMap<>();
        data.put("s.evar3", "Direct Me");
        data.put("s.prop3", "Direct Me");
        Analytics.trackAction("s.event5", data);

        // A start bound to the header item is the user's position and may have no feature, so
        // onRoute can receive a null start.
        if (mToFeature == null || (mFromFeature == null && from != mAdapter.getHeaderItem())) {
            Helpers.showSimpleDialogAlert(getActivity(), getResources().getString(R.string.route_locate_error));
            return;
        }

        if (mRouteListener == null)
            throw new NullPointerException("Caller must set RouteListener!");

        // The displayed texts are saved here, not the Metadata, under startLocation and
        // endLocation.
        SharedPreferences prefs = Prefs.getPrefs();
        prefs.edit().putString("startLocation", txtRouteFrom.getText().toString()).apply();
        prefs.edit().putString("endLocation", txtRouteTo.getText().toString()).apply();

        // The back stack pop is requested before the listener runs.
        getFragmentManager().popBackStack();

        LanleTorFragment.isOnRouteChooserView = false;
        mRouteListener.onRoute(mFromFeature, mToFeature);
    }

    /**
     * Writes the label for meta into editText and makes meta that field's bound Metadata; null
     * clears the field. The field gets focus first, which decides where later lookups land and
     * which clear icon updateCloseButton toggles.
     */
    private void bindData(@NonNull final EditText editText, @Nullable final Metadata meta) {
        editText.requestFocus();

        String address = "";
        if (meta == null)
            address = "";
        else if (meta == mAdapter.getHeaderItem()) {
            address = mAdapter.getHeaderItem().getName();
        } else {
            // The switch has only a default branch, so every category gets the label long terminal
            // name, a colon, then the item name.
            switch (meta.getCategory()) {
                default:
                    String terminal = MapUtils.longFormTerminal(getContext(), meta.getMetaMapname());
                    address = String.format("%s:%s", terminal, meta.getName());
            }
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("s.evar11", address);
        data.put("s.prop11", address);
        Analytics.trackAction("s.event24", data);

        // setText fires the text watcher synchronously; with the flag set, the watcher clears the
        // list instead of searching for the label just written.
        blockCompletion = true;
        editText.setText(address);
        editText.setSelection(editText.getText().length());
        // Fields are matched by view ID to choose the Metadata slot; any field other than the
        // start sets to.
        if (editText.getId() == txtRouteFrom.getId())
            this.from = meta;
        else
            this.to = meta;

        blockCompletion = false;
        mAdapter.clearData();
    }

    @Override
    public void setRouteListener(RouteListener listenerRoute) {
        this.mRouteListener = listenerRoute;
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        LanleTorFragment.isOnRouteChooserView = false;
        return true;
    }

    /**
     * Shows the focused field's clear icon only while that field has text; the other field's icon
     * keeps its last state.
     */
    private void updateCloseButton() {
        final EditText editText = txtRouteFrom.hasFocus() ? txtRouteFrom : txtRouteTo;
        final ImageView imageView = txtRouteFrom.hasFocus() ? imgClearFrom : imgClearTo;
        imageView.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
    }

    /*
    * Override lifecycle
    * */

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener dropped, onShowDirection throws once its checks pass, until
        // setRouteListener is called again.
        mRouteListener = null;
        Timber.d("RouteChooserActivity", "onDetach() called");
    }

    @Override
    public void displayPOIs(List<IMetaItem> listMetaFeature) {
        // The header item, the user's own position, is offered only for the start, and it goes
        // first in the list.
        if (txtRouteFrom.hasFocus())
            listMetaFeature.add(0, mAdapter.getHeaderItem());
        mAdapter.setData(listMetaFeature);
    }

    @Override
    public void switchRoute() {
        // The bound Metadata and features are swapped. Each field is then rebound, which leaves focus on
        // the destination.
        Metadata tmp = from;
        from = to;
        to = tmp;

        // The features are swapped along with their Metadata, so each feature stays with the end
        // it was loaded for.
        MetaFeature tmpFeature = mFromFeature;
        mFromFeature = mToFeature;
        mToFeature = tmpFeature;

        bindData(txtRouteFrom, from);
        bindData(txtRouteTo, to);
    }

    private class MyCustomTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {


            updateCloseButton();

            if (blockCompletion) {

                if (editable.length() == 0) {
                }
                mAdapter.clearData();
                return;
            } else {
                mPresenter.searchPOIs(editable.toString());
            }

        }
    }

    /**
     * Implements the metadata load listener and the map's cancelable callback, both with empty
     * bodies.
     */
    private class MyMetaCallback implements MetaLoader.LoadListener, MapboxMap.CancelableCallback {
        @Override
        public void onLoaded(MetaQueryResult metaQueryResult) {
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Receives the resolved start and destination features; the start is null when the user's own
     * position was chosen.
     */
    public interface RouteListener {
        void onRoute(MetaFeature from, MetaFeature to);
    }

}
