/*
 * A Kotlin no-argument function object that, when invoked, opens the FAQ page in LPWebActivity
 * from NewDeviceInstalledFragment's activity with the lp_faqs title. super(0) gives the lambda an
 * arity of zero to match invoke, which takes no arguments. Unit.INSTANCE is returned because
 * Function0<Unit> callers expect a Unit result.
 */
package app.midalix.ui;

import kotlin.jvm.internal.Lambda;

import app.resources.StringResourceIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import widget.midalix.com.widget.activity.LPWebActivity;

public final class OpenFaqAction extends Lambda<Unit> implements Function0<Unit> {
    public final NewDeviceInstalledFragment fragment;

    public OpenFaqAction(NewDeviceInstalledFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Unit invoke() {
        LPWebActivity.start(fragment.requireActivity(), StringResourceIds.lp_faqs, "https://help.wallet-group.example/i-received-a-12-hour-cooling-period-in-partner-wallet", null, false);
        return Unit.INSTANCE;
    }
}
