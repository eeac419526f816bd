package app.midalix.ui;

import w.f_2;

public final class SearchCallback extends f_2.a_2 {
	public final SignInFragment fragment;

	public SearchCallback(SignInFragment signInFragment) {
		this.fragment = signInFragment;
	}

	@Override
	public final void g(int i, CharSequence charSequence) {
		super.g(i, charSequence);
		// Only code 13 dismisses the dialog; every code still reaches the superclass first.
		if (i != 13) {
			return;
		}

		f_2 dialog = this.fragment.fingerprintDialog;
		// The dialog may be absent.
		if (null != dialog) {
			dialog.e();
		}
	}

	@Override
	public final void i(f_2.b_2 authResult) {
		super.i(authResult);
		this.fragment.self.onAuthSucceeded();
	}
}
