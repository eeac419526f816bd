/*
 * Adapts a list of indoor levels into RecyclerView rows. Each row shows the level's short name or
 * number, uses a selected or unselected style, shows optional left and right indicator images, and
 * reports clicks to registered listeners. Selection and the two marker kinds are kept as sets of
 * level numbers, not positions, and each bind checks them. The mutators only change this state, so
 * the caller must call notifyDataSetChanged for rows to redraw. Row holders make their rows
 * square: the first holder measures its width, and later holders reuse that size through static
 * fields.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.maps.model.IndoorLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.FloorViewHolder> {
    private static final String TAG = LevelAdapter.class.getSimpleName();
    /**
     * These three sets hold level numbers as returned by IndoorLevel.getNumber(), not adapter
     * positions, so they stay valid when the list is reordered or refilled.
     */
    private Set<Integer> leftSideMarkers = new HashSet<>();
    private Set<Integer> rightSideMarkers = new HashSet<>();
    private Set<Integer> selectedFloors = new HashSet<>();
    private List<IndoorLevel> list = new ArrayList<>();
    /**
     * Every add, remove and dispatch locks on this list itself, so registration from another
     * thread cannot interleave with a dispatch.
     */
    private final List<OnIndoorLevelClickListener> listeners = new ArrayList<>();

    @Override
    public LevelAdapter.FloorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View dataView = inflater.inflate(R.layout.level_row, parent, false);
        return new FloorViewHolder(dataView);
    }

    /**
     * Registers a callback to be invoked when user clicks a floor.
     *
     * @param listener to add
     */
    public void addOnLevelClickListener(OnIndoorLevelClickListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a previously registered callback.
     *
     * @param listener to remove
     */
    public void removeOnFloorClickListener(OnIndoorLevelClickListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onBindViewHolder(FloorViewHolder holder, int position) {

        // The list order is the display order; position 0 is the top row.
        final IndoorLevel level = list.get(position);

        String shortName = level.getShortName();
        String text = "";

        // Falls back to the level number when the short name is null or empty; for example, level
        // -1 with no short name shows "-1".
        if (TextUtils.isEmpty(shortName)) {
            text = String.valueOf(level.getNumber());
        } else {
            text = shortName;
        }

        holder.text.setText(text);

        // set style
        if (selectedFloors.contains(level.getNumber())) {
            setStyle(holder.text, R.style.Fenrelio_Style_LevelPicker_Text_Selected);
            holder.leftIndicator.setImageResource(R.drawable.left_side_indicator_focused);
            holder.rightIndicator.setImageResource(R.drawable.right_side_indicator_focused);
        } else {
            setStyle(holder.text, R.style.Fenrelio_Style_LevelPicker_Text_Unselected);
            holder.leftIndicator.setImageResource(R.drawable.left_side_indicator);
            holder.rightIndicator.setImageResource(R.drawable.right_side_indicator);
        }

        // set left/right indicators if needed
        holder.leftIndicator.setVisibility(leftSideMarkers.contains(level.getNumber()) ? View.VISIBLE : View.GONE);
        holder.rightIndicator.setVisibility(rightSideMarkers.contains(level.getNumber()) ? View.VISIBLE : View.GONE);

        // Every row but the last gets a divider; with four levels, positions 0 to 2 show it and
        // position 3 hides it.
        holder.divider.setVisibility(position < getItemCount() - 1 ? View.VISIBLE : View.GONE);

        // A new click listener is set on each bind so that it captures this row's level, and a
        // recycled view reports its current level.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFloorClick(level);
            }
        });
    }

    @UiThread
    private void onFloorClick(IndoorLevel level) {
        // Listeners are called in registration order while the lock is held.
        synchronized (listeners) {
            for (OnIndoorLevelClickListener listener : listeners) {
                listener.onFloorClick(level);
            }
        }
    }

    /**
     * Sets text appearance and background
     */
    @SuppressWarnings("deprecation")
    private static void setStyle(TextView textView, @StyleRes int styleId) {
        // set text appearance
        Context context = textView.getContext();
        // The two-argument setTextAppearance is used below API 23 (M), and the single-argument
        // form from M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, styleId);
        } else {
            textView.setTextAppearance(styleId);
        }

        // set background
        textView.setBackgroundColor(getAttrsFromStyle(context, styleId)[0]);
    }


    private static int[] getAttrsFromStyle(@NonNull Context context, @StyleRes int styleId) {

        int background;
        // Asks for a single attribute, so index 0 of the TypedArray is android.R.attr.background.
        // A style without a background yields 0, which is fully transparent. recycle must follow
        // the read.
        TypedArray typedArray = context.obtainStyledAttributes(styleId,
                new int[]{android.R.attr.background});
        background = typedArray.getColor(0, 0);
        typedArray.recycle();

        return new int[]{background};
    }

    static class FloorViewHolder extends RecyclerView.ViewHolder {
        /**
         * These sizes are static, so all holders share them once one row has been measured; 0 in
         * both means no row has finished layout yet.
         */
        private static int badgeWidth = 0;
        private static int badgeHeight = 0;
        final TextView text;
        final ImageView rightIndicator;
        final ImageView leftIndicator;
        final View divider;

        FloorViewHolder(View parent) {
            super(parent);
            text = (TextView) parent.findViewById(R.id.floor_row_text);
            rightIndicator = (ImageView) parent.findViewById(R.id.level_row_right_indicator);
            rightIndicator.setImageResource(R.drawable.right_side_indicator);
            leftIndicator = (ImageView) parent.findViewById(R.id.level_row_left_indicator);
            leftIndicator.setImageResource(R.drawable.left_side_indicator);
            divider = parent.findViewById(R.id.floor_row_divider);

            // set the width to static size after first resize
            if (badgeWidth == 0 && badgeHeight == 0) {
                makeSquare(parent);
            } else {
                parent.setLayoutParams(new RecyclerView.LayoutParams(badgeWidth, badgeHeight));
            }
        }

        private void makeSquare(final View parent) {

            ViewTreeObserver otv = text.getViewTreeObserver();

            otv.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // only fires once
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Setting the height to the measured width makes the row square; a row
                    // measured 48 px wide becomes 48 by 48.
                    final int width = parent.getMeasuredWidth();

                    parent.getLayoutParams().height = width;
                    parent.invalidate();
                    parent.requestLayout();
                    // Storing the size lets later holders skip measurement and go straight to the
                    // fixed-size branch in the constructor.
                    badgeWidth = width;
                    badgeHeight = width;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Neither add method notifies the adapter; rows appear only after notifyDataSetChanged.
     */
    void addLevel(IndoorLevel level) {
        this.list.add(level);
    }

    void addAll(Collection<IndoorLevel> collection) {
        list.addAll(collection);
    }

    void addLeftSideMarker(int floor) {
        this.leftSideMarkers.add(floor);
    }

    void removeLeftSideMarker(int floor) {
        this.leftSideMarkers.remove(floor);
    }

    void addRightSideMarker(int floor) {
        this.rightSideMarkers.add(floor);
    }

    void removeRightSideMarker(int floor) {
        this.rightSideMarkers.remove(floor);
    }

    /**
     * Clearing first keeps at most one selected level, so a new selection replaces the old one.
     */
    void setSelectedLevel(int floor) {
        this.selectedFloors.clear();
        this.selectedFloors.add(floor);
    }

    void unsetSelectedLevel() {
        this.selectedFloors.clear();
    }

    /**
     * Checks the selected set, so it is true only when this number is the current selection, not
     * merely present in the list.
     */
    boolean hasLevel(int number) {
        return this.selectedFloors.contains(number);
    }

    /**
     * Resets the list and all three number sets, so selection and markers do not carry over to the
     * next building.
     */
    void clear() {
        this.list.clear();
        this.selectedFloors.clear();
        this.leftSideMarkers.clear();
        this.rightSideMarkers.clear();
    }

    public void setLeftSideMarker(int floor) {
        leftSideMarkers.clear();
        leftSideMarkers.add(floor);
    }

    /**
     * Returns whether a marker was actually removed, so the caller can skip a redraw when there
     * was nothing to clear.
     */
    public boolean unsetLeftSideMarker() {

        if (leftSideMarkers.isEmpty()) {
            return false;
        }

        leftSideMarkers.clear();

        return true;
    }

    /**
     * The selected set is only filled by setSelectedLevel, which leaves at most one entry, so
     * "first" is that entry. The method scans the list for it and returns its position; with
     * levels [2, 1, 0, -1] and level 0 selected it returns 2. It returns -1 when nothing is
     * selected or the number is not in the list.
     */
    public int indexOfFirstSelectedFloor() {

        if (selectedFloors.size() > 0) {
            Integer[] array = selectedFloors.toArray(new Integer[0]);
            Integer floor = array[0];

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getNumber() == floor.intValue()) {
                    return i;
                }
            }
            return -1;
        }

        return -1;
    }
}
