/*
 * Shows the details of one campaign, fetched by id over the network, and reacts to a view model's
 * state. onCreate builds a binding by looking up every required view in the inflated layout,
 * including a nested transaction-tracker section with its own binding, and fails with a
 * NullPointerException naming the first missing id. It then obtains and initializes the view
 * model, enqueues an asynchronous detail request whose callback is built from an interactor and
 * that view model, and passes two text views to TextSpanHelper.applySpanBetweenHashes with click
 * actions. Finally it observes the view model's state and calls bindParticipateClick on the lazily
 * created progressHelper. The options menu holds a close item.
 */
package widget.midalix.com.widget.activity

import retrofit2.Callback
import widget.midalix.com.widget.model.campaign.LPCampaignDetailResponse
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.campaign.CampaignDetailResponseCallback
import app.payment.CampaignDetailCallback
import app.payment.ContextHolder3
import databinding.ActivityDetailBinding
import databinding.TrxTrackerBinding
import app.midalix.network.LPApiClient
import app.resources.LayoutResources
import app.resources.MenuResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import app.callbacks.BaseActivityCallbacks
import app.callbacks.CampaignDetailTncAction
import app.callbacks.ObserverAdapter
import app.callbacks.OverseasPaymentTncAction
import app.callbacks.RendererFactory
import app.callbacks.StateObserver
import app.callbacks.ClickActions.createClickAction
import viewmodel.CampaignDetailAction
import viewmodel.CampaignDetailViewModel
import widget.midalix.com.widget.utility.TextSpanHelper
import widget.midalix.com.widget.view.LPButton
import widget.midalix.com.widget.view.LPCampaignStepProgressView
import widget.midalix.com.widget.view.LPProgressBar
import widget.midalix.com.widget.view.LPTextView

class LPCampaignDetailActivity : BaseActivityCallbacks() {
    /**
     * Set in onCreate before any other use; reading it earlier throws
     * UninitializedPropertyAccessException, as lateinit does.
     */
    lateinit var binding: ActivityDetailBinding
    /**
     * Assigned in onCreate from a ViewModelProvider scoped to this activity, so a recreated
     * activity gets back the same instance.
     */
    lateinit var viewModel: CampaignDetailViewModel
    /**
     * A Lazy whose initializer is RendererFactory(this); the object is built on the first read of
     * value, which onCreate does as its last step, after the binding and view model exist.
     */
    @JvmField val progressHelper = lazy(RendererFactory(this))

    override fun getTitleResId(): Int = StringResourceIds.lp_campaign_details

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent, so the root's own layout attributes are not resolved against
        // any container here.
        val rootView = layoutInflater.inflate(LayoutResources.lp_activity_campaign_detail, null, false)
        // labelHowTo5 must be present in the layout but is not kept in the binding
        ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelHowTo5)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelHowTo5)}")
        // Lookups run in argument order, and each throws a NullPointerException naming its id, so
        // the first missing view in that order is the one reported. The root must be a
        // FrameLayout. The tracker's subtitle and title are looked up inside trxTrackerLayout, not
        // the outer root, and that section's root must be a LinearLayout; a wrong type in either
        // place fails the cast.
        binding = ActivityDetailBinding(
            root = rootView as FrameLayout,
            cardView = ViewBindings.findChildViewById<CardView>(rootView, ViewIds.cardView)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.cardView)}"),
            fullyRedeemedTv = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.fullyRedeemedTv)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.fullyRedeemedTv)}"),
            imageBanner = ViewBindings.findChildViewById<ImageView>(rootView, ViewIds.imageBanner)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.imageBanner)}"),
            labelCurrentAmountDescription = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelCurrentAmountDescription)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelCurrentAmountDescription)}"),
            labelDateRange = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelDateRange)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelDateRange)}"),
            labelHowTo2 = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelHowTo2)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelHowTo2)}"),
            labelHowTo4 = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelHowTo4)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelHowTo4)}"),
            labelLastUpdate = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelLastUpdate)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelLastUpdate)}"),
            labelOverview = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelOverview)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelOverview)}"),
            labelTC4 = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelTC4)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelTC4)}"),
            labelTitle = ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.labelTitle)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.labelTitle)}"),
            layoutHowTo5 = ViewBindings.findChildViewById<LinearLayout>(rootView, ViewIds.layoutHowTo5)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.layoutHowTo5)}"),
            layoutTc2 = ViewBindings.findChildViewById<LinearLayout>(rootView, ViewIds.layoutTc2)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.layoutTc2)}"),
            lpProgressbar = ViewBindings.findChildViewById<LPProgressBar>(rootView, ViewIds.lp_progressbar)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.lp_progressbar)}"),
            participateBtn = ViewBindings.findChildViewById<LPButton>(rootView, ViewIds.participateBtn)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.participateBtn)}"),
            stepProgress = ViewBindings.findChildViewById<LPCampaignStepProgressView>(rootView, ViewIds.stepProgress)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.stepProgress)}"),
            trxTrackerBinding = (ViewBindings.findChildViewById<View>(rootView, ViewIds.trxTrackerLayout)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.trxTrackerLayout)}"))
                .let { trxTrackerRoot ->
                    TrxTrackerBinding(
                        root = trxTrackerRoot as LinearLayout,
                        subtitle = ViewBindings.findChildViewById<LPTextView>(trxTrackerRoot, ViewIds.subtitle)
                        ?: throw NullPointerException("Missing required view with ID: ${trxTrackerRoot.resources.getResourceName(ViewIds.subtitle)}"),
                        title = ViewBindings.findChildViewById<LPTextView>(trxTrackerRoot, ViewIds.title)
                        ?: throw NullPointerException("Missing required view with ID: ${trxTrackerRoot.resources.getResourceName(ViewIds.title)}")
                    )
                }

        )
        // Content is attached before anything below touches the bound views.
        setContentView(binding.root)

        // Scoped to this activity, so the same instance survives configuration changes.
        viewModel = ViewModelProvider(this)[CampaignDetailViewModel::class.java]
        setupToolbar(true)
        // A missing arg_campaign_id extra falls back to an empty string, which is still sent as
        // the id.
        val campaignId = intent.getStringExtra("arg_campaign_id") ?: ""
        val interactor = ContextHolder3(this)
        // Initialized before the request is enqueued and before observation starts, so the view
        // model is set up by the time the first response or state update arrives.
        viewModel.initialize(CampaignDetailAction)
        // enqueue returns at once while the call runs asynchronously, and its outcome goes to
        // CampaignDetailCallback. A new LPApiClient is created on every onCreate, so a recreated
        // activity sends the request again.
        LPApiClient().service.getCampaignDetail(campaignId).enqueue(
            CampaignDetailCallback(interactor, CampaignDetailResponseCallback(viewModel)) as Callback<LPCampaignDetailResponse>)
        // labelHowTo4 gets a click action that runs CampaignDetailTncAction; labelTC4 below is
        // handled the same way with OverseasPaymentTncAction.
        TextSpanHelper.applySpanBetweenHashes(binding.labelHowTo4,
            createClickAction(
                activity = this,
                onClick = CampaignDetailTncAction(this)
            )
        )
        TextSpanHelper.applySpanBetweenHashes(binding.labelTC4,
            createClickAction(
                activity = this,
                onClick = OverseasPaymentTncAction(this)
            )
        )
        // Bound to this activity's lifecycle, so updates reach StateObserver only while the
        // activity is at least started, and the observer is removed when it is destroyed.
        viewModel.stateLiveData.observe(this, ObserverAdapter(StateObserver(this)))
        // Reading value here creates progressHelper on first access; later reads return the same
        // object.
        progressHelper.value.bindParticipateClick()
    }

    /**
     * Returning true makes the inflated close menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuResources.lp_menu_close, menu)
        return true
    }

    companion object {
        @JvmField
        val initialValue = 0
    }
}
