/*
 * Represents one marketplace list section as a type constant and its typed data list, which is
 * never null because the constructor replaces null with an empty list. SORT_BY_TYPE sorts by
 * ascending type, so PROGRAMMES (-1) precedes POPULAR_NOW (0). Comparing NEAR_YOU (2) with
 * POPULAR_NOW (0) yields 2, which places NEAR_YOU after it.
 */
package widget.midalix.com.widget.model;

import java.util.ArrayList;
import java.util.Comparator;

public class LPMarketPlaceListItem<T> {

    public static final int PROGRAMMES = -1;
    public static final int POPULAR_NOW = 0;
    public static final int NEW_VOUCHERS = 1;
    public static final int NEAR_YOU = 2;
    public static final int MERCHANT_VOUCHERS = 3;

    public ArrayList<T> data;
    public int type;

    public static Comparator<LPMarketPlaceListItem> SORT_BY_TYPE = new Comparator<LPMarketPlaceListItem>() {
        @Override
        public int compare(LPMarketPlaceListItem marketPlaceListItem, LPMarketPlaceListItem t1) {
            return marketPlaceListItem.type - t1.type;
        }
    };


    public LPMarketPlaceListItem(int type, ArrayList<T> data){
        this.type = type;

        if(data == null)
            this.data = new ArrayList<>();
        else
            this.data = data;
    }

}
