/*
 * Lists reward options in a ListView, with one row per LPRewardList showing its description and
 * reward text. Tapping a row goes through RewardRadioListener, which uses selectedButton to keep
 * at most one radio checked.
 */
package app.midalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPRewardList;

public final class RewardAdapter extends BaseAdapter {

    public final ArrayList rewards;
    /**
     * The radio last tapped, shared with RewardRadioListener.
     */
    public RadioButton selectedButton;

    public RewardAdapter(ArrayList rewards) {
        // Copies the caller's list, so later changes to that list do not reach this adapter. Each
        // element is cast, so a non-LPRewardList element throws here.
        this.rewards = new ArrayList();
        for (Iterator iterator = rewards.iterator(); iterator.hasNext(); this.rewards.add((LPRewardList) iterator.next()))
            ;
    }

    @Override
    public final int getCount() {
        return rewards.size();
    }

    @Override
    public final Object getItem(int position) {
        return (LPRewardList) rewards.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LPRewardList reward = (LPRewardList) getItem(position);
        // A new row is inflated on each call. A radio's checked state is not carried over when its
        // row is rebuilt.
        View layout = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_rewards_item, parent, false);

        RadioButton radioButton = (RadioButton) layout.findViewById(ViewIds.lp_reward_radio);
        TextView title = (TextView) layout.findViewById(ViewIds.lp_reward_title);
        TextView point = (TextView) layout.findViewById(ViewIds.lp_reward_point);
        TextView desc = (TextView) layout.findViewById(ViewIds.lp_reward_desc);

        ImageButton minus = (ImageButton) layout.findViewById(ViewIds.lp_button_minus);
        ImageButton plus = (ImageButton) layout.findViewById(ViewIds.lp_button_plus);

        EditText et = (EditText) layout.findViewById(ViewIds.lp_et_points);

        title.setText(reward.description);
        point.setText(reward.reward_string);

        // The whole row, not only the radio, toggles the selection.
        layout.setOnClickListener(new RewardRadioListener(this, radioButton));

        return layout;
    }
}
