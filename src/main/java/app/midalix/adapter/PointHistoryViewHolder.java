/*
 * Holds the text views of one point history row and sets its card's height from the screen width,
 * so rows keep one aspect ratio on any screen. The adapter is used only for its activity, which
 * supplies the screen width and the margin resource.
 */
package app.midalix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class PointHistoryViewHolder extends RecyclerView.ViewHolder {

    public final TextView date;
    public final TextView pointName;
    public final TextView balance;
    public final TextView action;
    public final TextView outlet;

    public PointHistoryViewHolder(RewardHistoryAdapter adapter, View itemView) {
        super(itemView);
        this.date = (TextView) itemView.findViewById(ViewIds.lp_transaction_date);
        this.pointName = (TextView) itemView.findViewById(ViewIds.lp_point_name);
        this.balance = (TextView) itemView.findViewById(ViewIds.lp_point_balance);
        this.action = (TextView) itemView.findViewById(ViewIds.lp_rw_action);
        this.outlet = (TextView) itemView.findViewById(ViewIds.lp_rw_outlet);

        CardView cardView = (CardView) itemView.findViewById(ViewIds.lp_history_card_view);
        // Width is the screen width less lp_view_margin on both sides, and height is
        // width*112/306. For example, 612 px gives 68544/306 = 224 px.
        int screenwidth = LPUtils.getScreenWidth(adapter.activity) -
                adapter.activity.getResources().getDimensionPixelSize(DimenRes.lp_view_margin)*2;

        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.height = (screenwidth * 112) / 306;
    }
}
