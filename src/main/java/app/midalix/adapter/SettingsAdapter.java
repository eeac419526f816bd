/*
 * Drives the settings list with two kinds of row, chosen by each LPSettingsItem's type. Type 0
 * becomes a plain spacer of fixed height, and any other type becomes an inflated row with a title,
 * an optional left icon and a right-hand slot. The slot holds a count badge for the notifications
 * row when badgeCount is above zero, or a biometric toggle for the biometric row. The toggle's
 * state comes from two stored ids, and its changes go to a BiometricSwitchListener built on this
 * adapter. badgeCount and items are public and not final, so other code can replace them.
 */
package app.midalix.adapter;

import app.midalix.ui.MoreFragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.Drawable2;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPSettingsItem;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPTextView;

/**
 * Adapter for the settings list.
 */
public final class SettingsAdapter extends BaseAdapter {
    public final Context context;
    public final MoreFragment listener;
    public final LayoutInflater inflater;
    /**
     * This is the number shown in the notifications badge; a value of 0 or less hides the badge.
     */
    public int badgeCount;
    public ArrayList items;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return (LPSettingsItem) this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getViewTypeCount() {
        // There are two kinds of view. getItemViewType returns the item's raw type, so under the
        // ListView contract that type must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((LPSettingsItem) this.items.get(position)).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        return ((LPSettingsItem) this.items.get(position)).isEnabled();
    }

    public SettingsAdapter(Context context, ArrayList items, MoreFragment listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The string is the system service name for LayoutInflater, the value of
        // Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.badgeCount = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItemHolder holder;
        int type = ((LPSettingsItem) this.items.get(position)).getType();
        LPSettingsItem item = (LPSettingsItem) this.items.get(position);
        // ListView only hands back a recycled view of the same view type, so a spacer's null tag
        // is never read as a row holder.
        if (convertView == null) {
            if (type == 0) {
                convertView = new LinearLayout(this.context);
                convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin)));
                // Spacer rows store a null tag and return before any holder field is touched.
                holder = null;
            } else {
                convertView = this.inflater.inflate(LayoutResources.lp_settings_item, parent, false);
                holder = new SettingsItemHolder();
                holder.title = (TextView) convertView.findViewById(ViewIds.lp_settings_title);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.lp_settings_left_icon);
                holder.rightIcon = (FrameLayout) convertView.findViewById(ViewIds.lp_settings_right_icon);
            }
            convertView.setTag(holder);
        } else {
            holder = (SettingsItemHolder) convertView.getTag();
        }
        if (type == 0) {
            return convertView;
        }
        // Past this point the view is a full row, so holder is non-null.
        holder.title.setText(item.getTitleRes());
        if (item.getLeftIconRes() == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(this.context.getDrawable(item.getLeftIconRes()));
        }
        if (item.getTitleRes() == StringResourceIds.lp_settings_notifications && this.badgeCount > 0) {
            // The slot is cleared before a new badge is added, because a recycled row may still
            // hold the badge or switch added for another item.
            holder.rightIcon.removeAllViews();
            holder.rightIcon.setVisibility(View.VISIBLE);
            // The badge is 24 dp high and at least 24 dp wide, so short counts keep a square box
            // and longer counts widen it.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, LPUtils.dpToPx(24.0f, this.context));
            lp.gravity = 8388629;
            LPTextView badge = new LPTextView(this.context);
            badge.setBackgroundDrawable(this.context.getDrawable(Drawable2.lp_settings_badge_circle));
            badge.setMinimumWidth(LPUtils.dpToPx(24.0f, this.context));
            badge.setPadding(8, 0, 8, 0);
            badge.setText(String.valueOf(this.badgeCount));
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(-1);
            badge.setLayoutParams(lp);
            holder.rightIcon.addView(badge);
            return convertView;
        } else if (item.getTitleRes() == StringResourceIds.lp_settings_biometric) {
            holder.rightIcon.removeAllViews();
            holder.rightIcon.setVisibility(View.VISIBLE);
            View switchView = LayoutInflater.from(this.context).inflate(LayoutResources.lp_custom_switch, null);
            Switch biometricSwitch = (Switch) switchView.findViewById(ViewIds.lp_biometric_switch);
            // The switch is on only when both stored ids exist and are equal, for example cid
            // "123" and userid "123". A missing value in either store leaves it off.
            String cid = PrefsHelper.getAccountStore(context).getString("lp_cid", null);
            String userId = PrefsHelper.getSecurityStore(context).getString("lp_userid", null);
            biometricSwitch.setChecked(userId != null && cid != null && userId.contentEquals(cid));
            // The listener is attached after setChecked, so setting the initial state does not
            // fire it.
            biometricSwitch.setOnCheckedChangeListener(new BiometricSwitchListener(this));
            holder.rightIcon.addView(switchView);
            return convertView;
        } else {
            // Any other row hides the slot but leaves its old children in place. They are removed
            // the next time a badge or switch is added to this view.
            holder.rightIcon.setVisibility(View.GONE);
            return convertView;
        }
    }
}
