/*
 * Stores the input source as an InputSource and exposes its raw int; setSource replaces it and
 * then hands the new value to onSet.
 */
package input

import K0.g1_2
import K0.m0_2

class SourceStateHolder(initialSource: Int, private val onSet: (InputSource) -> Unit) : SourceProvider {

    private val state: m0_2<InputSource> = g1_2.h(InputSource(initialSource))

    override val source: Int
        get() = state.value.value

    fun setSource(source: Int) {
        state.value = InputSource(source)
        onSet(state.value)
    }
}
