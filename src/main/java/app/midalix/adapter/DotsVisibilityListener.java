/*
 * Switch listener that shows the owning holder's points list when the switch is on and sets it to
 * GONE when it is off.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.CompoundButton;

public final class DotsVisibilityListener implements CompoundButton.OnCheckedChangeListener {
   public final SectionSwitchViewHolder owner;

   public DotsVisibilityListener(SectionSwitchViewHolder owner) {
      this.owner = owner;
   }

   @Override
   public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
      this.owner.pointsList.setVisibility(isOn?View.VISIBLE:View.GONE);
   }
}
