/*
 * Holds one step's amount, accumulated amount and title, and toString prints all three.
 */
package app.campaign

data class Step(
  val amount: Double,
  val accumulatedAmount: Double,
  val title: String,
) {
    override fun toString(): String {
      return "Step(amount=$amount, " +
        "accumulatedAmount=$accumulatedAmount, " +
        "title=$title)"
    }
  }
