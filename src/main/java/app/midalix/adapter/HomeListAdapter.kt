/*
 * Builds the home screen as a vertical list of sections. Each LPHomeListItem's type picks both the
 * layout created for the row and the branch that fills it. Most sections build a fresh nested
 * adapter from item.data on every bind. As a ResultListener, the adapter opens voucher details
 * when a voucher is picked. The context must be an LPLiquidMainActivity for that to work, and at
 * least an Activity for the banner carousel.
 */
package app.midalix.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.payment.ResultListener
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import widget.midalix.com.widget.activity.LPCampaignDetailActivity
import widget.midalix.com.widget.activity.LPCampaignListActivity
import widget.midalix.com.widget.activity.LPLiquidMainActivity
import widget.midalix.com.widget.activity.LPVoucherDetailsActivity
import widget.midalix.com.widget.model.LPCardTrx
import widget.midalix.com.widget.model.LPHomeListItem
import widget.midalix.com.widget.model.LPMarketPlaceVoucher
import widget.midalix.com.widget.model.LPResponseStatus
import widget.midalix.com.widget.utility.FeatureFlags
import widget.midalix.com.widget.utility.PrefsHelper
import widget.midalix.com.widget.utility.Tracer

class HomeListAdapter(@JvmField val context: Context, @JvmField var items: ArrayList<LPHomeListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ResultListener {

    /**
     * Merchant selections and generic results are accepted but not acted on here.
     */
    override fun onMerchantSelected(value: String?) {
    }

    override fun onVoucherSelected(value: String?) {
        // Casting the context fails with ClassCastException if the adapter was built with any
        // context other than LPLiquidMainActivity.
        LPVoucherDetailsActivity.start(context as LPLiquidMainActivity, value, null, true)
    }

    override fun onResult(param: String?, value: String?) {

    }

    /**
     * The view argument is not read; it lets the marketplace action click handler pass its clicked
     * view straight through.
     */
    fun openCampaignList(view: View) {
        context.startActivity(Intent(context, LPCampaignListActivity::class.java))
    }

    fun openCampaignDetail(campaignId: String) {
        val intent = Intent(context, LPCampaignDetailActivity::class.java)
        // The detail screen gets the campaign id as the arg_campaign_id string extra.
        intent.putExtra("arg_campaign_id", campaignId)
        context.startActivity(intent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The row's view type is the item's own type value. It must be one of the companion constants,
     * or view holder creation throws.
     */
    override fun getItemViewType(position: Int): Int {
        val type = items[position].type
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Each branch casts the holder to the class created for the same type, so a type and
        // holder mismatch throws.
        val item = items[position] ?: return

        when (item.type) {
            HOME_HEADER -> {
                val headerHolder = holder as BlankViewHolder
                // The plain welcome text is used when no USERNAME is stored or no auth tokens
                // exist. Only a signed-in user with a stored name, say "Ana", gets the greeting
                // formatted with that name.
                val greetings = when {
                    TextUtils.isEmpty(PrefsHelper.getAccountStore(context).getString("USERNAME", "")) -> context.resources.getString(StringResourceIds.lp_welcome)
                    !PrefsHelper.hasAuthTokens(context) -> context.resources.getString(StringResourceIds.lp_welcome)
                    else -> context.resources.getString(StringResourceIds.lp_greeting, PrefsHelper.getAccountStore(context).getString("USERNAME", ""))
                }
                (headerHolder.itemView.findViewById<View>(ViewIds.lp_tv_greeting) as TextView).text = greetings
            }
            HOME_LUCKY_DRAW -> {
                val holder = holder as LuckyDrawSectionHolder
                // A fresh status object keeps the lucky draw info null unless the first data
                // element supplies it. That element must be an LPResponseStatus.
                val cag_lucky_draw_info = LPResponseStatus()
                val data = ArrayList<Any>()
                if (item.data != null && item.data.size > 0) {
                    cag_lucky_draw_info.cag_lucky_draw_info = (item.data[0] as LPResponseStatus).cag_lucky_draw_info
                }
                // The section shows only when info exists and the feature flag is on. Otherwise it
                // is set to GONE, which also hides values left on a recycled holder.
                if(cag_lucky_draw_info.cag_lucky_draw_info != null && FeatureFlags.isLuckyDrawEnabled) {
                    holder.luckyDrawLayout.visibility = View.VISIBLE
                    holder.annualDateView.text = context.getString(StringResourceIds.lp_date_brace, cag_lucky_draw_info.cag_lucky_draw_info.annual_campaign_date)
                    holder.quarterlyDateView.text = context.getString(StringResourceIds.lp_date_brace, cag_lucky_draw_info.cag_lucky_draw_info.quarterly_campaign_date)
                    holder.grandPriceChanceView.text = cag_lucky_draw_info.cag_lucky_draw_info.grand_accumulated_chances.toString()
                    holder.quarterlyPriceChanceView.text = cag_lucky_draw_info.cag_lucky_draw_info.quarterly_accumulated_chances.toString()
                    holder.gamePlayView.text = context.getString(StringResourceIds.lp_game_play, cag_lucky_draw_info.cag_lucky_draw_info.game_play_chances.toString())
                }
                else {
                    holder.luckyDrawLayout.visibility = View.GONE
                }
            }
            HOME_CAROUSEL -> {
                val vh = holder as CarouselViewHolder
                // A new pager adapter is built on every bind from the item's data, and the context
                // must be an Activity for the cast.
                val pagerAdapter = LayoutPagerAdapter(context as Activity, item.data)
                vh.pager.adapter = pagerAdapter
                // The dot indicator is tied to the pager so it tracks the pages of the adapter
                // just set.
                vh.tabDots.setupWithViewPager(vh.pager, true)
            }
            HOME_CARD_CAROUSEL -> {
                val vh = holder as CardCarouselViewHolder

                // Any stored cool-down info hides the whole card section.
                val shouldHide = if (PrefsHelper.loadCoolDownInfo(context) == null) false else true

                vh.itemView.visibility = if (shouldHide) View.GONE else View.VISIBLE
                val layoutParams = vh.itemView.layoutParams
                // The height is set to zero as well as GONE so the row takes no space. Setting
                // WRAP_CONTENT again undoes this when a recycled holder is bound without
                // cool-down.
                layoutParams.height = if (shouldHide) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
                vh.itemView.layoutParams = layoutParams

                vh.sectionTitle.setText(StringResourceIds.lp_section_your_payment_methods)
                val adapter = LiquidCardAdapter(context, item.data)
                vh.cardList.adapter = adapter

                // The section action is hidden only when exactly one card is present. Zero cards
                // or two or more leave it visible.
                if (item.data.size == 1) {
                    vh.sectionAction.visibility = View.GONE
                }
                else {
                    vh.sectionAction.visibility = View.VISIBLE
                    vh.sectionAction.setOnClickListener(ShowVouchersTabClickListener(this))
                }
            }
            HOME_MARKETPLACE_CAROUSEL -> {
                val vh = holder as MarketplaceSectionHolder
                vh.titleView.setText(StringResourceIds.lp_section_campaigns)
                // Refresh the adapter already attached before it is replaced below
                val currentAdapter = vh.recyclerView.adapter
                // Only a recycled holder that already carries a campaign adapter takes this path;
                // the first bind of a fresh holder skips it.
                if (currentAdapter is CampaignListAdapter) {
                    val data = item.data
                    if (data.isEmpty()) {
                        currentAdapter.items.clear()
                        currentAdapter.notifyDataSetChanged()
                    } else {
                        val maxItems = currentAdapter.limit
                        // A negative limit means no cap. Otherwise the list is cut to the limit.
                        // For example, a limit of 9 with 12 campaigns keeps the first 9.
                        val list = if (maxItems < 0) data else data.subList(0, Math.min(maxItems, data.size))
                        val diffResult = DiffUtil.calculateDiff(ListDiffCallback(currentAdapter.items, list))
                        currentAdapter.items.clear()
                        currentAdapter.items.addAll(data)
                        diffResult.dispatchUpdatesTo(currentAdapter)
                    }
                }
                // A new adapter is created with a limit of 9. Its click callback casts the value
                // it receives to a String campaign id.
                val adapter = CampaignListAdapter(item.data, 9, { Any -> openCampaignDetail(Any as String) })
                vh.recyclerView.adapter = adapter
                vh.actionView.setOnClickListener { view ->
                    Tracer.onClickEnter(view)
                    try {
                        openCampaignList(view)
                    } finally {
                        Tracer.onClickExit()
                    }
                }
            }
            HOME_VOUCHERS_CAROUSEL -> {
                val vh = holder as MarketplaceSectionHolder
                vh.titleView.setText(StringResourceIds.lp_section_new_vouchers)
                // The data is cast to a voucher list, so this section's items must hold
                // LPMarketPlaceVoucher entries.
                val adapter = VoucherListingAdapter(item.data as ArrayList<LPMarketPlaceVoucher>, this)
                vh.recyclerView.adapter = adapter
                vh.actionView.setOnClickListener(NewVouchersClickListener(this))
            }
            HOME_TRANSACTION_HISTORY -> {
                val vh = holder as TransactionViewHolder
                vh.sectionTitle.setText(StringResourceIds.lp_section_transactions)
                // The transaction section's data must hold LPCardTrx entries for this cast.
                val transactionAdapter = TransactionHistoryAdapter(context, item.data as ArrayList<LPCardTrx>)
                vh.transactionList.adapter = transactionAdapter
            }
        }
    }

    /**
     * Unknown view types throw. HOME_ADS gets a holder here but has no branch in
     * onBindViewHolder, so nothing is bound to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The marketplace and voucher sections share one layout and holder class; they differ only
        // in the title and adapter set at bind time.
        return when(viewType) {
            HOME_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(LayoutResources.lp_home_header_view, parent, false)
                BlankViewHolder(view)
            }
            HOME_LUCKY_DRAW -> {
                val view = LayoutInflater.from(parent.context). inflate(LayoutResources.lp_home_lucky_draw_view, parent, false)
                LuckyDrawSectionHolder(this, view)
            }
            HOME_CAROUSEL -> {
                val view = LayoutInflater.from(parent.context). inflate(LayoutResources.lp_home_carousell_view, parent, false)
                CarouselViewHolder(this, view)
            }
            HOME_CARD_CAROUSEL -> {
                val view = LayoutInflater.from(parent.context). inflate(LayoutResources.lp_home_card_view, parent, false)
                CardCarouselViewHolder(this, view)
            }
            HOME_MARKETPLACE_CAROUSEL,
                HOME_VOUCHERS_CAROUSEL -> {
                val view = LayoutInflater.from(parent.context). inflate(LayoutResources.lp_home_marketplace_view, parent, false)
                MarketplaceSectionHolder(this, view)
            }
            HOME_ADS -> {
                val view = LayoutInflater.from(parent.context). inflate(LayoutResources.lp_home_ads_view, parent, false)
                AdViewHolder(this, view)
            }
            HOME_TRANSACTION_HISTORY -> {
                val view = LayoutInflater.from(parent.context). inflate(LayoutResources.lp_home_transaction_view, parent, false)
                TransactionViewHolder(this, view)
            }
            else -> throw IllegalArgumentException("view type $viewType")
        }
    }

    /**
     * These values are the type codes LPHomeListItem.type must carry, and they double as view
     * types.
     */
    private companion object {
        const val HOME_HEADER = 0
        const val HOME_LUCKY_DRAW = 1
        const val HOME_CAROUSEL = 2
        const val HOME_CARD_CAROUSEL = 3
        const val HOME_MARKETPLACE_CAROUSEL = 4
        const val HOME_VOUCHERS_CAROUSEL = 5
        const val HOME_ADS = 6
        const val HOME_TRANSACTION_HISTORY = 7
    }
}
