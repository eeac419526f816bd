package widget.midalix.com.widget.utility

import kotlin.jvm.internal.FunctionAdapter
import androidx.lifecycle.Observer


class ObserverAdapter2(
    private val callback: ObserverAdapter
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        callback(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return callback
    }

    /**
     * Equal to any Observer that also implements j_2 and whose b() returns the same callback.
     * Separately created wrappers of one callback therefore match.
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
