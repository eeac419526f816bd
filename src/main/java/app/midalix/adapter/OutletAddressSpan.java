/*
 * A clickable text span that opens a maps app at one outlet's coordinates and draws itself in the
 * theme's secondary colour without an underline.
 */
package app.midalix.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import widget.midalix.com.widget.model.LPMerchantOutlet;

public final class OutletAddressSpan extends ClickableSpan {

    public final VoucherOutletAdapter parent;
    public final LPMerchantOutlet outlet;

    public OutletAddressSpan(VoucherOutletAdapter adapter, LPMerchantOutlet out) {
        parent = adapter;
        outlet = out;
    }

    @Override
public final void onClick(View view){
        try{
            // Builds "lat,lng(name)" and URL-encodes it after q=, so the geo URI carries the
            // coordinates with the outlet name as a label. For example, 10.5, 20.25 and Main give
            // "10.5,20.25(Main)".
            String addr = outlet.latitude + ","+ outlet.longitude + "(" + outlet.outlet_name+ ")";
            Uri location = Uri.parse("geo:0,0?q="+Uri.encode(addr));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
            parent.context.startActivity(mapIntent);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(parent.context.getApplicationContext(), StringResourceIds.lp_no_supported_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
public final void updateDrawState(TextPaint paint){
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
        paint.setColor(parent.context.getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }
}
