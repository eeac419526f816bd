/*
 * Kotlin one-argument function that passes a value to an Observer only when it flips the
 * SingleLiveEvent's pending flag from true to false. Each pending value therefore reaches the
 * observer at most once.
 */
package widget.midalix.com.widget.utility;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ObserverAdapter extends Lambda implements Function1 {
    public final SingleLiveEvent liveEvent;
    public final Observer observer;

    public ObserverAdapter(SingleLiveEvent singleLiveEvent, Observer observer) {
        super(1);
        this.liveEvent = singleLiveEvent;
        this.observer = observer;
    }

    @Override
    public final Object invoke(Object t) {
        if (this.liveEvent.pending.compareAndSet(true, false)) {
            this.observer.onChanged(t);
        }
        return Unit.INSTANCE;
    }
}
