/*
 * A Kotlin lazy initializer: each invoke fetches MobileNumberViewModel from a ViewModelProvider
 * scoped to the owning fragment, so repeated calls on the same store return the same instance.
 */
package app.midalix.ui;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

public final class ViewModelLazyInitializer extends Lambda implements Function0 {
    public final BlockAccountPinVerifyFragment owner;

    public ViewModelLazyInitializer(BlockAccountPinVerifyFragment blockAccountPinVerifyFragment) {
        // The 0 passed to Lambda is its arity, matching Function0's no-argument invoke.
        super(0);
        this.owner = blockAccountPinVerifyFragment;
    }

    @Override
    public final Object invoke() {
        return (MobileNumberViewModel) new ViewModelProvider(this.owner).get(MobileNumberViewModel.class);
    }
}
