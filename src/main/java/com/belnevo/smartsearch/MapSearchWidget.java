/*
 * Shows a start field and an end field for route search, with a suggestion popup under them. Each
 * field has its own presenter and delay watcher: a text change restarts a 500 ms timer whose task
 * posts the field's text to that presenter's search, and the presenter answers through the View
 * callbacks, whose isStart flag names the field. Popup clicks and the popup's location button act
 * on whichever field has focus. Programmatic text changes raise the static blockCompletion flag so
 * the watcher starts no search, and the presenter's static isSelected flag decides which
 * suggestion lists are shown. Once both fields hold text, the MapActionListener is notified.
 */
package com.belnevo.smartsearch;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanletor.LanleTorFragment;
import com.lanletor.widgets.RecyclerPopupWindow;
import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/*Changi Map Smart Search - Responsible for toggling the Recycler View Pop-Up*/
public class MapSearchWidget extends FrameLayout implements MapSmartSearchContractor.View {

    /**
     * TAG used for debugging
     */
    private static final String TAG = "MapSearchView";
    /**
     * TEXT_MY_LOCATION used for localization
     */
    private static final String TEXT_MY_LOCATION = "My Location";
    private AppCompatEditText mStartSearchView;
    private AppCompatEditText mEndSearchView;
    private ProgressBar mStartProgress;
    private ProgressBar mEndProgress;
    private RecyclerPopupWindow mRecyclerPopupWindow;
    private ImageButton mReverseButton;
    private ImageView mStartCloseButton;
    private ImageView mEndCloseButton;
    private MyDelayTextWatcher mStartDelayWatcher;
    private MyDelayTextWatcher mEndDelayWatcher;
    /**
     * The Main View
     */
    private View v;

    /**
     * Changes when start location has been typed, set to 'My Location' if pressed from Button
     */
    private String START_LOCATION = "";

    /**
     * Changes when end location has been typed, set to 'My Location' if pressed from Button
     */
    private String END_LOCATION = "";
    /**
     * Listens to whether reference point is set
     */
    private MapActionListener mMapActionListener;

    /**
     * Whether to hideOnItemClick
     */
    private boolean hideOnItemClick;

    /**
     * Main View Locale is created to enable localization of text according to language selected
     */
    private LocalizationHelper local;

    /**
     * Suppresses searching while the text fields are changed programmatically
     */
    public static boolean blockCompletion;

    /**
     * One presenter per field: the start presenter is built with true and the end one with false,
     * the same flag the View callbacks receive as isStart.
     */
    private MapSmartSearchPresenter mStartPresenter;
    private MapSmartSearchPresenter mEndPresenter;

    /**
     * Set to true by closeRecyclerPopupWindow; nothing in this class sets it back.
     */
    boolean isClosed = false;

    public MapSearchWidget(@NonNull Context context, @Nullable AttributeSet attrs,
                           @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        local = new LocalizationHelper(context);
        // The presenters get this before addViews runs, so any callback they make while being
        // constructed finds the views and popup still null.
        mStartPresenter = new MapSmartSearchPresenter(this, true);
        mEndPresenter = new MapSmartSearchPresenter(this, false);

        addViews();
    }



    @Override
    public void setFocus(boolean isStart) {
        // Focus gain runs that field's focus listener, which may restart its delayed search.
        if (isStart) {
            mStartSearchView.requestFocus();
        } else {
            mEndSearchView.requestFocus();
        }

    }

    @Override
    public void removeFocus() {
        // Clears the start field if it holds focus; otherwise the end field is cleared whether or
        // not it has focus.
        if (mStartSearchView.hasFocus()) {
            mStartSearchView.clearFocus();
        } else  {
            mEndSearchView.clearFocus();
        }
    }

    /**
     * Constructor with 1 parameters
     * @param context
     */
    public MapSearchWidget(@NonNull Context context) {
        // Chains to the three-argument constructor, which sets up the presenters, views and popup.
        this(context, null);

        local = new LocalizationHelper(context);
    }

    /**
     * Constructor with 2 parameters
     * @param context
     * @param attrs
     */
    public MapSearchWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

        local = new LocalizationHelper(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        Timber.d("Monitor","MapSearchViewonDetachedFromWindow() called");
        super.onDetachedFromWindow();
        // Order matters: presenters are detached, both watchers are removed so later text changes
        // start nothing, and their timers are cancelled so a pending delay posts no search for a
        // detached view; the popup is destroyed last.
        mStartPresenter.onViewDetach();
        mEndPresenter.onViewDetach();
        mStartSearchView.removeTextChangedListener(mStartDelayWatcher);
        mEndSearchView.removeTextChangedListener(mEndDelayWatcher);
        mStartDelayWatcher.timer.cancel();
        mEndDelayWatcher.timer.cancel();
        mRecyclerPopupWindow.destroy();
    }

    /**
     * Add the Editextfield and Recyclerview to activity_changi_map view
     */
    private void addViews() {


        // Inflated without a parent, so layout attributes on the layout's root are not applied; it
        // is attached with addView at the end of addViews, after the popup is built.
        v = inflate(getContext(), R.layout.layout_map_search, null);

        mStartSearchView = (AppCompatEditText) v.findViewById(R.id.startSearchView);
        mEndSearchView = (AppCompatEditText) v.findViewById(R.id.endSearchView);
        mStartProgress = (ProgressBar) v.findViewById(R.id.startProgress);
        mEndProgress = (ProgressBar) v.findViewById(R.id.endProgress);
        mStartCloseButton = (ImageView) v.findViewById(R.id.startCloseButton);
        mEndCloseButton = (ImageView) v.findViewById(R.id.endCloseButton);
        mReverseButton = (ImageButton) v.findViewById(R.id.reverseButton);

        mStartCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text goes through the delay watcher, so unless completion is
                // blocked, an empty-text search is scheduled and isSelected is reset; the stored
                // name and the shared origin reference are cleared with it.
                mStartSearchView.setText("");
                START_LOCATION = "";
                LanleTorFragment.origin = null;

            }
        });

        mEndCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the start close button, for the end field and the shared destination
                // reference.
                mEndSearchView.setText("");
                END_LOCATION = "";
                LanleTorFragment.destination = null;
            }
        });

        mReverseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so the two setText calls below only refresh the close
                // buttons and cancel pending searches; isSelected stays true afterwards because a
                // blocked watcher does not reset it.
                blockCompletion = true;
                MapSmartSearchPresenter.isSelected = true;
                // The start text is saved trimmed before it is overwritten; the end text is copied
                // untrimmed.
                String temp = String.valueOf(mStartSearchView.getText().toString().trim());
                mStartSearchView.setText(mEndSearchView.getText().toString());
                // The localized My Location label is stored back as the unlocalized key. Example:
                // start shows the label and end shows Gate B4; afterwards start shows Gate B4 with
                // START_LOCATION Gate B4, and end shows the label with END_LOCATION set to the
                // key.
                if (mEndSearchView.getText().toString().trim().equals(local.getNameLocalized(TEXT_MY_LOCATION))) {
                    START_LOCATION = TEXT_MY_LOCATION;
                } else {
                    START_LOCATION = mEndSearchView.getText().toString().trim();
                }
                mEndSearchView.setText(temp);
                if (temp.equals(local.getNameLocalized(TEXT_MY_LOCATION))) {
                    END_LOCATION = TEXT_MY_LOCATION;
                } else {
                    END_LOCATION = temp;
                }
                blockCompletion = false;


                // The shared origin and destination references are swapped to match the swapped
                // texts before checking whether both fields are filled.
                MetaFeature tempRef = LanleTorFragment.origin;
                LanleTorFragment.origin = LanleTorFragment.destination;
                LanleTorFragment.destination = tempRef;

                checkToNavigate();
            }
        });

        // Both watchers are kept in fields so onDetachedFromWindow can remove them and stop their
        // timers.
        mStartDelayWatcher = new MyDelayTextWatcher(true);
        mEndDelayWatcher = new MyDelayTextWatcher(false);

        mStartSearchView.addTextChangedListener(mStartDelayWatcher);

        // * Search View is set to User input
            mStartSearchView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Gaining focus reruns the delayed search for the current text unless the
                    // start field holds My Location; in that case, and on focus loss, only the
                    // close button is hidden. Calling afterTextChanged directly reuses its
                    // close-button update and 500 ms delay.
                    if (hasFocus && !START_LOCATION.equals(TEXT_MY_LOCATION)) {
                        MapSmartSearchPresenter.isSelected = false;
                        mStartDelayWatcher.afterTextChanged(mStartSearchView.getText());
                    } else {
                        mStartCloseButton.setVisibility(GONE);
                    }
                }
            });


        mEndSearchView.addTextChangedListener(mEndDelayWatcher);
        // * Search View is set to User input
        mEndSearchView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Unlike the start field, the end field always reruns its search on focus and
                    // lowers blockCompletion first, so the call below is never skipped as a
                    // blocked change.
                    blockCompletion = false;
                    MapSmartSearchPresenter.isSelected = false;
                    mEndDelayWatcher.afterTextChanged(mEndSearchView.getText());
                } else {
                    mEndCloseButton.setVisibility(GONE);
                }
            }
        });

        // The popup is anchored to a view inside the inflated layout and is built before that
        // layout is added to this widget.
        addPopupWindow(v.findViewById(R.id.view_anchor));
        addView(v);
    }

    private void addPopupWindow(View viewAnchor) {
        mRecyclerPopupWindow = new RecyclerPopupWindow(getContext());
        mRecyclerPopupWindow.setOnItemClickListener(new RecyclerPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(IMetaItem itemSelected) {
                // The click goes to the start presenter only if the start field has focus; in
                // every other case, even with neither field focused, it goes to the end presenter.
                if (mStartSearchView.hasFocus()) {
                    mStartPresenter.handleOnItemClick(itemSelected);
                } else {
                    mEndPresenter.handleOnItemClick(itemSelected);
                }
            }
        });

        // myLocationButton is static, so each widget that runs this replaces the listener, and the
        // last one built handles the click.
        RecyclerPopupWindow.myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a known user location only an alert is shown; otherwise the focused
                // side's shared reference is cleared before its field is set to My Location.
                if (FusedLocationProviderApi.Api.get().getUserLocation() != null) {
                    if (mStartSearchView.hasFocus()) {
                        LanleTorFragment.origin = null;
                        setCurrentLocation(mStartSearchView, mStartCloseButton);
                    } else {
                        LanleTorFragment.destination = null;
                        setCurrentLocation(mEndSearchView, mEndCloseButton);
                    }
                } else {
                    Helpers.showSimpleDialogAlert(getContext(), getResources().getString(R.string.route_locate_error));
                }
            }
        });

        viewAnchor.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Timber.d(TAG, "AnchorView is attached " + v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Timber.d(TAG, "AnchorView is dettached " + v);
            }
        });
    }

    @Override
    public void displaySuggestions(List<IMetaItem> metaItems, boolean isStart) {


        Timber.d(TAG, "MapSmartSearchPresenter.isSelected " + MapSmartSearchPresenter.isSelected);

        if (isStart) {
            Timber.d(TAG, "mSearchView " + mStartSearchView.getText());
            Timber.d(TAG, "mSearchView " + START_LOCATION);

            mStartProgress.setVisibility(GONE);
            // Returns after hiding progress when the widget's window is GONE, so no popup opens.
            if (getWindowVisibility() == GONE) return;
            // The list is compared by reference with Collections.EMPTY_LIST, so while isSelected
            // is true only that shared instance is shown, not just any empty list; other lists
            // appear only when no item is selected.
            if (metaItems == Collections.EMPTY_LIST || !MapSmartSearchPresenter.isSelected) {
                mRecyclerPopupWindow.showWindow(v.findViewById(R.id.view_anchor), metaItems);
            }
        } else {

            Timber.d(TAG, "mSearchView " + mEndSearchView.getText());
            Timber.d(TAG, "mSearchView " + END_LOCATION);

            mEndProgress.setVisibility(GONE);
            if (getWindowVisibility() == GONE) return;
            // Same rule as for the start field.
            if (metaItems == Collections.EMPTY_LIST || !MapSmartSearchPresenter.isSelected) {
                mRecyclerPopupWindow.showWindow(v.findViewById(R.id.view_anchor), metaItems);
            }
        }

    }

    @Override
    public void showProgress(boolean isStart) {
        // Hidden again by displaySuggestions or closeRecyclerPopupWindow.
        if (isStart) {
            mStartProgress.setVisibility(VISIBLE);
        } else {
            mEndProgress.setVisibility(VISIBLE);
        }
    }


    @Override
    public void publishLocalRef(Object localref, boolean isStart) {

        // Without a listener the reference is dropped; isStart routes it to the origin or
        // destination callback.
        if (mMapActionListener != null) {
            if (isStart) {
                mMapActionListener.onReceivedOriginLocalRef(localref);
            } else {
                mMapActionListener.onReceivedDestinationLocalRef(localref);
            }
        }
    }



    @Override
    public void fillSearchQuery(String query, boolean isStart) {
        Timber.d("Alex : " + "fillSearchQuery query = " + query);
        if (isStart) {
            // Blocking completion makes the setText below cancel any pending search instead of
            // starting one for the chosen name; query must not be null because its length places
            // the cursor at the end.
            blockCompletion = true;
            mStartSearchView.setText(query);
            START_LOCATION = query;
            mStartSearchView.setSelection(query.length());
            Helpers.dismissKeyboard(getContext(), mStartSearchView);
            // Hidden after setText because the watcher's updateCloseButton call may just have
            // shown it.
            mStartCloseButton.setVisibility(GONE);
            blockCompletion = false;
        } else {
            blockCompletion = true;
            mEndSearchView.setText(query);
            END_LOCATION = query;
            mEndSearchView.setSelection(query.length());
            Helpers.dismissKeyboard(getContext(), mEndSearchView);
            mEndCloseButton.setVisibility(GONE);
            blockCompletion = false;
        }

    }


    public void setMapActionListener(MapActionListener listener) {
        // Without a listener, location references and the both-locations notice are dropped.
        mMapActionListener = listener;
    }


    public void setHideOnItemClick(boolean hideOnItemClick) {
        this.hideOnItemClick = hideOnItemClick;
    }


    /*
        * Shows the close button of the focused field when it holds text, hides the other one
        */
    private void updateCloseButton() {
        // Called by the watcher before its blockCompletion check, so programmatic changes update
        // the buttons too; when the start field lacks focus, the end button follows the end text
        // even if the end field is not focused either.
        if (mStartSearchView.hasFocus()) {
            mStartCloseButton.setVisibility(mStartSearchView.getText().length() > 0 ? VISIBLE : GONE);
            mEndCloseButton.setVisibility(GONE);
        } else {
            mStartCloseButton.setVisibility(GONE);
            mEndCloseButton.setVisibility(mEndSearchView.getText().length() > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void closeRecyclerPopupWindow() {
        // The null checks let presenters call this before addViews has built the popup and
        // progress bars; both bars are hidden because either field's search may be pending.
        isClosed = true;
        if (mRecyclerPopupWindow != null) {
            if (mEndProgress != null) {
                mEndProgress.setVisibility(GONE);
            }
            if (mStartProgress != null) {
                mStartProgress.setVisibility(GONE);
            }
            mRecyclerPopupWindow.closeWindow();
        }
    }

    @Override
    public void setCurrentLocationToStart() {
        // Only an empty start field is filled; the blocked watcher leaves isSelected true
        // afterwards.
        if (mStartSearchView.getText().toString().equals("")) {
            blockCompletion = true;
            MapSmartSearchPresenter.isSelected = true;
            mStartSearchView.setText(local.getNameLocalized(TEXT_MY_LOCATION));
            START_LOCATION = TEXT_MY_LOCATION;
            mStartCloseButton.setVisibility(GONE);
            blockCompletion = false;
        }
    }

    /*
       * Fills the editTextField with current location and sets the origin point landing area
       */
    public void setCurrentLocation(TextView mSearchView, ImageView mCloseButton) {
        // Blocked completion makes afterTextChanged return before updating START_LOCATION or
        // END_LOCATION, so the matching one is set here.
        blockCompletion = true;
        MapSmartSearchPresenter.isSelected = true;
        mSearchView.setText(local.getNameLocalized(TEXT_MY_LOCATION));
        // The view passed in decides which stored name becomes the unlocalized key.
        if (mSearchView == mStartSearchView) {
            START_LOCATION = TEXT_MY_LOCATION;
        } else {
            END_LOCATION = TEXT_MY_LOCATION;
        }
        // Focus moves to the end field for either side. If the end field gains focus here, its
        // listener runs at once, lowering blockCompletion and isSelected and restarting the end
        // field's delayed search.
        mEndSearchView.requestFocus();
        mCloseButton.setVisibility(GONE);
        blockCompletion = false;

        // The popup is closed before checking for two filled fields, and the keyboard is dismissed
        // last.
        closeRecyclerPopupWindow();
        checkToNavigate();

        Helpers.dismissKeyboard(getContext(), mSearchView);

    }
    private void checkToNavigate() {
        // Tests untrimmed lengths, so a field holding only spaces counts as filled.
        if (mStartSearchView.getText().length() > 0 && mEndSearchView.getText().length() > 0) {

            if (mMapActionListener != null) {
                mMapActionListener.onReceivedBothLocations();
            }
        }
    }


    /**
     * Interface used as callback function to retrieve local reference from LanleTorFragment
     */
    public interface MapActionListener {
        /**
         * Origin and destination references arrive through publishLocalRef, and
         * onReceivedBothLocations through checkToNavigate whenever both fields hold text.
         */
        void onReceivedOriginLocalRef(Object localRef);

        void onReceivedDestinationLocalRef(Object localRef);

        void onReceivedBothLocations();
    }


    /**
     * Both getters return the shown text, so My Location comes back localized, not as the key.
     */
    public String getDestinationName() {
        return mEndSearchView.getText().toString();
    }
    public String getOriginName() {
        return mStartSearchView.getText().toString();
    }

    /*****
     * SEARCH VIEW: CHANGI JEWEL MAP { START}
     *****/

    /**
     * Delays the search until typing has paused for DELAY milliseconds.
     * Each text change cancels the pending Timer and schedules a new one.
     */
    public class MyDelayTextWatcher implements TextWatcher {

        /**
         * Quiet period in milliseconds between the last text change and the search.
         */
        private final long DELAY = 500;

        /**
         * Replaced on each unblocked change because a cancelled Timer cannot schedule new tasks.
         */
        private Timer timer;
        private boolean isStartLocation;

        MyDelayTextWatcher(boolean isStartLocation) {
            timer = new Timer();
            this.isStartLocation = isStartLocation;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        /**
         * Updates the close buttons and, unless completion is blocked, restarts the delayed search
         * for the field's current text
         */
        @Override
        public void afterTextChanged(Editable editable) {
            updateCloseButton();
            if (blockCompletion) {
                // A programmatic change drops any search still pending for earlier text.
                timer.cancel();
                return;
            }
            // Runs only when completion is not blocked, so a selection flag set just before a
            // programmatic setText is kept.
            MapSmartSearchPresenter.isSelected = false;

            // Example: typing g, ga and gat within 500 ms cancels the first two tasks, so only one
            // search runs, 500 ms after the last change.
            timer.cancel();
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread, so the work is posted to the UI
                            // thread; the text is read there when the task runs, not when it was
                            // scheduled.
                            if (isStartLocation) {

                                mStartSearchView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stored name keeps the unlocalized key for My
                                        // Location, the value the focus listener compares against.
                                        START_LOCATION = mStartSearchView.getText().toString();
                                        if ((START_LOCATION).equals(local.getNameLocalized(TEXT_MY_LOCATION))) {
                                            START_LOCATION = TEXT_MY_LOCATION;
                                        }
                                        mStartPresenter.search(mStartSearchView.getText().toString());
                                    }
                                });
                            } else {
                                mEndSearchView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        END_LOCATION = mEndSearchView.getText().toString();

                                        if ((END_LOCATION).equals(local.getNameLocalized(TEXT_MY_LOCATION))) {
                                            END_LOCATION = TEXT_MY_LOCATION;
                                        }
                                        mEndPresenter.search(mEndSearchView.getText().toString());
                                    }
                                });
                            }

                        }
                    },
                    DELAY
            );
        }
    }

    /*****
     * SEARCH VIEW: CHANGI JEWEL MAP { END}
     *****/
}
