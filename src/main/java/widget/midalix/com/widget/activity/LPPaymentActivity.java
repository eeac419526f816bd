/*
 * Hosts one QR payment flow. It reads the scanned LPQRData and any promo list from the launch
 * intent, then uses the service type, compared case-insensitively, to choose what happens next: it
 * either shows a payment fragment or hands the payment to the Alipay+ SDK through an
 * MpmOAuthHandler. Requests raised by the SDK arrive in handleAlipayEvent, which starts decode or
 * auth-code network calls whose callbacks wrap the presenter. onSuccess takes LPQRData and
 * LPResponseAuthCode results, which can start a further SDK action, open PaymentFragment or answer
 * the SDK's pending OAuth callback. qrData, promoDetails, rawData and paymentHandler carry state
 * between these steps.
 */
package widget.midalix.com.widget.activity;

import android.content.DialogInterface;

import app.midalix.ui.PaymentFragment;
import app.midalix.ui.PaymentResultFragment;
import app.midalix.ui.PayAtCounterFragment;
import app.midalix.ui.PaymentOptionsFragment;
import app.midalix.ui.PaymentCloseFragment;

import app.campaign.ResultCallback;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callbacks.BaseActivityCallbacks;

import app.resources.ViewIds;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;

import com.iap.android.mppclient.basic.AlipayPlusClient;
import com.iap.android.mppclient.basic.callback.Callback;
import com.iap.android.mppclient.basic.model.CommonOAuthServiceParams;
import com.iap.android.mppclient.basic.model.CommonOAuthServiceResult;
import com.iap.android.mppclient.basic.model.DecodeServiceParams;
import com.iap.android.mppclient.mpm.AlipayPlusClientMPM;
import com.iap.android.mppclient.mpm.action.DecodeAction;
import com.iap.android.mppclient.mpm.model.ActionParams;
import com.iap.android.mppclient.mpm.model.LaunchParams;

import app.payment.LaunchResultCallback;
import app.payment.EmptyDecodeResult;
import app.payment.MpmOAuthHandler;
import app.payment.QrDataCallback2;
import app.payment.AuthCodeCallback;
import app.payment.PaymentContext;
import app.payment.PaymentPresenter2;

import app.midalix.network.LPApiClient;

import widget.midalix.com.widget.utility.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;

import widget.midalix.com.widget.model.AlipayPromoDetails;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPResponseAuthCode;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPProgressBar;

public class LPPaymentActivity extends BaseActivityCallbacks implements ResultCallback
{

    /**
     * Promo entries passed on to PaymentFragment. This starts as the intent's list, which is null
     * when the extra is absent, and grows with each decoded result in onSuccess.
     */
    public ArrayList<AlipayPromoDetails> promoDetails;
    public static final int defaultValue = 0;
    /**
     * Raw QR string taken from the launch data in onCreate. onSuccess copies it onto every decoded
     * LPQRData.
     */
    public String rawData;
    /**
     * Handler for the current SDK payment. It is set in onCreate for the SDK-driven PAPD and
     * static PAP paths, and replaced in onSuccess for a PAP result with an SDK action. The
     * auth-code branch of onSuccess reads its pending callback, so it must exist by then.
     */
    public MpmOAuthHandler paymentHandler;

    @Override
    public final int getTitleResId()
    {
        if (qrData != null)
        {
            if(FeatureFlags.isEnabled())
            {
                return StringResourceIds.lp_payment;
            }
            else if ("pac".equalsIgnoreCase(qrData.getService_type()))
            {
                return StringResourceIds.lp_nav_title_pac;
            }

            if ("pat".equalsIgnoreCase(qrData.getService_type()))
            {
                return StringResourceIds.lp_nav_title_pat;
            }
        }
        return StringResourceIds.lp_nav_title_sp;
    }

    @Override
    public final void onBackNavigate()
    {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);

        if (currentFragment instanceof PayAtCounterFragment)
        {
            PayAtCounterFragment payAtCounterFragment = (PayAtCounterFragment) currentFragment;
            if (payAtCounterFragment.presenter != null && payAtCounterFragment.paymentRequest != null)
            {
                payAtCounterFragment.presenter.cancelPayment(payAtCounterFragment.paymentRequest.id);
            }
            else
            {
                payAtCounterFragment.getActivity().finish();
            }
        }
    }

    // Handles the requests raised by the Alipay+ SDK during a payment.
    public final void handleAlipayEvent(Object event)
    {
        // A decode that found nothing ends the payment screen at once.
        if (event instanceof EmptyDecodeResult)
        {
            finish();
            return;
        }

        if (event instanceof DecodeServiceParams)
        {
            progressBar.setVisibility(View.VISIBLE);
            DecodeServiceParams params = (DecodeServiceParams) event;
            // The client id comes from default shared preferences under lp_svc_cid, with an empty
            // string used when it was never stored.
            String clientId = PreferenceManager.getDefaultSharedPreferences(this).getString("lp_svc_cid", "");
            LPApiClient apiClient = new LPApiClient(null, 1);
            QrDataCallback2 decodeCallback = new QrDataCallback2(presenter);
            // The decode call is queued asynchronously. The progress bar shown above stays visible
            // until one of this class's methods that hide it is called.
            apiClient.api.alipayPaymentDecode(params.codeValue, clientId).enqueue(decodeCallback);
            return;
        }

        // Decode actions need no work here and are dropped. Any event type not tested in this
        // method is ignored as well.
        if (event instanceof DecodeAction)
        {
            return;
        }

        if (event instanceof CommonOAuthServiceParams)
        {
            CommonOAuthServiceParams params = (CommonOAuthServiceParams) event;
            String clientId = PreferenceManager.getDefaultSharedPreferences(this).getString("lp_svc_cid", "");
            // The scopes list must really be an ArrayList, or this cast throws ClassCastException.
            ArrayList<String> scopes = (ArrayList<String>) params.scopes;
            LPApiClient apiClient = new LPApiClient(null, 1);
            AuthCodeCallback authCodeCallback = new AuthCodeCallback(presenter);
            // Sends the SDK's authClientId together with the stored client id and the requested
            // scopes.
            apiClient.api.alipayGetAuthCode(params.authClientId, clientId, scopes).enqueue(authCodeCallback);
        }
    }

    /**
     * Error code 1004 closes the screen straight away, without hiding the progress bar or showing
     * a dialog. Any other code hides the progress bar and shows the message in an OK/Cancel dialog
     * wired to onErrorConfirmed, which finishes the activity.
     */
    public final void onPaymentError(String code, String message)
    {
        if ("1004".equals(code))
        {
            finish();
            return;
        }
        progressBar.setVisibility(View.GONE);
        LPUtils.showMessageOKCancel(this, message, this::onErrorConfirmed);
    }

    @Override
    public final void onSuccess(Object o)
    {

        progressBar.setVisibility(View.GONE);
        if (o instanceof LPQRData)
        {

            qrData = (LPQRData) o;

            // Promo entries are added only when the result carries alipay_plus_info with promo
            // details; the list is created if the extra was absent.
            // addAll appends, so each decoded result adds to the promo entries already in the
            // list.
            if (qrData.getAlipay_plus_info() != null && qrData.getAlipay_plus_info().alipay_promo_details != null)
            {
                if (promoDetails == null)
                {
                    promoDetails = new ArrayList<>();
                }
                promoDetails.addAll(qrData.getAlipay_plus_info().alipay_promo_details);
            }

            // Overwrites the decoded result's raw data with the launch-time string in rawData,
            // which is null if the launch data had none.
            qrData.setRaw_data(rawData);

            // True only when alipay_plus_info and its action form exist and the action type is
            // exactly HANDLE_BY_SDK. This comparison is case-sensitive, unlike the service type
            // check.
            boolean sdkAction = qrData.getAlipay_plus_info() != null && qrData.getAlipay_plus_info().getAction_form() != null &&
                    "HANDLE_BY_SDK".equals(qrData.getAlipay_plus_info().getAction_form().getActionType());

            // A PAP result whose action is handled by the SDK goes back to the SDK. Every other
            // decoded result, including PAP without an SDK action, opens PaymentFragment.
            if ("PAP".equalsIgnoreCase(qrData.getService_type()) && sdkAction)
            {
                    // A new handler is made without QR data and replaces any earlier one. The
                    // auth-code branch later reads this handler's pending callback.
                    paymentHandler = new MpmOAuthHandler(this,
                            this, null);

                    ActionParams params = new ActionParams();
                    params.context = this;
                    params.sdkActionPayload = qrData.getAlipay_plus_info().getAction_form().getSdkActionPayload();

                    // Progress is shown before the SDK action starts and stays until the next
                    // success, failure or hideProgress call.
                    progressBar.setVisibility(View.VISIBLE);
                    paymentHandler.handleAction(params);

            }
            else
            {
                Bundle args = new Bundle();
                args.putParcelable("qr_data", qrData);
                // Passes the merged promo list, which is null if no list came with the intent or
                // any result.
                args.putParcelableArrayList("alipay_promo_data", promoDetails);
                Fragment fragment = new PaymentFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(ViewIds.fragment_container, fragment)
                        .commit();
            }
        }

        if (o instanceof LPResponseAuthCode)
        {

            LPResponseAuthCode lpResponseAuthCode = (LPResponseAuthCode) o;
            // Builds the OAuth result for the SDK: the returned auth code, auth_base as the single
            // granted scope, and an empty error map.
            CommonOAuthServiceResult result = new CommonOAuthServiceResult();
            result.authCode = lpResponseAuthCode.auth_code;
            ArrayList<String> successScopes = new ArrayList<>();
            successScopes.add("auth_base");
            result.authSuccessScopes = successScopes;
            result.authErrorScopes = new HashMap<>();
            // paymentHandler must already be set or this line throws. A null pending callback
            // means the result is dropped.
            Callback callback = paymentHandler.pendingCallback;
            if (callback != null)
            {
                callback.onSuccess(result);
            }
        }
    }

    @Override
    public final void onFailure(String errorMessage, long errorTakeback)
    {

        progressBar.setVisibility(View.GONE);
        LPUtils.showMessageOKCancel(this, errorMessage, this::onExitCancelled);
    }

    @Override
    public final void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public final void hideProgress()
    {
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public final void onBackPressed()
    {

        Fragment currentFragment = null;

        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = fragmentManager.findFragmentByTag("Payment");
        Fragment currentSuccessFragment = fragmentManager.findFragmentByTag("LPPaymentSuccessFragment");

        if ((currentSuccessFragment instanceof PaymentResultFragment))
        {
            return;
        }
        else if (currentFragment instanceof PaymentOptionsFragment && currentFragment.isVisible())
        {
            PaymentOptionsFragment paymentOptionsFragment = (PaymentOptionsFragment) currentFragment;
            if (paymentOptionsFragment.presenter != null)
            {
                // Only the presenter is null-checked, so paymentRequest must be set whenever the
                // presenter is.
                paymentOptionsFragment.presenter.cancelPayment(paymentOptionsFragment.paymentRequest.id);
            }

        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Presenter handed to the decode and auth-code callbacks. It is created in onCreate and
     * detached in onDestroy.
     */
    public PaymentPresenter2 presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity_custom);
        progressBar = findViewById(ViewIds.lp_progressbar);
        presenter = new PaymentPresenter2(this, new PaymentContext(this));
        SharedInstance.getInstance();
        SharedInstance.getInstance();

        if (getIntent() != null)
        {
            // Android 13 and later use the type-checked extra getters; older versions use the
            // untyped ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                qrData = (LPQRData) getIntent().getParcelableExtra("qr_data", LPQRData.class);
                promoDetails = getIntent().getParcelableArrayListExtra("alipay_promo_data", AlipayPromoDetails.class);
            }
            else
            {
                qrData = getIntent().getParcelableExtra("qr_data");
                promoDetails = getIntent().getParcelableArrayListExtra("alipay_promo_data");
            }

            // The intent's promo list replaces the promo details inside alipay_plus_info, so both
            // hold the same list, null included.
            if(qrData!=null) {
                if(qrData.getAlipay_plus_info()!=null)
                qrData.getAlipay_plus_info().setAlipay_promo_details(promoDetails);
            }
        }
        if(qrData!=null)
        {
            rawData = qrData.getRaw_data();
        }
        setupToolbar(true);

        qrData.getService_type();
        // PAPD with a dynamic QR type either hands the SDK action payload to a new handler or,
        // without an SDK action, opens PaymentFragment with the promo list.
        if ("PAPD".equalsIgnoreCase(qrData.getService_type()) &&
                qrData.getAlipay_plus_info() != null &&
                qrData.getAlipay_plus_info().qr_type.contains("Dynamic"))
        {

            if (qrData.getAlipay_plus_info().getAction_form() != null &&
                    qrData.getAlipay_plus_info().getAction_form().getActionType().equals("HANDLE_BY_SDK"))
            {
                paymentHandler = new MpmOAuthHandler(this,
                        this, qrData);

                ActionParams params = new ActionParams();
                params.context = this;
                params.sdkActionPayload = qrData.getAlipay_plus_info().getAction_form().getSdkActionPayload();

                progressBar.setVisibility(View.VISIBLE);
                paymentHandler.handleAction(params);
            }
            else
            {
                Bundle args = new Bundle();
                args.putParcelable("qr_data", qrData);
                args.putParcelableArrayList("alipay_promo_data", promoDetails);
                Fragment fragment = new PaymentFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(ViewIds.fragment_container, fragment)
                        .commit();
            }

        }
        else if ("PAP".equalsIgnoreCase(qrData.getService_type()) &&
                qrData.getAlipay_plus_info() != null &&
                qrData.getAlipay_plus_info().getQr_type().contains("Static"))
        {

                // Static PAP codes are paid in the SDK cashier. The handler is set as the MPM
                // service and the common OAuth service on both client singletons before launch
                // opens the cashier URL with the given user agent and decode config.
                paymentHandler = new MpmOAuthHandler(this,
                        this, qrData);

                LaunchParams launchParams = new LaunchParams();
                launchParams.url = qrData.getAlipay_plus_info().cashier_url;
                launchParams.userAgent = qrData.getAlipay_plus_info().user_agent;
                launchParams.acDecodeConfig = qrData.getAlipay_plus_info().ac_decode_config;
                AlipayPlusClientMPM.getInstance().mpmService = paymentHandler;
                AlipayPlusClient.getInstance().commonOAuthService = paymentHandler;
                AlipayPlusClientMPM.getInstance().launch(paymentHandler.context, launchParams,
                        new LaunchResultCallback(paymentHandler));

        }
        else if ("sp".equalsIgnoreCase(qrData.getService_type()) ||
                "spe".equalsIgnoreCase(qrData.getService_type()) ||
                "SGQR+".equalsIgnoreCase(qrData.getService_type()))
        {
            // sp, spe and SGQR+ open PaymentFragment with an empty bill id and no promo list.
            Bundle args = new Bundle();
            args.putParcelable("qr_data", qrData);
            args.putString("bill_id", "");
            Fragment fragment = new PaymentFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, fragment)
                    .commit();
        }
        else if ("pac".equalsIgnoreCase(qrData.getService_type()))
        {
            // pac opens PayAtCounterFragment tagged Payment, the fragment that onBackNavigate acts
            // on.
            Bundle args = new Bundle();
            args.putParcelable("qr_data", qrData);
            Fragment fragment = new PayAtCounterFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, fragment, "Payment")
                    .commit();
        }
        else if ("pat".equalsIgnoreCase(qrData.getService_type()))
        {
            // pat opens PaymentCloseFragment.
            Bundle args = new Bundle();
            args.putParcelable("qr_data", qrData);
            Fragment fragment = new PaymentCloseFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, fragment)
                    .commit();
        }
        else if ("pae".equalsIgnoreCase(qrData.getService_type()) || "paa".equalsIgnoreCase(qrData.getService_type()))
        {

            // pae and paa open PaymentFragment the same way as sp. Any service type not matched
            // above adds no fragment.
            Bundle args = new Bundle();
            args.putParcelable("qr_data", qrData);
            args.putString("bill_id", "");
            Fragment fragment = new PaymentFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, fragment)
                    .commit();
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {

        // Inflate the menu; this adds items to the action toolbar if it is present.
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    /**
     * Current QR data. It is set from the intent in onCreate, replaced by each decoded result in
     * onSuccess, and read by getTitleResId.
     */
    public LPQRData qrData;
    /**
     * Progress bar found in onCreate. The SDK and network paths show it; the result, error and
     * hideProgress paths hide it.
     */
    public LPProgressBar progressBar;

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Releases the presenter created in onCreate when the screen is destroyed.
        if (presenter != null)
        {
            presenter.detach();
        }
    }


    /** OK on a payment error: the payment can't go on, so the screen closes. */
    public final void onErrorConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /** Shows or hides this screen's toolbar (the payment result shows none). */
    public final void setToolbarVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
