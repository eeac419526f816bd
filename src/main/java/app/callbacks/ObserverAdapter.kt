/*
 * Adapts a StateObserver into a LiveData Observer that forwards each detail state to it. Equality
 * and hashCode delegate to the wrapped function, so two adapters around the same StateObserver
 * compare equal. The other object must be both an Observer and a FunctionAdapter.
 */
package app.callbacks

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter(
    private val function: StateObserver
) : Observer<LPCampaignDetailState>, FunctionAdapter {

    override fun onChanged(value: LPCampaignDetailState) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>) return false
        if (other !is FunctionAdapter) return false
        return function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = function.hashCode()
}
