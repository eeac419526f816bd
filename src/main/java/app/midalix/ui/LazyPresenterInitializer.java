/*
 * Kotlin zero-argument function that builds a new PaymentContext from the fragment's context when
 * invoked. requireContext throws if the fragment is not attached at that moment.
 */
package app.midalix.ui;

import kotlin.jvm.internal.Lambda;

import app.payment.PaymentContext;

import kotlin.jvm.functions.Function0;

public final class LazyPresenterInitializer
        extends Lambda
        implements Function0 {

    public final VoucherSelectionFragment owner;

    public LazyPresenterInitializer(VoucherSelectionFragment fragment) {
        super(0);
        this.owner = fragment;
    }

    @Override
    public final Object invoke() {
        return new PaymentContext(owner.requireContext());
    }
}
