/*
 * Shows campaigns in a two-column grid filled by a ViewModel, with swipe-to-refresh reloading them
 * only when auth tokens are stored. onCreate builds the view binding, pads the grid, wires the
 * refresh control and an adapter, starts a first load, then sends each emitted LPCampaignState
 * through renderState. renderState mirrors the loading flag, switches the empty layout, diffs new
 * items into the adapter and shows any unhandled error once in a dialog. Tapping a card opens the
 * detail screen with its id.
 */
package widget.midalix.com.widget.activity

import databinding.LpActivityCampaignListBinding
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import app.callbacks.BaseActivityCallbacks
import app.callbacks.CampaignListViewModel
import app.callbacks.LPCampaignState
import app.midalix.adapter.CampaignListAdapter
import app.midalix.adapter.ListDiffCallback
import app.midalix.adapter.VoucherCardAdapter
import app.payment.ContextHolder3
import app.resources.MenuResources
import app.resources.StringResourceIds
import app.resources.ThemeSelector
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.PrefsHelper
import widget.midalix.com.widget.utility.SharedInstance
import widget.midalix.com.widget.model.campaign.LPCampaignItem

// Grid of campaigns backed by a ViewModel; errors arrive as one-shot events.
class LPCampaignListActivity : BaseActivityCallbacks() {

    private var _binding: LpActivityCampaignListBinding? = null
    /**
     * Throws if read before onCreate inflates the binding or after onDestroy clears it.
     */
    private val binding get() = _binding!!
    lateinit var viewModel: CampaignListViewModel
    private var adapter: CampaignListAdapter? = null

    override fun getTitleResId() = StringResourceIds.lp_section_campaigns

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = LpActivityCampaignListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this).get(CampaignListViewModel::class.java)
        SharedInstance.getInstance()
        setupToolbar(true)

        // Two cards per row; the leftover width is split into three equal gaps
        val cardSize = VoucherCardAdapter.computeCardSize(this)
        // One third of the leftover width goes to each side; for example, a 1080 px screen with
        // 480 px cards gives (1080 - 960) / 3 = 40 px of padding.
        val edgePadding = (LPUtils.getScreenWidth(this) - cardSize.width * 2) / 3
        binding.lpRvVoucherHistory.apply {
            setPadding(edgePadding, paddingTop, edgePadding, paddingBottom)
        }

        with(binding.lpSwiperefresh) {
            isRefreshing = false
            setColorSchemeResources(ThemeSelector.getInstance().primaryColor)
            setOnRefreshListener { onSwipeRefresh() }
        }
        binding.lpEmptyLayout.visibility = View.GONE

        // The adapter starts empty with limit -1, which renderState treats as no cap. Clicked ids
        // are cast to String, so any other id type throws ClassCastException.
        adapter = CampaignListAdapter(ArrayList<LPCampaignItem>(), -1) { id ->
            openCampaignDetail(id as String)
        }.apply {
            enabled = false
        }

        with(binding.lpRvVoucherHistory) {
            layoutManager = GridLayoutManager(this@LPCampaignListActivity, 2)
            adapter = this@LPCampaignListActivity.adapter
        }

        // Same check as refreshCampaigns: without auth tokens no load starts, the spinner is
        // forced off and the grid stays empty.
        if (PrefsHelper.hasAuthTokens(this)) viewModel.loadCampaigns(ContextHolder3(this))
        else binding.lpSwiperefresh.isRefreshing = false

        // Registered last, so renderState runs only after the binding and adapter exist.
        viewModel.state.observe(this, ::renderState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(MenuResources.lp_menu_close, menu)
        return true
    }

    private fun onSwipeRefresh() = refreshCampaigns()

    private fun refreshCampaigns() {
        if (PrefsHelper.hasAuthTokens(this)) viewModel.loadCampaigns(ContextHolder3(this))
        else binding.lpSwiperefresh.isRefreshing = false
    }

    fun renderState(state: LPCampaignState) {
        binding.lpSwiperefresh.isRefreshing = state.isLoading

        binding.btnBrowseVoucher.setOnClickListener { openVoucherCategory(it) }

        val campaigns = state.items
        // A non-null empty list shows the empty layout, while a null list hides it and clears the
        // adapter instead.
        if (campaigns != null && campaigns.isEmpty()) {
            binding.lpEmptyLayout.visibility = View.VISIBLE
        } else {
            binding.lpEmptyLayout.visibility = View.GONE
            adapter?.let {
                val data = campaigns ?: emptyList()
                if (data.isEmpty()) {
                    it.items.clear()
                    it.notifyDataSetChanged()
                } else {
                    // With limit -1 the whole list is diffed; a limit of 3 on five items diffs
                    // only the first three.
                    val limited = if (it.limit < 0) data else data.take(it.limit)
                    // The diff reads the old items, so it has to be computed before the clear and
                    // addAll below replace them.
                    val diff = DiffUtil.calculateDiff(ListDiffCallback(it.items, limited))
                    it.items.clear()
                    it.items.addAll(data)
                    diff.dispatchUpdatesTo(it)
                }
            }
        }

        state.error?.let { event ->
            // Each error is shown only once
            val message = if (event.handled) {
                null
            } else {
                // The flag is stored on the event itself, so a state that carries the same event
                // again shows no second dialog.
                event.handled = true
                event.data
            }
            message?.let { err ->
                val text = err.ifEmpty { getString(StringResourceIds.lp_something_went_wrong) }
                LPUtils.showErrorDialog(this, text)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the binding releases the views; any later read of binding throws.
        _binding = null
    }

    private fun openCampaignDetail(id: String) {
        startActivity(Intent(this, LPCampaignDetailActivity::class.java).apply {
            putExtra("arg_campaign_id", id)
        })
    }

    private fun openVoucherCategory(v: View) {
        startActivity(Intent(this, LPVoucherCategoryActivity::class.java).apply {
            // Passes DEFAULT_POSITION, which is 0, under the "POSITION" key.
            putExtra("POSITION", DEFAULT_POSITION)
        })
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
