/*
 * Shows either a web page or a voucher's terms text. start() puts a title resource, a url and a
 * voucher id into the intent, and onCreate reads them back. With no voucher id, the url loads in
 * the WebView, and urls containing ".pdf" go through the Google Docs viewer. With a voucher id,
 * the terms request is queued. onSuccess then hides the WebView and shows the returned main_text
 * as HTML with clickable links. showProgress and hideProgress toggle the progress bar.
 */
package widget.midalix.com.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.callbacks.PdfViewerWebClient;
import app.callbacks.WebViewUrlClient;
import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.ViewIds;

import app.campaign.ResultCallback;

import app.payment.ContextHolder3;
import app.payment.VoucherListCallback;
import app.payment.VoucherPresenter;

import app.midalix.network.LPApiClient;

import widget.midalix.com.widget.utility.FeatureFlags;

import widget.midalix.com.widget.model.LPResponseVouchers;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPProgressBar;

public class LPWebActivity extends BaseActivityCallbacks implements ResultCallback {

    public static final int DEFAULT_VALUE = 0;

    public TextView htmlText;
    public WebView webView;
    public LPProgressBar progressBar;
    /**
     * These "" defaults are overwritten in onCreate by getStringExtra, which returns null for a
     * missing extra.
     */
    public String url = "", voucherId = "";
    /**
     * Read from the intent in onCreate; 0 when the extra is absent.
     */
    public int titleRes;

    /**
     * Starts this activity with the given title, url and voucher id.
     */
    public static void start(Context context, int title, String url, String voucherID, boolean isShowStatusBar) {
        // A null voucherID makes onCreate load the url. Any non-null id, even an empty one, makes
        // it fetch the terms instead.
        Intent starter = new Intent(context, LPWebActivity.class);
        starter.putExtra("lp_key_title", title);
        starter.putExtra("lp_key_url", url);
        starter.putExtra("lp_key_id", voucherID);
        //If the value is true the activity starts in a new, cleared task
        if (isShowStatusBar) {
            // Starting from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, and only this
            // branch sets it.
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(starter);
    }


    @Override
    public final int getTitleResId() {
        // Returns the title read in onCreate; 0 until then.
        return titleRes;
    }

    @Override
    public final void onSuccess(Object body) {
        LPResponseVouchers lpResponseVouchers = (LPResponseVouchers) body;
        //If the text is null then return
        if (lpResponseVouchers.main_text == null) {
            // A response without text leaves the WebView as it was.
            return;
        }
        //hide the web view
        webView.setVisibility(View.GONE);
        //show the main text as HTML
        Spanned spanned;
        // FROM_HTML_MODE_LEGACY needs API 24 or higher.
        spanned = Html.fromHtml(lpResponseVouchers.main_text, Html.FROM_HTML_MODE_LEGACY);
        htmlText.setText(spanned);
        // LinkMovementMethod makes the links in the converted HTML respond to taps.
        htmlText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final void onFailure(String errorMessage, long errorCode) {
        LPUtils.showErrorDialog(this, errorMessage);
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_webview_activity);
        Intent intent = getIntent();
        //Get the title resource, coming from start method
        titleRes = intent.getIntExtra("lp_key_title", DEFAULT_VALUE);
        //Getting url
        this.url = intent.getStringExtra("lp_key_url");
        //Getting id
        this.voucherId = intent.getStringExtra("lp_key_id");

        // titleRes is assigned before this call, so getTitleResId already returns the intent's
        // value.
        setupToolbar(true);
        htmlText = findViewById(ViewIds.lp_htmltext);
        webView = findViewById(ViewIds.lp_webview);
        progressBar = findViewById(ViewIds.lp_progressbar);
        // JavaScript is enabled for whatever page or viewer the WebView loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        // This client handles plain urls. The PDF branch replaces it.
        webView.setWebViewClient(new WebViewUrlClient(this));

        if (FeatureFlags.isEnabled()) {
            SharedInstance.getInstance();
        }

        // Only null selects web mode. An empty voucher id still takes the network branch.
        if (voucherId == null) {
            htmlText.setVisibility(View.GONE);
            // PDFs are shown through the Google Docs viewer
            if (this.url.contains(".pdf")) {
                String fileUrl = this.url;
                // Uri.encode escapes the whole url, so its own '?' and '&' stay inside the
                // viewer's url parameter and do not split the viewer's query.
                String pdfFileUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(fileUrl);
                webView.loadUrl(pdfFileUrl);
                // PdfViewerWebClient keeps the original, unencoded file url.
                webView.setWebViewClient(new PdfViewerWebClient(this, fileUrl));
            } else {
                webView.loadUrl(this.url);
            }
        } else {
            // The presenter is built with this activity, so results come back to onSuccess,
            // onFailure and the progress methods here.
            VoucherPresenter presenter = new VoucherPresenter(this, new ContextHolder3(this));
            // The progress bar is shown before the request is queued.
            showProgress();
            // Load the voucher terms and conditions
            LPApiClient apiClient = new LPApiClient(null, 1);
            VoucherListCallback callback = new VoucherListCallback(presenter);
            // The voucher id from the intent selects which terms are fetched.
            apiClient.api.getVoucherTnC(voucherId).enqueue(callback);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }
}
