/*
 * Wraps a card holding a RecyclerView and drives a LevelAdapter to show a building's levels as
 * picker buttons. Most public methods forward to the adapter. Only some of them also call
 * notifyDataSetChanged, so callers of the others must refresh afterwards. Visibility requests are
 * stored separately from what is applied, so a disabled picker stays hidden and regains the
 * requested visibility when enabled again. setBuilding fills the list from the highest level
 * number down.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.maps.model.IndoorBuilding;
import com.fenrelio.sdk.maps.model.IndoorLevel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Level picker view displays active building's level selection buttons.
 */
public class LevelPickerView extends FrameLayout {

    private static final String TAG = LevelPickerView.class.getSimpleName();

    private LevelAdapter levelAdapter = new LevelAdapter();
    private RecyclerView recyclerView;
    private CardView cardView;
    /**
     * Last visibility the caller asked for, applied again when the view is re-enabled.
     */
    private int internalVisibility;
    private LinearLayoutManager layoutManager;

    public LevelPickerView(Context context) {
        super(context);
        init(context);
    }

    public LevelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.level_picker, this, true);
        cardView = (CardView) findViewById(R.id.level_picker_card_view);
        recyclerView = (RecyclerView) findViewById(R.id.level_picker_recycler_view);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(levelAdapter);

        cardView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        // Sample levels and markers are used only in the layout editor preview.
        if (isInEditMode()) {
            addLevel(new IndoorLevel("unknown_building", 2, "2", null));
            addLevel(new IndoorLevel("unknown_building", 1, "1", null));
            addLevel(new IndoorLevel("unknown_building", 0, "G", null));
            addLevel(new IndoorLevel("unknown_building", -1, "P1", null));

            setLeftSideMarker(-1);
            addRightSideMarker(2);
            addRightSideMarker(0);
        }

    }

    /**
     * Stores the requested visibility. While disabled, VISIBLE is not applied.
     */
    @Override
    public void setVisibility(int visibility) {

        // The request is stored before the enabled check, so a VISIBLE asked for while disabled
        // takes effect on setEnabled(true).
        internalVisibility = visibility;

        // disabled overrides visibility parameter
        if (visibility == VISIBLE && !isEnabled()) {
            return;
        }

        super.setVisibility(visibility);
        cardView.setVisibility(visibility);
    }

    /**
     * When class is set disabled, we hide the card view and itself from user.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            super.setVisibility(internalVisibility);
            cardView.setVisibility(internalVisibility);
        } else {
            super.setVisibility(GONE);
            cardView.setVisibility(GONE);
        }
    }

    /**
     * Returns visibility of CardView (which is essentially the visibility).
     */
    @Override
    public int getVisibility() {
        // Reports the card's visibility, which setVisibility and setEnabled always change together
        // with this view's own.
        return cardView.getVisibility();
    }

    /**
     * @param level building level
     */
    public void addLevel(IndoorLevel level) {
        // This and the add/remove marker methods below do not refresh the list; call
        // notifyDataSetChanged afterwards.
        levelAdapter.addLevel(level);
    }

    public void addAll(Collection<IndoorLevel> collection) {
        levelAdapter.addAll(collection);
    }

    public void notifyDataSetChanged() {
        levelAdapter.notifyDataSetChanged();
    }

    public void addLeftSideMarker(int floor) {
        levelAdapter.addLeftSideMarker(floor);
    }

    public void removeLeftSideMarker(int floor) {
        levelAdapter.removeLeftSideMarker(floor);
    }

    /**
     * Replaces any existing left side markers.
     *
     * @param floor building floor number
     */
    public void setLeftSideMarker(int floor) {
        levelAdapter.setLeftSideMarker(floor);
        levelAdapter.notifyDataSetChanged();
    }

    public void addRightSideMarker(int floor) {
        levelAdapter.addRightSideMarker(floor);
    }

    public void removeRightSideMarker(int floor) {
        levelAdapter.removeRightSideMarker(floor);
    }

    public void addOnLevelClickListener(OnIndoorLevelClickListener listener) {
        levelAdapter.addOnLevelClickListener(listener);
    }

    /**
     * After a short delay, scrolls to the first selected floor if it is below the visible items.
     */
    public void scrollToSelectedFloor() {

        // The index check runs 100 ms later on the UI thread. It scrolls only when the selected
        // row lies below the last visible one: index 5 with row 3 last visible scrolls, while
        // index 1 does nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = levelAdapter.indexOfFirstSelectedFloor();

                if (index >= 0 && index > layoutManager.findLastVisibleItemPosition()) {
                    layoutManager.scrollToPosition(index);
                }
            }
        }, 100L);
    }

    public void setSelectedLevel(int floor) {
        levelAdapter.setSelectedLevel(floor);
        levelAdapter.notifyDataSetChanged();
    }

    public void unsetSelectedLevel() {
        // Does not refresh, so the old selection keeps its style until the next
        // notifyDataSetChanged.
        levelAdapter.unsetSelectedLevel();
    }

    public void clear() {
        levelAdapter.clear();
        levelAdapter.notifyDataSetChanged();
    }

    public void setBuilding(IndoorBuilding building) {
        // Clearing also drops selection and markers, so they must be set again for the new
        // building.
        levelAdapter.clear();

        Map<Integer, IndoorLevel> levels = building.getLevels();
        // Keys are sorted in descending order so the highest level is on top: keys {-1, 0, 2, 1}
        // are added as 2, 1, 0, -1.
        Integer[] keys = levels.keySet().toArray(new Integer[0]);
        Arrays.sort(keys, Collections.reverseOrder());
        for (Integer key : keys) {
            levelAdapter.addLevel(levels.get(key));
        }

        levelAdapter.notifyDataSetChanged();
    }

    public void unsetLeftSideMarker() {
        // Redraws only when a marker was actually removed.
        if (levelAdapter.unsetLeftSideMarker()) {
            levelAdapter.notifyDataSetChanged();
        }
    }
}
