/*
 * Builds the whole popup in code: a horizontal row holding an icon and a title-over-message
 * column, wrapped in a PopupWindow shown just below the anchor. Two paths share the same popup: a
 * tap closes it and then runs the caller's listener, and a delayed task closes it after SHOW_MS if
 * it is still showing.
 */
package com.evveria.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A beacon message popping out under an anchor view: icon, title and text; a tap runs the click
 * action and closes it, otherwise it closes by itself after a few seconds.
 */
public class CustomPopout {
    private static final long SHOW_MS = 5000;

    public static PopupWindow makeText(Activity activity, View anchor, String title, String msg, int iconRes,
                                       final View.OnClickListener onClick) {
        // Padding is 12 dp converted to pixels and also sets the icon size: at density 2.0, pad is
        // 24 px and the icon is 72 px square.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(Color.parseColor("#F2333333"));
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        content.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView txtTitle = new TextView(activity);
        txtTitle.setText(title);
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TextView txtMsg = new TextView(activity);
        txtMsg.setText(msg);
        txtMsg.setTextColor(Color.WHITE);
        texts.addView(txtTitle);
        texts.addView(txtMsg);
        content.addView(texts);

        // Not focusable, so key presses, including back, still go to the activity while it is
        // showing.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The listener may be null, and the popup is already closed before it runs.
                if (onClick != null)
                    onClick.onClick(v);
            }
        });
        popup.showAsDropDown(anchor);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This check skips a second dismiss when a tap has already closed the popup.
                if (popup.isShowing())
                    popup.dismiss();
            }
        }, SHOW_MS);
        // Returned so the caller can close it before the timeout.
        return popup;
    }
}
