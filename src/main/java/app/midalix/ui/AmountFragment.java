/*
 * Shows a top-up amount form: four preset buttons work as a single-choice toggle that writes a
 * fixed amount into the amount field, and an expandable list offers two payment groups. A
 * successful result for request 600 puts the returned text into the adapter's subtitle and redraws
 * the list. The presenter callbacks and progress hooks do nothing.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import app.midalix.adapter.PaymentCardsExpandableAdapter;
import app.campaign.AmountChangeListener;
import app.campaign.ResultCallback;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.model.LPCardTrx;
import widget.midalix.com.widget.view.LPAmountEditText;
import widget.midalix.com.widget.view.LPDynamicHeightExpandableListView;

public class AmountFragment extends BaseFragment implements ResultCallback, View.OnClickListener, AmountChangeListener {

    /**
     * The preset button currently selected, or null when none is; onClick keeps at most one
     * selected.
     */
    public Button selectedButton;
    public static final int DEFAULT_SELECTION = 0;
    /**
     * Last text returned for request 600, also shown as the adapter subtitle.
     */
    public String lastData = "";
    public LPAmountEditText amountEdit;
    public PaymentCardsExpandableAdapter adapter;
    public LPDynamicHeightExpandableListView expandableList;
    /**
     * Raw list that onCreateView fills with transaction entries carrying only a merchant name.
     */
    public final ArrayList merchants = new ArrayList();
    public View placeholderView;

    @Override
    public final void showProgress() {
    }

    @Override
    public final void hideProgress() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutResources.lp_fragment_topup_svc, container, false);

        merchants.add(new LPCardTrx().setMerchant_name("DBS"));
        merchants.add(new LPCardTrx().setMerchant_name("UOB"));
        merchants.add(new LPCardTrx().setMerchant_name("OCBC"));
        merchants.add(new LPCardTrx().setMerchant_name("POSB"));
        merchants.add(new LPCardTrx().setMerchant_name("American Express"));
        merchants.add(new LPCardTrx().setMerchant_name("Bangkok Bank"));
        merchants.add(new LPCardTrx().setMerchant_name("Bank of America"));
        merchants.add(new LPCardTrx().setMerchant_name("Citi Bank"));
        merchants.add(new LPCardTrx().setMerchant_name("HSBC"));
        merchants.add(new LPCardTrx().setMerchant_name("Bank of India"));
        merchants.add(new LPCardTrx().setMerchant_name("Bank of China"));
        merchants.add(new LPCardTrx().setMerchant_name("SMBC"));
        merchants.add(new LPCardTrx().setMerchant_name("Barclays"));

        amountEdit = (LPAmountEditText) view.findViewById(ViewIds.lp_topup_amount);
        expandableList = (LPDynamicHeightExpandableListView) view.findViewById(ViewIds.lp_expandable_lv);
        final Button b1 = (Button) view.findViewById(ViewIds.lp_topup_auto_15);
        final Button b2 = (Button) view.findViewById(ViewIds.lp_topup_auto_30);
        final Button b3 = (Button) view.findViewById(ViewIds.lp_topup_auto_50);
        final Button b4 = (Button) view.findViewById(ViewIds.lp_topup_auto_100);
        final Button btnProceed = (Button) view.findViewById(ViewIds.button_proceed);
        btnProceed.setOnClickListener(new AmountClickListener(this));

        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        b3.setOnClickListener(this);
        b4.setOnClickListener(this);
        amountEdit.setTextChangedListener(this);
        amountEdit.setText("");

        // The two group labels come from string resources, wallet first.
        final ArrayList fortuneList = new ArrayList();
        fortuneList.add(getString(StringResourceIds.lp_my_wallet));
        fortuneList.add(getString(StringResourceIds.lp_enets));

        adapter = new PaymentCardsExpandableAdapter(getContext(), fortuneList, this);

        expandableList.setAdapter(adapter);
        expandableList.setOnGroupClickListener(new GroupClickListener(this));

        return view;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 600 updates the subtitle; data must then be non-null.
        if (resultCode == Activity.RESULT_OK && requestCode == 600) {

            lastData = data.getStringExtra("data");
            adapter.subtitle = lastData;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSuccess(Object result) {
    }

    @Override
    public final void onFailure(String error, long err) {
    }

    @Override
    public final void onClick(View v) {
        Tracer.onClickStart(v);
        try {
            final Button previous = this.selectedButton;
            if (previous != null && previous.getId() == v.getId()) {
                v.setSelected(false);
                this.selectedButton = null;
            } else {
                v.setSelected(true);
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                this.selectedButton = (Button) v;
            }
            // With nothing selected the field shows 0.00 instead of being left empty.
            if (this.selectedButton == null) {
                amountEdit.setText("0.00");
                return;
            }
            if (this.selectedButton.getId() == ViewIds.lp_topup_auto_15) {
                amountEdit.setText("15.00");
                return;
            }
            if (this.selectedButton.getId() == ViewIds.lp_topup_auto_30) {
                amountEdit.setText("30.00");
                return;
            }
            if (this.selectedButton.getId() == ViewIds.lp_topup_auto_50) {
                amountEdit.setText("50.00");
                return;
            }
            if (this.selectedButton.getId() == ViewIds.lp_topup_auto_100) {
                amountEdit.setText("100.00");
            }
        } finally {
            Tracer.onClickEnd();
        }
    }
}
