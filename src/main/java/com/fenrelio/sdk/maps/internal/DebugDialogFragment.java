/*
 * Hosts a DebugView in a frameless dialog that is either collapsed, as a full-width strip at the
 * top of the screen, or expanded to fill the screen. The view's double-tap toggle resizes the
 * window here. The mode is saved in the instance state and restored when the view is recreated.
 * The dialog's start and stop drive the view's start and stop, and location updates and an outside
 * grid-data listener are passed through to the view.
 */
package com.fenrelio.sdk.maps.internal;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.location.internal.ips.GuideManager;

public class DebugDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "debug-view";
    private DebugView debugView;
    /**
     * Kept until onCreateView hands it to the view, so it must be set before the view is created
     * to take effect.
     */
    private GuideManager.DebugGridDataListener externalDebugGridDataListener = null;

    public static DebugDialogFragment newInstance() {
        return new DebugDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Steepath_Theme_Dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView to restore expanded or collapsed mode.
        outState.putBoolean("isExpanded", debugView.isExpanded());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims what lies behind the dialog by 40%, while the transparent background lets the
        // layout's own drawing show.
        params.dimAmount = 0.4f;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        debugView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        debugView.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_debug_view, container, false);
        debugView = (DebugView) view.findViewById(R.id.debug_view);
        debugView.setOnViewModeChangeListener(new DebugView.OnViewModeChangeListener() {
            @Override
            public void onToggleViewMode(boolean isExpanded) {
                // The view reports its mode before toggling, so an expanded view means the window
                // must now collapse.
                if (isExpanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Restoring an expanded state needs both the window and the view expanded; a collapsed
        // state needs only the window, since a new view starts collapsed.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("isExpanded")) {
                expand();
                debugView.expand();
            } else {
                collapse();
            }
        } else {
            collapse();
        }
        debugView.setDebugGridDataListener(externalDebugGridDataListener);
        return view;
    }

    /**
     * Centred and matching the parent in both dimensions, the dialog fills the screen.
     */
    private void expand() {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    /**
     * Top gravity with a wrapped height keeps the dialog as a strip along the top edge.
     */
    private void collapse() {
        getDialog().getWindow().setGravity(Gravity.TOP);
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Only valid after onCreateView, since debugView is assigned there.
     */
    public void update(Location location) {
        debugView.update(location);
    }

    public void setDebugGridDataListener(GuideManager.DebugGridDataListener listener) {
        this.externalDebugGridDataListener = listener;
    }
}
