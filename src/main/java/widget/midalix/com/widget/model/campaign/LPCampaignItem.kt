/*
 * Campaign list entry whose validDateRange renders the dates as "start - end".
 */
package widget.midalix.com.widget.model.campaign

data class LPCampaignItem(
    val id: String,
    val title: String,
    val imageUrl: String,
    val startDate: String,
    val endDate: String
) {

    fun validDateRange() = "$startDate - $endDate"

}
