package widget.midalix.com.widget.utility

import Bl.j_2
import androidx.lifecycle.Observer
import ml.b_2

class ObserverAdapter2(
    private val callback: ObserverAdapter
) : Observer<Any?>, j_2 {
    override fun onChanged(value: Any?) {
        callback(value)
    }

    override fun b(): b_2 {
        return callback
    }

    /**
     * Equal to any Observer that also implements j_2 and whose b() returns the same callback.
     * Separately created wrappers of one callback therefore match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is j_2) {
            return callback == other.b()
        }
        return false
    }

    override fun hashCode(): Int {
        return callback.hashCode()
    }
}
