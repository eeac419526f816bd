/*
 * Collects a PIN on the blocked-account screen, hands it to MobileNumberViewModel and reacts to
 * the view model's state and loading events. onViewCreated wires the buttons and subscribes to
 * both streams with the view's lifecycle owner. renderState toggles the progress layout and, once
 * the account is locked, turns Cancel into a success exit. processEvent blocks touches while
 * loading and shows toasts afterwards. The binding exists only between onCreateView and
 * onDestroyView, so every binding!! access assumes a live view.
 */
package app.midalix.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.callbacks.BaseActivityCallbacks
import app.midalix.databinding.BlockAccountPinVerifyBinding
import app.payment.ContextProvider
import app.resources.R
import widget.midalix.com.widget.activity.LPResetPinActivity

class BlockAccountPinVerifyFragment : BaseFragment() {
    var binding: BlockAccountPinVerifyBinding? = null

    private val viewModel: MobileNumberViewModel by lazy {
        ViewModelProvider(this)[MobileNumberViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BlockAccountPinVerifyBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListeners()
        viewModel.state.observe(viewLifecycleOwner) { state ->
            renderState(state)
        }
        viewModel.events.observe(viewLifecycleOwner) { event ->
            processEvent(event as? LoadingEvent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun renderState(state: LPBlockAccountPinVerifyState?) {
        if (state == null) return
        binding!!.progressLayout.isVisible = state.isLoading
        // A locked account rebinds Cancel to finishWithSuccess, and an unlocked one restores the
        // default listeners, so a later unlocked state undoes the override.
        if (state.accountLockedState) {
            binding!!.btnCancel.setOnClickListener {
                if (requireActivity() is BaseActivityCallbacks) {
                    (requireActivity() as BaseActivityCallbacks).finishWithSuccess()
                }
            }
        } else {
            setClickListeners()
        }
    }

    private fun processEvent(event: LoadingEvent?) {
        // Events already marked consumed are dropped before any UI change.
        if (event == null || event.event.isConsumed) return
        if (event.progressState == Loading) {
            binding!!.progressLayout.visibility = View.VISIBLE
            // FLAG_NOT_TOUCHABLE makes the whole window ignore touches. Only the non-Loading
            // branch clears it, so every Loading event must be followed by a non-Loading one or
            // the screen stays untouchable.
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            binding!!.progressLayout.visibility = View.GONE
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            when (val value = event.event.value) {
                is ShowToast -> {
                    android.widget.Toast.makeText(requireContext(), value.messageId, android.widget.Toast.LENGTH_SHORT).show()
                }
                is ShowFailureResponse -> {
                }
                is ExitWithStatus -> {
                }
            }
        }
    }

    private fun setClickListeners() {
        binding!!.run {
            includeVerifyPin.etForgotpin.setOnClickListener(this@BlockAccountPinVerifyFragment::onResetPinClick)
            btnProceed.setOnClickListener(this@BlockAccountPinVerifyFragment::onSubmitPinClick)
            btnCancel.setOnClickListener(this@BlockAccountPinVerifyFragment::onCloseClick)
        }
    }

    private fun onCloseClick(view: View) {
        requireActivity().finish()
    }

    private fun onResetPinClick(view: View) {
        openResetPin(view)
    }

    private fun onSubmitPinClick(view: View) {
        submitPin(view)
    }

    private fun openResetPin(view: View) {
        val intent = Intent(activity, LPResetPinActivity::class.java)
        intent.putExtra("isblockaccount", true)
        requireActivity().startActivity(intent)
    }

    private fun submitPin(view: View) {
        (viewModel.state.value as? LPBlockAccountPinVerifyState)?.let {
            if (it.accountLockedState) {
                (requireActivity() as? BaseActivityCallbacks)?.finishWithSuccess()
                return
            }
        }
        binding!!.run {
            val pin = includeVerifyPin.etPin.text?.toString().orEmpty()
            // A null or empty field shows the mandatory-field error and focuses the PIN box
            // instead of submitting.
            if (pin.isEmpty()) {
                includeVerifyPin.lpTvPinError.text = getString(R.string.lp_mandatory_field_message)
                includeVerifyPin.lpTvPinError.isVisible = true
                includeVerifyPin.etPin.requestFocus()
                return
            }
            // The error is hidden before each submit so an earlier empty-field message does not
            // linger.
            includeVerifyPin.lpTvPinError.isGone = true
            viewModel.submitPin(ContextProvider(requireContext()), pin)
        }
    }
}
