/*
 * Shows one rewards card and its transaction history. It builds its toolbar inline instead of
 * calling setupToolbar, and sizes the card to the screen width at a fixed aspect ratio. It then
 * fills the card and a vertical RecyclerView from a card and a history list created in onCreate.
 */
package widget.midalix.com.widget.activity;

import app.campaign.BottomSpacingDecoration;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.BaseActivityCallbacks;

import app.resources.DimenRes;
import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.midalix.adapter.RewardHistoryAdapter;

import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPRewardHistory;
import widget.midalix.com.widget.utility.LPUtils;

public class LPRewardTransactionDetailsActivity extends BaseActivityCallbacks {

    /**
     * History rows given to RewardHistoryAdapter; onCreate fills it with four entries.
     */
    public ArrayList<LPRewardHistory> rewardHistory;
    public RecyclerView transactionsView;
    public static final int defaultValue = 0;

    @Override
    public final int getTitleResId()
    {
        return StringResourceIds.lp_nav_title_transaction_details;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_reward_transaction_details);
        // The toolbar is set up by hand so it can use this layout's toolbar views with a white
        // title and white back arrow. A missing view or resource is caught below.
        try
        {
            showBackArrow = true;
            toolbar = findViewById(ViewIds.lp_toolbar);
            toolbarTitle = findViewById(ViewIds.lp_toolbar_title);
            toolbar.setTitle("");
            int titleResId = getTitleResId();
            // A negative title id leaves the title empty instead of being looked up as a string
            // resource.
            if (titleResId < 0)
            {
                toolbarTitle.setText("");
            }
            else
            {
                toolbarTitle.setText(titleResId);
            }
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(Drawable2.lp_arrow_white);
        }
        catch (NullPointerException | Resources.NotFoundException e)
        {
            // The screen is still usable without the toolbar.
        }

        transactionsView= findViewById(ViewIds.lp_rw_transactions);

        CardView cardView = findViewById(ViewIds.lp_rw_card_view);
        ImageView logo = findViewById(ViewIds.lp_rw_logo);
        TextView title = findViewById(ViewIds.lp_rw_title);
        TextView cardType = findViewById(ViewIds.lp_rw_points_name);
        TextView balanceView = findViewById(ViewIds.lp_rw_points_balance);

        int margin = getResources().getDimensionPixelSize(DimenRes.lp_view_margin);

        // Card width is the screen width minus the view margin on both sides.
        int cardWidth = (LPUtils.getScreenWidth(this) - (margin * 2)) ;

        // Height keeps a 195:305 ratio, multiplying before dividing to keep integer precision.
        // Example: a 1080 px screen with a 32 px margin gives a width of 1016 and a height of 1016
        // * 195 / 305 = 198120 / 305, which truncates to 649.
        int cardHeight = cardWidth * 195 / 305;

        // Only the height is set here; the width comes from the layout.
        cardView.getLayoutParams().height = cardHeight;

        LinearLayoutManager vertical = new LinearLayoutManager(this);

        transactionsView.setLayoutManager(vertical);

        // Adds item spacing of the lp_margin_16 dimension through BottomSpacingDecoration.
        BottomSpacingDecoration itemDecoration = new BottomSpacingDecoration(true,
                getResources().getDimensionPixelSize(DimenRes.lp_margin_16));

        transactionsView.addItemDecoration(itemDecoration);

        // Card values are fixed here: name, brand, balance text, logo drawable and a hex theme
        // colour that is parsed below.
        LPCard lpCardObj = new LPCard("ACME REWARDS!", "STARMILES", "1,000",
                Drawable2.dummy_logo, "#f11916");
        rewardHistory = new ArrayList<>();
        rewardHistory.add(new LPRewardHistory("Redeemed", "Corner Cafe","-300","StarMiles","2019-03-21T20:30:00"));
        rewardHistory.add(new LPRewardHistory("Earned", "Corner Cafe","100","StarMiles","2019-03-11T20:30:00"));
        rewardHistory.add(new LPRewardHistory("Redeemed", "Corner Cafe","0","StarMiles","2019-03-11T20:30:00"));
        rewardHistory.add(new LPRewardHistory("Received", "Jamie Doe","500","StarMiles","2019-03-09T20:30:00"));


        // Glide loads the logo drawable into the image view, scaled with fitCenter.
        Glide.with(this)
                .load(lpCardObj.imageRes)
                .fitCenter()
                .into(logo);

        // parseColor needs a valid colour string such as the #rrggbb value above, or it throws
        // IllegalArgumentException.
        cardView.setCardBackgroundColor(Color.parseColor(lpCardObj.cardThemeColor));

        title.setText(lpCardObj.name);
        cardType.setText(lpCardObj.card_brand);
        balanceView.setText(lpCardObj.balance);

        if(rewardHistory != null) {
            RewardHistoryAdapter rewardHistoryAdapter = new RewardHistoryAdapter(this, rewardHistory);
            transactionsView.setAdapter(rewardHistoryAdapter);
        }

    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action toolbar if it is present.
        getMenuInflater().inflate(MenuResources.lp_menu_close_white, menu);
        return true;
    }
}
