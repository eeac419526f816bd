/*
 * Click handler that replaces the current fragment with a sign-up screen. It acts only when the
 * owning adapter has a callback, and it picks the screen from the callback's module name, compared
 * case-insensitively.
 */
package app.midalix.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;
import app.midalix.ui.RewardsSignUpFragment;
import app.midalix.ui.SignUpCardFragment;
import widget.midalix.com.widget.model.LPCard;

public final class ModuleClickListener implements View.OnClickListener {
   public final SimpleCardAdapter owner;

   public ModuleClickListener(SimpleCardAdapter owner, LPCard card) {
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      Tracer.onClickEnter(view);

      try {
         if(this.owner.callback != null) {
            // module-svc opens SignUpCardFragment with an empty argument bundle, and
            // module-rewards opens RewardsSignUpFragment. Any other name, or null, does nothing,
            // because equalsIgnoreCase returns false for null.
            if("module-svc".equalsIgnoreCase(this.owner.callback.moduleName)) {
               Bundle bundle = new Bundle();
               Fragment fragment = new SignUpCardFragment();
               fragment.setArguments(bundle);
               this.owner.callback.replaceFragment(fragment, true);
            } else if("module-rewards".equalsIgnoreCase(this.owner.callback.moduleName)) {
               this.owner.callback.replaceFragment(new RewardsSignUpFragment(), true);
            }
         }
      } finally {
         Tracer.onClickExit();
      }

   }
}
