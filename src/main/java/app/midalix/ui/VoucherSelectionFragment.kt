/*
 * Shows a bottom sheet of vouchers for a payment and lets the user pick a set to apply. On view
 * creation it reads the amount, payment id, source id, start time, page size and an optional
 * cached state from the arguments. It then either restores the cached state or requests the first
 * page through loadMoreVouchers, whose VoucherLoadCallback feeds the view model.
 * VoucherStateRenderer draws each state emission and VoucherEventObserver handles events.
 * Select-all fills the selection greedily, and continue or close hands the result to
 * onSelectionConfirmed.
 */
package app.midalix.ui

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.midalix.adapter.VoucherSelectionAdapter
import app.databinding.FragmentVoucherSelectionBinding
import app.login.VoucherDiscountCalculator
import app.payment.PaymentContext
import app.payment.loadMoreVouchers
import app.resources.StringResourceIds
import app.resources.StyleResources
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState
import widget.midalix.com.widget.model.voucherselection.LpVoucherItemStatus

class VoucherSelectionFragment : ExpandableBottomSheetFragment() {
    private var _binding: FragmentVoucherSelectionBinding? = null
    /**
     * _binding is only assigned in onCreateView, so reading binding before then throws.
     */
    val binding get() = _binding!!
    val viewModel by lazy { ViewModelProvider(this)[VoucherSelectionViewModel::class.java] }
    /**
     * Lazy because requireContext only works once the fragment is attached, so the first use must
     * come after attachment.
     */
    val interactor by lazy { PaymentContext(requireContext()) }
    lateinit var adapter: VoucherSelectionAdapter
    /**
     * Receives null when nothing is selected, or the whole state otherwise. It must be assigned
     * before the user taps continue, or the choice is dropped.
     */
    @JvmField var onSelectionConfirmed: ((LPVoucherSelectionState?) -> Unit)? = null
    private var startTime: Long = 0

    private fun setupViews() {
        adapter = VoucherSelectionAdapter(VoucherEventHandler(this))
        binding.recyclerView.adapter = adapter

        // itemAnimator can be null, hence the safe calls; each animation is shortened to 150 ms.
        val animator = binding.recyclerView.itemAnimator
        animator?.addDuration = 150L
        animator?.changeDuration = 150L
        animator?.moveDuration = 150L
        animator?.removeDuration = 150L

        binding.btnSelectAll.setOnClickListener { onSelectAllClicked() }
        binding.btnContinue.setOnClickListener { onContinueClicked(it) }
        binding.btnClose.setOnClickListener { onCloseClicked() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentVoucherSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The sheet collapses on every resume, not only the first.
        this.setExpanded(false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner, renderState())
        viewModel.events.observe(viewLifecycleOwner, VoucherEventObserver(this))

        // A value that won't parse falls back to 0.0, e.g. "abc" gives 0.0. The amount is applied
        // even if the early returns below are taken.
        val initialAmount = requireArguments().getString("initial_amount", "0.0").toDoubleOrNull() ?: 0.0
        viewModel.updateAmount(initialAmount)

        // Without a payment id or source id, nothing is loaded and the sheet keeps its initial
        // state.
        val paymentId = requireArguments().getString("paymentId") ?: return
        val source = requireArguments().getString("sourceId") ?: return

        // getLong and getInt default to 0 when the key is absent.
        startTime = requireArguments().getLong("startTime")
        val pageLimit = requireArguments().getInt("pageLimit")
        // API 33 and later use the typed getSerializable; older versions cast the result and get
        // null on a type mismatch.
        val cachedData =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable("cache_state", LPVoucherSelectionState::class.java)
            } else {
                requireArguments().getSerializable("cache_state") as? LPVoucherSelectionState
            }
        if (cachedData != null) {
            viewModel.run {
                // Integer division, e.g. 45 cached items give 45 / 20 = 2.
                selectedPosition = cachedData.data.size / 20
                this.paymentId = paymentId
                selectedVoucherCode = source
                // The cached state replaces the current state directly, with no network request.
                updateState { cachedData }
            }
        } else {
            viewModel.run {
                this.paymentId = paymentId
                selectedVoucherCode = source
                pageSize = pageLimit
                selectedPosition = 1
            }
            // Copies the current state with its first constructor argument set to true before the
            // request; it does nothing if the state is still null.
            viewModel.state.value?.let { state -> viewModel.state.value = state.copy(true) }
            interactor.loadMoreVouchers(
                paymentId,
                source,
                page = DEFAULT_INDEX,
                pageSize = pageLimit,
                callback = VoucherLoadCallback(startTime, viewModel, 0),
            )
        }
    }

    private fun handleEvent(): (message: String) -> Unit =
        { message ->
            showErrorDialog(message)
        }

    /**
     * A new VoucherStateRenderer is built for every emission.
     */
    private fun renderState(): (state: LPVoucherSelectionState) -> Unit =
        { state ->
            VoucherStateRenderer(this)(state)
        }

    /**
     * Toggles the selection: if not all are selected, it greedily adds vouchers; otherwise it
     * clears the selection.
     */
    private fun onSelectAllClicked() {
        val currentState = viewModel.state.value ?: return
        val selectionSet = if (!currentState.isSelectAll()) {
            // Only vouchers with Default status are candidates, taken in list order; those already
            // selected are kept.
            val pendingVouchers = viewModel.state.value!!.data.filter { it.status == LpVoucherItemStatus.Default }.toMutableList()
            val selectedVouchers = viewModel.state.value!!.internalSelectedVouchers.toMutableList()
            val totalBillAmount = viewModel.state.value!!.paymentAmount
            val existingVouchers = selectedVouchers.map { it.rawData }
            // The remaining amount starts from actualAmount, but after each add it is recomputed
            // as paymentAmount minus the total voucher value. For example, with paymentAmount 100
            // and vouchers worth 30 and 80, it goes 70 and then -10, and the loop stops.
            var remainingBill = viewModel.state.value!!.actualAmount
            val discountCalculator = VoucherDiscountCalculator(totalBillAmount, existingVouchers)
            // Add compatible vouchers one by one until the remaining bill is covered
            while (remainingBill > 0.00 && pendingVouchers.isNotEmpty()) {
                val voucher = pendingVouchers.removeAt(0)
                val code = voucher.rawData.voucher_category
                // A candidate is skipped if any voucher already selected disallows its category.
                // It has already been removed from the pending list, so the loop always ends.
                val hasConflict = selectedVouchers.firstOrNull { !it.isAllowForThisCategory(code) }
                if (hasConflict == null) {
                    selectedVouchers.add(voucher)
                    discountCalculator.vouchers = selectedVouchers.map { it.rawData }
                    remainingBill = viewModel.state.value!!.paymentAmount - discountCalculator.totalVoucherValue
                }
            }
            currentState.copy(internalSelectedVouchers = selectedVouchers)
        } else {
            currentState.copy(internalSelectedVouchers = emptyList())
        }
        viewModel.updateState { selectionSet }
    }

    private fun onContinueClicked(it: View) {
        // Passes null when the selection is empty, else the full state; the state is asserted
        // non-null.
        onSelectionConfirmed?.invoke(if (viewModel.state.value!!.selectedVouchers.isEmpty()) null else viewModel.state.value!!)
        dismiss()
    }


    /**
     * With nothing selected it simply closes. Otherwise it asks first: "Apply" reuses the continue
     * button's handler, while "Do not apply" dismisses without calling onSelectionConfirmed.
     */
    private fun onCloseClicked() {
        if (viewModel.state.value!!.selectedVouchers.isEmpty()) {
            dismiss()
            return
        }
        androidx.appcompat.app.AlertDialog.Builder(requireContext(), StyleResources.LPAlertDialogCustom)
            .setMessage("Do you want to apply your selected vouchers?")
            .setPositiveButton("Apply selected vouchers") { dialog, _ ->
                onApplyDialogConfirmed(dialog)
            }.setNegativeButton("Do not apply") { dialog, _ ->
                onKeepSelectionConfirmed(dialog)
            }.show()
    }

    private fun onKeepSelectionConfirmed(it: DialogInterface) {
        it.cancel()
        dismiss()
    }

    private fun onApplyDialogConfirmed(dialog: DialogInterface) {
        dialog.cancel()
        // performClick runs onContinueClicked, which invokes the callback and then dismisses.
        binding.btnContinue.performClick()
    }

    /**
     * Shows a single OK button that only cancels the dialog and leaves the sheet open.
     */
    fun showErrorDialog(message: String) {
        androidx.appcompat.app.AlertDialog.Builder(requireContext(), StyleResources.LPAlertDialogCustom)
            .setMessage(message)
            .setPositiveButton(StringResourceIds.lp_button_ok) { dialog, _ ->
                onDialogDismissed(dialog)
            }.show()
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        dialog.cancel()
    }

    companion object {
        /**
         * Index of the first page requested when there is no cached state.
         */
        const val DEFAULT_INDEX = 0
    }
}
