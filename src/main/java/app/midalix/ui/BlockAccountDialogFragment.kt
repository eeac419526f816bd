/*
 * Shows a blocked-account message with a title, a body and an okay button, either as a bottom
 * sheet or inside an activity. onCreateView inflates the layout, requires four views to be present
 * and builds the binding. onViewCreated then fills in the text from the arguments and wires up the
 * button. Pressing okay closes the dialog or finishes the activity, and each dismissal posts an
 * empty result under request_key_dismiss.
 */
package app.midalix.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.BaseActivity
import app.databinding.AccountBlockedBinding
import app.resources.DimenRes
import app.resources.LayoutResources
import app.resources.ViewIds
import widget.midalix.com.widget.utility.Tracer
import widget.midalix.com.widget.view.LPButton
import widget.midalix.com.widget.view.LPTextView

/**
 * A reusable [ExpandableBottomSheetFragment] for displaying informational or error messages
 * to the user. Supports both string resources and string literals as arguments.
 */
open class BlockAccountDialogFragment : ExpandableBottomSheetFragment() {

    /**
     * Assigned only in onCreateView, after all required views are found, so reading it earlier
     * throws.
     */
    lateinit var binding: AccountBlockedBinding

    final override fun shouldExpandSheet(): Boolean = true

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutResources.lp_fragment_block_account_message, container, false)
        // Id of the view being looked up, reported if it is missing
        var viewId = ViewIds.lp_btn_okay
        val okayBtn: LPButton? = view.findViewById(viewId)
        if (okayBtn != null) {
            viewId = ViewIds.lp_img_block_account
            val blockImage: ImageView? = view.findViewById(viewId)
            if (blockImage != null) {
                viewId = ViewIds.tv_body
                val body: LPTextView? = view.findViewById(viewId)
                if (body != null) {
                    viewId = ViewIds.tv_title
                    val title: LPTextView? = view.findViewById(viewId)
                    if (title != null) {
                        // The root must be a FrameLayout or the cast throws; the image only has to
                        // exist and is not kept in the binding.
                        binding = AccountBlockedBinding(view as FrameLayout, okayBtn, body, title)
                        return view
                    }
                }
            }
        }
        // viewId still holds the id of the first lookup that returned null, so the message names
        // that view.
        val resourceName = view.resources.getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Listeners registered on the parent manager for this key are told of every dismissal.
        parentFragmentManager.setFragmentResult("request_key_dismiss", Bundle())
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as? BaseActivity)?.setupToolbar(false)

        // Set title
        arguments?.getString("key_title")?.let { binding.tvTitle.text = it }
        // Set message
        arguments?.getString("key_message")?.let { binding.tvBody.text = it }

        // Support for resource-based strings
        arguments?.getInt("key_title_string_id", 0)?.takeIf { it != 0 }?.let { binding.tvTitle.setText(it) }
        // Resource ids are applied after the literal strings, so when both key_title and
        // key_title_string_id are set the resource text wins; 0, the getInt default, means no id
        // was given.
        arguments?.getInt("key_message_string_id", 0)?.takeIf { it != 0 }?.let { binding.tvBody.setText(it) }

        binding.btnOkay.setOnClickListener { v ->
            Tracer.onClickEnter(v)
            // The finally block makes sure onClickExit runs even if dismissing throws.
            try {
                dismissOnClick(v)
            } finally {
                Tracer.onClickExit()
            }
        }

        // Adjust bottom margin if shown as a dialog
        dialog?.let {
            // Requires the button's parent to be a ConstraintLayout, otherwise the cast fails.
            val params = binding.btnOkay.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = resources.getDimensionPixelSize(DimenRes.lp_margin_35)
            binding.btnOkay.layoutParams = params
        }
    }

    private fun dismissOnClick(v: View) {
        dismissDialog()
    }

    /**
     * Open so subclasses can change it; with no dialog the fragment sits inside an activity, which
     * is finished instead.
     */
    open fun dismissDialog() {
        if (dialog != null) {
            dialog?.dismiss()
        } else {
            requireActivity().finish()
        }
    }

}
