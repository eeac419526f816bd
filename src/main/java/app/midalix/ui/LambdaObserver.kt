/*
 * Wraps a WalletBalanceObserver as a LiveData Observer whose equality and hash follow the wrapped
 * function. Each emitted value is cast to String?, so a non-null value of any other type throws
 * ClassCastException.
 */
package app.midalix.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LambdaObserver(private val function: WalletBalanceObserver) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value as String?)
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
