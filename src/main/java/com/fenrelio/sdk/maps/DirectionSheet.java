/*
 * Defines a navigation sheet that is first shown and then updated, each time with a Data snapshot
 * that bundles the route steps, the current step, the tracker progress and the route plan.
 */
package com.fenrelio.sdk.maps;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;

import java.util.List;

/**
 * Directions navigation Sheet
 */
public interface DirectionSheet {

    class Data {

        @NonNull
        public final List<RouteStep> steps;

        @NonNull
        public final RouteStep currentStep;

        @NonNull
        public final RouteTrackerProgress progress;

        @NonNull
        public final RoutePlan plan;

        Data(List<RouteStep> steps, RouteStep currentStep, RouteTrackerProgress progress, RoutePlan plan) {
            this.steps = steps;
            this.currentStep = currentStep;
            this.progress = progress;
            this.plan = plan;
        }
    }

    /**
     * Show the direction sheet
     *
     * @param context
     * @param data
     */
    void show(Context context, Data data);

    /**
     * Update the direction sheet
     *
     * @param context
     * @param data
     */
    void update(Context context, Data data);
}
