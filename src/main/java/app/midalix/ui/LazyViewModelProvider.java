/*
 * A Kotlin zero-argument function that, each time it is invoked, fetches the
 * VoucherSelectionViewModel scoped to the stored fragment through a ViewModelProvider.
 */
package app.midalix.ui;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class LazyViewModelProvider extends Lambda implements Function0 {

	@Override
    public final Object invoke()
    {
      return (VoucherSelectionViewModel) new ViewModelProvider(this.owner).get(VoucherSelectionViewModel.class);
    }

	public final VoucherSelectionFragment owner;

	public LazyViewModelProvider(VoucherSelectionFragment fragment) {
    super(0);
    owner = fragment;
	}
}
