package app.midalix.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for a single settings list item in {@link SettingsAdapter}.
 * Caches references to the title, left icon, and right icon views.
 */
public final class SettingsItemHolder {
    public ImageView icon;
    public FrameLayout rightIcon;
    public TextView title;
}
