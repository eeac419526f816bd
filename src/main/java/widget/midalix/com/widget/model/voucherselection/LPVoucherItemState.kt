/*
 * Holds the display state of one selectable voucher built from an LPVoucher. It also recomputes
 * the voucher's status from per-category selection state and a voucher-limit flag. fromLPVoucher
 * maps the raw fields once. mapStatusIfNeeded returns a new copy and leaves this instance
 * unchanged.
 */
package widget.midalix.com.widget.model.voucherselection

import android.net.Uri
import java.io.Serializable
import widget.midalix.com.widget.model.LPVoucher
import widget.midalix.com.widget.utility.DateFormatUtils

data class LPVoucherItemState(
    val id : String,
    val image : Uri,
    val name : String,
    val description : String,
    val expiryDateString : String,
    val status : LpVoucherItemStatus = LpVoucherItemStatus.Default,
    val value : Double,
    val valueType : String,
    val currency : String,
    val type : LpVoucherItemType,
    val allowMultiple : Boolean,
    val rawData:LPVoucher
) : Serializable {

    /**
     * Returns true when the given category differs from this voucher's own category, or when its
     * raw data allows multiple vouchers per category; for example, the same category with
     * allow_multiple_in_category false gives false.
     */
    fun isAllowForThisCategory(category: String): Boolean {
        return category != rawData.voucher_category || rawData.allow_multiple_in_category
    }

    fun mapStatusIfNeeded(currentCategoryStatus: Map<String, LpVoucherItemStatus>, isReachedMaxVoucher : Boolean): LPVoucherItemState {

        // No status recorded for this category: keep the current status unless the voucher limit is reached
        val status = currentCategoryStatus[rawData.voucher_category]
            ?: return copy(status = if (isReachedMaxVoucher) LpVoucherItemStatus.Exceeded else this.status)

        // A Selected status for this voucher's category turns it Disabled, even when the limit is
        // reached; any other recorded status is reset to Exceeded or Default according to the
        // limit flag.
        return when(status) {
            LpVoucherItemStatus.Selected ->
                copy(status = LpVoucherItemStatus.Disabled)
            else -> {
                if (isReachedMaxVoucher) {
                    copy(status = LpVoucherItemStatus.Exceeded)
                } else {
                    copy(status = LpVoucherItemStatus.Default)
                }
            }
        }
    }

    companion object {
        fun fromLPVoucher(data : LPVoucher, isReachedExceed: Boolean) : LPVoucherItemState {
            // A factor that does not parse as a number becomes 0.0; for example, "10" gives 10.0
            // and "abc" gives 0.0. The starting status is Exceeded only when isReachedExceed is
            // true.
            return LPVoucherItemState(
                id = data.id,
                image = Uri.parse(data.image),
                name = data.merchant_name,
                description = data.info_msg,
                expiryDateString = DateFormatUtils.getDate(data.expired_at),
                status = if(isReachedExceed) { LpVoucherItemStatus.Exceeded } else  { LpVoucherItemStatus.Default },
                value = data.factor.toDoubleOrNull()?.toDouble() ?: 0.0,
                valueType = data.factor_type,
                currency = data.currency,
                type = LpVoucherItemType.fromString(data.voucher_category),
                allowMultiple = data.allow_multiple_in_category,
                rawData = data
            )
        }
    }
}
