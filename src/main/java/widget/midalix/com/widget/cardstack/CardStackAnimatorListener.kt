package widget.midalix.com.widget.cardstack

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Ends a card-stack animation: layout runs again, and the card that stays expanded is the selected,
 * active one (none when the stack collapsed).
 */
class CardStackAnimatorListener(private val stack: CardStackView2, private val index: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        stack.animating = false
        stack.updateSelection(if (stack.expandedIndex == index) index else -1)
    }
}
