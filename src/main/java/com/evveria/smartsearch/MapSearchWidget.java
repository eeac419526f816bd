/*
 * Search box with a suggestion popup that forwards user actions to a SmartSearchPresenter and
 * receives results back through the SmartSearchContractor.View callbacks. Typing goes through
 * MyDelayTextWatcher, which waits 500 ms and then calls presenter.search on the UI thread. The
 * presenter answers with showProgress, displaySuggestions, fillSearchQuery, publishLocalRef or
 * closeRecyclerPopupWindow. Popup clicks go to handleOnItemClick. The terminal and category labels
 * open pick-lists that call performLocalFilter. The static flags SmartSearchPresenter.isSelected
 * and blockCompletion are shared with the presenter and decide whether suggestions show and
 * whether text changes start a search.
 */
package com.evveria.smartsearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.belnevo.smartsearch.IMetaItem;
import com.lanletor.widgets.RecyclerPopupWindow;
import com.evveria.helpers.Helpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapSearchWidget extends FrameLayout implements SmartSearchContractor.View {

    private static final String TAG = "MapSearchView";

    private SmartSearchPresenter mPresenter;

    private AppCompatEditText mSearchView;

    private MyDelayTextWatcher mDelayWatcher;

    private ProgressBar mProgress;
    private ImageView mCloseButton;
    private ImageView imgSearchIcon;

    private RecyclerPopupWindow mRecyclerPopupWindow;

    boolean isClosed = false;
    private boolean hideOnItemClick;
    private MapActionListener mMapActionListener;
    private AlertDialog.Builder dialogFilter;
    /**
     * Static, so it is shared by every widget instance; it is true only while fillSearchQuery
     * writes text, which keeps that write from scheduling a new search.
     */
    public static boolean blockCompletion;
    private View filterPipe;

    public MapSearchWidget(@NonNull Context context) {
        this(context, null);
    }

    public MapSearchWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The presenter is created before addViews because the listeners installed there all call into
     * mPresenter.
     */
    public MapSearchWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPresenter = new SmartSearchPresenter(this);
        addViews();
    }

    private View rootView;
    private AppCompatTextView lblTerminal;
    private AppCompatTextView lblCategory;

    @Override
    protected void onDetachedFromWindow()
    {
        Log.d("Monitor", "MapSearchViewonDetachedFromWindow() called");
        super.onDetachedFromWindow();

        // Teardown order: the presenter is detached, the watcher is removed and its Timer is
        // cancelled so that no pending task posts a search after detach, and then the popup is
        // destroyed.
        mPresenter.onViewDetach();
        mSearchView.removeTextChangedListener(mDelayWatcher);
        mDelayWatcher.timer.cancel();

        mRecyclerPopupWindow.destroy();
    }

    private void addViews() {

        // Inflated with no parent so that it can be added as this FrameLayout's single child at
        // the end of addViews.
        rootView = inflate(getContext(), R.layout.layout_map_search, null);

        mSearchView = (AppCompatEditText) rootView.findViewById(R.id.txt_search);
        mProgress = (ProgressBar) rootView.findViewById(R.id.progress_search);
        mCloseButton = (ImageView) rootView.findViewById(R.id.btn_close_search);
        imgSearchIcon = (ImageView) rootView.findViewById(R.id.imgSearchIcon);

        //Filter
        lblTerminal = (AppCompatTextView) rootView.findViewById(R.id.lblTerminal);
        lblCategory = (AppCompatTextView) rootView.findViewById(R.id.lblCategory);
        filterPipe = rootView.findViewById(R.id.filter_pipe);

        rootView.findViewById(R.id.imgToggleOption).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartSearchPresenter.isSelected = false;
                mSearchView.clearFocus();
                // isShown is true only when the label and all its ancestors are visible, so this
                // toggles: a visible filter area is stopped, a hidden one is started with the
                // current label values.
                if(lblTerminal.isShown()){
                    mPresenter.onStopLocalFilter();
                }else{
                    mPresenter.performLocalFilter(getTerminalVal(),getCategoryVal());
                }
            }
        });
        imgSearchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartSearchPresenter.isSelected = false;
                // Clearing focus before requesting it lets a tap on an already-focused box pass
                // through the focus listener again, which re-runs the search on the current text.
                mSearchView.clearFocus();
                mSearchView.requestFocus();
            }
        });
        imgSearchIcon.setColorFilter(getResources().getColor(R.color.white));
        lblCategory.setOnClickListener(new OnCategoryFilterClicked());
        lblTerminal.setOnClickListener(new onTerminalFilterClicked());

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers the watcher, which hides this button and schedules a
                // search for "".
                mSearchView.setText("");
            }
        });

        mDelayWatcher = new MyDelayTextWatcher();
        mSearchView.addTextChangedListener(mDelayWatcher);
        mSearchView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    SmartSearchPresenter.isSelected = false;
                    // On gaining focus, the watcher is invoked directly so that the current text
                    // is searched again after the usual delay and the close button is refreshed.
                    mDelayWatcher.afterTextChanged(mSearchView.getText());
                }
            }
        });

        addPopupWindow(rootView.findViewById(R.id.view_anchor));
        addView(rootView);
    }

    private void addPopupWindow(View view) {

        mRecyclerPopupWindow = new RecyclerPopupWindow(getContext());
        // Popup selections are not handled here; the presenter decides what a clicked row means.
        mRecyclerPopupWindow.setOnItemClickListener(new RecyclerPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(IMetaItem iMetaItem) {
                mPresenter.handleOnItemClick(iMetaItem);
            }
        });

        // This listener only logs attach and detach of the anchor; the popup is shown against that
        // anchor in displaySuggestions.
        view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d(TAG, "AnchorView is attached " + v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d(TAG, "AnchorView is dettached " + v);
            }
        });
    }

    @Override
    public void setFocus() {
        mSearchView.requestFocus();
    }

    @Override
    public void removeFocus() {
        mSearchView.clearFocus();
    }

    @Override
    public void displaySuggestions(List<IMetaItem> list) {
        Log.e(TAG, "SmartSearchPresenter.isSelected " + SmartSearchPresenter.isSelected);
        Log.e(TAG, "mSearchView " + mSearchView.getText());
        mProgress.setVisibility(GONE);
        // When the widget's window is hidden, progress is still cleared but no popup is shown.
        if (getWindowVisibility() == GONE) return;
        // The list is compared by identity, so only the shared Collections.EMPTY_LIST instance
        // forces the popup. Any other list is shown only when isSelected is false, for example
        // right after typing or focusing, which reset it.
        if (list == Collections.EMPTY_LIST || !SmartSearchPresenter.isSelected) {
            mRecyclerPopupWindow.showWindow(rootView.findViewById(R.id.view_anchor), list);
        }
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
    }

    @Override
    public void showFilterArea(boolean isShowLocal) {
        // Hiding also resets both labels to their default texts, so getTerminalVal and
        // getCategoryVal report "All" the next time the filter is opened.
        if (!isShowLocal) {
            lblTerminal.setText(getResources().getString(R.string.lblTerminal));
            lblCategory.setText(getResources().getString(R.string.lblCategory));
            lblTerminal.setVisibility(View.GONE);
            lblCategory.setVisibility(View.GONE);
            filterPipe.setVisibility(View.GONE);
        } else {
            lblTerminal.setVisibility(View.VISIBLE);
            lblCategory.setVisibility(View.VISIBLE);
            filterPipe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void publishLocalRef(Object localRef) {
        // When hideOnItemClick is set, receiving a result also collapses the filter area; the
        // listener is optional and is skipped when null.
        if(hideOnItemClick){
            showFilterArea(false);
        }
        if (mMapActionListener != null) {
            mMapActionListener.onReceivedLocalRef(localRef);
        }

    }

    @Override
    public void fillSearchQuery(String query) {
        // setText calls the watcher synchronously, so raising the flag around it makes
        // afterTextChanged only refresh the close button and return. The flag must be lowered
        // afterwards, or typing would never search again.
        blockCompletion = true;
        mSearchView.setText(query);
        mSearchView.setSelection(query.length());
        Helpers.dismissKeyboard(getContext(), mSearchView);
        blockCompletion = false;
    }

    public void setMapActionListener(MapActionListener mapActionListener) {
        mMapActionListener = mapActionListener;
    }

    public void setHideOnItemClick(boolean hide) {
        hideOnItemClick = hide;
    }

    public void queryData(String query) {
        // A query handed in is searched as if typed into the focused box.
        SmartSearchPresenter.isSelected = false;
        // Setting the text fires the watcher, so the search runs after the 500 ms delay rather
        // than at once.
        mSearchView.setText(query);
    }

    public class MyDelayTextWatcher implements TextWatcher {
        /**
         * Debounce window in milliseconds: typing "a", "ab" and "abc" less than 500 ms apart
         * cancels the first two tasks, so only one search, for "abc", runs 500 ms after the last
         * keystroke.
         */
        private final long DELAY = 500;
        private Timer timer = new Timer();

        MyDelayTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            updateCloseButton();
            if(blockCompletion)return;
            // A cancelled java.util.Timer cannot schedule again, so each change discards the old
            // timer and its pending task and then starts a new one.
            timer.cancel();
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // run executes on the Timer's own thread, so post moves the search
                            // onto the UI thread; the text is read at that moment, not taken from
                            // s.
                            mSearchView.post(() -> mPresenter.search(mSearchView.getText().toString()));
                        }
                    },
                    DELAY
            );
        }

    }

    /**
     * Callback for the host that receives whatever object the presenter publishes when a result is
     * chosen.
     */
    public interface MapActionListener {
        void onReceivedLocalRef(Object searchItem);
    }

    /**
     * <h2>Category</h2>
     * <p>
     * <p>Display dialog box for category filtering mechanism</p>
     */
    private class OnCategoryFilterClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the category pick-list and records the tap with Analytics.trackAction.
            displayDialogFilter(lblCategory, getResources().getStringArray(R.array.arrCategory));
            HashMap<String, Object> map = new HashMap<>();
            map.put("s.evar14", "Category");
            map.put("s.prop14", "Category");
            Analytics.trackAction("s.event29", map);
        }
    }

    /**
     * <h2>Terminal</h2>
     * <p>
     * <p>Display dialog box for Terminal filtering mechanism</p>
     */
    private class onTerminalFilterClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            displayDialogFilter(lblTerminal, getResources().getStringArray(R.array.arrTerminal2));
            HashMap<String, Object> map = new HashMap<>();
            map.put("s.evar14", "Terminal");
            map.put("s.prop14", "Terminal");
            Analytics.trackAction("s.event29", map);
        }
    }

    /**
     * <h2>displayDialogFilter</h2>
     * <p>
     * <p>Display the list of values for filtering for filter category and terminal.</p>
     */
    private void displayDialogFilter(final AppCompatTextView textView, final String[] arr) {
        // One builder is kept and reused; each call overwrites its title, items and buttons before
        // a new dialog is created.
        if (dialogFilter == null) {
            dialogFilter = new AlertDialog.Builder(getContext());
        }
        // The dialog title depends on which label was tapped; any label other than lblTerminal
        // gets the category title.
        int textResId = (textView.getId() == R.id.lblTerminal) ? R.string.ChooseTerminal : R.string.ChooseCategory;
        String title = getResources().getString(textResId);
        dialogFilter.setTitle(title).setItems(arr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen entry becomes the label text, and the filter is then rerun with both
                // labels. If only the category was ever chosen, the terminal part reads "All", so
                // the tracked value looks like "All - <category>".
                textView.setText(arr[which]);
                mPresenter.performLocalFilter(getTerminalVal(),getCategoryVal());
                HashMap<String, Object> map = new HashMap<>();
                map.put("s.evar16", getTerminalVal() + " - " + getCategoryVal());
                map.put("s.prop16", getTerminalVal() + " - " + getCategoryVal());
                Analytics.trackAction("s.event20", map);
            }
        }).setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener() {

            // Cancel only closes the dialog; the labels and the filter stay as they were.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogFilter.create().show();
    }


    private CharSequence getTerminalVal() {
        // Maps the untouched default label text to "All"; otherwise the label's current text is
        // passed to the presenter as the terminal value.
        return lblTerminal.getText().equals(getResources().getString(R.string.lblTerminal)) ? "All" : lblTerminal.getText();
    }

    private CharSequence getCategoryVal() {
        return lblCategory.getText().equals(getResources().getString(R.string.lblCategory)) ? "All" : lblCategory.getText();
    }

    private void updateCloseButton() {
        // The close button is visible only while the box holds at least one character.
        mCloseButton.setVisibility(mSearchView.getText().length() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void closeRecyclerPopupWindow() {
        // Stopping the spinner here keeps it from staying visible once the popup closes, since
        // displaySuggestions, which normally hides it, may not be called.
        isClosed = true;
        if (mRecyclerPopupWindow != null)
        {
            if(mProgress != null)mProgress.setVisibility(GONE);    
            mRecyclerPopupWindow.closeWindow();
        }
        
    }
}
