/*
 * A no-argument Kotlin function object, shared through INSTANCE, that builds a new
 * TopUpVpaFragment on every invoke call; super(0) sets its arity to zero.
 */
package app.midalix.adapter;

import kotlin.jvm.functions.Function0;
import app.midalix.ui.TopUpVpaFragment;

public final class SecondaryInstanceSupplier extends kotlin.jvm.internal.Lambda implements Function0 {

    public static final SecondaryInstanceSupplier INSTANCE = new SecondaryInstanceSupplier();

    public SecondaryInstanceSupplier() {
        super(0);
    }

    @Override
public final Object invoke(){
        return new TopUpVpaFragment();
    }
}
