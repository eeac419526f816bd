/*
 * A dialog built on BaseDialog that keeps its opening context and a PaymentCardsFragment in public
 * final fields, so code working with the sheet can reach both.
 */
package app.midalix.adapter;

import android.content.Context;

import dialog.BaseDialog;
import app.midalix.ui.PaymentCardsFragment;

public final class BaseCardSheet extends BaseDialog {
    public final PaymentCardsFragment config;
    public final Context context;

    public BaseCardSheet(Context context, PaymentCardsFragment baseCardSheetConfig) {
        super(context);
        this.context = context;
        this.config = baseCardSheetConfig;
    }
}
