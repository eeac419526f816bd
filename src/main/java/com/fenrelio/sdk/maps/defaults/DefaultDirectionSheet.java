/*
 * Shows the remaining route steps, from the current one onward, in a bottom-sheet dialog whose
 * list is stretched to the screen height minus the status and navigation bars. show builds the
 * dialog and a new adapter, and wires two callbacks. Tapping a step dismisses the sheet, zooms the
 * map to that step and reports it to the EventListener, while cancelling reports onCanceled.
 * update refills the adapter from Data and needs the adapter created by show, so show must run
 * first.
 */
package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.maps.DirectionSheet;
import com.fenrelio.sdk.maps.MapUtils;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.List;

/**
 * Default direction sheet: lists the remaining route steps in a full-height bottom sheet.
 */
public class DefaultDirectionSheet implements DirectionSheet {

    /**
     * Callbacks to the caller: a tapped step, passed with the full step list, or a cancelled
     * sheet.
     */
    public interface EventListener {
        void onRouteStepSelected(List<RouteStep> steps, RouteStep step);

        void onCanceled();
    }

    private final FenrelioMap map;
    /**
     * Null until show runs; each show replaces it, and update always writes to the latest one.
     */
    private DirectionsAdapter adapter;
    private final EventListener listener;

    public DefaultDirectionSheet(@NonNull FenrelioMap map, @NonNull EventListener listener) {
        this.map = map;
        this.listener = listener;
    }

    @Override
    public void show(Context context, final Data data) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.sheet_directions, null);
        RecyclerView recyclerView = (RecyclerView) bottomSheetView.findViewById(R.id.directions_recycler_view);
        adapter = new DirectionsAdapter(bottomSheetView.getContext());
        adapter.setOnRouteStepSelectedListener(new DirectionsAdapter.OnRouteStepClickListener() {
            @Override
            public void onClick(RouteStep step) {
                bottomSheetDialog.dismiss();
                MapUtils.zoomToRouteStep(map, step);
                // Passes the full data.steps, not the trimmed list the adapter shows.
                listener.onRouteStepSelected(data.steps, step);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // update's indexOf needs currentStep to be in steps; an index of -1 would make subList
        // throw.
        if (!data.steps.isEmpty() && data.currentStep != null) {
            update(context, data);
        }

        bottomSheetDialog.setContentView(bottomSheetView);
        // Must follow setContentView, because BottomSheetBehavior.from needs bottomSheetView's
        // parent, the dialog's sheet container.
        populateFromTheTop(context, bottomSheetView, recyclerView);
        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCanceled();
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void update(Context context, Data data) {
        // The list is trimmed to start at the current step. For example, with steps [a,b,c,d] and
        // current c, the index is 2 and subList(2,4) gives [c,d].
        int currentIndex = data.steps.indexOf(data.currentStep);
        adapter.setSteps(data.steps.subList(currentIndex, data.steps.size()));
        adapter.setCurrentStep(data.currentStep);
        adapter.setProgress(data.progress);
        adapter.notifyDataSetChanged();

    }

    private static void populateFromTheTop(Context context, View bottomSheetView,
                                           RecyclerView recyclerView) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        // Example: heightPixels 1920, status bar 63 and navigation bar 126 give a list height of
        // 1731.
        screenHeight -= Utils.statusBarHeight(context.getResources());
        screenHeight -= getNavigationBarHeight(context);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        recyclerView.setLayoutParams(p);
        android.support.design.widget.BottomSheetBehavior sheetBehavior =
                android.support.design.widget.BottomSheetBehavior.from((View) bottomSheetView.getParent());
        // Expanded with skipCollapsed, so dragging down hides the sheet instead of stopping at the
        // peek height.
        sheetBehavior.setState(android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setSkipCollapsed(true);
    }


    private static int getNavigationBarHeight(Context c) {
        Resources resources = c.getResources();

        int orientation = resources.getConfiguration().orientation;
        // Looks up the platform dimen by name, with a separate name for landscape. getIdentifier
        // returns 0 when the name is absent, so the height falls back to 0.
        int resourceId = resources.getIdentifier(
                orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


}
