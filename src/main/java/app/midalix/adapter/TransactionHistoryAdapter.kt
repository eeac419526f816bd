/*
 * Lists card transactions with three row kinds chosen per position: a plain transaction row, a
 * transaction row with rewards and a member badge, and an animated loading row. getItemViewType
 * picks the kind, and onCreateViewHolder inflates the matching holder. onBindViewHolder then casts
 * to that holder, so all three must agree on the type numbers. The list and the loadingMore flag
 * are public fields that are read on each call, so changes to them show only after the adapter is
 * notified and rebinds.
 */
package app.midalix.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.resources.Drawable2
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import widget.midalix.com.widget.model.LPCardTrx
import widget.midalix.com.widget.model.LPMemberAsc
import widget.midalix.com.widget.utility.AmountFormatter
import widget.midalix.com.widget.utility.DateFormatUtils

/**
 * A null transactions list gives zero rows. Swapping the list from outside takes effect only after
 * a notify call.
 */
class TransactionHistoryAdapter(@JvmField val context: Context, @JvmField var transactions: ArrayList<LPCardTrx>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, the last row is drawn as the loading indicator instead of its transaction, unless
     * that transaction has rewards.
     */
    @JvmField var loadingMore: Boolean = false

    override fun getItemCount(): Int {
        return transactions?.size ?: 0
    }

    // 0: plain transaction, 1: loading indicator, 2: transaction with rewards
    override fun getItemViewType(position: Int): Int {
        // A transaction with at least one reward gets type 2, and this check runs before the
        // loading case.
        if (transactions?.get(position)?.rewards_list != null && transactions?.get(position)?.rewards_list!!.size > 0) {
            if (position == -1 && loadingMore) {
                return 1
            }
            return 2
        }
        // Example: with 10 entries and loadingMore true, position 9 without rewards returns 1.
        // Positions 0 to 8 return 0 or 2.
        if (position == (transactions?.size ?: 0) - 1 && loadingMore) {
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The entry is read before the type check, so even the loading row needs a backing
        // transaction. A null list is never bound, because getItemCount returns 0 for it.
        val cardTrx = transactions!![position]
        if (getItemViewType(position) == 1) {
            // The loading layout's image must hold an AnimationDrawable. It is started only when
            // not running, so a rebind does not restart it.
            val animationDrawable = (holder as LoadMoreViewHolder2).loadMoreGif.drawable as AnimationDrawable

            if (!animationDrawable.isRunning) {
                animationDrawable.start()
            }
            return
        } else if (getItemViewType(position) == 0 || (cardTrx.rewards_list == null || cardTrx.rewards_list.size <= 0)) {
            val infoHolder = holder as MerchantViewHolder3
            infoHolder.merchantIcon.loadImage(cardTrx.merchant_profile_image)

            infoHolder.merchantName.text = cardTrx.merchant_name
            infoHolder.merchantCategory.text = cardTrx.category

            // The order decides the label: a void status wins over a refund code, which wins over
            // a reversal status. Example: status "v" with code "RFD" shows the void label. With no
            // match, the label is emptied and hidden, so a recycled row drops its old status.
            if ("V".equals(cardTrx.transaction_status, ignoreCase = true)) {
                infoHolder.transactionStatus.visibility = View.VISIBLE
                infoHolder.transactionStatus.setText(StringResourceIds.lp_void)
            } else if ("RFD".equals(cardTrx.transaction_code, ignoreCase = true)) {
                infoHolder.transactionStatus.visibility = View.VISIBLE
                infoHolder.transactionStatus.setText(StringResourceIds.lp_refund)
            } else if ("X".equals(cardTrx.transaction_status, ignoreCase = true)) {
                infoHolder.transactionStatus.visibility = View.VISIBLE
                infoHolder.transactionStatus.setText(StringResourceIds.lp_reversal)
            } else {
                infoHolder.transactionStatus.text = ""
                infoHolder.transactionStatus.visibility = View.GONE
            }

            // A positive amount that is not a refund uses the discount price format. A zero or
            // negative amount, or any refund, uses the plain price format; both get the same
            // currency and formatted amount.
            if (cardTrx.original_amount.toDouble() > 0 && !"RFD".equals(cardTrx.transaction_code, ignoreCase = true)) {
                infoHolder.purchasedPrice.text = context.getString(StringResourceIds.lp_discount_price, cardTrx.final_currency, AmountFormatter.formatAmount(cardTrx.final_currency, cardTrx.original_amount))
            } else {
                infoHolder.purchasedPrice.text = context.getString(StringResourceIds.lp_price, cardTrx.final_currency, AmountFormatter.formatAmount(cardTrx.final_currency, cardTrx.original_amount))
            }


            // An unmatched payment type clears this text, so a recycled view does not keep what
            // it showed before.
            if ("svc".equals(cardTrx.payment_type, ignoreCase = true)) {
                infoHolder.paymentType.text = cardTrx.card_brand
            } else if ("crc".equals(cardTrx.payment_type, ignoreCase = true) || "drc".equals(cardTrx.payment_type, ignoreCase = true)) {
                infoHolder.paymentType.text = context.getString(StringResourceIds.lp_card_format, cardTrx.card_brand, cardTrx.card_no)
            } else if ("cv".equals(cardTrx.payment_type, ignoreCase = true)) {
                infoHolder.paymentType.setText(StringResourceIds.lp_cash_voucher)
            } else {
                infoHolder.paymentType.text = ""
            }

            // The pattern uses hh with a, so times show on a 12-hour clock with an AM/PM marker.
            infoHolder.transactionDate.text = DateFormatUtils.formatDate(cardTrx.transaction_date, "dd MMM yyyy, hh:mm a")
            // Each bind sets a new listener built with this row's transaction, so a recycled view
            // does not open the transaction it showed before.
            infoHolder.itemView.setOnClickListener(CardTrxDetailsOpener(this, cardTrx))

            //no rewards: hide the reward row and clear the icon's top margin
            if (cardTrx.rewards_list == null || cardTrx.rewards_list.size <= 0) {
                infoHolder.rewardLayout.visibility = View.GONE

                // The margin is changed through a ConstraintSet cloned from the parent layout and
                // applied back to it. Converting 0 dp gives 0 px at any screen density.
                ConstraintSet().apply {
                    clone(infoHolder.parentLayout)
                    setMargin(ViewIds.lp_merchant_icon, ConstraintSet.TOP,
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics).toInt())
                }.applyTo(infoHolder.parentLayout)
            }
        } else {
            // Type 2 rows repeat the plain row's status, price, payment and date rules, then add
            // the rewards and the tier badge.
            val transactionViewHolder = holder as TransactionViewHolder2

            transactionViewHolder.icon.loadImage(cardTrx.merchant_profile_image)

            transactionViewHolder.merchantName.text = cardTrx.merchant_name
            transactionViewHolder.category.text = cardTrx.category

            if ("V".equals(cardTrx.transaction_status, ignoreCase = true)) {
                transactionViewHolder.status.visibility = View.VISIBLE
                transactionViewHolder.status.setText(StringResourceIds.lp_void)
            } else if ("RFD".equals(cardTrx.transaction_code, ignoreCase = true)) {
                transactionViewHolder.status.visibility = View.VISIBLE
                transactionViewHolder.status.setText(StringResourceIds.lp_refund)
            } else if ("X".equals(cardTrx.transaction_status, ignoreCase = true)) {
                transactionViewHolder.status.visibility = View.VISIBLE
                transactionViewHolder.status.setText(StringResourceIds.lp_reversal)
            } else {
                transactionViewHolder.status.text = ""
                transactionViewHolder.status.visibility = View.GONE

            }


            if (cardTrx.original_amount.toDouble() > 0 && !"RFD".equals(cardTrx.transaction_code, ignoreCase = true)) {
                transactionViewHolder.purchasedPrice.text = context.getString(StringResourceIds.lp_discount_price, cardTrx.final_currency, AmountFormatter.formatAmount(cardTrx.final_currency, cardTrx.original_amount))
            } else {
                transactionViewHolder.purchasedPrice.text = context.getString(StringResourceIds.lp_price, cardTrx.final_currency, AmountFormatter.formatAmount(cardTrx.final_currency,cardTrx.original_amount))
            }

            if ("svc".equals(cardTrx.payment_type, ignoreCase = true)) {
                transactionViewHolder.paymentType.text = cardTrx.card_brand
            } else if ("crc".equals(cardTrx.payment_type, ignoreCase = true) || "drc".equals(cardTrx.payment_type, ignoreCase = true)) {
                transactionViewHolder.paymentType.text = context.getString(StringResourceIds.lp_card_format, cardTrx.card_brand, cardTrx.card_no)
            } else if ("cv".equals(cardTrx.payment_type, ignoreCase = true)) {
                transactionViewHolder.paymentType.setText(StringResourceIds.lp_cash_voucher)
            } else {
                transactionViewHolder.paymentType.text = ""
            }

            transactionViewHolder.transactionDate.text = DateFormatUtils.formatDate(cardTrx.transaction_date, "dd MMM yyyy, hh:mm a")
            // As in the plain row, every bind replaces the listener with one that holds this row's
            // transaction.
            transactionViewHolder.itemView.setOnClickListener(CardTrxOpenListener(this, cardTrx))

            // the rewards list may hold more than one entry
            if (cardTrx.rewards_list != null && !cardTrx.rewards_list.isEmpty()) {
                // The first reward's string fills the points text.
                transactionViewHolder.points.text = cardTrx.rewards_list[0].reward_string
                // At most two rewards are shown. With only one, the chances row becomes INVISIBLE
                // and keeps its space rather than collapsing.
                if (cardTrx.rewards_list.size > 1 && cardTrx.rewards_list[1] != null) {
                    transactionViewHolder.chancesLayout.visibility = View.VISIBLE
                    transactionViewHolder.chances.text = cardTrx.rewards_list[1].reward_string
                } else
                    transactionViewHolder.chancesLayout.visibility = View.INVISIBLE
            }

            //member tier badge
            val sharedPreferences = transactionViewHolder.pointsIcon.context.getSharedPreferences("lp_event_logging_pref", Context.MODE_PRIVATE)
            // The stored status and tier are read from shared preferences on every bind, with null
            // for a missing key, so a new tier shows on rows bound after it is saved.
            val memberAsc = LPMemberAsc(sharedPreferences.getString("key_memberAscStatus", null), sharedPreferences.getString("key_memberAscTier", null))
            val memberAscTier = memberAsc.memberAscTier
            // Matching ignores case, and each STAFF_ tier shares the badge of its plain tier; for
            // example, "staff_gold" gives the gold badge. Any other value, including null, gives
            // -1.
            val badgeId: Int = when {
                "MEMBER".equals(memberAscTier, true) -> Drawable2.badge_butterfly_member
                "GOLD".equals(memberAscTier, true) ||
                    "STAFF_GOLD".equals(memberAscTier, true) -> Drawable2.badge_butterfly_gold
                "PLATINUM".equals(memberAscTier, true) ||
                    "STAFF_PLATINUM".equals(memberAscTier, true) -> Drawable2.badge_butterfly_platinum
                "MONARCH".equals(memberAscTier, true) ||
                    "STAFF_MONARCH".equals(memberAscTier, true) -> Drawable2.badge_logo_monarch
                else -> -1
            }
            // With -1 the icon keeps whatever image it already holds, which on a recycled view is
            // the badge from its previous bind.
            if (badgeId != -1) {
                transactionViewHolder.pointsIcon.setImageResource(badgeId)
            }
        }
    }

    /**
     * View type 0 gets the plain holder, which is also given this adapter, and 2 gets the rewards
     * holder. Any other value, in practice 1, gets the loading holder, matching the casts in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return MerchantViewHolder3(
                this,
                LayoutInflater.from(parent.context).inflate(LayoutResources.lp_transaction_history_item, parent, false)
            )
        }else if (viewType == 2) {
            return TransactionViewHolder2(
                LayoutInflater.from(parent.context).inflate(LayoutResources.lp_transaction_history_points_item, parent, false)
            )
        }

        return LoadMoreViewHolder2(LayoutInflater.from(parent.context).inflate(LayoutResources.lp_item_progress, parent, false))
    }

}
