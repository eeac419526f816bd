/*
 * Shows an e-money account's name, number and balance from the launching intent and asks the user
 * to confirm the unlink. On confirm, the presenter is asked to unlink the linked account of the
 * first card in the global card list. The presenter is given this activity as its callback, so
 * progress, success and failure come back through the four overridden methods. Success sets
 * RESULT_OK and closes the screen; failure shows an error dialog and keeps the screen open.
 */
package widget.midalix.com.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callbacks.BaseActivityCallbacks;
import app.campaign.ResultCallback;
import app.midalix.R;
import app.payment.CardPresenter;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.Tracer;

/**
 * Asks to confirm unlinking the e-money account shown (name, number, balance from the extras) and
 * unlinks the linked account of the first stored card; RESULT_OK tells the wallet tab to reload.
 */
public class LPConfirmUnLinkCardActivity extends BaseActivityCallbacks implements ResultCallback {
    /**
     * Extra keys for the shown values. The caller passes display strings, which are set as given.
     */
    public static final String CARD_NUMBER = "card_number";
    public static final String EMONEY_BALANCE = "emoney_balance";
    public static final String CARD_NAME = "card_name";
    public static final int REQUEST_CODE_UN_LINK_CARD = 2001;

    /**
     * Created in onCreate, so it is null before then.
     */
    public CardPresenter presenter;
    public View progress;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_txt_unlink_your_liquid_account;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lp_activity_confirm_unlink_card);
        // Each text view shows its extra as given; a missing extra shows an empty view.
        setupToolbar(true);
        ((TextView) findViewById(R.id.tv_card_name)).setText(getIntent().getStringExtra(CARD_NAME));
        ((TextView) findViewById(R.id.tv_card_number)).setText(getIntent().getStringExtra(CARD_NUMBER));
        ((TextView) findViewById(R.id.tv_emoney_balance)).setText(getIntent().getStringExtra(EMONEY_BALANCE));
        progress = findViewById(R.id.progress_unlink);
        presenter = new CardPresenter(this, null);
        Button confirm = findViewById(R.id.btn_confirm_unlink);
        // Nothing stops repeated taps, so each tap sends another unlink request.
        confirm.setOnClickListener(v -> {
            Tracer.onClickEnter(v);
            // The finally block closes the trace even when reading the card or unlinking throws.
            try {
                // The first stored card's linked account supplies the id, so the list must hold at
                // least one card with a linked account.
                String id = LPGlobalSingleton.getInstance().getLiquidResponseCard().get(0).linked_liquid_account.id;
                presenter.unlinkCard(id);
            } finally {
                Tracer.onClickExit();
            }
        });
    }

    /**
     * Only success finishes the activity; the caller reads RESULT_OK.
     */
    @Override
    public final void onSuccess(Object response) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public final void onFailure(String message, long code) {
        // Failure leaves the screen open, so the user can try again.
        LPUtils.showErrorDialog(this, message);
    }

    @Override
    public final void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progress.setVisibility(View.GONE);
    }
}
