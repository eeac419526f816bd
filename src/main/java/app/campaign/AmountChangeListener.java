package app.campaign;

/**
 * A screen that hears of changes to an LPAmountEditText's amount (the top-up amount screen, which
 * drops its chosen preset when the typed amount no longer matches it).
 */
public interface AmountChangeListener {
}
