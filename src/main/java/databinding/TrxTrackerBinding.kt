package databinding

import android.widget.LinearLayout
import widget.midalix.com.widget.view.LPTextView

/** View binding of lp_view_campaign_trx_tracker: the counting step's title and its count. */
class TrxTrackerBinding(
    val root: LinearLayout,
    val subtitle: LPTextView,
    val title: LPTextView,
)
