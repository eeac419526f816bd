/*
 * Binds the lucky-draw section of a HomeListAdapter. It caches the date, chance and game-play text
 * views for the adapter to fill and wires three buttons. Each button goes through a static handler
 * that brackets the action with Tracer enter and exit calls. The handler then calls an instance
 * method that casts the adapter's context to LPLiquidMainActivity and exits it with a status code:
 * 403 for find more, 401 for shop now and 402 for play now. The adapter's context must be that
 * activity, or the cast fails on click.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class LuckyDrawSectionHolder extends RecyclerView.ViewHolder {

    public final TextView quarterlyDateView, grandPriceChanceView, quarterlyPriceChanceView, annualDateView, gamePlayView;
    public final ConstraintLayout luckyDrawLayout;
    public final HomeListAdapter parentAdapter;

    public LuckyDrawSectionHolder(HomeListAdapter parent, View view) {
        super(view);
        parentAdapter = parent;
        quarterlyDateView = view.findViewById(ViewIds.lp_quarterly_date);
        grandPriceChanceView = view.findViewById(ViewIds.lp_tv_grand_price_chance);
        quarterlyPriceChanceView = view.findViewById(ViewIds.lp_tv_quarterly_price_chance);
        luckyDrawLayout = view.findViewById(ViewIds.ll_lucky_draw);
        annualDateView = view.findViewById(ViewIds.lp_annual_date);
        gamePlayView = view.findViewById(ViewIds.tv_game_play);

        LinearLayout playNowView = view.findViewById(ViewIds.ll_play_now);
        TextView shopNowView = view.findViewById(ViewIds.ll_shop_now);
        TextView findMoreView = view.findViewById(ViewIds.lp_tv_find_more);
        // Each lambda passes this holder and the clicked view to its static handler.
        findMoreView.setOnClickListener(v -> onFindMoreClick(this, v));
        shopNowView.setOnClickListener(v -> onShopNowClick(this, v));
        playNowView.setOnClickListener(v -> onPlayNowClick(this, v));
    }

    /**
     * Calls Tracer.onClickExit on both the normal and the throwing path and then rethrows, so
     * enter and exit stay paired. The other two handlers follow the same pattern.
     */
    public static void onFindMoreClick(LuckyDrawSectionHolder holder, View view) {
        Tracer.onClickEnter(view);
        try {
            holder.openFindMore(view);
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }

    public static void onShopNowClick(LuckyDrawSectionHolder holder, View view) {
        Tracer.onClickEnter(view);
        try {
            holder.openShopNow(view);
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }

    public static void onPlayNowClick(LuckyDrawSectionHolder holder, View view) {
        Tracer.onClickEnter(view);
        try {
            holder.openPlayNow(view);
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }

/**
 * Passes null as the second argument, so only the status code tells the activity which button was
 * pressed.
 */
public final void openFindMore(View v){
        ((LPLiquidMainActivity)parentAdapter.context).exitWithStatus(403, null);
    }

public final void openShopNow(View v){
        ((LPLiquidMainActivity)parentAdapter.context).exitWithStatus(401, null);
    }

public final void openPlayNow(View v){
        ((LPLiquidMainActivity)parentAdapter.context).exitWithStatus(402, null);
    }
}
