/*
 * Holds a current amount and its list of steps, and toString prints both.
 */
package app.campaign

data class LPCampaignStepViewProperties(
  val currentAmount: Double,
  val steps: List<Step>,
) {
    override fun toString(): String {
      return "LPCampaignStepViewProperties(currentAmount=$currentAmount, " +
        "steps=$steps)"
    }
  }
