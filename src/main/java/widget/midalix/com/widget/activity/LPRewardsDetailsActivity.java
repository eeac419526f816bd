/*
 * Shows a rewards programme's details with a close menu and a back arrow. Its transaction history
 * button is wired to a RewardDetailsClickListener that receives this activity.
 */
package widget.midalix.com.widget.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;

import app.callbacks.RewardDetailsClickListener;
import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPRewardsDetailsActivity extends BaseActivityCallbacks {

    @Override
    public final int getTitleResId()
    {
        return StringResourceIds.lp_rewards_program_details;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_rewards_details);
        setupToolbar(true);

        // The layout must contain lp_btn_history, or setOnClickListener throws on the null view.
        Button transactionHistory=findViewById(ViewIds.lp_btn_history);
        transactionHistory.setOnClickListener(new RewardDetailsClickListener(this));
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action menu if it is present.
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
