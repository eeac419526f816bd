package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import widget.midalix.com.widget.view.LPButton
import widget.midalix.com.widget.view.LPCampaignStepProgressView
import widget.midalix.com.widget.view.LPProgressBar
import widget.midalix.com.widget.view.LPTextView

/** View binding of lp_activity_campaign_detail, built by LPCampaignDetailActivity. */
class ActivityDetailBinding(
    val root: FrameLayout,
    val cardView: CardView,
    val fullyRedeemedTv: LPTextView,
    val imageBanner: ImageView,
    val labelCurrentAmountDescription: LPTextView,
    val labelDateRange: LPTextView,
    val labelHowTo2: LPTextView,
    val labelHowTo4: LPTextView,
    val labelLastUpdate: LPTextView,
    val labelOverview: LPTextView,
    val labelTC4: LPTextView,
    val labelTitle: LPTextView,
    val layoutHowTo5: LinearLayout,
    val layoutTc2: LinearLayout,
    val lpProgressbar: LPProgressBar,
    val participateBtn: LPButton,
    val stepProgress: LPCampaignStepProgressView,
    val trxTrackerBinding: TrxTrackerBinding,
)
