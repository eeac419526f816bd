/*
 * Wraps an inflated campaign-list layout and looks up its child views by id once, in the
 * constructor, so callers reach them as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import app.resources.LayoutResources;
import app.resources.ViewIds;

/** View binding of lp_activity_campaign_list: the campaign grid, its refresh and the empty view. */
public final class LpActivityCampaignListBinding implements ViewBinding {
    public final LinearLayout root;
    public final View btnBrowseVoucher;
    public final LinearLayout lpEmptyLayout;
    public final RecyclerView lpRvVoucherHistory;
    public final SwipeRefreshLayout lpSwiperefresh;

    /**
     * Each lookup searches the root's view tree by id, and a view the layout lacks leaves its
     * field null.
     */
    public LpActivityCampaignListBinding(LinearLayout root) {
        this.root = root;
        this.btnBrowseVoucher = root.findViewById(ViewIds.btnBrowseVoucher);
        this.lpEmptyLayout = root.findViewById(ViewIds.lp_empty_layout);
        this.lpRvVoucherHistory = root.findViewById(ViewIds.lp_rv_voucher_history);
        this.lpSwiperefresh = root.findViewById(ViewIds.lp_swiperefresh);
    }

    /**
     * Inflates without a parent and without attaching, so the caller adds root to its window
     * itself; the cast needs the layout's root element to be a LinearLayout.
     */
    public static LpActivityCampaignListBinding inflate(LayoutInflater inflater) {
        return new LpActivityCampaignListBinding((LinearLayout) inflater.inflate(LayoutResources.lp_activity_campaign_list, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
