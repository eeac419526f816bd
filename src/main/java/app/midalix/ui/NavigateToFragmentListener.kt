package app.midalix.ui

/** Tag of the linked e-money account's transaction history. */
const val TAG_FRAGMENT_LA_TXN_HISTORY = "la_txn_history"

/** A host activity that opens the screen named by a tag for the fragments it shows. */
interface NavigateToFragmentListener {
    fun navigateToFragment(tag: String, addToBackStack: Boolean)
}
