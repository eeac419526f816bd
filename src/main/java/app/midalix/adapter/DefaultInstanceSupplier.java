/*
 * A no-argument Kotlin function object, shared through INSTANCE, that builds a new TopUpQrFragment
 * on every invoke call; super(0) sets its arity to zero.
 */
package app.midalix.adapter;

import kotlin.jvm.functions.Function0;
import app.midalix.ui.TopUpQrFragment;

public final class DefaultInstanceSupplier extends kotlin.jvm.internal.Lambda implements Function0 {

    public static final DefaultInstanceSupplier INSTANCE = new DefaultInstanceSupplier();

    public DefaultInstanceSupplier() {
        super(0);
    }

    @Override
public final Object invoke(){
        return new TopUpQrFragment();
    }
}
