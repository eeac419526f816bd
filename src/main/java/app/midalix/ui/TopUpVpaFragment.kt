/*
 * Shows top-up instructions with a virtual payment address and a Copy button that puts the shown
 * address on the clipboard. onCreateView looks up the views and fills the address from the host
 * activity's intent extra, falling back to LPUtils.getVPAID when that is missing or empty. It then
 * builds three instruction lines from string triples and wires the button. Copying shows a custom
 * top-aligned toast whose view is inflated once and reused.
 */
package app.midalix.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import app.resources.R
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.view.LPTextView

class TopUpVpaFragment : BaseFragment() {
    private lateinit var vpa: String
    private lateinit var tvDscOne: LPTextView
    private lateinit var tvDscTwo: LPTextView
    private lateinit var tvDscThree: LPTextView
    private lateinit var tvVpaNo: LPTextView
    private lateinit var btnCopy: Button
    private var copiedToastView: View? = null

    private fun copyVpaToClipboard(view: View) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the text currently shown, which may be the fallback address rather than the
        // intent extra.
        val clip = ClipData.newPlainText("16842753", tvVpaNo.text)
        clipboard.setPrimaryClip(clip)
        // The toast layout is inflated with a null parent because the Toast displays it, not this
        // fragment's view hierarchy.
        if (copiedToastView == null) {
            copiedToastView = layoutInflater.inflate(R.layout.lp_custom_toast_layout, null)
        }
        val tvToastMsg = copiedToastView!!.findViewById<View>(R.id.lp_toast_msg) as LPTextView
        tvToastMsg.text = getText(R.string.lp_paynow_vpa_copied)
        // This is a custom-view toast: the inflated layout replaces the default message view and
        // is shown for LENGTH_LONG at the top edge.
        Toast(context).apply {
            duration = Toast.LENGTH_LONG
            setGravity(Gravity.TOP, 0, 0)
            this.view = copiedToastView
        }.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.lp_fragment_topup_vpa, container, false)
        tvDscOne = v.findViewById<View>(R.id.tv_dsc_one) as LPTextView
        tvDscTwo = v.findViewById<View>(R.id.tv_dsc_two) as LPTextView
        tvVpaNo = v.findViewById<View>(R.id.tv_vpa_no) as LPTextView
        tvDscThree = v.findViewById<View>(R.id.tv_dsc_three) as LPTextView
        val tvDscFour = v.findViewById<View>(R.id.tv_dsc_four) as LPTextView
        btnCopy = v.findViewById<View>(R.id.btn_copy) as Button
        // orEmpty turns a missing activity, intent or extra into an empty string, which the check
        // below treats the same as an absent address.
        vpa = activity?.intent?.getStringExtra("intent-module-vpa").orEmpty()
        tvVpaNo.text = vpa
        if (tvVpaNo.text.isNullOrEmpty()) {
            tvVpaNo.text = LPUtils.getVPAID(activity)
        }

        tvDscOne.text = LPUtils.buildBoldTextView(
            getString(R.string.lp_txt_login_to_your),
            getString(R.string.lp_txt_option),
            getString(R.string.lp_txt_paynow)
        )
        tvDscTwo.text = LPUtils.buildBoldTextView(
            getString(R.string.lp_txt_select),
            getString(R.string.lp_txt_virtual_payment_address),
            getString(R.string.lp_txt_paynow_to_vpa)
        )
        tvDscThree.text = LPUtils.buildBoldTextView(
            getString(R.string.lp_txt_verify_that_the),
            getString(R.string.lp_txt_is_correct),
            getString(R.string.lp_txt_recipients_nickname)
        )
        setCopyClickListener()
        return v
    }


    private fun setCopyClickListener() {
        btnCopy.setOnClickListener { view -> onCopyClick(view) }
    }

    private fun onCopyClick(view: View) {
        copyVpaToClipboard(view)
    }
}
