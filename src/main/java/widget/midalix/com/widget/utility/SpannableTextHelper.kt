package widget.midalix.com.widget.utility

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

object SpannableTextHelper {

    /**
     * Applies bold styling to a specific portion of the text in a SpannableStringBuilder.
     *
     * @param builder The SpannableStringBuilder containing the text to modify.
     * @param boldText The specific sub-string within the text that needs to be bolded.
     */
    fun applyBoldSpan(builder: SpannableStringBuilder, boldText: String) {
        // boldText must occur in builder. If it is missing, startIndex is -1 and setSpan throws.
        // Only the first occurrence is styled: "Pay now" with "now" covers 4 to 7.
        val startIndex = builder.indexOf(boldText)
        val endIndex = startIndex + boldText.length

        // EXCLUSIVE_INCLUSIVE: text inserted right at the end takes the bold style, text at the
        // start does not.
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }

    /**
     * Applies a clickable link to a specific portion of the text in a SpannableStringBuilder.
     *
     * @param builder The SpannableStringBuilder containing the text to modify.
     * @param textToLink The specific sub-string within the text that should become a clickable link.
     * @param action The action to perform when the link is clicked.
     */
    fun applyLinkSpan(
        builder: SpannableStringBuilder,
        textToLink: String,
        action: () -> Unit,
    ) {
        // Same rule as applyBoldSpan. textToLink must be present, and only its first occurrence
        // becomes clickable.
        val startIndex = builder.indexOf(textToLink)
        val endIndex = startIndex + textToLink.length
        builder.setSpan(
            ActionClickSpan(action),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE,
        )
    }
}
