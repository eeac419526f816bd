package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import widget.midalix.com.widget.view.LPButton

/** View binding of lp_fragment_block_account: its cancel and proceed buttons. */
class LpFragmentBlockAccountBinding(private val root: ConstraintLayout, val cancelButton: LPButton, val proceedButton: LPButton) : ViewBinding {
    override fun getRoot(): ConstraintLayout = root
}
