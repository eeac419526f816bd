/*
 * Wraps a VoucherSelectionAdapter in a no-argument Kotlin function that, when invoked, passes
 * PlaceholderViewHolder.instance to the adapter's events function and returns Unit.
 */
package app.midalix.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CallbackInvoker extends Lambda<Unit> implements Function0<Unit> {
    
    public final VoucherSelectionAdapter holder;

    public CallbackInvoker(VoucherSelectionAdapter holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Unit invoke() {
        this.holder.events.invoke(PlaceholderViewHolder.instance);
        return Unit.INSTANCE;
    }
}
