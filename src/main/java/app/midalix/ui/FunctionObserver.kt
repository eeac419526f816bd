/*
 * Adapts a one-argument Kotlin lambda into a LiveData Observer. The constructor cast throws unless
 * the function is a kotlin.jvm.internal.Lambda. Equality and hash follow the wrapped function, so
 * removeObserver matches a new wrapper around the same lambda.
 */
package app.midalix.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.Lambda

class FunctionObserver(function: Function1<*, *>) : Observer<Any?>, FunctionAdapter {
    private val function: Lambda<*> = function as Lambda<*>

    override fun onChanged(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (function as Function1<Any?, Any?>).invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
