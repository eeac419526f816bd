// Stand-in for chatmessageview (com.github.bassaer), not served by Maven Central: the chat pane the chatbot
// screen binds; the messages are shown by the chatbot's web page.
package com.github.bassaer.chatmessageview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChatView extends LinearLayout {
    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
