package widget.midalix.com.widget.utility

import kotlin.jvm.internal.FunctionAdapter
import androidx.lifecycle.Observer


class LambdaObserver(
    private val callback: ObserverAdapter
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        callback(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return callback
    }

    /**
     * Equal to any Observer that also implements FunctionAdapter and whose getFunctionDelegate()
     * returns the same callback. Separately created wrappers of one callback therefore match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return callback == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return callback.hashCode()
    }
}
