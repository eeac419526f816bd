package app.midalix.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

/**
 * ViewHolder for a section-switch panel.
 * Holds the section switch toggle and the points list view.
 */
public final class SectionSwitchViewHolder extends RecyclerView.ViewHolder {
    public final ListView pointsList;
    public final Switch sectionSwitch;

    /**
     * Looks up the toggle and the points list once per holder for later binding.
     */
    public SectionSwitchViewHolder(View view) {
        super(view);
        this.sectionSwitch = (Switch) view.findViewById(ViewIds.lp_section_switch);
        this.pointsList = (ListView) view.findViewById(ViewIds.lp_lv_points);
    }
}
