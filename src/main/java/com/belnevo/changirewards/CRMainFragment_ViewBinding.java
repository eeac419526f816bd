/*
 * Binds the rewards home screen. The constructor finds every listed view inside source, assigns it
 * to the matching fragment field, and attaches click listeners that forward to eleven handler
 * methods on the fragment. Views that carry a listener are also remembered in this binder's
 * private fields, so unbind can detach them; unbind may run once, and a second call throws. Field
 * clearing and listener removal in unbind mirror the constructor, so adding a binding means
 * changing both places.
 */
package com.belnevo.changirewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.CircleImageView;

public class CRMainFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the guard at the top of unbind relies on this.
   */
  private CRMainFragment target;

  /**
   * There is one field per clicked view, eleven in all, held only so unbind can remove the
   * listeners. Four of these views (frmProfile, layoutAboutCR, layoutTransactions,
   * layoutMyRewards) have no matching fragment field.
   */
  private View view2131296887;

  private View view2131296888;

  private View view2131296823;

  private View view2131297605;

  private View view2131297572;

  private View view2131296893;

  private View view2131296894;

  private View view2131296901;

  private View view2131296666;

  private View view2131296806;

  private View view2131296869;

  @UiThread
  public CRMainFragment_ViewBinding(final CRMainFragment target, View source) {
    this.target = target;

    View view;
    // titleBar is fetched as a plain View with no cast, so any view type under that id is
    // accepted. The typed lookups below throw if the view is not of the requested class.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    // If a required id is missing from source, the lookup throws an IllegalStateException carrying
    // the quoted description, and no binding after that point is made.
    target.imgProfile = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgProfile'", CircleImageView.class);
    target.imgDefProfile = Utils.findRequiredViewAsType(source, R.id.imgDefProfile, "field 'imgDefProfile'", ImageButton.class);
    target.imgProfileBorder = Utils.findRequiredViewAsType(source, R.id.imgProfileBorder, "field 'imgProfileBorder'", ImageView.class);
    // When a view is both a field and a click target, a single findRequiredView result feeds both
    // castView and setOnClickListener. That is why the description names the field and the method
    // together.
    view = Utils.findRequiredView(source, R.id.layoutScanECard, "field 'layoutScanECard' and method 'onClickECard'");
    target.layoutScanECard = Utils.castView(view, R.id.layoutScanECard, "field 'layoutScanECard'", LinearLayout.class);
    view2131296887 = view;
    // doClick ignores its View argument and calls a no-argument method on target, which is
    // captured from the final constructor parameter. The debouncing base class drops a click that
    // arrives before the previous debounced click has finished.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickECard();
      }
    });
    // layoutScanECard2 gets its own handler, onClickECard2, rather than sharing onClickECard.
    view = Utils.findRequiredView(source, R.id.layoutScanECard2, "field 'layoutScanECard2' and method 'onClickECard2'");
    target.layoutScanECard2 = Utils.castView(view, R.id.layoutScanECard2, "field 'layoutScanECard2'", LinearLayout.class);
    view2131296888 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickECard2();
      }
    });
    // twoButtonLayout, tvCRTSignUp and imgEcard sit between clickable bindings, but they are plain
    // fields with no listener.
    target.twoButtonLayout = Utils.findRequiredViewAsType(source, R.id.twoButtonLayout, "field 'twoButtonLayout'", LinearLayout.class);
    target.tvCRTSignUp = Utils.findRequiredViewAsType(source, R.id.tvCRTSignUp, "field 'tvCRTSignUp'", TextView.class);
    target.imgEcard = Utils.findRequiredViewAsType(source, R.id.imgEcard, "field 'imgEcard'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layoutCRT, "field 'layoutCRT' and method 'onClickCRTButton'");
    target.layoutCRT = Utils.castView(view, R.id.layoutCRT, "field 'layoutCRT'", LinearLayout.class);
    view2131296823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCRTButton();
      }
    });
    // The ids progressView1 and progressView2 go into fields named animView1 and animView2, so
    // searching by id will not find these fields by name.
    target.animView1 = Utils.findRequiredViewAsType(source, R.id.progressView1, "field 'animView1'", LinearLayout.class);
    target.animView2 = Utils.findRequiredViewAsType(source, R.id.progressView2, "field 'animView2'", LinearLayout.class);
    target.barPoints = Utils.findRequiredViewAsType(source, R.id.barPoints, "field 'barPoints'", ProgressBar.class);
    // goldSpliter, like titleBar, is stored as an untyped View.
    target.goldSpliter = Utils.findRequiredView(source, R.id.goldSpliter, "field 'goldSpliter'");
    target.imgIndicator = Utils.findRequiredViewAsType(source, R.id.imgIndicator, "field 'imgIndicator'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txtRedeem, "field 'txtRedeem' and method 'onClickRedeem'");
    target.txtRedeem = Utils.castView(view, R.id.txtRedeem, "field 'txtRedeem'", TextView.class);
    view2131297605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRedeem();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtName, "field 'txtName' and method 'onClickName'");
    target.txtName = Utils.castView(view, R.id.txtName, "field 'txtName'", TextView.class);
    view2131297572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickName();
      }
    });
    // From here to txtTierStatusValidDate, the tier, card, point, expiry and token text views and
    // layouts are display-only: they get fields but no listeners.
    target.txtTierStatus = Utils.findRequiredViewAsType(source, R.id.txtTierStatus, "field 'txtTierStatus'", TextView.class);
    target.txtCardNumber = Utils.findRequiredViewAsType(source, R.id.txtCardNumber, "field 'txtCardNumber'", TextView.class);
    target.txtTierDate = Utils.findRequiredViewAsType(source, R.id.txtTierDate, "field 'txtTierDate'", TextView.class);
    target.txtPoint = Utils.findRequiredViewAsType(source, R.id.txtPoint, "field 'txtPoint'", TextView.class);
    target.txtQualificationAmt = Utils.findRequiredViewAsType(source, R.id.txtQualificationAmt, "field 'txtQualificationAmt'", TextView.class);
    target.txtCongratulation = Utils.findRequiredViewAsType(source, R.id.txtCongratulation, "field 'txtCongratulation'", TextView.class);
    target.layoutCRMain1 = Utils.findRequiredViewAsType(source, R.id.layoutCRMain1, "field 'layoutCRMain1'", LinearLayout.class);
    target.layoutCRMain2 = Utils.findRequiredViewAsType(source, R.id.layoutCRMain2, "field 'layoutCRMain2'", LinearLayout.class);
    target.txtPrevPoints = Utils.findRequiredViewAsType(source, R.id.txtPrevPoints, "field 'txtPrevPoints'", TextView.class);
    target.txtPrevExpireDate = Utils.findRequiredViewAsType(source, R.id.txtPrevExpireDate, "field 'txtPrevExpireDate'", TextView.class);
    target.previousLayout = Utils.findRequiredViewAsType(source, R.id.previousLayout, "field 'previousLayout'", LinearLayout.class);
    target.txtCurrentPoints = Utils.findRequiredViewAsType(source, R.id.txtCurrentPoints, "field 'txtCurrentPoints'", TextView.class);
    target.txtCurrentExpireDate = Utils.findRequiredViewAsType(source, R.id.txtCurrentExpireDate, "field 'txtCurrentExpireDate'", TextView.class);
    target.currentLayout = Utils.findRequiredViewAsType(source, R.id.currentLayout, "field 'currentLayout'", LinearLayout.class);
    // The two sure-win token layouts follow the same pattern as the two scan layouts: separate
    // fields and separate handlers, onClickSureWin and onClickSureWin1.
    view = Utils.findRequiredView(source, R.id.layoutSureWinToken, "field 'layoutSureWinToken' and method 'onClickSureWin'");
    target.layoutSureWinToken = Utils.castView(view, R.id.layoutSureWinToken, "field 'layoutSureWinToken'", LinearLayout.class);
    view2131296893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSureWin();
      }
    });
    target.txtSWTokenValue = Utils.findRequiredViewAsType(source, R.id.txtSWTokenValue, "field 'txtSWTokenValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutSureWinToken1, "field 'layoutSureWinToken1' and method 'onClickSureWin1'");
    target.layoutSureWinToken1 = Utils.castView(view, R.id.layoutSureWinToken1, "field 'layoutSureWinToken1'", LinearLayout.class);
    view2131296894 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSureWin1();
      }
    });
    target.txtSWTokenValue1 = Utils.findRequiredViewAsType(source, R.id.txtSWTokenValue1, "field 'txtSWTokenValue1'", TextView.class);
    target.txtTierStatusValidDate = Utils.findRequiredViewAsType(source, R.id.txtTierStatusValidDate, "field 'txtTierStatusValidDate'", TextView.class);
    // The remaining bindings are click-only: the fragment receives the click but holds no field,
    // so these listeners are reachable only through this binder.
    view = Utils.findRequiredView(source, R.id.frmProfile, "method 'onClickProfile'");
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutAboutCR, "method 'onClickAboutCR'");
    view2131296806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAboutCR();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutTransactions, "method 'onClickTransationsBtn'");
    view2131296901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTransationsBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutMyRewards, "method 'onClickMyRewardsBtn'");
    view2131296869 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMyRewardsBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local, checking it, then nulling the field makes unbind one-shot. A
    // second call throws before touching any views.
    CRMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fragment fields means the fragment stops referencing the bound views after
    // unbind, and any later read gets null.
    target.titleBar = null;
    target.imgProfile = null;
    target.imgDefProfile = null;
    target.imgProfileBorder = null;
    target.layoutScanECard = null;
    target.layoutScanECard2 = null;
    target.twoButtonLayout = null;
    target.tvCRTSignUp = null;
    target.imgEcard = null;
    target.layoutCRT = null;
    target.animView1 = null;
    target.animView2 = null;
    target.barPoints = null;
    target.goldSpliter = null;
    target.imgIndicator = null;
    target.txtRedeem = null;
    target.txtName = null;
    target.txtTierStatus = null;
    target.txtCardNumber = null;
    target.txtTierDate = null;
    target.txtPoint = null;
    target.txtQualificationAmt = null;
    target.txtCongratulation = null;
    target.layoutCRMain1 = null;
    target.layoutCRMain2 = null;
    target.txtPrevPoints = null;
    target.txtPrevExpireDate = null;
    target.previousLayout = null;
    target.txtCurrentPoints = null;
    target.txtCurrentExpireDate = null;
    target.currentLayout = null;
    target.layoutSureWinToken = null;
    target.txtSWTokenValue = null;
    target.layoutSureWinToken1 = null;
    target.txtSWTokenValue1 = null;
    target.txtTierStatusValidDate = null;

    // Within each of the eleven pairs, the listener is removed before the field is nulled, because
    // after that this binder has no way to reach the view.
    view2131296887.setOnClickListener(null);
    view2131296887 = null;
    view2131296888.setOnClickListener(null);
    view2131296888 = null;
    view2131296823.setOnClickListener(null);
    view2131296823 = null;
    view2131297605.setOnClickListener(null);
    view2131297605 = null;
    view2131297572.setOnClickListener(null);
    view2131297572 = null;
    view2131296893.setOnClickListener(null);
    view2131296893 = null;
    view2131296894.setOnClickListener(null);
    view2131296894 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
    view2131296806.setOnClickListener(null);
    view2131296806 = null;
    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    view2131296869.setOnClickListener(null);
    view2131296869 = null;
  }
}
