/*
 * Builds a screen that lists cards in a vertical RecyclerView and shows a page title only for one
 * module. The fragment registers itself as the adapter's ResultCallback, but each callback method
 * is empty, so adapter results change nothing on this screen.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;
import app.midalix.adapter.SimpleCardAdapter;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.ViewIds;

import widget.midalix.com.widget.model.LPCard;

public class AddServiceFragment extends BaseFragment implements ResultCallback {
    public static final int defaultValue = 0;
    public String moduleName;
    public RecyclerView cardList;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.lp_fragment_add_svc, container, false);
        // getArguments() must be non-null here; a missing module name gives null, which matches
        // nothing below and leaves the title hidden.
        this.moduleName = this.getArguments().getString("intent-module-name");
        // The match ignores case, so "Module-Rewards" also shows the title.
        if ("module-rewards".equalsIgnoreCase(this.moduleName))
        {
            rootView.findViewById(ViewIds.lp_page_title).setVisibility(View.VISIBLE);
        }

        this.cardList = rootView.findViewById(ViewIds.lp_rv_card_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.cardList.setLayoutManager(layoutManager);
        // The lp_margin_16 dimension is resolved to whole pixels before it is handed to the
        // spacing decoration.
        final int bottomMargin = this.getResources().getDimensionPixelSize(DimenRes.lp_margin_16);
        this.cardList.addItemDecoration(new BottomSpacingDecoration(true, bottomMargin));
        // The adapter receives exactly two default-constructed cards and no other data.
        ArrayList<LPCard> cards = new ArrayList<LPCard>();
        cards.add(new LPCard());
        cards.add(new LPCard());
        SimpleCardAdapter adapter = new SimpleCardAdapter(getContext(), cards);
        // The callback is set before the adapter is attached to the list.
        adapter.callback = this;
        this.cardList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public final void onSuccess(Object result) {

    }

    @Override
    public final void onFailure(String message, long errorCode) {

    }

    @Override
    public final void showProgress() {

    }

    @Override
    public final void hideProgress() {

    }
}
