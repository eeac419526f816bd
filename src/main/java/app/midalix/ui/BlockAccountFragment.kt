/*
 * Shows a confirmation screen before blocking an account: proceeding swaps in
 * BlockAccountPinVerifyFragment, and cancelling finishes the host activity. onCreateView inflates
 * the layout, checks that six child views exist and keeps the two buttons in a binding, which
 * onViewCreated then uses to attach click listeners. The binding lives only between onCreateView
 * and onDestroyView, so any code that reads it must run inside that window.
 */
package app.midalix.ui

import app.midalix.R

import widget.midalix.com.widget.utility.Tracer
import databinding.LpFragmentBlockAccountBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import widget.midalix.com.widget.view.LPButton
import widget.midalix.com.widget.view.LPTextView

class BlockAccountFragment : BaseFragment() {
    /**
     * Null outside the view's lifetime; onViewCreated dereferences it with !!, relying on
     * onCreateView having set it just before.
     */
    private var binding: LpFragmentBlockAccountBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.lp_fragment_block_account, container, false)
        // Each lookup throws NullPointerException with the resource name of the missing ID, so a
        // layout that lacks any of these six views fails at inflation rather than later; only the
        // two buttons are kept.
        val cancelButton = ViewBindings.findChildViewById<LPButton>(view, R.id.lp_btn_cancel)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.lp_btn_cancel))
        val proceedButton = ViewBindings.findChildViewById<LPButton>(view, R.id.lp_btn_proceed) ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(R.id.lp_btn_proceed))
        ViewBindings.findChildViewById<ImageView>(view, R.id.lp_img_block_account)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.lp_img_block_account))
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.lp_layout_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.lp_layout_button))
        ViewBindings.findChildViewById<LPTextView>(view, R.id.lp_text_block_account_body)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.lp_text_block_account_body))
        ViewBindings.findChildViewById<LPTextView>(view, R.id.lp_text_block_account_title)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.lp_text_block_account_title))
        // The cast assumes the layout root is a ConstraintLayout; any other root throws
        // ClassCastException.
        val constraintLayout = view as ConstraintLayout
        val root =
            LpFragmentBlockAccountBinding(constraintLayout, cancelButton, proceedButton)
        this.binding = root
        return constraintLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the destroyed view hierarchy be collected, since the
        // fragment instance can outlive its view.
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.proceedButton.setOnClickListener(View.OnClickListener { this.handleProceedClick(it) })
        binding!!.cancelButton.setOnClickListener(View.OnClickListener { this.handleCancelClick(it) })
    }

    private fun onProceedClicked() {
        replaceFragment(BlockAccountPinVerifyFragment(), true)
    }

    /**
     * Wraps the action in Tracer calls; the finally block makes onClickEnd run even when the
     * action throws, so start and end calls stay paired.
     */
    private fun handleProceedClick(view: View) {
        Tracer.onClickStart(view)
        try {
            onProceedClicked()
        } finally {
            Tracer.onClickEnd()
        }
    }

    private fun onCancelClicked() {
        requireActivity().finish()
    }

    private fun handleCancelClick(view: View) {
        Tracer.onClickStart(view)
        try {
            onCancelClicked()
        } finally {
            Tracer.onClickEnd()
        }
    }
}
