/*
 * Represents one row of a pay list as a type from the VIEW_ constants and its typed data list,
 * stored as given and possibly null. SORT_BY_TYPE orders rows by ascending type, so VIEW_POINTS
 * (-1) leads and VIEW_FOOTER (4) comes last.
 */
package widget.midalix.com.widget.model;

import java.util.ArrayList;
import java.util.Comparator;

public class LPPayListItem<T> {

    public static final int VIEW_POINTS = -1;
    public static final int VIEW_HEADER = 0;
    public static final int VIEW_CARDS = 1;
    public static final int VIEW_VOUCHERS = 2;
    public static final int VIEW_ALIPAY_FOOTER = 3;
    public static final int VIEW_FOOTER = 4;

    public int type;
    public ArrayList<T> data;

    public LPPayListItem(int type, ArrayList<T> data){
        this.type = type;
        this.data = data;
    }

    public static Comparator<LPPayListItem> SORT_BY_TYPE = new Comparator<LPPayListItem>() {
        @Override
        public int compare(LPPayListItem lpPayListItem, LPPayListItem t1) {
            return lpPayListItem.type - t1.type;
        }
    };
}
