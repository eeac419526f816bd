package widget.midalix.com.widget.utility;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

public abstract class TextSpanHelper {
    public static void applySpanBetweenHashes(TextView textView, ClickableSpan clickableSpan) {
        String value = textView.getText().toString();
        int startIndex = value.indexOf("#");
        int lastIndex = value.lastIndexOf("#");
        String cleanedText = value.replaceAll("#", "");

        android.text.SpannableString
                spannableString = new android.text.SpannableString(cleanedText);
        spannableString.setSpan(clickableSpan,
                startIndex, lastIndex-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Apply the span text style to the view
        textView.setText(spannableString);
        // Set movement method to handle clicks
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT); // Prevent click highlight
    }

    public static void applySpans(TextView textView, String[] values, ClickableSpan[] spans) {
        // Create a SpannableString from the TextView's text
        android.text.SpannableString spannableString = new android.text.SpannableString(textView.getText());
        // Iterate over the keywords and apply their corresponding ClickableSpans
        for (int i = 0; i < values.length; i++) {
            ClickableSpan linkSpan = spans[i];
            String uiName = values[i];

            // Find the keyword's start and end index in the text
            int startIndex = textView.getText().toString().indexOf(uiName);
            int endIndex = startIndex + uiName.length();

            // Apply the ClickableSpan to the keyword
            spannableString.setSpan(linkSpan, startIndex, endIndex, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setHighlightColor(Color.TRANSPARENT); // Prevent click highlight
        // Set movement method to handle clicks
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        // Apply the spanned text to the TextView
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }
}
