package widget.midalix.com.widget.utility;

import androidx.lifecycle.x_2;

import lambdas.FunctionLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ObserverAdapter extends FunctionLambda implements Function1 {
    public final SingleLiveEvent liveEvent;
    public final x_2 viewModel;

    public ObserverAdapter(SingleLiveEvent singleLiveEvent, x_2 observer) {
        super(1);
        this.liveEvent = singleLiveEvent;
        this.viewModel = observer;
    }

    @Override
    public final Object invoke(Object t) {
        // compareAndSet clears pending atomically. Only the first invoke after the event is marked
        // pending forwards t; later calls forward nothing.
        if (this.liveEvent.pending.compareAndSet(true, false)) {
            this.viewModel.a(t);
        }
        return Unit.INSTANCE;
    }
}
