/*
 * Holds a campaign's details and works out display and progress values from its spending
 * milestones. ParticipateStatus turns status strings into enum values. The progress helpers
 * compare totalSpendAmount against milestoneSteps, taken in list order.
 */
package widget.midalix.com.widget.model.campaign

data class LPCampaignDetail(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String,
    val bannerUrl: String,
    val startDate: String,
    val endDate: String,
    val tnc: String,
    val participateStatus: ParticipateStatus,
    val totalSpendAmount: Double,
    val totalTxnCount: Int,
    val milestoneSteps: List<MilestoneStep>,
    val milestoneCounting: List<MilestoneCount>,
    val lastUpdate: String,
) {
    enum class ParticipateStatus {
        Available, Participated, FullyRedeemed, None;

        /**
         * Only Participated counts as enrolled, so FullyRedeemed returns false.
         */
        val isEnrolled: Boolean get() = this == Participated
        companion object {
            private const val AVAILABLE = "available"
            private const val PARTICIPATED = "participated"
            private const val FULLY_REDEEMED = "fully_redeemed"

            /**
             * Matching is exact and case-sensitive, and null or any other string gives None.
             */
            fun fromString(value: String?): ParticipateStatus {
                return when (value) {
                    AVAILABLE -> Available
                    PARTICIPATED -> Participated
                    FULLY_REDEEMED -> FullyRedeemed
                    else -> None
                }
            }
        }
    }

    data class MilestoneStep(
        val stepSpending: Double,
        val stepAmount: Double,
        val stepTitle: String,
    )

    data class MilestoneCount(
        val stepCount: Int,
        val stepTitle: String,
    )

    fun getDisplayDateRange(): String {
        return "$startDate - $endDate"
    }

    /**
     * True once spending reaches the first step's threshold; for example, a first step of 100.0
     * with 100.0 spent gives true. An empty step list gives false.
     */
    fun isAmountExceeded(): Boolean {
        val first = milestoneSteps.firstOrNull() ?: return false
        return first.stepSpending <= totalSpendAmount
    }

    /**
     * Returns the gap to the first step in list order whose threshold is still above the spend, so
     * steps are assumed to be ascending. With steps of 100 and 200 and 150 spent, it returns 50.0.
     * It returns 0.0 when every step is reached or the list is empty.
     */
    fun remainderToNextStep(): Double {
        for (step in milestoneSteps) {
            if (step.stepSpending > totalSpendAmount) {
                return step.stepSpending - totalSpendAmount
            }
        }
        return 0.0
    }

    /**
     * Adds up stepAmount over all steps, reached or not; an empty list gives 0.0.
     */
    fun totalVoucherAmount(): Double {
        return milestoneSteps.fold(0.0) { total, step -> total + step.stepAmount }
    }
}
