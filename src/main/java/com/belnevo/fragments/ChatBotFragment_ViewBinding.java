/*
 * Fills ChatBotFragment's fourteen view fields from a root view by id, casting each one to its
 * declared type, and nulls them again in unbind. No click listeners are set here, so unbind only
 * clears references. It may run once, because target is nulled before the fields.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.bassaer.chatmessageview.view.ChatView;
import com.belnevo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class ChatBotFragment_ViewBinding implements Unbinder {
  private ChatBotFragment target;

  @UiThread
  public ChatBotFragment_ViewBinding(ChatBotFragment target, View source) {
    this.target = target;

    // titleBar is a plain View field, so it needs no cast. A missing id makes ButterKnife throw,
    // and the message names the field.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.topHeader = Utils.findRequiredViewAsType(source, R.id.topHeader, "field 'topHeader'", TextView.class);
    // The layout id is btnClose, but the fragment field is btnCloseChatbot. A change to either one
    // must keep this line in step.
    target.btnCloseChatbot = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnCloseChatbot'", ImageButton.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", LinearLayout.class);
    // The id slidingPanel is cast to the third-party SlidingUpPanelLayout. If the layout declares
    // a different class, the cast fails here at bind time.
    target.slidingUpPanel = Utils.findRequiredViewAsType(source, R.id.slidingPanel, "field 'slidingUpPanel'", SlidingUpPanelLayout.class);
    target.dragView = Utils.findRequiredViewAsType(source, R.id.dragView, "field 'dragView'", LinearLayout.class);
    target.inputTextView = Utils.findRequiredViewAsType(source, R.id.inputTextView, "field 'inputTextView'", TextView.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
    target.menuHeaderView = Utils.findRequiredViewAsType(source, R.id.menuHeaderView, "field 'menuHeaderView'", LinearLayout.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.backArrow, "field 'backArrow'", ImageView.class);
    target.startedView = Utils.findRequiredViewAsType(source, R.id.startedView, "field 'startedView'", LinearLayout.class);
    target.btn_started = Utils.findRequiredViewAsType(source, R.id.btn_started, "field 'btn_started'", Button.class);
    // The id menuList fills the field menuListView.
    target.menuListView = Utils.findRequiredViewAsType(source, R.id.menuList, "field 'menuListView'", ListView.class);
    // The id chat_view fills mChatView, which is cast to the library's ChatView.
    target.mChatView = Utils.findRequiredViewAsType(source, R.id.chat_view, "field 'mChatView'", ChatView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatBotFragment target = this.target;
    // A second unbind throws here, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only field references are dropped. The views themselves stay attached to whatever layout
    // holds them.
    target.titleBar = null;
    target.topHeader = null;
    target.btnCloseChatbot = null;
    target.mainView = null;
    target.slidingUpPanel = null;
    target.dragView = null;
    target.inputTextView = null;
    target.headerTitle = null;
    target.menuHeaderView = null;
    target.backArrow = null;
    target.startedView = null;
    target.btn_started = null;
    target.menuListView = null;
    target.mChatView = null;
  }
}
