/*
 * Connects CRECardFragment's view fields to the views of a given root by id, and clears them again
 * on unbind. Each lookup is required: a missing id or a view of the wrong type throws at binding
 * time instead of leaving a null field. The binding keeps its target until unbind, which nulls
 * every field it set and refuses a second call.
 */
package com.belnevo.changirewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.CircleImageView;

public class CRECardFragment_ViewBinding implements Unbinder
{
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  private CRECardFragment target;

  @UiThread
  public CRECardFragment_ViewBinding(CRECardFragment target, View source)
  {
    this.target = target;

    // Each call throws if the id is absent or the view is not of the given class. The string names
    // the field in that error message.
    target.imgProfile = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgProfile'", CircleImageView.class);
    target.imgDefProfile = Utils.findRequiredViewAsType(source, R.id.imgDefProfile, "field 'imgDefProfile'", ImageButton.class);
    target.imgQR = Utils.findRequiredViewAsType(source, R.id.imgQR, "field 'imgQR'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.txtTierStatusLable = Utils.findRequiredViewAsType(source, R.id.txtTierStatusLable, "field 'txtTierStatusLable'", TextView.class);
    target.txtTierStatus = Utils.findRequiredViewAsType(source, R.id.txtTierStatus, "field 'txtTierStatus'", TextView.class);
    target.txtCardNumber = Utils.findRequiredViewAsType(source, R.id.txtCardNumber, "field 'txtCardNumber'", TextView.class);
    target.txtHowToUse = Utils.findRequiredViewAsType(source, R.id.txtHowToUse, "field 'txtHowToUse'", TextView.class);
    target.txtHowToUseDetails = Utils.findRequiredViewAsType(source, R.id.txtHowToUseDetails, "field 'txtHowToUseDetails'", TextView.class);
    target.layoutCardView = Utils.findRequiredViewAsType(source, R.id.layoutCardView, "field 'layoutCardView'", LinearLayout.class);
    // titleBar needs no cast, so the untyped lookup is used.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
  }

  @Override
  @CallSuper
  public void unbind()
  {
    CRECardFragment target = this.target;
    // A second unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the fragment.
    this.target = null;

    target.imgProfile = null;
    target.imgDefProfile = null;
    target.imgQR = null;
    target.txtName = null;
    target.txtTierStatusLable = null;
    target.txtTierStatus = null;
    target.txtCardNumber = null;
    target.txtHowToUse = null;
    target.txtHowToUseDetails = null;
    target.layoutCardView = null;
    target.titleBar = null;
  }
}
