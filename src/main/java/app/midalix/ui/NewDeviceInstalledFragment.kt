/*
 * Dialog shown when a new device has been installed on the account. It reuses the
 * BlockAccountDialogFragment layout and replaces the title and body. The body message embeds the
 * cool-down expiry date. The support email and the FAQ label inside it are then styled bold,
 * coloured and clickable, so they open an email intent and the FAQ.
 */
package app.midalix.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.resources.ColorRes
import app.resources.StringResourceIds
import widget.midalix.com.widget.utility.DateFormatUtils
import widget.midalix.com.widget.utility.PrefsHelper
import widget.midalix.com.widget.utility.SpannableTextHelper

class NewDeviceInstalledFragment : BlockAccountDialogFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding must already be inflated by the superclass, which is why this runs after
        // super.onViewCreated.
        binding!!.title.setText(StringResourceIds.lp_new_device_installed_title)
        // The stored cool-down info may be absent, and then no date is formatted.
        val coolDownInfo = PrefsHelper.loadCoolDownInfo(requireContext())
        // The pattern gives an abbreviated month, day and year, followed by "at" and a 12-hour
        // time with AM/PM.
        val formattedDate = coolDownInfo?.expiryDate?.let { DateFormatUtils.formatDate(it, "MMM dd, yyyy 'at' h:mm a") }
        // A missing date becomes an empty string, so the format argument is never null.
        val message = requireContext().getString(StringResourceIds.lp_new_device_installed_body, formattedDate.orEmpty())

        val emailText = getString(StringResourceIds.lp_support_email_block_account)
        val faqText = getString(StringResourceIds.lp_card_spending_limit_link_content)
        val span = SpannableStringBuilder(message)
        SpannableTextHelper.applyBoldSpan(span, emailText)
        // The colour covers the first occurrence of the email text in the message, matching where
        // the bold and link spans are applied.
        span.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                requireContext(),
                                ColorRes.lp_colorChangi
                        )
                ),
                span.indexOf(emailText),
                span.indexOf(emailText) + emailText.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The click opens an email to the same address that is shown.
        SpannableTextHelper.applyLinkSpan(span, emailText, EmailIntentLauncher(this, emailText))

        SpannableTextHelper.applyBoldSpan(span, faqText)
        span.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                requireContext(),
                                ColorRes.lp_colorChangi
                        )
                ),
                span.indexOf(faqText),
                span.indexOf(faqText) + faqText.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The FAQ label is styled like the email and opens the FAQ when tapped.
        SpannableTextHelper.applyLinkSpan(span, faqText, OpenFaqAction(this))

        // Without LinkMovementMethod, the clickable spans would not receive taps.
        binding!!.bodyView.movementMethod = LinkMovementMethod.getInstance()
        binding!!.bodyView.text = span
    }
}
