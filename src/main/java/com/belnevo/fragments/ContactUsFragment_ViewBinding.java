/*
 * Binds the ContactUsFragment's layout views to its fields and wires five clickable views to its
 * no-argument click handlers. The constructor finds each view under source and attaches a
 * debouncing listener that calls a method on the target. unbind reverses this once: it nulls the
 * target's view fields, detaches every listener and drops the kept views.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ContactUsFragment_ViewBinding implements Unbinder {
  private ContactUsFragment target;

  /**
   * The five button fields keep the views that got listeners so unbind can remove those listeners
   * later.
   */
  private View chatbotButton;

  private View airportButton;

  private View childrenButton;

  private View assistanceButton;

  private View emailButton;

  @UiThread
  public ContactUsFragment_ViewBinding(final ContactUsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException naming the field when the id is absent
    // under source, so a layout missing any view fails at bind time.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.layoutFeedback = Utils.findRequiredViewAsType(source, R.id.layoutFeedback, "field 'layoutFeedback'", LinearLayout.class);
    target.layoutRate = Utils.findRequiredViewAsType(source, R.id.layoutRate, "field 'layoutRate'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnChatbot, "field 'btnChatbot' and method 'onClickedChatbot'");
    // The chatbot view is both a field on the target, after a LinearLayout type check, and a click
    // source.
    target.btnChatbot = Utils.castView(view, R.id.btnChatbot, "field 'btnChatbot'", LinearLayout.class);
    chatbotButton = view;
    // DebouncingOnClickListener drops further clicks on debounced views until a reset posted to
    // the main thread runs, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedChatbot();
      }
    });
    target.textChatbot = Utils.findRequiredViewAsType(source, R.id.textChatbot, "field 'textChatbot'", TextView.class);
    target.iconChatbot = Utils.findRequiredViewAsType(source, R.id.iconChatbot, "field 'iconChatbot'", ImageView.class);
    // Id btnRPM is looked up only for its listener and routes to onClickedAirport, with no field
    // on the target.
    view = Utils.findRequiredView(source, R.id.btnRPM, "method 'onClickedAirport'");
    airportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedAirport();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnChildren, "method 'onClickedChildren'");
    childrenButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedChildren();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAssistance, "method 'onClickedAssistance'");
    assistanceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedAssistance();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEmail, "method 'onClickedEmail'");
    emailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactUsFragment target = this.target;
    // A second call throws, since the kept button fields below are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.layoutFeedback = null;
    target.layoutRate = null;
    target.btnChatbot = null;
    target.textChatbot = null;
    target.iconChatbot = null;

    chatbotButton.setOnClickListener(null);
    chatbotButton = null;
    airportButton.setOnClickListener(null);
    airportButton = null;
    childrenButton.setOnClickListener(null);
    childrenButton = null;
    assistanceButton.setOnClickListener(null);
    assistanceButton = null;
    emailButton.setOnClickListener(null);
    emailButton = null;
  }
}
