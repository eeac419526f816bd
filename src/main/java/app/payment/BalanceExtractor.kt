/*
 * Picks the first card in the list that has a linked liquid account and returns that account's
 * balance.
 */
package app.payment

import widget.midalix.com.widget.model.LPLiquidResponseCard

class BalanceExtractor : (ArrayList<LPLiquidResponseCard>) -> String? {

    override fun invoke(cards: ArrayList<LPLiquidResponseCard>): String? {
        var linkedCard: LPLiquidResponseCard? = null
        for (card in cards) {
            if (card.linked_liquid_account != null) {
                linkedCard = card
                break
            }
        }
        // Null when the list is empty or no card links an account.
        return linkedCard?.linked_liquid_account?.balance
    }

    companion object {
        val instance = BalanceExtractor()
    }
}
