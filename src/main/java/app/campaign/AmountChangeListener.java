package app.campaign;

/** A screen told of amounts typed into an LPAmountEditText (the amount field hands it its AmountFragment). */
public interface AmountChangeListener {
}
