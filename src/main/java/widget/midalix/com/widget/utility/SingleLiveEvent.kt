package widget.midalix.com.widget.utility

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable used for one-off events.
 *
 *
 * Note that only one observer is going to be notified of changes.
 */
class SingleLiveEvent<T>: MutableLiveData<T>() {
    private val TAG = "SingleLiveEvent"

    /**
     * Set to true before each value is passed on. The wrapping ObserverAdapter holds this event,
     * so it can read the flag when notified.
     */
    @JvmField val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only warns. The new observer is still registered.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Wrap the observer before registering it
        super.observe(owner, LambdaObserver(ObserverAdapter(this, observer)))
    }

    override fun postValue(value: T?) {
        pending.set(true)
        super.postValue(value)
    }

    override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }
}
