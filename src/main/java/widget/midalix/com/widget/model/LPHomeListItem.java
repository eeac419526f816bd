/*
 * Represents one row of a home screen list as an int view type from the VIEW_ constants plus the
 * untyped data list that row shows. SORT_BY_TYPE orders rows by ascending type, so VIEW_HEADER (0)
 * comes first and VIEW_HISTORY (7) comes last.
 */
package widget.midalix.com.widget.model;

import java.util.ArrayList;
import java.util.Comparator;

public class LPHomeListItem {

    public static final int VIEW_HEADER = 0;
    public static final int VIEW_LUCKY_DRAW_HEADER = 1;
    public static final int VIEW_CAROUSELL = 2;
    public static final int VIEW_CARD = 3;
    public static final int VIEW_CAMPAIGN = 4;
    public static final int VIEW_MARKETPLACE = 5;
    public static final int VIEW_ADS = 6;
    public static final int VIEW_HISTORY = 7;

    public int type;
    public ArrayList<?> data;

    public LPHomeListItem(int type, ArrayList<?> data){
        this.type = type;
        this.data = data;
    }

    public static Comparator<LPHomeListItem> SORT_BY_TYPE = new Comparator<LPHomeListItem>() {
        @Override
        public int compare(LPHomeListItem homeListItem, LPHomeListItem t1) {
            return homeListItem.type - t1.type;
        }
    };
}
