/*
 * Click handler that asks the listener of the NearbyVoucherViewHolder's owner to switch to page 2,
 * wrapping the call in Tracer enter and exit.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class ViewAllClickListener implements View.OnClickListener {
   public final NearbyVoucherViewHolder owner;

   public ViewAllClickListener(NearbyVoucherViewHolder owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      Tracer.onClickEnter(view);

      try {
         this.owner.owner.listener.switchToPage(2);
      } finally {
         Tracer.onClickExit();
      }

   }
}
