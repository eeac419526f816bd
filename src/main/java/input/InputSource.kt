/*
 * Wraps an int input source code, where 1 is touch and 2 is keyboard, and names it in toString.
 */
package input

@JvmInline
value class InputSource(val value: Int) {

    /**
     * Any other value prints as Error.
     */
    override fun toString(): String = when (value) {
        touch -> "Touch"
        keyboard -> "Keyboard"
        else -> "Error"
    }

    companion object {
        private val touch = 1
        private val keyboard = 2

        fun getTouch(): Int {
            return touch
        }

        fun getKeyboard(): Int {
            return keyboard
        }
    }
}
