/*
 * Provides a search box view made of a text field, a progress bar, a clear button and a suggestion
 * popup, and acts as the view side of SmartSearchPresenter. Each text change restarts a 500 ms
 * Timer. When it fires, the task posts to the UI thread and passes the current text to the
 * presenter, which answers through showProgress, displaySuggestions and closeRecyclerPopupWindow.
 * The static blockCompletion and MapSmartSearchPresenter.isSelected flags are shared with other
 * code and decide whether searches run and whether suggestions are shown. When the view detaches,
 * it releases the presenter, watcher, timer and popup.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanletor.widgets.SmartSearchPopupWindow;
import com.belnevo.R;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class SearchWidget extends FrameLayout implements SmartSearchContractor.View {

    private static final String TAG = "SearchView";
    private View rootView;
    private AppCompatEditText mSearchView;
    private ProgressBar mProgress;
    private ImageView mCloseButton;
    private SmartSearchPopupWindow mRecyclerPopupWindow;
    private MyDelayTextWatcher mDelayWatcher;
    private SmartSearchPresenter mPresenter;
    private boolean hideOnItemClick;

    /**
     * Static, so it applies to every instance; while true, text changes still update the clear
     * button but schedule no search.
     */
    public static boolean blockCompletion = false;

    @Override
    public void setFocus() {

        mSearchView.requestFocus();
    }

    @Override
    public void removeFocus() {
        if (mSearchView.hasFocus()) {
            mSearchView.clearFocus();
        }
    }
    public interface MapActionListener {
        void onReceivedLocalRef(Object localRef);
    }

    public SearchWidget(@NonNull Context context) {
        this(context, null);
    }

    public SearchWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The presenter is created before addViews, so the listeners attached there always find it
        // set.
        mPresenter = new SmartSearchPresenter(this);
        addViews();
    }
    
    boolean isClosed = false;

    @Override
    protected void onDetachedFromWindow() {
        Timber.d("Monitor","SearchView" + "onDetachedFromWindow() called");
        super.onDetachedFromWindow();
        mPresenter.onViewDetach();
        mSearchView.removeTextChangedListener(mDelayWatcher);
        // Cancelling the timer drops any pending search so it cannot call the presenter after
        // detach.
        mDelayWatcher.timer.cancel();
        mRecyclerPopupWindow.destroy();
    }

    private void addViews() {
        // Inflated without a parent and added as a child at the end of addViews.
        rootView = inflate(getContext(), R.layout.layout_smart_search, null);

        mSearchView = (AppCompatEditText) rootView.findViewById(R.id.txtSearch);
        mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        mCloseButton = (ImageView) rootView.findViewById(R.id.closeButton);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text triggers the watcher, so an empty-string search follows after
                // the delay.
                mSearchView.setText("");
            }
        });
        mDelayWatcher = new MyDelayTextWatcher(true);
        mSearchView.addTextChangedListener(mDelayWatcher);
        mSearchView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus the selection flag is reset and the watcher is rerun with the
                // existing text, so suggestions for it return without typing. Losing focus only
                // hides the clear button.
                if (b) {
                    MapSmartSearchPresenter.isSelected = false;
                    mDelayWatcher.afterTextChanged(mSearchView.getText());
                } else {
                    mCloseButton.setVisibility(GONE);
                }
            }
        });
        addPopupWindow(rootView.findViewById(R.id.view_anchor));
        addView(rootView);
    }

    private void addPopupWindow(final View anchorView) {
        mRecyclerPopupWindow = new SmartSearchPopupWindow(getContext());
        mRecyclerPopupWindow.setOnItemClickListener(new SmartSearchPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(IMetaItem metaItemVector) {
                // Clicks are only passed to the presenter while the text field has focus.
                if (mSearchView.hasFocus()) {
                    mPresenter.handleOnItemClick(metaItemVector);
                }
            }
        });


        // This listener only logs attach and detach of the anchor.
        anchorView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                Timber.d(TAG, "AnchorView is attached " + view);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                Timber.d(TAG, "AnchorView is dettached " + view);
            }
        });
    }

    @Override
    public void displaySuggestions(List<IMetaItem> list) {
        Timber.e("SearchView", "MapSmartSearchPresenter.isSelected "+MapSmartSearchPresenter.isSelected);
        Timber.e("SearchView", "mSearchView "+mSearchView.getText());
        mProgress.setVisibility(GONE);
        // The progress bar is hidden even when the window is gone and no popup is shown.
        if (getWindowVisibility() == GONE) return;
        // This is a reference comparison. The popup opens for that exact shared empty list, or for
        // any list while no item is selected. A non-empty list that arrives while isSelected is
        // true is not shown.
        if (list == Collections.EMPTY_LIST || !MapSmartSearchPresenter.isSelected) {
            mRecyclerPopupWindow.showWindow(rootView.findViewById(R.id.view_anchor), list);
        }
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
    }

    private void updateCloseButton() {
        if (mSearchView.hasFocus()) {
            // The clear button is only updated while the field has focus, so it appears when there
            // is text and hides when the field is empty.
            mCloseButton.setVisibility((mSearchView.getText().length() > 0) ? VISIBLE : GONE);
        }
    }

    public class MyDelayTextWatcher implements TextWatcher {

        /**
         * Debounce window in milliseconds.
         */
        private final long DELAY = 500;
        private Timer timer = new Timer();
        private boolean isStartLocation;

        MyDelayTextWatcher(boolean isStartLocation) {
            this.isStartLocation = isStartLocation;

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {

            updateCloseButton();

            if (blockCompletion) {
                return;
            }

            // A cancelled Timer cannot schedule again, so a new one is made. Each keystroke
            // restarts the 500 ms wait, and typing "abc" quickly gives a single search for "abc".
            timer.cancel();
            timer = new Timer();

            // Run the search after DELAY milliseconds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The only construction in this class passes true, so the request is always
                    // sent here.
                    if (isStartLocation) {
                        // Send request.
                        mSearchView.post(new Runnable() {
                            @Override
                            public void run() {
                                mPresenter.search(mSearchView.getText().toString());
                            }
                        });
                    }
                }
            }, DELAY);
        }
    }


    @Override
    public void closeRecyclerPopupWindow() {
        isClosed = true;
        // The null checks allow this call before the views and popup exist, and it still marks the
        // widget closed.
        if (mRecyclerPopupWindow != null) {
            if (mProgress != null) {
                mProgress.setVisibility(GONE);
            }
            mRecyclerPopupWindow.closeWindow();
        }

    }


}
