/*
 * Adapts a one-argument Kotlin function into a LiveData Observer whose onChanged forwards each
 * value to it, with equality and hashing following the wrapped function.
 */
package app.midalix.ui

import androidx.lifecycle.Observer

import kotlin.Function as FunctionType
import kotlin.jvm.internal.FunctionAdapter as ObserverContract

class FunctionObserver2(function: Function1<*, *>) :
    Observer<Any?>, ObserverContract {
    /**
     * The wrapped function.
     */
    val function: Function1<*, *> = function as Function1<*, *>

    override fun onChanged(value: Any?) {
        (function as Function1<Any?, Any?>).invoke(value)
    }

    override fun getFunctionDelegate(): FunctionType<*> {
        return function
    }

    /**
     * Equal to any observer that also exposes a function delegate equal to this function.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is ObserverContract) {
            return function == (other as ObserverContract).getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
