package cards;

import android.view.View;

/**
 * One card of the card stack (CardStackView2): its view, and its selected and active states, which
 * show as the card's colour and its options.
 */
public abstract class CardHolder {
    public final View view;

    public CardHolder(View view) {
        this.view = view;
    }

    public void setSelected(boolean selected) {
        applySelection(selected);
    }

    public void setActive(boolean active) {
        setOptionsVisible(active);
    }

    public abstract void applySelection(boolean selected);

    public abstract void setOptionsVisible(boolean visible);
}
