/*
 * Opens the phone dialer for one merchant outlet when its view is clicked. It builds a tel: URI
 * from the outlet's dialing code and number and starts it through the owning adapter's context.
 */
package app.midalix.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPMerchantOutlet;

public final class DialOutletClickListener implements View.OnClickListener {

    public final VoucherOutletAdapter parent;
    public final LPMerchantOutlet outlet;

    public DialOutletClickListener(VoucherOutletAdapter adapter, LPMerchantOutlet out) {
        parent = adapter;
        outlet = out;
    }

    @Override
public final void onClick(View v){
        Tracer.onClickEnter(v);
        try {
            // Example: dialing code 1 and number 5550100 give "tel:+15550100".
            String intentDial = "tel:+"+outlet.merchant_dialing_code+outlet.outlet_tel;
            Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse(intentDial));
            parent.context.startActivity(in);
            Tracer.onClickExit();
        } catch (Throwable e) {
            // Exit also runs here before the throwable is rethrown, so the Tracer calls stay
            // paired.
            Tracer.onClickExit();
            throw e;
        }
    }
}
