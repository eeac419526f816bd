/*
 * Lists route steps in a RecyclerView, showing each step's icon and composed instruction and
 * reporting taps through an optional listener. One step can be marked current. Its row gets the
 * larger icon size, left inset and text style that the constructor reads once from themed styles,
 * plus progress-aware text when progress is set. setSteps copies the list and refreshes all rows,
 * but setCurrentStep and setProgress only store values, so the caller must notify the adapter
 * before rows change.
 */
package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.directions.internal.waypoint.ReRouteStep;

import java.util.ArrayList;
import java.util.List;

public class DirectionsAdapter extends RecyclerView.Adapter<DirectionsAdapter.BuildingViewHolder> implements View.OnClickListener {

    public interface OnRouteStepClickListener {
        void onClick(RouteStep step);
    }

    private final Context context;
    private ArrayList<RouteStep> steps = new ArrayList<>();
    private OnRouteStepClickListener listener = null;
    private RouteStep currentStep = null;
    private RouteTrackerProgress progress = null;
    /**
     * Width, height and left margin of the current-step icon, in that order, as returned by
     * getAttrsFromStyle.
     */
    private final int[] values;
    /**
     * The same three values, used for every other row.
     */
    private final int[] valuesSmall;

    public DirectionsAdapter(Context context) {
        this.context = context;

        this.values = getAttrsFromStyle(context, R.style.Fenrelio_Style_Directions_Image_Current);
        this.valuesSmall = getAttrsFromStyle(context, R.style.Fenrelio_Style_Directions_Image);
    }

    private static int[] getAttrsFromStyle(Context context, int style) {
        TypedArray ta = context.obtainStyledAttributes(style, new int[] {
                android.R.attr.layout_width,
                android.R.attr.layout_height,
                android.R.attr.layout_marginLeft
        });
        // Indices follow the attribute array order, and absent attributes fall back to 60, 60 and
        // 0 pixels. getLayoutDimension also returns the negative MATCH_PARENT or WRAP_CONTENT
        // constants when a style uses them.
        int res[] = {
                ta.getLayoutDimension(0, 60),
                ta.getLayoutDimension(1, 60),
                ta.getLayoutDimension(2, 0)
        };
        ta.recycle();
        return res;
    }

    public void setOnRouteStepSelectedListener(OnRouteStepClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only tags that are RouteStep and not ReRouteStep reach the listener; taps on rows
        // without such a tag are ignored.
        if (view.getTag() instanceof RouteStep && !(view.getTag() instanceof ReRouteStep)) {
            if (listener != null) {
                listener.onClick((RouteStep) view.getTag());
            }
        }
    }

    @Override
    public BuildingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BuildingViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.directions_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(BuildingViewHolder holder, int position) {
        RouteStep step = steps.get(position);

        holder.image.setImageResource(DirectionsAssetHelper.getIconChooser().getDrawable(context, step));
        holder.text.setText(DirectionsAssetHelper.getComposer().compose(context, step));

        // The step is stored on the row so the single shared onClick handler can recover it.
        holder.root.setTag(step);
        holder.root.setOnClickListener(this);

        // Reference comparison: only the exact object passed to setCurrentStep is highlighted, not
        // an equal copy.
        if (step == currentStep) {
            TextViewCompat.setTextAppearance(holder.text, R.style.Fenrelio_Style_Directions_Text_Current);
            holder.image.getLayoutParams().width = values[0];
            holder.image.getLayoutParams().height = values[1];
            // The style's left margin is applied as left padding of the icon, not as a layout
            // margin.
            holder.image.setPadding(values[2], 0, 0, 0);
            if (progress != null) {
                // Replaces the plain text set above with the progress-aware version.
                holder.text.setText(DirectionsAssetHelper.getComposer().compose(context, step, progress));
            }
        } else {
            // Both branches set style, size and padding because rows are recycled; without this
            // branch a row once shown as current would keep the large icon.
            TextViewCompat.setTextAppearance(holder.text, R.style.Fenrelio_Style_Directions_Text);
            holder.image.getLayoutParams().width = valuesSmall[0];
            holder.image.getLayoutParams().height = valuesSmall[1];
            holder.image.setPadding(valuesSmall[2], 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    public void setSteps(List<RouteStep> steps) {
        // Copies into the adapter's own list, so later changes to the caller's list have no effect
        // until setSteps is called again.
        this.steps.clear();
        this.steps.addAll(steps);
        notifyDataSetChanged();
    }

    public void setCurrentStep(RouteStep step) {
        this.currentStep = step;
    }

    public void setProgress(RouteTrackerProgress progress) {
        this.progress = progress;
    }

    static class BuildingViewHolder extends RecyclerView.ViewHolder {

        final View root;
        final ImageView image;
        final TextView text;
        final View divider;

        BuildingViewHolder(View root) {
            super(root);
            this.root = root;
            this.image = root.findViewById(R.id.directions_image);
            this.text = root.findViewById(R.id.directions_text);
            this.divider = root.findViewById(R.id.directions_divider);
        }

    }

}
